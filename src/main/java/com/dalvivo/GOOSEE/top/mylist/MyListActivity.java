/*
 * Hosts the saved-shops list screen. It sets up the base activity's action bar and drawer, shows a
 * title and a back control, and places a new MylistFragment in its container. The on-screen back
 * control and the system back key both go through onBack.
 */
package com.dalvivo.GOOSEE.top.mylist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

public class MyListActivity extends BaseActivity {

    private static final String TAG = MyListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylist);
        ViewUtil.inject(this);

        initActionbar();
        initDrawerLayout();
        initView();
        addShopFragment();
    }

    private void addShopFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MylistFragment shopFragment = new MylistFragment();
        transaction.replace(R.id.mylistFragmentLayout, shopFragment);
        transaction.commit();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.mylist_page));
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

    /**
     * When the activity was started with INTENT_FROM_CHILD_SHOP set to true, going back rebuilds
     * TopActivity as the root of a new task and clears the current one. Otherwise it simply
     * finishes. The extra defaults to false.
     */
    private void onBack() {
        boolean isFromChildShop = getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
        if (isFromChildShop) {
            Intent intent = new Intent(this, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }
}
