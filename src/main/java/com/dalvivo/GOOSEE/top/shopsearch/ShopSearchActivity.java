/*
 * Hosts the shop search screen. It shows the application's shopsearchList title with a back button
 * and places a new ShopSearchFragment in R.id.searchFragment. Both the back button and the system
 * back key go through onBack. A launch with INTENT_FROM_CHILD_SHOP set to true returns to
 * TopActivity in a cleared task; any other launch just finishes.
 */
package com.dalvivo.GOOSEE.top.shopsearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.top.TopActivity;

public class ShopSearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(((AppApplication) getApplication()).shopsearchList);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
    }

    private void addFragment() {
        ShopSearchFragment fragment = new ShopSearchFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container already holds before adding this one.
        transaction.replace(R.id.searchFragment, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The base implementation is not called, so onBack alone decides what back does.
        onBack();
    }

    private void onBack() {
        boolean isFromChild = getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
        if (isFromChild) {
            Intent intent = new Intent(this, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }
}
