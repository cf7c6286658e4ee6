/*
 * Fetches the tab bar settings for one shop from the "tablebar" endpoint with the credentials
 * given at construction. It caches the shop's menu, colors, logo, share link and page settings in
 * shared preferences and the application object. requestTableBar builds and posts the form.
 * GetMenuinfoResponse handles the reply and reports through the TableBarRequestInterface held in
 * requestInterface, which must be set before a response arrives. The caching matches what a shop
 * login stores, but here the shop data sits in an "info" field that carries a JSON object as text.
 */
package com.dalvivo.GOOSEE.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableBarRequest {

    private Context context;
    private String projectShopNum;
    private String projectId;
    private String memberMail;
    private String memberPwd;
    private String appType;

    /**
     * Receives every outcome; the handler calls it with no null check, so assign it before calling
     * requestTableBar.
     */
    public TableBarRequestInterface requestInterface;


    public TableBarRequest(Context context,String projectShopNum,String projectId,String memberMail,String memberPwd,String appType) {
        this.context = context;
        this.projectShopNum = projectShopNum;
        this.projectId = projectId;
        this.memberMail = memberMail;
        this.memberPwd = memberPwd;
        this.appType = appType;
    }

    /**
     * Each call posts a new request with a fresh handler, so repeated calls each report back
     * separately.
     */
    public void requestTableBar(){
        RequestParams params = new RequestParams();

        params.put("projectShopNum",projectShopNum);
        params.put("projectId",projectId);
        params.put("memberMail",memberMail);
        params.put("memberPwd",memberPwd);
        params.put("appType",appType);
        // Only builds whose isSampleAppli resource is true add from_sample=1.
        if(context.getResources().getBoolean(R.bool.isSampleAppli)){
            params.put("from_sample","1");
        }

        GetMenuinfoResponse getMenuinfoResponse = new GetMenuinfoResponse();

        RestClient.post(context, "tablebar", params, getMenuinfoResponse);
    }

    /**
     * An inner, non-static class, so it can reach the outer context, projectShopNum and
     * requestInterface.
     */
    public class GetMenuinfoResponse extends JsonHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            LogUtil.i("TableBarRequest",response.toString());
            String status = response.optString("status");
            // Only status "ok" caches data; "ng" or any other value skips caching.
            if(status.equals("ok")){

                onSuccessLogin(response);

            }else if (status.equals("ng")){
            }
            // Reached for every successful JSON reply whatever its status, even when info did not
            // parse. Success here means only that the server answered with JSON.
            TableBarRequest.this.requestInterface.onTableBarRequestSuccess();
        }

        /**
         * The info value is the shop object as a JSON string, so it is parsed a second time; if
         * that parse fails, nothing is stored.
         */
        private void onSuccessLogin(JSONObject response) {
            String info = response.optString("info");//info节点下是 一个json对象
            JSONObject childJson;
            try {
                childJson = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // A missing string key becomes "" and a missing or non-array menuinfo becomes null,
            // and these still replace the cached values.
            JSONArray menuinfo = childJson.optJSONArray("menuinfo");
            String color = childJson.optString("color");
            String shareUrl = childJson.optString("shareUrl");
            String logourl = childJson.optString("logourl");
            String shopname = childJson.optString("shopname");
            String btnColor = childJson.optString("btnColor");
            String inMylist = childJson.optString("in_mylist");
            String shopintro = childJson.optString("shopintro");
            String shopsearch = childJson.optString("shopsearch");

            SPUtil.put(context, "shopintro", shopintro);
            SPUtil.put(context, "btnColor", btnColor);
            SPUtil.put(context, "menuinfo", menuinfo);
            SPUtil.put(context, "color", color);
            SPUtil.put(context, "shareUrl", shareUrl);
            SPUtil.put(context, "logourl", logourl);
            SPUtil.put(context, "shopname", shopname);
            AppApplication application = (AppApplication) context.getApplicationContext();
            // In a summary app, menuinfosummary, shopsearch and both application page fields
            // change only when projectShopNum equals the projectShopNum resource. In other apps
            // shopsearch is stored and only shopintroList is refreshed, with the resource page as
            // the fallback.
            if(context.getResources().getBoolean(R.bool.isSummaryApp)){
                if (context.getResources().getString(R.string.projectShopNum).equals(projectShopNum)) {
                    SPUtil.put(context, "menuinfosummary", menuinfo);
                    SPUtil.put(context, "shopsearch", shopsearch);
                    application.shopsearchList = String.valueOf(SPUtil.get(context, "shopsearch",
                            context.getResources().getString(R.string.shop_list_page))).trim();
                    application.shopintroList = String.valueOf(SPUtil.get(context, "shopintro",
                            context.getResources().getString(R.string.shop_details_page))).trim();
                }
            }else {
                application.shopintroList = String.valueOf(SPUtil.get(context, "shopintro",
                        context.getResources().getString(R.string.shop_details_page))).trim();
                SPUtil.put(context, "shopsearch", shopsearch);
            }
            // An empty in_mylist keeps the earlier stored value.
            if (!TextUtils.isEmpty(inMylist)) {
                SPUtil.put(context, "inmylist", inMylist);
            }
            SPUtil.remove(context, "premyapplishopnum");
        }

        /**
         * Called when the failure body parses as JSON; the body is dropped and the caller gets the
         * no-argument failure.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i("TableBarRequest","statusCode"+statusCode);
            TableBarRequest.this.requestInterface.onTableBarRequestFailed();
        }

        /**
         * Called when the failure body is plain text; the status code and that text are passed on
         * to the caller.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            LogUtil.i("TableBarRequest","statusCode"+statusCode);
            TableBarRequest.this.requestInterface.onTableBarRequestFailed(statusCode,responseString);
        }
    }

    public interface TableBarRequestInterface{
        void onTableBarRequestSuccess();
        void onTableBarRequestFailed();
        void onTableBarRequestFailed(int statusCode, String errmsg);
    }
}
