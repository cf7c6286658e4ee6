/*
 * Shows a help or info page in a web view whose title depends on the "contentType" extra. onCreate
 * reads that extra, sets the title and installs a link-handling client, and onStart posts
 * projectShopNum and contentType to "setting/info". The response handler loads HTML replies into
 * the web view and turns other replies or failures into an error page. The client passes mailto:
 * links to a viewer app and tel: links to the dialer instead of loading them in the page.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.apache.http.Header;

/**
 * Feature      : 利用WebView，作为使用说明页面
 *
 */
public class HelpActivity extends BaseActivity {
	private static final String TAG = HelpActivity.class.getSimpleName();
	@ViewInject(R.id.help_webView)
	private CustomWebView webView;
	private Intent intent;
	private String contentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		ViewUtil.inject(this);

		intent = getIntent();
		// Null when the extra is absent; initView then skips the title and client setup, but
		// onStart still sends the request.
		contentType = intent.getStringExtra("contentType");
		
		initActionbar();
		initDrawerLayout();
		initView();
	}

	// 初始化页面
	private void initView() {
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only a present contentType shows the title and installs CustomWebViewClient; otherwise
		// the web view keeps whatever client it already has.
		if (contentType != null) {
			titleTV.setVisibility(View.VISIBLE);
			// 根据contentType设置标题
			if (contentType.equals("privacy")) {
				titleTV.setText(getString(R.string.userHide));
			} else if (contentType.equals("protocol")) {
				titleTV.setText(getString(R.string.usenorm));
			} else if (contentType.equals("instruction")) {
				titleTV.setText(getString(R.string.usetalk));
			} else {
				titleTV.setText(getString(R.string.usetalk));
			}
			
			// The single-argument setTextSize is in scaled pixels (sp).
			titleTV.setTextSize(20);
			webView.setWebViewClient(new CustomWebViewClient());
		}
	}

	// 加载页面
	@Override
	protected void onStart() {
		super.onStart();
		webView.onStart();
		
		RequestParams params = new RequestParams();
		
		params.put("projectShopNum", super.projectShopNum);
		params.put("contentType", contentType);
		HelpResponseHandler helpResponseHandler = new HelpResponseHandler();
		// The recorded URL is a GET-style form of the same request, but the request itself is sent
		// as a POST through RestClient.
		String currentUrl = AppConstants.BASE_URL + "setting/info?" + params.toString();
		webView.setCurrentUrl(currentUrl);
		RestClient.post(this, "setting/info", params, helpResponseHandler);
	}


	private class CustomWebViewClient extends BaseWebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Despite its name this is the return value for every link: true for mailto: and tel:
			// links, so the web view does not load them, and the base client's answer for anything
			// else.
			boolean isMailTo = true;
			LogUtil.i(TAG, "url : " + url);
			if (url.startsWith("mailto:")) {
				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					// If no installed app can handle the mailto: intent, the user gets a long
					// toast instead of a crash.
					Toast.makeText(HelpActivity.this,
							getString(R.string.open_url_faild),
							Toast.LENGTH_LONG).show();
				}

			} else if (url.startsWith("tel:")) {
				String divide = ":";
				// For example "tel:12345" splits into ["tel", "12345"] and dials 12345; a link
				// with a second colon splits into three parts and is consumed without dialing.
				String[] telNum = url.split(divide);
				if (telNum.length == 2) {
					String num = telNum[1];
					Uri uri = Uri.parse("tel:" + num);
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(uri);
						startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						// A missing dialer is only printed; no toast is shown here.
						exception.printStackTrace();
					}
				}

			}else {
				isMailTo = super.shouldOverrideUrlLoading(view, url);
			}

			return isMailTo;
		}

	};


	private class HelpResponseHandler extends TextHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// A reply starting with "<" is treated as HTML and loaded with no base URL; one
			// starting with "{" is treated as a JSON error and shown as the 404 page; any other
			// reply leaves the web view unchanged.
			if (responseString.startsWith("<")) {
				webView.loadDataWithBaseURL(null, responseString, "text/html", "utf-8", null);
			} else if (responseString.startsWith("{")) {
				webView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogUtil.e(TAG, throwable.getMessage());
			// Failures show the error page with the real status code and body.
			webView.showErrorPage(statusCode, responseString);
		}
	}
}
