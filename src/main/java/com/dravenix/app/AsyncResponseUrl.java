/*
 * Single-method callback that receives a string result; AddBalance uses it with MyAsyncTaskUrl.
 */
package com.dravenix.app;

public interface AsyncResponseUrl {
    void processFinish(String output);
}
