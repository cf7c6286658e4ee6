/*
 * Shows a paged list of notices fetched from the "notice" endpoint and opens a detail screen when
 * a row is tapped. onStart and pull-down refresh send a "new" request with offset reset to 1 and
 * isRefersh set. Pull-up loading sends an "old" request carrying the last shown item's time,
 * number and type as an anchor, with isLoad set. NewsResponseHandler parses the JSON reply with
 * Gson, appends the entries as News objects to the shared newsLists and hands that list to
 * NewsViewAdapter; the two flags decide whether the list is cleared first. The server's background
 * colour is saved through SPUtil and reapplied to the list.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.NewsResponse;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.news.bean.News;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment implements
		NewsView.INewsViewListener {

	private static final String TAG = NewsFragment.class.getSimpleName();
	private Dialog dialog;
	private NewsViewAdapter adapter;
	protected AbsListView absListView;
	/**
	 * Page counter sent only with "old" requests; reset to 1 for every "new" request and
	 * incremented only when a load-more reply brings a full page of 20.
	 */
	private int offset = 1;
	/**
	 * Single list instance that createNewsLists appends to and returns, so the adapter and this
	 * field always point at the same accumulating list.
	 */
	private List<News> newsLists;
	private Handler handler;
	/**
	 * Set before a "new" request so the reply replaces the list; cleared once an ok reply is
	 * handled.
	 */
	private boolean isRefersh;
	/**
	 * Set before an "old" request so the reply is appended and the list scrolls to the end.
	 */
	private boolean isLoad;
	private AppApplication myAppApplication;
	/**
	 * These three hold the last item of the current list and become the paging anchor of the next
	 * "old" request.
	 */
	private String lastNewsTime;
	private String lastNewsNum;
	private String lastNewsType;
	/**
	 * Kept across view recreation so the list, adapter and listeners are built only once per
	 * fragment instance.
	 */
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.i(TAG, "onCreateView");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_news, null);
			absListView = (NewsView) rootView.findViewById(R.id.newsView);
			myAppApplication = (AppApplication) mActivity.getApplication();
			dialog = DialogUtil.createLoadingDialog(mActivity,
					getString(R.string.newsview_data_loading));
			dialog.show();
			((NewsView) absListView).setPullRefreshEnable(true);
			((NewsView) absListView).setPullLoadEnable(true);
			((NewsView) absListView).setNewsViewListener(this);
			newsLists = new ArrayList<News>();
			adapter = new NewsViewAdapter(mActivity);
			// A null list makes getCount return 0, so the list is empty until the first reply
			// arrives.
			adapter.setNewsViewData(null);
			absListView.setAdapter(adapter);
			setListBackgroundColor();
			setItemListener();
		}
		// The cached view may still be attached to the previous container, and a view that already
		// has a parent cannot be added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart runs each time the fragment becomes visible, so the list is reloaded from the
		// first page on every return.
		isRefersh = true;
		offset = 1;
		((NewsView) absListView).setLack(false);
		getDataFromServer("new");
		SkipHelper.getCacheNewDetail(myAppApplication, mActivity, projectShopNum,
				projectId);
		// ログ
		SendLogUtil.sendLog(mActivity, "3020", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops the delayed refresh and load runnables so none runs after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void setItemListener() {
		absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News news = (News) parent.getItemAtPosition(position);
				if (news != null) {
					int newsNum = news.getNewsNum();
					String newsType = news.getNewsType();
					skipNewDetailActivity(newsType, String.valueOf(newsNum),
							"NoticeList");
				}
			}

		});
	}

	private void skipNewDetailActivity(String newsType, String newsNum,
			String type) {
		Intent intent = NewsDetailActivity.getIntent(mActivity, newsType,
				newsNum, type, projectId, projectShopNum, projectShopNum);
		startActivity(intent);
	}

	private void getDataFromServer(String requestType) {

		// When offline, no request is sent; the dialog is closed and an error shown, while
		// isRefersh or isLoad stay as they were set.
		if (!NetUtil.isConnected(mActivity)) {
			if (dialog != null) {
				dialog.dismiss();
			}

			DialogUtil.showErrorDialog(mActivity,
					getString(R.string.net_offline_message));
		} else {

			if (dialog != null) {
				dialog.show();
			}
			RequestParams params = new RequestParams();
			params.put("projectShopNum", projectShopNum);
			params.put("memberMail", memberMail);
			params.put("appType", appType);
			params.put("projectId", projectId);
			params.put("memberPwd", memberPwd);
			params.put("requestType", requestType);
			// The page size of 20 is the same number the reply handler compares against to detect
			// the last page and to advance offset.
			params.put("requestCnt", "20");
			params.put("uuid", uuid);
			// Only "old" requests send the offset and the last item's anchor; "new" requests ask
			// for the newest items.
			if (requestType.equals("old")) {
				params.put("offset", offset);
				params.put("updateDate", lastNewsTime);
				params.put("contentNum", lastNewsNum);
				params.put("contentType", lastNewsType);
			}
			NewsResponseHandler newsResponseHandler = new NewsResponseHandler();
			RestClient.post(mActivity, "notice", params, newsResponseHandler);
		}
	}

	private void onLoad() {
		((NewsView) absListView).stopRefresh();
		((NewsView) absListView).stopLoadMore();
	}

	/**
	 * 上拽刷新onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoad = true;
				getDataFromServer("old");
				// Stops the pull indicators right after the request is posted, not when the reply
				// arrives.
				onLoad();
			}
		}, 500);
	}

	/**
	 * 下拽刷新onRefresh()
	 */
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				offset = 1;
				isRefersh = true;
				getDataFromServer("new");
				onLoad();
			}

		}, 500);
	}

	private void setListBackgroundColor() {
		// An empty stored value falls back to a fixed colour; a value Color.parseColor rejects is
		// caught and the background is left unchanged.
		String bgColor = String.valueOf(SPUtil.get(mActivity, "color", ""));
		if (bgColor.equals("")) {
			bgColor = "#FFFAF0";
		}
		try {
			((NewsView) absListView).setBackgroundColor(Color.parseColor(bgColor.trim()));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private class NewsResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {

			super.onSuccess(statusCode, headers, response);

			String status = response.optString("status");
			if (status.equals("ok")) {
				String bgColor = response.optString("bgColor");
				// Stored before onSuccessResponse so setData, through setListBackgroundColor,
				// applies the colour just received.
				SPUtil.put(mActivity, "color", bgColor);

				onSuccessResponse(response);
			} else if (status.equals("ng")) {
				onFailureResponse(response);

			}
		}

		private void onFailureResponse(JSONObject response) {
			LogUtil.e(TAG, "response ：" + response.toString());
			if (dialog != null) {
				dialog.dismiss();
			}
			JSONObject info = response.optJSONObject("info");
			// Only the three known msg values show a dialog; any other value just closes the
			// loading dialog.
			String msg = info.optString("msg");

			if (TextUtils.equals(msg, "noMember")) {
				DialogUtil.showNoMemberDialog(mActivity);
			} else if (TextUtils.equals(msg, "projectId")) {
				DialogUtil.showNoProjectIdDialog(mActivity,
						getString(R.string.net_error_message));
			} else if (TextUtils.equals(msg, "noShop")) {
				DialogUtil.showNoShopDialog(mActivity,
						getString(R.string.no_shop));
			}
		}

		private void onSuccessResponse(JSONObject response) {

			if ((dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();
			}

			Gson gson = new Gson();
			Type responseType = new TypeToken<NewsResponse>() {

			}.getType();

			NewsResponse newsResponse = gson.fromJson(response.toString(),
					responseType);

			if (newsResponse != null) {
				List<NewsResponse.Info> infos = newsResponse.info;

				if (infos != null && infos.size() > 0) {

					// Fewer than 20 entries means the server has no further pages, so the view is
					// told more data is lacking.
					if (infos.size() < 20) {
						((NewsView) absListView).setLack(true);
					} else {
						((NewsView) absListView).setPullLoadEnable(true);

					}
					LogUtil.i(TAG, isLoad + " " + infos.size());

					if (isLoad && infos.size() == 20) {
						offset++;
					}
					if (isLoad) {
						setData(infos);
						isLoad = false;
					}

					// Clearing first turns the append in createNewsLists into a full replacement
					// for refreshes.
					if (isRefersh) {
						newsLists.clear();
						setData(infos);
						isRefersh = false;
					}
				} else {
					// For an empty reply the current list is kept only when its size is a multiple
					// of 20 (including 0); for example 40 items stay shown, while 35 makes the
					// adapter show no rows.
					if (newsLists.size() % 20 == 0) {
						adapter.setNewsViewData(newsLists);
					} else {
						adapter.setNewsViewData(null);
					}
					if (isLoad) {
						((NewsView) absListView).setLack(true);
						isLoad = false;
					}
					isRefersh = false;
					adapter.notifyDataSetChanged();
				}
			}
		}

		private void setData(List<NewsResponse.Info> infos) {
			newsLists = createNewsLists(infos);
			adapter.setNewsViewData(newsLists);
			setListBackgroundColor();
			adapter.notifyDataSetChanged();
			if (isLoad) {
				// After a load-more, jumps to the last row so the newly appended items come into
				// view.
				absListView.setSelection(adapter.getCount());
			}
		}

		/**
		 * Appends to newsLists instead of building a new list, so a load-more reply extends the
		 * shown items. The caller passes only a non-empty infos, so the last-element lookup always
		 * finds an item. contentNum and readFlag go through Integer.parseInt and throw
		 * NumberFormatException if not numeric.
		 */
		private List<News> createNewsLists(List<NewsResponse.Info> infos) {
			int size = infos.size();
			for (int i = 0; i < size; i++) {
				News news = new News();
				news.setNewsNum(Integer.parseInt(infos.get(i).contentNum));
				news.setNewsType(infos.get(i).contentType);
				news.setNewsTime(infos.get(i).contentTime);
				news.setNewsTitle(infos.get(i).contentTitle);
				news.setRead(Integer.parseInt(infos.get(i).readFlag));
				newsLists.add(news);
			}
			// remember the last item as the paging anchor for the next "old" request
			News lastNews = newsLists.get(newsLists.size() - 1);
			lastNewsTime = lastNews.getNewsTime();
			lastNewsNum = String.valueOf(lastNews.getNewsNum());
			lastNewsType = lastNews.getNewsType();

			return newsLists;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

			if (dialog != null) {
				dialog.dismiss();
			}
			// Only a 503 status shows a server error dialog; other statuses just close the loading
			// dialog.
			if (statusCode == AppConstants.SERVER_ERROR_503) {
				DialogUtil.showServerErrDialog(mActivity,
						errorResponse.toString());
			}
		}

		/**
		 * Text-body failures only close the loading dialog, with no message shown.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			if (dialog != null) {
				dialog.dismiss();
			}

		}
	}

}
