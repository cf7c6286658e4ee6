package com.dalvivo.GOOSEE.top.freepage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.shopsearch.SearchResultActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class FreepageDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt {

    private static final String TAG = FreepageDetailActivity.class.getSimpleName();

    private CustomWebView customWebView;
    /**
     * Free-page number from the intent. It is used in the request path, the log and the cached
     * values, and is null if the extra is absent.
     */
    private String freepageNum;
    private String previous;


    //如果是子店舗からトッパー画面へ戻る用
    private boolean isFromChildShop;
    /**
     * Read only when isFromChildShop is set; it makes back open TopActivity on its free-page tab.
     */
    private boolean hasFreepage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freepage_detail);
        initActionbar();
        initDrawerLayout();
        initView();
        // Must run before getFreepageDetail and sendLog, because both of them read freepageNum.
        getParameters();
        getFreepageDetail();
        sendLog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChialdMyListAdd();
        // The link saved by openShopListActivity stays in preferences, so while it is non-empty
        // every onStart replays that search.
        String json = (String) SPUtil.get(this, "FREEPAGE_SEARCHRESULT_PARAME_URL", "");
        if(!TextUtils.isEmpty(json)){
            openShopListActivity(json);
        }
    }

    private void sendLog() {
        HashMap<String,String> elseInfo = new HashMap<>();
        elseInfo.put("freepageNum",freepageNum);
        // previous is logged only when the intent supplied it.
        if (!TextUtils.isEmpty(previous)) {
            elseInfo.put("previous",previous);
        }
        SendLogUtil.sendLog(this,"4060",elseInfo);
    }

    private void initView(){
        customWebView =(CustomWebView) findViewById(R.id.freepageDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());
        customWebView.refreshWebViewInt = this;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.freepage_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

    }

    private void getParameters(){
        freepageNum = getIntent().getStringExtra("freepageNum");
        isFromChildShop = getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
        hasFreepage = getIntent().getBooleanExtra("HASFREEPAGE",false);
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");

    }

    private void getFreepageDetail() {
        RequestParams params = new RequestParams();
        // The shop number, app type, member credentials and uuid come from inherited fields, not
        // from this class.
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("uuid", uuid);
        // freepageNum is appended as given; for example, "12" yields summary/freepage/12.
        final String url = "summary/freepage/" + freepageNum;
        RestClient.post(this,url,params,new TextResponse(customWebView){
            @Override
            public void onFailure(JSONObject jsonObject) {
                super.onFailure(jsonObject);
                // The server's msg picks the reaction. noMember shows the member dialog, while
                // server and noPermission reuse the content-not-found dialog with different texts.
                // Any other value falls back to a long network-error toast.
                String errorMessage = jsonObject.optString("msg");
                if (TextUtils.equals(errorMessage,"noMember")) {
                    DialogUtil.showNoMemberDialog(FreepageDetailActivity.this);
                } else if (TextUtils.equals(errorMessage,"server")) {
                    String msg = getString(R.string.content_not_found_msg);
                    DialogUtil.showContentNotFoundDialog(FreepageDetailActivity.this,msg);
                } else if (TextUtils.equals(errorMessage,"noPermission")) {
                    String msg = getString(R.string.member_denied);
                    DialogUtil.showContentNotFoundDialog(FreepageDetailActivity.this,msg);
                } else {
                    String msg = getString(R.string.net_error_message);
                    Toast.makeText(FreepageDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void openShopListActivity(String url) {
        // Records in preferences that the search came from this free page and which one it was,
        // and saves the link itself so onStart can replay it.
        SPUtil.put(this, "fromtopshoppage", "top_freepage");
        SPUtil.put(this, "freepageNum", freepageNum);
        SPUtil.put(this,"FREEPAGE_SEARCHRESULT_PARAME_URL",url);
        Uri uri = Uri.parse(url);
        String search = uri.getQueryParameter("search");
        String type = uri.getQueryParameter("type");
        LogUtil.i(TAG,"search " + search+ "type: " + type);

        Intent intent = new Intent(FreepageDetailActivity.this, SearchResultActivity.class);
        intent.putExtra("search", search);
        intent.putExtra("type", type);
        intent.putExtra("INTENT_FROM_FREEPAGEDETAIL", true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void refreshWebView() {
        getFreepageDetail();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Clears the marker that openShopListActivity set before leaving.
        SPUtil.put(mContext,"fromtopshoppage","");
        if (isFromChildShop) {
            Intent intent = new Intent(FreepageDetailActivity.this, TopActivity.class);
            if (hasFreepage) {
                intent.putExtra("currentTag","top_freepage");
            }
            // NEW_TASK combined with CLEAR_TASK discards the current task's stack, so TopActivity
            // becomes the only screen instead of returning to the child shop.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled here and must not be loaded;
            // only the final branch defers to BaseWebViewClient.
            boolean result = true;
            LogUtil.i(TAG, "url : " + url);
            if(url.startsWith("calico:///fire_search")){//url shop list
                openShopListActivity(url);
            }else if (SkipHelper.openCalico(mActivity,url)) {//判断是否是子店铺
                // When openCalico returns true, shop links also store the free page, project and
                // shop numbers in the application object.
                if(url.startsWith("calico:///shop")){
                    SkipHelper.setCacheFreepage(appApplication,freepageNum, projectId,projectShopNum);//缓存数据
                }
            } else if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(FreepageDetailActivity.this,getString(R.string.open_url_faild),Toast.LENGTH_LONG).show();
                }
            }
            else if (url.startsWith("tel:")) {
                String flag = ":";
                // Splitting on ':' lets only simple numbers through. "tel:0123" gives two parts
                // and is dialed, while a link containing another colon gives more parts, is
                // ignored, and is still reported as handled.
                String[] telNum = url.split(flag);
                if (telNum.length == 2) {
                    String num = telNum[1];
                    Uri uri = Uri.parse("tel:" + num);
                    try {
                        Intent it = new Intent();
                        // ACTION_DIAL only fills in the dialer; the user still has to place the
                        // call.
                        it.setAction(Intent.ACTION_DIAL);
                        it.setData(uri);
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }
}
