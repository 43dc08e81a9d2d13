/*
 * Stand-in for the vendor's image library, written for this project from its callers: it
 * downloads a picture into the app's cache.
 */
package com.gump.lib.client.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher {

    public ImageFetcher(Context context) {
    }

    /** The stand-in keeps no cache of its own, so there is no strict mode to switch. */
    public void setStrictMode(boolean strictMode) {
    }

    /**
     * Downloads the picture at url into the app's cache and returns the file, or null when it
     * can't be had.
     */
    public static File downloadBitmap(Context context, String url) {
        HttpURLConnection connection = null;
        File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
