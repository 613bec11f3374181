package com.renleno.mutilspeaker.util;

public class UrlUtil {

    /**
     * Adds key=value to the query of url, with '?' when the url has no query yet and '&' otherwise.
     */
    public static String appendParam(String url, String key, String value) {
        String separator = url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + key + "=" + (value == null ? "" : value);
    }

    /**
     * Removes every key=... pair with this key from the query of url. A query left empty loses its '?'.
     */
    public static String removeParams(String url, String key) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty() || pair.equals(key) || pair.startsWith(key + "=")) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair);
        }
        return query.length() == 0 ? url.substring(0, q) : url.substring(0, q + 1) + query;
    }
}
