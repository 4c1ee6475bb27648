/*
 * Forwards one call so a ContextThemeWrapper yields a new Context using the given Configuration.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.view.ContextThemeWrapper;

public final class zza$$ExternalSyntheticApiModelOutline0 {
    public static Context m(ContextThemeWrapper contextThemeWrapper, Configuration configuration) {
        // The wrapper itself keeps its current configuration; only the returned context uses the
        // new one.
        return contextThemeWrapper.createConfigurationContext(configuration);
    }
}
