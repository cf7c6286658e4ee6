/*
 * Loads the free-page list from the server in pages of 20 and shows it in a pull-to-refresh
 * NewsView. Every onStart and every pull-down call onRefresh, which resets page to 1; a pull-up
 * calls onLoadMore, which keeps the current page. Both go through getDataFromServer, which checks
 * connectivity, shows a loading dialog and posts to summary/freepage. FreepageResponseHandler
 * stores any colours sent back and passes the items to onSuccessResponse. That method uses the
 * isRefersh and isLoad flags to replace or extend freepageLists, the single list the adapter
 * shows. Tapping a row opens FreepageDetailActivity for that item.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.FreepageResponse;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FreepageFragment extends BaseFragment implements NewsView.INewsViewListener {

    private static final String TAG = FreepageFragment.class.getSimpleName();

    /**
     * Next page to request. It starts at 1, is reset by onRefresh, and advances only after a full
     * page of 20 arrives, so after a short page the next load-more asks for the same page again.
     */
    private int page = 1;
    protected NewsView mListView;
    private View rootView;
    private Dialog loadingdialog;
    private ArrayList<FreepageResponse.Data> freepageLists;
    private boolean isLoad;
    /**
     * Set by onRefresh and onLoadMore and cleared in onSuccessResponse once the reply is merged;
     * they decide whether new items replace the list or are appended to it.
     */
    private boolean isRefersh;
    private FreepageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once and reused across onCreateView calls. It is detached from any
        // earlier parent before being returned, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_freepage, null);
            init();
            setListBackgroundColor();
            setOnClickListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undoes the setLack(true) made when a short or empty page arrived, so load-more works
        // again after this refresh from page 1.
        mListView.setLack(false);
        onRefresh();
        SendLogUtil.sendLog(mActivity,"3060",null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    private void init() {
        mListView = (NewsView) rootView.findViewById(R.id.newsFreepage);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setNewsViewListener(this);

        loadingdialog = DialogUtil.createLoadingDialog(mActivity, getString(R.string.newsview_data_loading));

        adapter = new FreepageAdapter(mActivity);
        freepageLists = new ArrayList<>();
        // The adapter starts with null rather than the empty list, so it shows no rows until the
        // first reply is merged.
        adapter.setFreepageLists(null);
        mListView.setAdapter(adapter);

    }

    //点击条目打开详情
    private void setOnClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View convertView, int position, long id) {
                // The item's num becomes the freepageNum extra, and INTENT_FROM_PREVIOUS marks
                // this list as the source in the detail page's log.
                FreepageResponse.Data freepageInfo  = (FreepageResponse.Data) view.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, FreepageDetailActivity.class);
                intent.putExtra("INTENT_FROM_PREVIOUS","Freepagelist");
                intent.putExtra("freepageNum", freepageInfo.num);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        isRefersh = true;
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        // page is not changed here, because onSuccessResponse already advanced it after the last
        // full page.
        isLoad = true;
        getDataFromServer();
    }

    private void onFinishedLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private void getDataFromServer() {
        // When offline, checkNetWork itself closes the dialog, stops the pull animations and shows
        // the offline error, so no request is sent.
        boolean isconnect = checkNetWork();
        if (isconnect) {
            showLoadingDialog();
            RequestParams param = new RequestParams();
            param.put("projectShopNum", projectShopNum);
            param.put("memberMail",memberMail);
            param.put("memberPwd",memberPwd);
            param.put("uuid",uuid);
            param.put("appType",appType);
            // This page size must match the 20 that onSuccessResponse uses to detect the last
            // page.
            param.put("perPage","20");
            param.put("page",page);
            FreepageResponseHandler responseHandler = new FreepageResponseHandler();
            RestClient.post(mActivity,"summary/freepage",param,responseHandler);
        }
    }
    public void parseJsonColor(JSONObject jsonColor) {
        // Each colour is saved only when present, and the list background is then redrawn from the
        // saved value.
        String backgroundColor = jsonColor.optString("bg");
        String btnColor = jsonColor.optString("button");
        if (!TextUtils.isEmpty(backgroundColor)) {
            SPUtil.put(mActivity,"color",backgroundColor);
        }
        if (!TextUtils.isEmpty(btnColor)) {
            SPUtil.put(mActivity,"btnColor",btnColor);
        }
        setListBackgroundColor();
    }

    private class FreepageResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            LogUtil.i("TAG",response.toString());
            dismissLoadingDialog();
            String status = response.optString("status");
            JSONObject jsonInfo = response.optJSONObject("info");
            // Only ok and ng are acted on; any other status just stops the pull animations.
            if (status.equals("ok")) {
                JSONObject jsonColor = response.optJSONObject("color");
                parseJsonColor(jsonColor);
                onSuccessResponse(jsonInfo);
            } else if(status.equals("ng")) {
                onFailureResponse(jsonInfo);
            }
            // Runs after every branch so the pull headers always stop.
            onFinishedLoad();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            onFinishedLoad();
            dismissLoadingDialog();
            // Only a 503 shows the server-error dialog, using the error body as its text; other
            // codes just end the load.
            if (statusCode == AppConstants.SERVER_ERROR_503) {
                DialogUtil.showServerErrDialog(mActivity, errorResponse.toString());
            }
            LogUtil.i("TAG","statusCode1" + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            onFinishedLoad();
            dismissLoadingDialog();
            LogUtil.i("TAG","statusCode3" + statusCode);
        }
    }

    private void onSuccessResponse(JSONObject jsonInfo) {
        ArrayList<FreepageResponse.Data> dataLists = parseResponseJson(jsonInfo);
        if (dataLists != null) {
            int length = dataLists.size();
            if (length == 0) {
                // A refresh that finds no items drops the old list.
                if (isRefersh) {
                    freepageLists.clear();
                    isRefersh = false;
                }
                // With no new items, the kept list is shown only when its size is a multiple of
                // 20. For example, 40 items stay visible while 35 items are replaced by null.
                // After a refresh has cleared the list, 0 % 20 is 0, so an empty list is shown.
                if (freepageLists.size() % 20 == 0) {
                    adapter.setFreepageLists(freepageLists);
                } else {
                    adapter.setFreepageLists(null);
                }
                // An empty reply to a load-more means there are no further pages, so the
                // end-of-list state is set.
                if (isLoad) {
                    mListView.setLack(true);
                    isLoad = false;
                }
                adapter.notifyDataSetChanged();
            } else {
                //判断是否到底部
                if (length < 20) {
                    mListView.setLack(true);
                }
                //整页时下次加载下一页
                if (length == 20) {
                    page += 1;
                }
                // A load-more appends to the current list, while a refresh clears it first so the
                // new first page replaces the old items.
                if (isLoad) {
                    setFreepageLists(dataLists);
                    isLoad = false;
                }
                if (isRefersh) {
                    freepageLists.clear();
                    setFreepageLists(dataLists);
                    isRefersh = false;
                }
            }
        }
    }

    private void onFailureResponse(JSONObject jsonInfo) {
        String error = jsonInfo.optString("msg");
        if (TextUtils.equals(error,"noMember")) {
            DialogUtil.showNoMemberDialog(mActivity);
        } else {
            Toast.makeText(mActivity,getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
        }
    }
    private void setFreepageLists(ArrayList<FreepageResponse.Data> dataLists){
        int size = dataLists.size();
        for (int i=0; i<size; i++){
            FreepageResponse.Data dataInfo = dataLists.get(i);
            freepageLists.add(dataInfo);
        }
        adapter.setFreepageLists(freepageLists);
        adapter.notifyDataSetChanged();
        if (isLoad) {
            // After a load-more, the list is scrolled to the end, using the new item count as the
            // position.
            mListView.setSelection(adapter.getCount());
        }
    }

    private ArrayList<FreepageResponse.Data> parseResponseJson(JSONObject jsonInfo) {
        LogUtil.i("TAG","jsonInfo"+jsonInfo.toString());
        Gson gson = new Gson();
        Type type = new TypeToken<FreepageResponse>(){}.getType();
        // The info object is turned back into a string so Gson can map it onto FreepageResponse,
        // whose data field holds the rows.
        FreepageResponse freepageInfo = gson.fromJson(jsonInfo.toString(),type);
         return freepageInfo == null ? null : freepageInfo.data;
    }


    
    private boolean checkNetWork(){
        boolean result = true;
        if(!NetUtil.isConnected(mActivity)){
            if (loadingdialog != null) {
                loadingdialog.dismiss();
            }
            onFinishedLoad();
            DialogUtil.showErrorDialog(mActivity, getString(R.string.net_offline_message));
            result = false;
        }
        return result;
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

    /**
     * 从本地获取背景色
     */
    private void setListBackgroundColor(){
        // The stored value is turned into text; an unset value falls back to a fixed default
        // colour, and a value that parseColor rejects leaves the background unchanged.
        String color = String.valueOf(SPUtil.get(mActivity, "color", ""));
        if(color.equals("")){
            color = "#FFFAF0";
        }
        try{
            mListView.setBackgroundColor(Color.parseColor(color.trim()));
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }
}
