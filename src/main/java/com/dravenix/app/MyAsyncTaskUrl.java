/*
 * Fetches one URL on a background thread and hands the first line of the response body to a
 * callback, with a blocking progress dialog shown meanwhile. The dialog opens in onPreExecute,
 * doInBackground performs the request, and onPostExecute calls the delegate before closing the
 * dialog.
 */
package com.dravenix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyAsyncTaskUrl extends AsyncTask<Object, Object, String> {

    Context mContext = null;
    private ProgressDialog mProgressIndicator = null;
    public AsyncResponseUrl delegate = null;
    private String url = "";
    private String header = "";
    private int index=0;
    BCL bcl = new BCL();

    public MyAsyncTaskUrl(AsyncResponseUrl asyncResponse, Context ctx, String URL, String hdr, int i) {
        header = hdr;
        index = i;
        url = URL;
        mContext = ctx;
        delegate = asyncResponse;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The context must be an Activity, or this cast throws.
        mProgressIndicator = ProgressDialog.show((Activity) mContext, "Processing..", "Please wait", true);
    }

    @Override
    protected String doInBackground(Object... params) {
        String result="";
        HttpURLConnection urlConnection;
        try {
            // Spaces become %20 and newlines, such as those added by Base64 line wrapping, are
            // removed so the string parses as a single URL.
            url = url.replace(" ", "%20");
            url = url.replace("\n", "");
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection)requestUrl.openConnection();
            // Connect and read each time out after 3 seconds. A timeout or other failure is caught
            // and leaves result empty, while an empty body makes readLine return null.
            urlConnection.setReadTimeout(3000 /* milliseconds */);
            urlConnection.setConnectTimeout(3000 /* milliseconds */);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the response is read
            result = reader.readLine();
            urlConnection.disconnect();
        }catch (Exception e){e.printStackTrace();}
        return result;
    }
    @Override
    protected void onPostExecute(String result) {
            // The delegate runs before the dialog closes.
            delegate.processFinish(result);
            mProgressIndicator.hide();
            mProgressIndicator.dismiss();
    }
}
