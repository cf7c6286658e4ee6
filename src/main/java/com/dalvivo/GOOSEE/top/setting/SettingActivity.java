/*
 * Hosts the settings screen: it sets up the action bar title and back button, places a
 * SettingFragment in the layout container and forwards activity results to it. The id-list view in
 * the action bar and the back path both call SkipHelper.clearCacheNew. The id-list view then opens
 * the shop list, and back leaves this screen.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;

/**
 * Feature :设置页面
 *
 */
public class SettingActivity extends BaseActivity {

	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Assigned in addFragment during onCreate and kept so onActivityResult can forward results to
	 * it.
	 */
	private SettingFragment fragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);

		initActionbar();
		initDrawerLayout();
		initView();
		addFragment();
	}

	private void initView() {
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.setting_page));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// This view is looked up inside the action bar's custom view, not the activity layout.
		final TextView idList= (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
		idList.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View v) {
				// Clears the cache before opening the shop list; this activity is not finished
				// here, so it stays on the back stack.
				SkipHelper.clearCacheNew((AppApplication) getApplication(), mContext);
				Intent intent = new Intent(mContext, ShopListActivity.class);
				startActivity(intent);

			}
		});



	}

	private void addFragment() {
		fragment = new SettingFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in the container, so the container holds a single
		// SettingFragment.
		transaction.replace(R.id.settingFragment, fragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded regardless of request code.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// The back view's click also takes this path, so leaving through either clears the cache
		// after the default back handling.
		SkipHelper.clearCacheNew((AppApplication) this.getApplication(), mContext);
		finish();
	}
}
