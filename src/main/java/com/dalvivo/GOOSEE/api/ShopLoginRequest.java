/*
 * Sends the shop login form to the "shoplogin" endpoint, caches the shop's look, menu and page
 * settings from a successful reply in shared preferences and the application object, and reports
 * the outcome through four abstract callbacks that a subclass supplies. A caller creates a
 * subclass with a context and calls shopLogin. The optional loading dialog is shown before the
 * post and dismissed in whichever response handler runs.
 */
package com.dalvivo.GOOSEE.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShopLoginRequest {

	/**
	 * Holds the dialog made by the latest showLoadingDialog call, so dismissLoadingDialog closes
	 * that same one.
	 */
	Dialog loadingDialog;
	/**
	 * Must be an Activity whenever a dialog is created, because showLoadingDialog and
	 * dismissLoadingDialog cast it to check isFinishing.
	 */
	private Context context;

	public ShopLoginRequest(Context context) {
		this.context = context;
	}
	
	//监听回调接口，明示外界需要实现的方法
	public abstract void onShopLoginSuccess();

	public abstract void onShopLoginFailed(JSONObject responseObject);

	public abstract void onShopLoginServerError(int statusCode, String responseString);

	public abstract void onServerReturnHtml(String responseString);
	
	/**
	 * Always shows the loading dialog.
	 */
	public void shopLogin(String projectId,String projectShopNum,String appType,String memberPwd,String memberMail) {
		shopLogin(projectId,projectShopNum,appType,memberPwd,memberMail,true);
	}

	public void shopLogin(String projectId,String projectShopNum,String appType,String memberPwd,String memberMail,boolean isShowDialog) {
		if (isShowDialog) {
			showLoadingDialog();
		}
		RequestParams params = new RequestParams();

		params.put("projectShopNum", projectShopNum);
		params.put("projectId", projectId);
		params.put("appType", appType);
		params.put("memberPwd", memberPwd);
		params.put("memberMail", memberMail);
		// Only builds whose isSampleAppli resource is true add from_sample=1; other builds send
		// just the five fields above.
		if (context.getResources().getBoolean(R.bool.isSampleAppli)) {
			params.put("from_sample", "1");
		}

		RestClient.post(context, "shoplogin", params, new TextResponse() {

			@Override
			public void onFailure(int statusCode, Throwable error,
					String responseString) {
				super.onFailure(statusCode, error, responseString);
				LogUtil.i("ShopLoginRequest", "onFailure statusCode" + statusCode);
				// Here and in the JSON failure handler the subclass callback runs before the
				// dialog is dismissed, while loadHtml dismisses first.
				onShopLoginServerError(statusCode, responseString);
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(JSONObject info) {
				super.onFailure(info);
				LogUtil.i("ShopLoginRequest", "onFailure info" + info.toString());
				onShopLoginFailed(info);
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onSuccess(JSONObject info) {
				super.onSuccess(info);
				LogUtil.i("ShopLoginRequest", "onSuccess info" + info.toString());
				// The previous logo bitmap is recycled before the new logo URL is stored.
				AppShopLogo.getInstance().recyleBitmap();
				// optString gives "" for a missing key, and optJSONArray gives null when menuinfo
				// is missing or not an array; these values still replace the cached ones below.
				String color = info.optString("color");
				String logourl = info.optString("logourl");
				String shopname = info.optString("shopname");
				JSONArray menuinfo = info.optJSONArray("menuinfo");
				String shareUrl = info.optString("shareUrl");
				String inMylist = info.optString("in_mylist");
				String btnColor = info.optString("btnColor");
				String shopintro = info.optString("shopintro");
				String shopsearch = info.optString("shopsearch");

				SPUtil.put(context, "shopintro", shopintro);
				SPUtil.put(context, "btnColor", btnColor);
				SPUtil.put(context, "shareUrl", shareUrl);
				SPUtil.put(context, "menuinfo", menuinfo);
				SPUtil.put(context, "color", color);
				SPUtil.put(context, "shopname", shopname);
				SPUtil.put(context,"logourl", logourl);
				AppApplication application = (AppApplication) context.getApplicationContext();
				// In a summary app, only the shop whose number equals the projectShopNum resource
				// updates menuinfosummary, shopsearch and both application page fields; for any
				// other shop they stay as they were. Outside summary apps shopsearch is stored but
				// only shopintroList is refreshed.
				if(context.getResources().getBoolean(R.bool.isSummaryApp)){
                    if (context.getResources().getString(R.string.projectShopNum).equals(projectShopNum)) {
                        SPUtil.put(context, "menuinfosummary", menuinfo);
                        SPUtil.put(context, "shopsearch", shopsearch);
                        // Read back from preferences with the resource page as the fallback, then
                        // trimmed.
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
				// An empty in_mylist leaves the earlier stored value in place.
				if (!TextUtils.isEmpty(inMylist)) {
					SPUtil.put(context, "inmylist", inMylist);
				}
				SPUtil.remove(context, "pregooseeshopnum");
				// Runs after all caching, so the subclass can already read the new values.
				onShopLoginSuccess();
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void loadHtml(String html) {
				super.loadHtml(html);
				LogUtil.i("ShopLoginRequest", "onSuccess loadHtml");
				if (isShowDialog) {
					dismissLoadingDialog();
				}
				onServerReturnHtml(html);
			}
		});
	}

	/**
	 * The dialog is shown only if one was created and the Activity is not finishing.
	 */
	public void showLoadingDialog(){
		loadingDialog = DialogUtil.createLoadingDialog(context, "");
		if(loadingDialog!=null&&!((Activity)context).isFinishing()){
			loadingDialog.show();
		}
	}

	/**
	 * Same guard as showLoadingDialog; nothing happens if no dialog was created.
	 */
	public void dismissLoadingDialog(){
		if(loadingDialog!=null&&!((Activity)context).isFinishing()) {
			loadingDialog.dismiss();
		}
	}
}
