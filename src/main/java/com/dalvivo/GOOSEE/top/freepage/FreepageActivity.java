/*
 * Hosts the free-page list screen. onCreate sets the layout, action bar and drawer, and shows a
 * title and a back control that closes the activity. It then places a FreepageFragment into the
 * freepageFragment container. onStart runs the base class's initSummaryChialdMyListAdd each time
 * the screen becomes visible.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class FreepageActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freepage_layout);
		initActionbar();
		initDrawerLayout();
		initView();
		// Runs after setContentView because the replace targets a container that only exists once
		// the layout is inflated.
		addFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initSummaryChialdMyListAdd();
	}
	private void initView(){
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.freepage_page));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	private void addFragment() {
		FreepageFragment freepageFragment = new FreepageFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in the container instead of stacking a second one
		// on top of it.
		fragmentTransaction.replace(R.id.freepageFragment, freepageFragment);
		fragmentTransaction.commit();
	}
}
