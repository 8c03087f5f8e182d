/*
 * Makes blocking HTTP GET requests and returns the body as text, optionally keeping the URLs of
 * failed calls in the database so they can be sent again later. getResponse connects, reads the
 * whole body and returns null on any failure; with store set, an I/O failure passes the URL to
 * MasterDbHandler.addUrl. executeQueue takes the stored list, clears it and retries each URL with
 * storing on, so URLs that fail again go back into the queue.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import domainobjects.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetworkHandler {

    /**
     * Milliseconds, applied to the connect step only.
     */
    private static int TIME_OUT = 5000;

    protected static String getResponseAndSaveIfFailed(String strUrl) {
        return getResponse(strUrl, true);
    }

    protected static String getResponse(String strUrl) {
        return getResponse(strUrl, false);
    }

    /**
     * Returns the response body with a newline after each line, or null when the URL is malformed,
     * the connection fails or the body cannot be read completely.
     */
    protected static String getResponse(String strUrl, boolean store) {
        try {
            URL url = new URL(strUrl);
            final HttpURLConnection urlConnection =
                    (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(true);
            urlConnection.setConnectTimeout(TIME_OUT);

            urlConnection.connect();

            try {
                InputStream in = new BufferedInputStream(urlConnection
                        .getInputStream());
                String body = convertStreamToString(in);
                // the connection broke while the body came in
                if (body == null) {
                    throw new IOException("the body broke off: " + strUrl);
                }
                return body;
            } finally {
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (store) {
                addToQueue(strUrl);
            }
        }
        return null;
    }

    private static void addToQueue(String strUrl) {
        Log.e("TAG", "AddTOQueeueueueu: " + strUrl);
        MasterDbHandler.addUrl(strUrl);
    }

    public static void executeQueue() {
        ArrayList<String> temp = MasterDbHandler.getAllUrls();
        // The queue is cleared before replaying, so URLs that a failed retry queues again are not
        // wiped along with the old list.
        MasterDbHandler.deleteAllUrls();
        MasterDbHandler.getAllUrls();
        for (String each : temp
                ) {
            getResponseAndSaveIfFailed(each);
        }


    }

    /**
     * Appends a newline after every line, so a body "a\nb" comes back as "a\nb\n"; a read error,
     * or a failure to close the stream, yields null.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception e) {
            try {
                is.close();
            } catch (Exception e1) {
                return null;
            }
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                return null;
            }
        }

        return sb.toString();
    }

    /**
     * Form-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c"; if the encoding is
     * unsupported, the input is returned unchanged.
     */
    public static String encode(String string) {
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            System.err.println(uee);
        }
        return string;
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Singleton.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
