/*
 * Hosts the share menu. It sets up the title bar with a back button that finishes the screen, and
 * during onCreate it places a new ShareFragment into the shareFragment container.
 */
package com.dalvivo.GOOSEE.top.share;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class ShareActivity extends BaseActivity {
    private static final String TAG = ShareActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not only at creation.
        initSummaryChialdMyListAdd();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.social_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
    }

    private void addFragment() {
        ShareFragment shareFragment = new ShareFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so a fragment already in the container is swapped out instead
        // of stacked on top of it.
        transaction.replace(R.id.shareFragment, shareFragment);
        transaction.commit();
    }
}
