package com.dalvivo.GOOSEE.shopbusiness;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.framework.utils.UrlUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ShopListFragment extends WebViewFragment {
	private static final String TAG = ShopListFragment.class.getSimpleName();
	/**
	 * Filled by ViewUtil.inject and then looked up again with findViewById in onCreateView, so
	 * both paths must point at the same view id.
	 */
	@ViewInject(R.id.shopList)
	private CustomWebView webView;
	/**
	 * Kept across onCreateView calls so the layout, the injected views and the web client are
	 * built only once and reused when the fragment's view is recreated.
	 */
	private View rootView;
	/**
	 * When true, showShopList adds pageStatus=delete to the request. showDeletePage flips it, and
	 * a successful delete resets it to false.
	 */
	private boolean isShowDeleteList = false;
	private DrawerLayout drawerLayout;
	private ImageView menuIcon;
	private TextView menuCancel;
	private ListView menuDrawer;
	private AppApplication appApplication;
	/**
	 * Held in a field so onDestroy can dismiss the loading dialog of a login that is still
	 * running.
	 */
	ShopLoginRequest shopLoginRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shoplist, null);
			ViewUtil.inject(this, rootView);
			initDrawLayout();
			appApplication= (AppApplication)mActivity.getApplication();
			webView = (CustomWebView)rootView.findViewById(R.id.shopList);
			webView.setWebViewClient(new CustomWebViewClient());
			setWebView(webView);
		}
		// A reused rootView may still be attached to its previous container, and Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null){
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, not only the first, so the list is reloaded with the current
		// delete-mode state each time the view is returned.
		showShopList();
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The action bar's back view is made INVISIBLE, not GONE, each time the fragment starts,
		// so it keeps its space in the bar.
		TextView ivBack = (TextView) mActivity.getActionBar()
				.getCustomView().findViewById(R.id.back_imageView);
		ivBack.setVisibility(View.INVISIBLE);
	}

	private void initDrawLayout() {
		// These views belong to the activity's action bar custom view, so the activity must have
		// set that custom view before this fragment creates its view.
		menuIcon = (ImageView) mActivity.getActionBar().getCustomView().findViewById(R.id.action_bar_title_menu);
		menuCancel = (TextView) mActivity.getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
		menuIcon.setVisibility(View.VISIBLE);
		menuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchDrawer();
			}
		});
		// The cancel button only acts in delete mode, where showDeletePage flips the flag back to
		// false and reloads the normal list.
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowDeleteList) {
					showMenuIcon();
					showDeletePage();
				}
			}
		});
		drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
		// Unlocked here and locked closed in onDestroy, so the drawer can be swiped open only
		// while this fragment exists.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		menuDrawer = (ListView) mActivity.findViewById(R.id.left_drawer);
		DrawLayoutApapter drawLayoutApapter = new DrawLayoutApapter();
		menuDrawer.setAdapter(drawLayoutApapter);
		menuDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// The adapter has exactly one row. Tapping it swaps the menu icon for the cancel
				// button, and showDeletePage turns delete mode on, since the flag is false
				// whenever that row is reachable.
				if (position == 0) {
					showMenuCancel();
					showDeletePage();
				}
			}
		});
	}

	//actionBar右上角删除按钮
	private void showMenuIcon() {
		menuCancel.setText(R.string.shopChange);
		menuCancel.setVisibility(View.INVISIBLE);
		menuIcon.setVisibility(View.VISIBLE);
	}

	//actionBar右上角取消按钮
	private void showMenuCancel() {
		menuIcon.setVisibility(View.GONE);
		menuCancel.setText(R.string.id_list_cancel);
		menuCancel.setVisibility(View.VISIBLE);
	}

	//开关抽屉
	private void switchDrawer() {
		// The menu lives in the right-hand drawer, and the keyboard is hidden before it opens so
		// it does not cover the list.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			DeviceUtil.hideKeyboard(mActivity);
			drawerLayout.openDrawer(Gravity.RIGHT);
		}

	}

	//删除按钮
	private void showDeletePage() {
		// The flag is flipped rather than set, so the result depends on the caller: the drawer row
		// goes from false to true and the cancel button from true to false. The loading dialog
		// shown next is dismissed by whichever showShopList callback fires.
		closeDrawerLayout();
		isShowDeleteList = !isShowDeleteList;
		loadingDialogShow();
		showShopList();
	}

	/**
	 * close drawerlayout
	 */
	private void closeDrawerLayout() {
		((ShopListActivity) mActivity).drawerLayout.closeDrawers();
	}

	/**
	 * 检查shop id
	 * 错误返回false，通过返回true
	 */
	private boolean isRule(String shopId) {
		// The empty check comes first, so StringUtil.isRule only ever sees non-empty input. Each
		// failure shows its own dialog and returns false.
		if (TextUtils.isEmpty(shopId)) {
			new AlertDialog.Builder(mActivity)
					.setMessage(getString(R.string.input_message_empty))
					.setPositiveButton(getString(R.string.dialog_yes), null)
					.show();
			return false;
		} else if (!StringUtil.isRule(shopId)) {
			new AlertDialog.Builder(mActivity)
					.setMessage(getString(R.string.input_projectid_error))
					.setPositiveButton(getString(R.string.dialog_yes), null)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the loop these hold only the map entry visited last, so if the scanned URL carries
		// several parameters, just one of them is checked.
		String projectId = null;
		String key = null;
		switch (requestCode) {
			case 1:
				// A cancelled scan does nothing, and data is read only when the scan reports
				// RESULT_OK.
				if (resultCode == mActivity.RESULT_OK) {
					String result = data.getStringExtra("scan_result");
					Map<String, String> map = UrlUtil.URLRequest(result);
					LogUtil.i(TAG, map.toString());
					for (Map.Entry<String, String> e : map.entrySet()) {
						key = e.getKey();
						projectId = e.getValue();
					}

					// The code accepts a scan only when the kept parameter is named exactly psid
					// and has a non-empty value. For example, a result ending in ?psid=abc12
					// starts shopLogin("abc12") when the device is online. The value 00000000 gets
					// a dedicated error dialog instead.
					if (!TextUtils.isEmpty(projectId) && !TextUtils.isEmpty(key) && TextUtils.equals(key, "psid")) {
						if (TextUtils.equals(projectId, "00000000")) {
							showErrorDialog(getString(R.string.qr_error_app_exist));
							break;
						} else {
							if (NetUtil.isConnected(mActivity)) {
								shopLogin(projectId);
							} else {
								showErrorDialog(getString(R.string.net_offline_message));
								break;
							}
						}
					} else {
						showErrorDialog(getString(R.string.qr_error_message));
					}
				}
				break;

			default:
				break;
		}
	}

	private void showErrorDialog(String message) {
		// Outside touches do not close the dialog, so the user must press the button to dismiss
		// it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(
				getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

	}

	/**
	 * 删除shop确认dialog
	 */
	public Dialog deleteShopDialog(String msgDialog, final String shopNumStr, final String shopName, final String projectId) {
		// The dialog is returned unshown, and the caller must call show(). The negative button
		// starts the delete and restores the menu icon at once, without waiting for the server.
		// The positive button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(msgDialog);
		//exit shop
		builder.setNegativeButton(R.string.exit_shop,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteShop(shopNumStr, shopName, projectId);
						dialog.dismiss();
						showMenuIcon();
					}
				});
		builder.setPositiveButton(R.string.id_list_cancel_dialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		return dialog;
	}

	/**
	 * 删除shop
	 */
	private void deleteShop(String shopNumStr, final String shopName, final String shopId) {
		LogUtil.i(TAG, "shopNumStr : " + shopNumStr);
		RequestParams params = new RequestParams();
		params.put("memberMail", memberMail);
		params.put("memberPwd", memberPwd);
		params.put("facebookId", facebookId);
		params.put("projectShopNum", projectShopNum);
		RestClient.post(mActivity, "shop/delete" + shopNumStr, params,
				new TextResponse() {

					@Override
					public void onFailure(JSONObject info) {
						super.onFailure(info);
						// The delete did not happen, so the list stays in delete mode: its cancel
						// button is shown again.
						showMenuCancel();
						// optString returns an empty string when msg is missing, so equals cannot
						// throw. Values other than noMember and other get no message beyond the
						// restored cancel button.
						String noMember = info.optString("msg");
						if (noMember.equals("noMember")) {
							dialog = DialogUtil.showNoMemberDialog(mActivity);
						} else if (noMember.equals("other")) {
							Toast.makeText(mActivity,
									getString(R.string.net_error_message),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onSuccess(JSONObject info) {
						super.onSuccess(info);
						String msg = getString(R.string.id_list_delete_success,
								shopName);
						DialogUtil.showAlertDialogOK(mActivity, msg).show();
						// Delete mode ends only after the server confirms, and the list is then
						// reloaded in normal mode.
						isShowDeleteList = false;
						//重新获取list
						showShopList();
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable, String extraMsg) {
						// A transport-level failure replaces the page content with the web view's
						// error page.
						showMenuCancel();
						webView.showErrorPage(statusCode, extraMsg);
					}
				});
	}

	private void intentToDetailActivity(String url) {
		// Each query parameter that is missing becomes null and is passed along as is.
		// projectShopNum fills two of the intent arguments.
		Uri uri = Uri.parse(url);
		String contentType = uri.getQueryParameter("contentType");
		String contentNum = uri.getQueryParameter("contentNum");
		String projectId = uri.getQueryParameter("projectId");
		String projectShopNum = uri.getQueryParameter("projectShopNum");

		Intent intent = NewsDetailActivity.getIntent(mActivity,
				contentType, contentNum,"ShopList", projectId, projectShopNum,
				projectShopNum);
		//判断是否是从shopListActivity跳转过去的
		intent.putExtra("shopListStatus", true);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}


	public void shopLogin(final String projectID) {
		// The anonymous subclass routes each login outcome back into this fragment. It is stored
		// so onDestroy can reach it.
		shopLoginRequest = new ShopLoginRequest(mActivity) {
			@Override
			public void onShopLoginSuccess() {
				// The project id is saved to preferences only when the login succeeds, before
				// navigating away.
				SPUtil.put(mActivity, "projectId", projectID);
				loginSuccess();
			}

			@Override
			public void onServerReturnHtml(String html) {
				Intent intent = new Intent(mActivity, AddInformationActivity.class);
				intent.putExtra("projectId", projectID);
				intent.putExtra("html", html);
				startActivity(intent);
				mActivity.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginFailed(JSONObject info) {
				showErrorDialog(getString(R.string.input_projectid_error));
			}

			@Override
			public void onShopLoginServerError(int statusCode, String extraMsg) {
				// HTTP 503 shows the server-error dialog with the server's message. Any other
				// status shows a short generic toast.
				if (statusCode == AppConstants.SERVER_ERROR_503) {
					DialogUtil.showServerErrDialog(mActivity, extraMsg);
				} else {
					String messageStr = getString(R.string.net_error_message);
					Toast.makeText(mActivity, messageStr, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Apart from the project id, every argument comes from fields inherited from
		// WebViewFragment.
		shopLoginRequest.shopLogin(projectID, projectShopNum, appType, memberPwd, memberMail);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shopLoginRequest != null) {
			shopLoginRequest.dismissLoadingDialog();
		}
		if (drawerLayout != null){
			// Locking the drawer closed keeps it from being swiped open once this fragment is gone
			// from the activity.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	private void loginSuccess() {
		Intent intent = new Intent(mActivity, TopActivity.class);
		// NEW_TASK together with CLEAR_TASK makes TopActivity the only activity in its task, so
		// Back cannot return to the shop list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void showShopList() {
		RequestParams params = new RequestParams();
		params.put("memberPwd", memberPwd);
		params.put("memberMail", memberMail);
		params.put("projectShopNum", projectShopNum);
		params.put("facebookId", facebookId);
		// pageStatus is added only in delete mode, and the same params feed both the recorded URL
		// and the POST body.
		if (isShowDeleteList) {
			params.put("pageStatus", "delete");
		}
		// The recorded address is a GET-style form of the request, built from BASE_URL and the
		// params' query text, while the actual request is a POST.
		String currentUrl = AppConstants.BASE_URL + "shop/list" + "?" + params.toString();
		//记录url
		webView.setCurrentUrl(currentUrl);

		RestClient.post(mActivity, "shop/list", params,
				new TextResponse(webView) {
					@Override
					public void onFailure(JSONObject info) {
						super.onFailure(info);
						loadingDialogDismiss();
						String noMember = info.optString("msg");
						if (noMember.equals("noMember"))
							dialog = DialogUtil.showNoMemberDialog(mActivity);
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable, String extraMsg) {
						loadingDialogDismiss();
						webView.showErrorPage(statusCode, extraMsg);
					}

					@Override
					public void loadHtml(String html) {
						super.loadHtml(html);
						loadingDialogDismiss();
					}
				});
	}

	/**
	 * Returns true for a Back key press so the caller treats it as handled, and false for every
	 * other key or action.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return false;
		}
	}

	private class DrawLayoutApapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at one row, the exit-shop entry that the item click at position 0 handles.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View views, ViewGroup parent) {

			views = LayoutInflater.from(mActivity).inflate(
					R.layout.menudrawer_item_one, parent, false);
			TextView tvMenu = (TextView) views.findViewById(R.id.tv_menutitle);
			ImageView ivMenu = (ImageView) views.findViewById(R.id.iv_menuicon);
			ImageView logoCover = (ImageView) views.findViewById(R.id.logocover);
			tvMenu.setText(R.string.exit_shop);
			ivMenu.setImageResource(R.drawable.btn_remove);

			// The remove icon is tinted with a color resource instead of keeping its drawable's
			// own colors.
			ivMenu.setColorFilter(getResources().getColor(R.color.push_header_text));

			logoCover.setVisibility(View.GONE);

			return views;
		}

	}
	private class CustomWebViewClient extends BaseWebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url : " + url);
			//处理删除shop
			if (url.startsWith("calico:///shop_delete")) {
				// This keeps everything from the first ? up to the &shopName parameter. For
				// ?shopNum=5&shopName=A&projectId=p that gives ?shopNum=5, while the name and
				// project id are read separately through Uri.
				String shopNum = url.substring(url.indexOf("?"));
				shopNum = shopNum.split("&shopName")[0];
				Uri uri = Uri.parse(url);
				String shopName = uri.getQueryParameter("shopName");
				String projectId = uri.getQueryParameter("projectId");
				String msgDialog = mActivity.getResources().getString(R.string.id_list_msg_dialog, shopName);
				Dialog dialog = deleteShopDialog(msgDialog, shopNum, shopName, projectId);
				dialog.show();
				return true;
			}
			//跳转top
			else if (url.startsWith("calico:///shop")) {
				// The id is lower-cased with the default locale before it is validated and used
				// for the login.
				String shopId = Uri.parse(url).getQueryParameter("projectId");
				// a missing projectId is reported by isRule as empty input
				shopId = shopId == null ? "" : shopId.toLowerCase(Locale.getDefault());
				boolean isRule = isRule(shopId);
				// On a valid id the login starts and loginShopType is set to 2030. The camera path
				// sets 2020 instead.
				if (isRule) {
					shopLogin(shopId);
					//login
					((AppApplication) mActivity.getApplication())
							.loginShopType = "2030";
				}
				return true;
			}
			// 跳转新闻详情
			else if (url.startsWith("calico:///top_news")) {
				intentToDetailActivity(url);
				return true;
			}
			// 扫一扫
			else if (url.startsWith("calico:///camera")) {
				// Request code 1 must match the case handled in onActivityResult, or the scan
				// result is ignored.
				appApplication.loginShopType = "2020";
				Intent intent = new Intent(mActivity,
						CaptureActivity.class);
				startActivityForResult(intent, 1);
				mActivity.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				return true;
			} else {
				// Every other URL is left to BaseWebViewClient.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

	}

}
