package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * Feature :密碼修改采用webview、
 *
 */
public class VIPChangePWActivity extends WebViewActivity {
	private static final String TAG = VIPChangePWActivity.class.getSimpleName();
	@ViewInject(R.id.vipchange_setting_webview)
	private CustomWebView webView;
	/**
	 * Holds the last URL built for a form post; init declares a local with the same name, so only
	 * the client writes this field.
	 */
	private String currentUrl;
	/**
	 * True from onResume until onPause; showDialog and the no-member dialog from the form post
	 * check it.
	 */
	private boolean isRunning = false;
	/**
	 * Kept as a field so onDestroy can dismiss it if it is still showing.
	 */
	AlertDialog noProjectIdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vipchange_setting_layout);
		ViewUtil.inject(this);

		initActionbar();
		initDrawerLayout();
		initView();
		init();
		setWebView(webView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	private void init() {
		webView.setWebViewClient(new CustomWebViewClient());

		RequestParams params = new RequestParams();

		// Here the shop number comes from a string resource; projectId, memberMail, memberPwd and
		// appType are inherited fields.
		params.put("projectShopNum", getString(R.string.projectShopNum));
		params.put("projectId", projectId);
		params.put("memberMail", memberMail);
		params.put("memberPwd", memberPwd);
		params.put("appType", appType);

		// The URL is recorded in GET form with BASE_URL for the web view, while the request itself
		// is a POST.
		String currentUrl = AppConstants.BASE_URL + "user/password?" + params.toString();
		webView.setCurrentUrl(currentUrl);
		RestClient.post(this, "user/password", params, new TextResponse(webView) {
			@Override
			public void onFailure(JSONObject info) {
				super.onFailure(info);

				// optString returns "" for a missing key, so a reply without "msg" matches neither
				// branch.
				String msg = info.optString("msg");
				if (msg.equals("noMember")) {
					// Only the no-member dialog is kept in the inherited dialog field; the no-shop
					// dialog is not stored.
					VIPChangePWActivity.this.dialog = DialogUtil.showNoMemberDialog(VIPChangePWActivity.this);
				} else if (TextUtils.equals(msg, "noShop")) {
					DialogUtil.showNoShopDialog(VIPChangePWActivity.this, getString(R.string.no_shop));
				}
			}

			@Override
			public void loadHtml(String html) {
				super.loadHtml(html);
			}
		});
	}



	// 初始化页面
	private void initView() {
		titleTV.setText(getString(R.string.passwordChang));
		titleTV.setVisibility(View.VISIBLE);
		// Replaces the inherited backTV with the view found by this id in this activity's layout.
		backTV = (TextView) findViewById(R.id.back_imageView);
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VIPChangePWActivity.this, VipSettingActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}



	/**
	 * Both the button and the back key restart the app at ShopListActivity; NEW_TASK with
	 * CLEAR_TASK removes the existing task, so this screen is not returned to.
	 */
	private void noProjectIdDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getString(R.string.net_error_message));

		alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(VIPChangePWActivity.this, ShopListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
		noProjectIdDialog = alertDialogBuilder.create();
		noProjectIdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				boolean isTrue = false;
				// Keys other than back return false and get default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent(VIPChangePWActivity.this, ShopListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					isTrue = true;
				}
				return isTrue;
			}
		});
		// The dialog cannot be dismissed by touching outside it.
		noProjectIdDialog.setCanceledOnTouchOutside(false);
		noProjectIdDialog.show();
	}

	// 返回键返回会员设置页面
	@Override
	public void onBackPressed() {
		// Back goes to a fresh VipSettingActivity instead of the previous entry, and super is not
		// called, so the default back handling never runs.
		Intent intent = new Intent(this, VipSettingActivity.class);
		startActivity(intent);
		finish();
	}

	private void showDialog() {
		// When the activity is not resumed the confirmation is skipped and the activity stays
		// open.
		if (isRunning) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.vip_info_changed));

			builder.setNegativeButton(getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							DeviceUtil.hideKeyboard(VIPChangePWActivity.this);
							// Closing the confirmation hides the keyboard and finishes with a
							// slide animation.
							finish();
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so its window does not outlive the activity.
		if (noProjectIdDialog != null) {
			noProjectIdDialog.dismiss();
		}
	}

	private class CustomWebViewClient extends BaseWebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			LogUtil.i(TAG, "url:" + url);
			boolean flag = true;
			if (url.startsWith("calico:///")) {
				String path = url.substring(10);
				RequestParams params = new RequestParams();

				params.put("projectShopNum", getString(R.string.projectShopNum));
				params.put("projectId", projectId);
				params.put("memberMail", memberMail);
				params.put("appType", appType);

				// Joined with "&", so the path is expected to carry its own "?" query; unlike
				// init, no BASE_URL is added.
				currentUrl =  path + "&" + params.toString();
				LogUtil.i(TAG, "currentUrl : " + currentUrl);
				webView.setCurrentUrl(currentUrl);
				RestClient.webPost(VIPChangePWActivity.this, path, params, new TextResponse(webView) {
					@Override
					public void onSuccess(JSONObject info) {
						super.onSuccess(info);
						// Defaults to false when the flag was never stored.
						boolean fls = (boolean) SPUtil.get(VIPChangePWActivity.this, "facebookLoginSuccess", false);
						if (!fls) {
							String memberPwd = info.optString("memberPwd");
							// The returned password is Base64-decoded, then SHA1 is applied twice,
							// and that result is stored under "memberPwd"; this is skipped when
							// the Facebook-login flag is set.
							memberPwd = EncryptUtil.SHA1(EncryptUtil.SHA1(EncryptUtil.getFromBase64(memberPwd)));
							SPUtil.put(VIPChangePWActivity.this, "memberPwd", memberPwd);
						}
						showDialog();
					}

					@Override
					public void onFailure(JSONObject info) {
						super.onFailure(info);
						String msg = info.optString("msg");
						// A "projectId" failure shows the web view, opens the restart dialog and
						// removes the stored project id.
						if (TextUtils.equals(msg, "projectId")) {
							webView.showWebView();
							noProjectIdDialog();
							SPUtil.remove(VIPChangePWActivity.this, "projectId");
						} else if (TextUtils.equals(msg, "noMember")) {
							webView.showWebView();
							// The no-member dialog appears only while resumed; the no-shop dialog
							// is not gated.
							if (isRunning) {
								DialogUtil.showNoMemberDialog(VIPChangePWActivity.this);
							}
						}
						else if (TextUtils.equals(msg, "noShop")) {
							DialogUtil.showNoShopDialog(VIPChangePWActivity.this, getString(R.string.no_shop));
						}
					}

					@Override
					public void loadHtml(String html) {
						super.loadHtml(html);
					}
				});
			}else if (url.startsWith("http")) {
				// http链接交给WebView自己加载
				flag = false;
			} else {
				// Other schemes use the base client's decision.
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			// true means the web view does not load a calico link itself.
			return flag;
		}
	}
}
