package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class NetUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The query parameters of a URL.
     */
    public static Map<String, String> getUrlParam(String url) {
        return UrlUtil.URLRequest(url);
    }

    /**
     * The URL without its query.
     */
    public static String getUrlHeader(String url) {
        int start = url.indexOf('?');
        return start < 0 ? url : url.substring(0, start);
    }

    public static RequestParams mapToRequestParams(Map<String, String> map) {
        return mapToRequestParams(map, new RequestParams());
    }

    /**
     * Puts the map into the params; a key already there takes the map's value.
     */
    public static RequestParams mapToRequestParams(Map<String, String> map, RequestParams params) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
