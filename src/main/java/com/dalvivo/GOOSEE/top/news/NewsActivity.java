/*
 * Shows the news list as its own screen with a title and a back button. The back button and the
 * system back key share one path, whose result depends on the "INTENT_FROM_CHILD_SHOP" extra.
 */
package com.dalvivo.GOOSEE.top.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

/**
 * Hosts NewsFragment outside the tabs. Back finishes, or restarts TopActivity when this screen was
 * opened after a child-shop login.
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initActionbar();
        initDrawerLayout();
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.news_page);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // replace leaves exactly one NewsFragment in the container, even when a recreated activity
        // has restored an earlier one there.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.newsFragmentLayout, new NewsFragment());
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, not only on creation.
        initSummaryChialdMyListAdd();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Without the extra this screen simply finishes. With it, TopActivity starts in a new,
        // cleared task, which removes this screen as well, so no finish() is needed; the slide
        // animation plays over that switch.
        if (getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false)) {
            Intent intent = new Intent(this, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }
}
