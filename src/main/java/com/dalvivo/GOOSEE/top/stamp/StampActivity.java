/*
 * Shows the stamp rally page in a CustomWebView and lets the user scan QR codes to record stamps.
 * onCreate reads the detail URL, project id and caller tag from the intent. It then sets up the
 * action bar with back and scan buttons and loads the detail URL, with the stored member mail
 * appended when there is one. The scan button starts CaptureActivity for a result, and
 * onActivityResult loads the scanned URL only when its host matches the detail URL's host. Links
 * tapped in the page go through CustomWebViewClient: web links stay in the view, tel and mailto
 * open other apps, and the rest go to BaseWebViewClient.
 */
package com.dalvivo.GOOSEE.top.stamp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

/**
 * <span>概  要: スタンプラリーの画面</span><br>
 */
public class StampActivity extends BaseActivity {

    private static final String TAG = StampActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in scanQR and matched again in
     * onActivityResult.
     */
    public final static int SCAN_CODE = 1;//QRコードのコード
    private CustomWebView customWebView;
    /**
     * Base URL for the page; initView may append the member mail to it, and onActivityResult
     * compares its host with scanned URLs.
     */
    private String detailUrl;//Goosee詳細のURL

    private String previous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);
        initActionbar();
        initDrawerLayout();
        // getParameters must run before initView, which reads detailUrl to build the first URL to
        // load.
        getParameters();
        initView();
        sendLog();
    }

    /**
     * WEBVIEWURLをダウンロード
     *
     * @param url ULRを輸入する
     */
    private void loadWebView(String url) {
        LogUtil.d(url);
        // Recording the URL lets the retry buttons on CustomWebView's error panels request this
        // page again.
        customWebView.setCurrentUrl(url);
        customWebView.loadUrl(url);
    }

    /**
     * ログを送る
     */
    private void sendLog() {
        HashMap<String, String> elseInfo = new HashMap<>();
        // Sent with code 7010 and an empty extra-info map each time the screen is created.
        SendLogUtil.sendLog(this, "7010", elseInfo);
    }

    /**
     * 画面を初期化
     */
    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.stampDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());

        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.stamp_title));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView scanQR = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
        scanQR.setVisibility(View.VISIBLE);
        scanQR.setText(getString(R.string.stamp_right_title));
        scanQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });
        String memberMail = (String) SPUtil.get(mContext, "memberMail", "");
        if (!TextUtils.isEmpty(memberMail)) {
            detailUrl += "/" + memberMail;
        }
        loadWebView(detailUrl);
    }

    /**
     * 前画面からのデータ受取
     */
    private void getParameters() {
        detailUrl = getIntent().getStringExtra("stamp_detail_url");
        projectId = getIntent().getStringExtra("projectId");
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }

    /**
     * QRコードスキャン
     */
    private void scanQR() {
        Intent i = new Intent(mContext, CaptureActivity.class);
        // Tells the scanner screen it was opened from this screen.
        i.putExtra("previous", "stamp");
        startActivityForResult(i, SCAN_CODE);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_CODE:
                // 読み取ったURLはスタンプカードと同じホストのときだけ開く（会員メールを付けるため）
                if (resultCode == RESULT_OK && TextUtils.equals(
                        Uri.parse(data.getStringExtra("scan_result")).getHost(), Uri.parse(detailUrl).getHost())) {
                    customWebView.loadUrl(null);
                    HashMap<String, String> elseInfo = new HashMap<>();
                    // A matching scan is logged with code 7020 before the page is loaded.
                    SendLogUtil.sendLog(this, "7020", elseInfo);
                    String result = data.getStringExtra("scan_result");
                    result += "/appgoose/" + projectId;
                    String memberMail = (String) SPUtil.get(mContext, "memberMail", "");
                    if (!TextUtils.isEmpty(memberMail)) {
                        result += "/" + memberMail;
                    }
                    loadWebView(result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling.
        finish();
    }

    /**
     * 再WebviewClient
     */
    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch ends up true, because the base client also always returns true, so the
            // WebView never loads a URL on its own; http links are loaded through loadWebView so
            // the recorded current URL follows them.
            boolean result = true;
            LogUtil.i(TAG, "url : " + url);
            if (url.startsWith("http")) {
                loadWebView(url);
            } else if (url.startsWith("tel:")) {
                String flag = ":";
                // "tel:0312" splits into ["tel","0312"] and is dialled; a bare "tel:" yields a
                // single element and is ignored, as is any number that contains another colon.
                String[] telNum = url.split(flag);
                if (telNum.length == 2) {
                    String num = telNum[1];
                    Uri uri = Uri.parse("tel:" + num);

                    // ダイアル画面を開く
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        // With no dialer available the tap is only logged, while the mailto branch
                        // below also shows a toast.
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }
}
