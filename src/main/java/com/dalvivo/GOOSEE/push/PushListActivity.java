/*
 * Hosts PushLiastFragment under the shared title bar and drawer from BaseActivity and decides
 * where back navigation goes. onCreate injects views and sets up the action bar and drawer before
 * initView uses titleTV and backTV. The fragment is added last. Both the title back button and the
 * system back key go through onBack.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

public class PushListActivity extends BaseActivity {

	private static final String TAG = PushListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		ViewUtil.inject(this);
		// The fragment reads the action bar's custom view when its view is created, so the action
		// bar is initialised before the fragment is added.
		initActionbar();
		initDrawerLayout();
		initView();
		addShopFragment();
	}
	
	private void addShopFragment() {
		// 开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         
        PushLiastFragment pushLiastFragment = new PushLiastFragment();
        
        // 向容器内加入Fragment
        transaction.replace(R.id.pushFragmentLayout, pushLiastFragment);
        // 提交事务
        transaction.commit();
	}

	private void initView() {
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.pushnoticelist));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}

	private void onBack() {
		// When opened with INTENT_FROM_CHILD_SHOP, back starts TopActivity in a new task that
		// clears the current one; otherwise this activity just finishes.
		boolean isFromChildShop = getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
		if (isFromChildShop) {
			Intent intent = new Intent(this, TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else {
			finish();
		}
	}
}
