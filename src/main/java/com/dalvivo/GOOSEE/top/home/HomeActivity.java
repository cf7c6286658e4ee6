/*
 * Hosts a HomeFragment in R.id.homeFragment under an action bar whose title depends on appType.
 * onCreate sets up the layout, action bar and drawer, then the header and the fragment. onStart
 * re-checks the child-shop my-list shortcut each time the activity becomes visible. The action bar
 * back button and the system back key both go through onBack.
 */
package com.dalvivo.GOOSEE.top.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_layout);

        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // child shop mylist add
        initSummaryChialdMyListAdd();
    }

    private void initView() {
        // combination app type display image in action bar, custom app type
        // displays the app name
        if (appType.equals("combination")) {
            imageTitle.setVisibility(View.VISIBLE);
        } else if (appType.equals("custom")) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(getString(R.string.app_name));
        }

        backTV.setVisibility(View.VISIBLE);

        // back button
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void addFragment() {
        HomeFragment homeFragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container already holds, so running onCreate again
        // leaves one HomeFragment rather than stacking another.
        transaction.replace(R.id.homeFragment, homeFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // The extra defaults to false when absent, so a plain launch simply finishes on back.
        boolean isFromChildShop = getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
        if (isFromChildShop) {
            Intent intent = new Intent(this, TopActivity.class);
            // NEW_TASK with CLEAR_TASK discards the current task, so TopActivity becomes its only
            // activity and this screen is dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }
}
