package com.dalvivo.GOOSEE.framework.net;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Unwraps {"status":"ok"|"ng","info":{...}} the way TextResponseHandler does: "ok" goes to
 * onSuccess(info), "ng" to onFailure(info); info is null when it is not an object.
 */
public abstract class JsonResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        String status = response.optString("status");
        JSONObject info = response.optJSONObject("info");
        if (status.equals("ok")) {
            onSuccess(info);
        } else if (status.equals("ng")) {
            onFailure(info);
        }
    }

    public abstract void onSuccess(JSONObject info);

    public abstract void onFailure(JSONObject info);
}
