/*
 * Posts a push-notification status update for the signed-in member to the "push" endpoint and
 * handles the reply itself. Construct it with the push and shop numbers, then call updateStatus.
 * Each call reads the member's credentials fresh from stored preferences through getParams.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class PushStatus extends JsonHttpResponseHandler {

    private Context context;
    private String pushNum;
    private String projectShopNum;
    private String appType;
    private String memberMail;
    private String memberPwd;
    private String facebookId;

    public PushStatus(@NonNull Context context, String pushNum, String projectShopNum) {
        this.context = context;
        this.pushNum = pushNum;
        this.projectShopNum = projectShopNum;
    }

    /**
     * Builds the request each time from the current stored values, passing "" as the fallback for
     * missing keys.
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        appType = context.getString(R.string.appType);
        memberMail = String.valueOf(SPUtil.get(context, "memberMail", ""));
        facebookId = String.valueOf(SPUtil.get(context, "facebookId", ""));
        // With no stored Facebook id, the stored password is sent. Otherwise the Facebook id
        // hashed twice with SHA1 is sent in its place.
        if (facebookId.equals("")) {
            memberPwd = String.valueOf(SPUtil.get(context, "memberPwd", ""));
        } else {
            memberPwd = EncryptUtil.SHA1(EncryptUtil.SHA1(facebookId));
        }

        params.add("projectShopNum", projectShopNum);
        params.add("appType", appType);
        params.add("memberMail", memberMail);
        params.add("facebookId", facebookId);
        params.add("memberPwd", memberPwd);
        params.add("pushNum", pushNum);

        return params;
    }

    // プッシュ通知ステータス変更処理
    public void updateStatus() {
        // Passes this object as the response handler, so the callbacks below receive the server's
        // reply.
        RestClient.post(context, "push", getParams(), this);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // Success and failure are passed to the superclass and not acted on further.
        super.onSuccess(statusCode, headers, json);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
        super.onFailure(statusCode, headers, throwable, json);
    }

}
