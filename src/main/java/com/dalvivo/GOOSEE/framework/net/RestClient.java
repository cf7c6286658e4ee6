/*
 * Sends HTTP POST requests through one shared AsyncHttpClient with a 30-second timeout. post adds
 * device headers and summary parameters, then prefixes AppConstants.BASE_URL to the url. webPost
 * does the same work but sends the url as given, and only when connected. ajaxRequest also checks
 * connectivity first, but adds no headers or summary parameters. When a url contains "?", its
 * query values are carried into RequestParams and the url is replaced by what NetUtil.getUrlHeader
 * returns.
 */
package com.dalvivo.GOOSEE.framework.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.util.UUID;

/**
 * http请求类(调用第三方开源库:AsyncHttpClient)
 *
 */
public class RestClient {
    private static final String TAG = RestClient.class.getSimpleName();

    /**
     * One static client serves every call, so headers added to it and the redirect setting are
     * shared by all requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The timeout is in milliseconds, so 30000 is 30 seconds.
        client.setTimeout(30000);
    }

    /**
     *
     * @param context  上下文,用于从SharedPreferences中获取registration_id
     * @param url      请求的url
     * @param params   请求参数
     * @param responseHandler 请求响应处理器
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler
            responseHandler) {
        addHeader(context);// add header message
        // params must not be null, because setRequestParamsSummary puts values into it directly.
        params=setRequestParamsSummary(context,params);//summary param

        // For a url with a query, the query values from NetUtil.getUrlParam are merged into
        // params, and only the part returned by NetUtil.getUrlHeader is posted.
        if (isStandardUrl(url)) {
            params = NetUtil.mapToRequestParams(NetUtil.getUrlParam(url),params);
            url = NetUtil.getUrlHeader(url);
        }

        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);//允许做圆形重定向
        // Only this method joins the url to AppConstants.BASE_URL, so callers pass a relative
        // path.
        client.post(getAbsoluteUrl(url), params, responseHandler);
        LogUtil.i(TAG, "Post--Url : " + getAbsoluteUrl(url));
        LogUtil.i(TAG, "Post--Params : " + params.toString());
    }


	/**
	 * 检测网络
	 * @param context
	 * @return
	 */
	private static boolean checkNetwork(Context context) {
        // Returns true when the device is offline, after showing the error dialog, and false when
        // connected, so callers go ahead only on false.
        boolean isFlags = false;
        if (!NetUtil.isConnected(context)) {//检查当前设备的网络是否打开
            DialogUtil.showErrorDialog(context, context.getString(R.string.net_offline_message));
            isFlags = true;
        }
        return isFlags;
    }

    public static void webPost(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!checkNetwork(context)) {
            addHeader(context);// add header message
            params=setRequestParamsSummary(context,params);//summary param

            if (isStandardUrl(url)) {
                params = NetUtil.mapToRequestParams(NetUtil.getUrlParam(url),params);
                url = NetUtil.getUrlHeader(url);
            }
            client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
            // Unlike post, the url is not joined to BASE_URL, so callers must pass a full url.
            client.post(url, params, responseHandler);
            LogUtil.i(TAG, "WebPost-Url : " + url);
            LogUtil.i(TAG, "WebPost-Pparams : " + params.toString());
        }
    }

    public static void ajaxRequest(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        if (!checkNetwork(context)) {
            // params stays null when the url has no "?", so the request is posted with no
            // parameters and the log shows null.
            RequestParams params = null;

            if (isStandardUrl(url)) {
                params = NetUtil.mapToRequestParams(NetUtil.getUrlParam(url));
                url = NetUtil.getUrlHeader(url);
            }

            client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
            client.post(url, params, responseHandler);
            LogUtil.i(TAG, "AjaxRequest-Url : " + url);
            LogUtil.i(TAG, "AjaxRequest-Params : " + params);
        }
    }

    //Judge a String whether contains"?"
    private static boolean isStandardUrl(String url) {
        return url.contains("?");
    }

    private static void addHeader(Context context) {
        // add header message
        String terminalId = String.valueOf(SPUtil.get(context, "registration_id", ""));
        client.addHeader("terminalType", "android");
        client.addHeader("terminalId", terminalId);

        // create and store uuid char
        String uuid = (String) SPUtil.get(context, "uuid", "");
        // Only an empty stored value triggers generation, and the new uuid is saved under "uuid"
        // so later calls send the same value.
        if (uuid != null && uuid.equals("")) {//如果uuid为空创建一个新的uuid
            //生成一个uuid并存入sharePreference
            uuid = UUID.randomUUID().toString();
            SPUtil.put(context, "uuid", uuid);
        }
        client.addHeader("uuid", uuid);
        LogUtil.i(TAG, "terminalType: android" +
                "\nterminalId : " + terminalId +
                "\nuuid : " + uuid);
    }

    private static String getAbsoluteUrl(String relativeUrl) {// 连接url和baseurl
        return AppConstants.BASE_URL + relativeUrl;
    }

    /**
     * store summary app's shopNum and libraryVersion
     *
     * @param context
     * @param params
     * @return
     */
    private static RequestParams setRequestParamsSummary(Context context, RequestParams params) {
        // summaryShopNum is added only when the isSummaryApp boolean resource is true, while
        // libraryVersion is added every time.
        if (context.getResources().getBoolean(R.bool.isSummaryApp)) {
            params.put("summaryShopNum", context.getString(R.string.projectShopNum));
        }
		/*存入库版本号 - Key libraryVersion  */
        params.put("libraryVersion", context.getString(R.string.libraryVersion));
        return params;
    }

}
