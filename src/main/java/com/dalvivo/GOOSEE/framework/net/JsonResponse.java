/*
 * Concrete JsonResponseHandler that only logs the JSON object it receives, as an error on failure
 * and as info on success.
 */
package com.dalvivo.GOOSEE.framework.net;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.json.JSONObject;

public class JsonResponse extends JsonResponseHandler {

    private static final String TAG = JsonResponse.class.getSimpleName();

    @Override
    public void onFailure(JSONObject info) {
        LogUtil.e(TAG, "info : " + info);
    }

    @Override
    public void onSuccess(JSONObject info) {
        LogUtil.i(TAG, "info : " + info);
    }
}
