package com.lormebex.sdk.rest.client;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The HTTP date format of RFC 1123, in GMT, such as "Sun, 06 Nov 1994 08:49:37 GMT".
     */
    public static SimpleDateFormat getHttpDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
