/*
 * Provides plain HTTP GET and POST helpers built on HttpURLConnection, both sending the token as a
 * Bearer Authorization header. Each returns an Object: the response body as a String when the
 * status is exactly 200, and otherwise an Exception. Callers have to tell these apart with
 * instanceof, because no error is ever thrown. Both helpers read the body through
 * convertStreamToString.
 */
package com.calvelia.maniak.calvelia.services;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class WebServiceManager {

    WebServiceManager() {
    }

    /**
     * The request URL is url with method appended and no separator added, so url must already end
     * in the path separator it needs.
     */
    Object getFromWeb(String url, String method, String token) {
        HttpURLConnection connection;
        try {
            URL realUrl = new URL(url.concat(method));
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // A null token makes concat throw a NullPointerException, which the catch below
            // returns instead of throwing.
            connection.setRequestProperty("Authorization", "Bearer ".concat(token));
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoInput(true);
            connection.connect();
            int status = connection.getResponseCode();

            // Only 200 counts as success; other 2xx codes such as 201 or 204 take the error
            // branch.
            if (status == 200) {
                return convertStreamToString(connection.getInputStream());
            } else {
                Log.e("getFromWeb", String.valueOf(connection.getResponseCode()));
                // The returned Exception has no message; the status code only reaches the log.
                return new Exception();
            }
        } catch (Exception e) {
            Log.e("getFromWeb", e.toString());
            return e;
        }
    }

    /**
     * Unlike getFromWeb, url is used as given, and postDataParams must already be form-encoded,
     * e.g. "a=1&b=2".
     */
    Object postToWeb(String url, String postDataParams, String token) {
        HttpURLConnection connection;

        try {
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Authorization", "Bearer ".concat(token));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
            writer.write(postDataParams);
            writer.flush();
            // The body is written and the writer closed before getResponseCode, which is the call
            // that completes the request.
            writer.close();
            int status = connection.getResponseCode();

            if (status == 200) {
                return convertStreamToString(connection.getInputStream());
            } else {
                Log.e("postToWeb", connection.getResponseCode() + " " + connection.getResponseMessage());
                return new Exception();
            }
        } catch (Exception e) {
            Log.e("postToWeb", e.toString());
            return e;
        }
    }

    private String convertStreamToString(InputStream is) {
        // No charset is given, so the platform default is used, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last one, gets "\n", so any non-empty body ends with a
                // newline and "\r\n" endings become "\n".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // A read error is logged and whatever text was read so far is still returned.
            Log.e("webServiceM", e.toString());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("webServiceM", e.toString());
            }
        }
        return sb.toString();
    }
}
