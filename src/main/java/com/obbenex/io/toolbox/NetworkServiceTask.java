/*
 * Runs one HTTP request on a background thread and turns the JSON reply into a response object.
 * The request supplies the URL, method, optional POST body and content type, plus a response class
 * that is instantiated by reflection. That instance receives the parsed JSONObject, and the same
 * instance is returned. Replies other than 200 are read from the error stream and parsed the same
 * way. Any exception is logged and swallowed, so the caller gets either an instance that may be
 * unfilled or null.
 */
package com.obbenex.io.toolbox;

import android.os.AsyncTask;
import android.util.Log;

import com.obbenex.io.network.requests.INetworkRequest;
import com.obbenex.io.network.responses.INetworkResponse;
import com.obbenex.io.utilities.IOUtils;
import com.obbenex.io.utilities.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkServiceTask extends AsyncTask<INetworkRequest, Void, INetworkResponse> {

    private static final int CONNECTION_TIME_OUT = 15000;
    private static final int SOCKET_TIME_OUT = 15000;


    @Override
    protected INetworkResponse doInBackground(INetworkRequest... params) {

        // Only the first request is used. Any further arguments are ignored.
        INetworkRequest request = params[0];
        INetworkResponse response = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;

        // A null request or a cancelled task returns null without touching the network.
        if (request != null && !isCancelled()) {

            BufferedOutputStream outputStream = null;

            try {
                // If the response class cannot be instantiated, the exception is caught below and
                // the task returns null.
                response = request.getResponse().newInstance();

                URL url = new URL(request.getUri().toString());
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(SOCKET_TIME_OUT);
                conn.setConnectTimeout(CONNECTION_TIME_OUT);
                conn.setRequestMethod(request.getMethod().toString());
                conn.setDoInput(true);

                // A body is sent only for POST with a non-null body. getBytes uses the platform
                // default charset.
                if (NetworkUtils.Method.POST.equals(request.getMethod())) {
                    String body = request.getPostBody();
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", request.getContentType());
                        outputStream = new BufferedOutputStream(conn.getOutputStream());
                        outputStream.write(body.getBytes());
                        outputStream.flush();
                        IOUtils.closeQuietly(outputStream);
                    }
                }

                // Any status other than 200 is read from the error stream, so error bodies also
                // reach onNetworkResponse as JSON.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getErrorStream();
                } else {
                    inputStream = conn.getInputStream();
                }
                String jsonString = IOUtils.toString(inputStream);
                JSONObject jsonObject = new JSONObject(jsonString);
                response.onNetworkResponse(jsonObject);
                IOUtils.closeQuietly(inputStream);

            }
            catch(Exception e) {
                Log.e("ForecastIo", e.toString());
            }
            finally {
                // This cleanup repeats the closes above, so a failure midway still releases the
                // connection and any open streams.
                if (conn != null) conn.disconnect();
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
        }

        return response;
    }
}
