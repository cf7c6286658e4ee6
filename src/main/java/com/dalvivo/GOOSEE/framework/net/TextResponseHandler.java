/*
 * Sorts text HTTP responses by their shape. A body that parses as a JSON object is routed by its
 * "status" field, and any other body goes to loadHtml. For JSON bodies, the "info" field is parsed
 * again as its own JSON object, then passed to onSuccess for "ok" or to onFailure for "ng"; any
 * other status calls neither. Transport failures are forwarded to the three-argument onFailure.
 */
package com.dalvivo.GOOSEE.framework.net;

import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共用请求成功或者失败会走的处理(去除文本请求的请求的业务信息)
 *
 */
public abstract class TextResponseHandler extends TextHttpResponseHandler {

    private static final String TAG = TextResponseHandler.class.getSimpleName();
    /**
     * Set as a side effect of isJson and read right after it in onSuccess, so the two calls must
     * stay in that order.
     */
    private JSONObject jsonObject = null;

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogUtil.e(TAG, "onFailure1 statusCode : " + statusCode + responseString);
        onFailure(statusCode, throwable, responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        LogUtil.e(TAG, "onSuccess  statusCode : " + statusCode);
        if (isJson(responseString)) {
            String status = jsonObject.optString("status");
            String info = jsonObject.optString("info");

            JSONObject object = null;
            try {
                // If info is missing or is not a JSON object, the parse fails and null is passed
                // on.
                object = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: a body of {"status":"ng","info":"{}"} calls onFailure with an empty
            // JSONObject.
            if (status.equals("ok")) {
                onSuccess(object);
            } else if (status.equals("ng")) {
                onFailure(object);
            }
        } else {
            loadHtml(responseString);
        }
    }

    private boolean isJson(String string) {
        boolean result = false;

        try {
            jsonObject = new JSONObject(string);
            result = true;
        } catch (JSONException e) {
            result = false;
        }

        return result;
    }

    public abstract void onFailure(int statusCode, Throwable throwable, String responseString);

    public abstract void onFailure(JSONObject info);

    public abstract void onSuccess(JSONObject info);

    public abstract void loadHtml(String htmlString);
}
