/*
 * Shows the member's push notices in a pull-to-refresh NewsView and loads them from "push/lists"
 * 20 rows per page. It also lets the user pick rows and delete them through "push/delete". onStart
 * resets to page 1 and fetches. The action-bar icon flips isDeleteList, which switches item taps
 * from opening PushDetailActivity to adding or removing a "shopNum_pushNum" key in deleteTreeMap.
 * Before each request, the isRefersh and isLoad flags tell onSuccessResponse whether to replace or
 * append rows, and a successful delete sets isRefersh and reloads page 1. onStart also opens a
 * pending push or cached news item held by the application.
 */
package com.dalvivo.GOOSEE.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.ColorUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushLiastFragment extends BaseFragment implements NewsView.INewsViewListener{

	private View rootView;
	private RelativeLayout pushHeaderLayout;
	protected NewsView mListView;
	private PushListAdapter adapter ;
	/**
	 * Picked rows, keyed "project_shop_num_num" and mapped to the tapped row view; the adapter
	 * receives this same map when it is built.
	 */
	private TreeMap<String, View> deleteTreeMap;
	private TextView pushListTittle,deleteTV;
	private ImageView removeIV;
	private Dialog loadingdialog;
	
	/**
	 * True while taps select rows for deletion instead of opening the detail screen.
	 */
	private boolean isDeleteList;
	/**
	 * Set before a page-1 request so the response replaces the rows and updates the unread title.
	 */
	private boolean isRefersh;
	/**
	 * Set by onLoadMore so the response is appended.
	 */
	private boolean isLoad;
	private int deleteBtnEnadbleColor,deleteBtnDisadbleColor;
	private ArrayList<PushListResponse.Data> pushLists;
	/**
	 * Page number sent with the next request; it only advances when a full page of 20 arrives and
	 * goes back to 1 on onStart, refresh and delete.
	 */
	private int page = 1;
	private LinearLayout rootLayout;
	private static final String TAG = PushLiastFragment.class.getSimpleName();
	private AppApplication appApplication;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// 避免切换Frgment重新创建View
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_push, null);
			appApplication = (AppApplication) mActivity.getApplication();
			initView();
			setOnClickListener();
			setDeleteBtnColor();
		}
		// The cached view may still sit in the previous container, and a view that has a parent
		// cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Every time the fragment becomes visible, the list reloads from page 1 and the
		// end-of-list marker is cleared.
		isRefersh= true;
		page = 1;
		mListView.setLack(false);
		getDataFromServer();
		removeIV.setImageResource(R.drawable.title_remove_btn);
		removeIV.setVisibility(View.VISIBLE);
		// The icon lives in the activity's action bar and onStop hides it, so it is shown and
		// wired here on every start.
		removeIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDeleteList = !isDeleteList;
				showPushlistOrDeletelist();
			}
		});
		String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
		String preGooseeProjectId = (String) SPUtil.get(mActivity, "pregooseeshopnum", "");
		String preMyAppliShopNum = (String) SPUtil.get(mActivity, "premyapplishopnum", "");
		// A push held by the application opens in detail only when the shop-number preference that
		// matches the app type and summary flag is empty; gotoDetail clears it, so it opens once.
		if (appApplication.getPushCacheInfo() != null) {
			if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp) && TextUtils.isEmpty(preGooseeProjectId)){
				gotoDetail();
			} else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp) && TextUtils.isEmpty(preMyAppliShopNum)) {
				gotoDetail();
			}else if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) && TextUtils.isEmpty(summaryChildShopNum)) {
				gotoDetail();
			}
		}
		gotoCacheNew();
		SendLogUtil.sendLog(mActivity, "3090", null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		removeIV.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs only when the stored type is "newstonewlogintype_push". It opens the cached news item,
	 * then clears the cached news and both preferences, so it fires once.
	 */
	private void gotoCacheNew() {
		String cacheType = (String) SPUtil.get(mActivity, "newstonewlogintype", "");
		if ("newstonewlogintype_push".equals(cacheType)) {
			CacheNews cacheNews = appApplication.getCacheNews();
			Intent intent = NewsDetailActivity.getIntent(mActivity,
					cacheNews.getContentType(), cacheNews.getContentNum(), "Push",
					cacheNews.getProjectId(), cacheNews.getProjectShopNum(),projectShopNum);
			intent.putExtra("push_status", true);
			intent.putExtra("pushNum", cacheNews.getPushNum());
			intent.putExtra("INTENT_FROM_PUSHDETAIL", true);
			startActivity(intent);
			appApplication.setCacheNews(null);
			SPUtil.remove(mActivity, "fromtopshoppage");
			SPUtil.remove(mActivity, "newstonewlogintype");
		}
	}

	private void gotoDetail() {
		Intent intent = new Intent(mActivity, PushDetailActivity.class);
		intent.putExtra("INTENT_PUSHLISTDATA", appApplication.getPushCacheInfo());
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Cleared so the next onStart does not open the same push again.
		appApplication.setPushCacheInfo(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		clearAllNotification();
	}

	private void initView() {
		// The delete icon belongs to the activity's action bar custom view, not to this fragment's
		// layout.
		removeIV = (ImageView) mActivity.getActionBar().getCustomView().findViewById(R.id.delete_imageView);
		rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayout);
		mListView = (NewsView) rootView.findViewById(R.id.pushList);
		loadingdialog = DialogUtil.createLoadingDialog(mActivity, getString(R.string.newsview_data_loading));
		removeIV.setVisibility(View.VISIBLE);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setNewsViewListener(this);
		
		
		RelativeLayout relativeLayout = new RelativeLayout(mActivity);
		View views = LayoutInflater.from(mActivity).inflate(R.layout.pushlist_tittle, relativeLayout);
		pushHeaderLayout = (RelativeLayout) views.findViewById(R.id.pushHeaderLayout);
		pushListTittle = (TextView) views.findViewById(R.id.pushListTittle);
		deleteTV = (TextView) views.findViewById(R.id.pushListDeleteTV);
		mListView.addHeaderView(views);
		pushLists = new ArrayList<PushListResponse.Data>();
		// Reverses natural string order, so getCheckedData joins keys in descending order. Keys
		// always contain "_" and are never empty; if either key were empty, compare would return 0
		// and the map would treat the two as one key.
		deleteTreeMap = new TreeMap<String, View>(new Comparator<String>() {
			@Override
			public int compare(String key1, String key2) {
				int compareResult = 0;
				if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
					compareResult = String.valueOf(key2).compareTo(String.valueOf(key1));
				}
				return compareResult;
			}
		});
		adapter = new PushListAdapter(mActivity, deleteTreeMap);
		// The adapter has no rows until the first response arrives.
		adapter.setpushLists(null);
		mListView.setAdapter(adapter);
	}

	private void clearAllNotification(){
		NotificationManager nMgr = (NotificationManager) mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}
	
	/** 设置按钮颜色 */
	private void setDeleteBtnColor() {
		String s = (String) SPUtil.get(mActivity, "btnColor", "");
		try {
			deleteBtnEnadbleColor = Color.parseColor("#cea15c".trim());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Disabled shade is the same colour with alpha 178 of 255, about 70% opacity.
		deleteBtnDisadbleColor = ColorUtil.changeColorAlpha(deleteBtnEnadbleColor, 178);
		deleteTV.setBackgroundColor(deleteBtnDisadbleColor);
	}
	
	private void setOnClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PushListResponse.Data pushListInfo = (PushListResponse.Data) parent.getItemAtPosition(position);
				if (pushListInfo != null) {
					onItemClickListener(pushListInfo,view);
				}
			}
			
		});
		
		deleteTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdetetePushDialog(getString(R.string.delete_select_push));
			}
		});
	}
	
	private void onItemClickListener(PushListResponse.Data pushListInfo,View view) {
		if (isDeleteList) {
			ImageView selectIV = (ImageView) view.findViewById(R.id.selectIV);
			// For example, shop "S1" and push 7 give "S1_7"; a second tap on that row removes the
			// key again.
			String shopNumAndPushNum = pushListInfo.project_shop_num + "_" + pushListInfo.num;
			if (deleteTreeMap.containsKey(shopNumAndPushNum)) {
				selectIV.setImageResource(R.drawable.push_disabled);
				deleteTreeMap.remove(shopNumAndPushNum);
			}else {
				selectIV.setImageResource(R.drawable.push_select);
				deleteTreeMap.put(shopNumAndPushNum, view);
			}
			// The delete button is enabled only while at least one row is picked.
			if (deleteTreeMap.isEmpty()) {
				deleteTV.setBackgroundColor(deleteBtnDisadbleColor);
				deleteTV.setEnabled(false);
			} else {
				deleteTV.setBackgroundColor(deleteBtnEnadbleColor);
				deleteTV.setEnabled(true);
			}
		} else {
			Intent intent = new Intent(mActivity, PushDetailActivity.class);
			intent.putExtra("INTENT_PUSHLISTDATA", pushListInfo);
			startActivity(intent);
			mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Leaving delete mode drops all picks. The adapter is notified at the end so every row redraws
	 * with its new isDeleteList.
	 */
	private void showPushlistOrDeletelist() {
		if (isDeleteList) {
			adapter.isDeleteList = true;
			removeIV.setImageResource(R.drawable.btn_remove_select);
			deleteTV.setVisibility(View.VISIBLE);
			pushListTittle.setVisibility(View.GONE);
			pushHeaderLayout.setBackgroundResource(R.color.transparent);
			deleteTV.setBackgroundColor(deleteBtnDisadbleColor);
		} else {
			adapter.isDeleteList = false;
			removeIV.setImageResource(R.drawable.title_remove_btn);
			deleteTV.setVisibility(View.GONE);
			pushListTittle.setVisibility(View.VISIBLE);
			pushHeaderLayout.setBackgroundResource(R.color.push_header_bg);
			clearDeleteTreeMap();
		}
		adapter.notifyDataSetChanged();
	}
	
	private void clearDeleteTreeMap() {
		if (deleteTreeMap != null) {
			deleteTreeMap.clear();
		}
	}
	
	@Override
	public void onLoadMore() {
		isLoad = true;
		getDataFromServer();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		isRefersh= true;
		getDataFromServer();
	}
	
	private void onFinishedLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * When offline, checkNetWork stops the spinners and shows an error, and no request is sent.
	 * The perPage of 20 matches the 20-row checks in onSuccessResponse.
	 */
	private void getDataFromServer() {
		boolean isconnect = checkNetWork();
		if (isconnect) {
			showLoadingDialog();
			RequestParams param = new RequestParams();
			param.put("projectShopNum",getString(R.string.projectShopNum));
			param.put("appType",appType);
			param.put("memberMail", memberMail);
			param.put("memberPwd", memberPwd);
			param.put("perPage", "20");
			param.put("page",page);
			FreepageResponseHandler responseHandler = new FreepageResponseHandler();
			RestClient.post(mActivity,"push/lists",param,responseHandler);
		}
	}
	/**
	 * A status of "ok" passes "info" to onSuccessResponse and "ng" passes it to onFailureResponse;
	 * any other status only stops the loaders.
	 */
	private class FreepageResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			LogUtil.i("TAG",response.toString());
			dismissLoadingDialog();
			String status = response.optString("status");
			JSONObject jsonInfo = response.optJSONObject("info");
			if (status.equals("ok")) {
				JSONObject jsonData = response.optJSONObject("color");
				onSuccessResponse(jsonInfo);
			} else if (status.equals("ng")) {
				onFailureResponse(jsonInfo);
			}
			onFinishedLoad();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			onFinishedLoad();
			dismissLoadingDialog();
			// A 503 shows the server-error dialog with the JSON error body.
			if (statusCode == AppConstants.SERVER_ERROR_503) {
				DialogUtil.showServerErrDialog(mActivity, errorResponse.toString());
			}
			LogUtil.i(TAG, "statusCode1" + statusCode);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			onFinishedLoad();
			dismissLoadingDialog();
			LogUtil.i(TAG, "statusCode3" + statusCode);
		}
	};
	
	private void onSuccessResponse(JSONObject jsonInfo) {
		ArrayList<PushListResponse.Data> dataLists = parseResponseJson(jsonInfo);
		if (dataLists != null) {
			if (isRefersh) {
				// Delete mode is reset before the rows change, so picks never point at replaced
				// rows.
				refershInitData();
			}
			int length = dataLists.size();
			if (length == 0) {
				// An empty refresh drops the old rows. Otherwise an empty page keeps the current
				// rows only when their count is a multiple of 20 (0, 20, 40...). With 35 rows the
				// adapter is given null.
				if (isRefersh) {
					pushLists.clear();
					isRefersh = false;
				}
				if(pushLists.size()%20 == 0){
					adapter.setpushLists(pushLists);
				}else{
					adapter.setpushLists(null);
				}
				if (isLoad) {
					mListView.setLack(true);
					isLoad= false;
				}
				adapter.notifyDataSetChanged();
			} else {
				// Fewer than 20 rows marks the last page. Exactly 20 moves to the next page. For
				// example, a refresh with 20 rows sets page to 2; a load-more with 7 rows then
				// gives 27 rows, sets the end marker and keeps page 2.
				if (length < 20) {
					mListView.setLack(true);
				}
				if (length == 20) {
					page += 1;
				}
				if (isLoad) {
					setFreepageLists(dataLists);
					isLoad= false;
				} 
				// A refresh drops the old rows before adding the new page.
				if(isRefersh) {
					pushLists.clear();
					setFreepageLists(dataLists);
					isRefersh = false;
				}
			}
		}
	}
	
	/**
	 * Restores normal-mode controls. It does not notify the adapter, because the row update that
	 * follows does.
	 */
	private void refershInitData() {
		isDeleteList = false;
		adapter.isDeleteList = false;
		deleteTV.setEnabled(false);
		clearDeleteTreeMap();
		pushListTittle.setVisibility(View.VISIBLE);
		deleteTV.setVisibility(View.GONE);
		removeIV.setImageResource(R.drawable.title_remove_btn);
		deleteTV.setBackgroundColor(deleteBtnDisadbleColor);
	}
	
	/**
	 * "noMember" and "noShop" get their own dialogs; any other message shows a network-error
	 * toast.
	 */
	private void onFailureResponse(JSONObject jsonInfo) {
		String message = jsonInfo.optString("msg");
		if (TextUtils.equals(message, "noMember")) {
			DialogUtil.showNoMemberDialog(mActivity);
		} else if (TextUtils.equals(message, "noShop")){
			DialogUtil.showNoShopDialog(mActivity,getString(R.string.no_shop));
		} else {
			Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
		}
	}
	
	private void setFreepageLists(ArrayList<PushListResponse.Data> dataLists) {
		int size = dataLists.size();
		for (int i = 0; i < size; i++) {
			pushLists.add(dataLists.get(i));
		}
		adapter.setpushLists(pushLists);
		adapter.notifyDataSetChanged();
		// isLoad is still true during a load-more here, because it is reset after this call, so
		// the list jumps to the end of the appended rows.
		if (isLoad) {
			mListView.setSelection(adapter.getCount());
		}
	}
	
	/**
	 * Parses "info" into PushListResponse with Gson and returns its data rows, or null when Gson
	 * yields null. The title is updated only for refreshes.
	 */
	private ArrayList<PushListResponse.Data> parseResponseJson(JSONObject jsonInfo) {
		LogUtil.i("TAG","jsonInfo" + jsonInfo.toString());
		Gson gson = new Gson();
		Type type = new TypeToken<PushListResponse>(){}.getType();
		PushListResponse freepageInfo = gson.fromJson(jsonInfo.toString(), type);
		if (freepageInfo == null) {
			return null;
		}
		if (isRefersh) {
			setPushlistTittle(freepageInfo);
		}
		return freepageInfo.data;
	}

	private void setPushlistTittle(PushListResponse freepageInfo) {
		String notRead = freepageInfo.not_read;
		String quantity = freepageInfo.quantity;
		// For example, 3 unread out of 12 gives the unread label followed by "3 / 12".
		String pushTittle = getString(R.string.is_not_read)+ notRead + " / " + quantity;
		pushListTittle.setText(pushTittle);
		// Stores the unread count as the badge number, and posts PushNumEvent so subscribers can
		// read it.
		SPUtil.put(mActivity, "PushBadgerNum", Integer.parseInt(notRead));
		EventBus.getDefault().post(new PushNumEvent());
	}
	
	/**
	 * Sends the comma-joined picked keys. Nothing is sent when no row is picked or the device is
	 * offline.
	 */
	private void deletecheckedData() {
		String deleteData = getCheckedData();
		if (!TextUtils.isEmpty(deleteData)){
			boolean isconnect = checkNetWork();
			if (isconnect) {
				showLoadingDialog();
				LogUtil.i(TAG, "deleteData : " + deleteData);
				RequestParams params = new RequestParams();
				params.put("projectShopNum",projectShopNum);
				params.put("appType",appType);
				params.put("memberMail", memberMail);
				params.put("memberPwd", memberPwd);
				params.put("deleteData",deleteData);
				DeleteJsonHttpResponseHandler responseHandler = new DeleteJsonHttpResponseHandler();
				RestClient.post(mActivity,"push/delete",params,responseHandler);
			}
		}
	}
	
	/**
	 * Reloads as a refresh; through refershInitData this also leaves delete mode.
	 */
	private void deleteDataSuccess() {
		isRefersh = true;
		page = 1;
		getDataFromServer();
	}
	
	/**
	 * For example, keys "S1_7" and "S1_12" join to "S1_7,S1_12", since '7' sorts above '1' in
	 * descending order. An empty map returns null before deleteCharAt, so the trailing-comma
	 * removal never runs on an empty buffer.
	 */
	private String getCheckedData() {
		if (deleteTreeMap == null || deleteTreeMap.size() == 0) {
			return null;
		}
		Iterator<String> it = deleteTreeMap.keySet().iterator();
		StringBuffer buffer = new StringBuffer();
		String shopNumAndPushNum;
		while (it.hasNext()) {
			shopNumAndPushNum = it.next();
			buffer.append(shopNumAndPushNum).append(",");
		}
		buffer.deleteCharAt(buffer.length()-1);
		return buffer.toString();
	}
	
	
	class DeleteJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			LogUtil.i(TAG, "delete onFailure :" + statusCode);
			dismissLoadingDialog();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers,throwable, errorResponse);
			LogUtil.i(TAG, "delete onFailure :" + statusCode);
			dismissLoadingDialog();
			if (statusCode == AppConstants.SERVER_ERROR_503) {
				DialogUtil.showServerErrDialog(mActivity, errorResponse.toString());
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			dismissLoadingDialog();
			LogUtil.i(TAG, "delete onSuccess" + response.toString());
			String status = response.optString("status");
			// "ok" reloads the list; "ng" reuses the list's message handling on the response's
			// "info".
			if (TextUtils.equals(status, "ok")) {
				deleteDataSuccess();
			} else if (TextUtils.equals(status, "ng")) {
				JSONObject jsonInfo = response.optJSONObject("info");
				onFailureResponse(jsonInfo);
			}
		}
	};

	/**
	 * On no connection, closes the loading dialog, stops the refresh and load-more spinners, and
	 * shows the offline dialog.
	 */
	private boolean checkNetWork() {
		if (!NetUtil.isConnected(mActivity)) {
			if (loadingdialog != null) {
				loadingdialog.dismiss();
			}
			onFinishedLoad();
			DialogUtil.showErrorDialog(mActivity, getString(R.string.net_offline_message));
			return false;
		}
		return true;
	}
	
	private void showLoadingDialog() {
		if (loadingdialog != null) {
			loadingdialog.show();
		}
	}
	
	private void dismissLoadingDialog() {
		if (loadingdialog != null) {
			loadingdialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed so the loading dialog does not outlive the fragment.
		dismissLoadingDialog();
	}
	

	
	/**
	 * Any earlier confirm dialog in the inherited dialog field is dismissed first, so only one is
	 * open at a time.
	 */
	private void showdetetePushDialog(String message) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deletecheckedData();
						// Clears the end-of-list marker because the delete triggers a reload from
						// page 1.
						mListView.setLack(false);
					}
				});
		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
}
