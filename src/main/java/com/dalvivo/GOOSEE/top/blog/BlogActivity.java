/*
 * Hosts the blog list screen: onCreate sets the layout, action bar, drawer, and title and back
 * controls, then places a new BlogFragment in the blogFragment container, which loads and shows
 * the list. Each onStart also calls the inherited initSummaryChialdMyListAdd.
 */
package com.dalvivo.GOOSEE.top.blog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class BlogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChialdMyListAdd();
    }

    /**
     * titleTV and backTV are inherited fields, not declared here; the back control just closes
     * this screen.
     */
    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.blog_page);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * replace drops any fragment already in the container, so a recreated activity ends up with a
     * fresh BlogFragment.
     */
    private void addFragment(){
        BlogFragment blogFragment = new BlogFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.blogFragment,blogFragment);
        transaction.commit();
    }
}
