/*
 * Hosts the shop detail screen. The static getIntent builds the launch intent with projectId and
 * projectShopNum. onCreate reads both back, sets up the action bar, drawer, title and back
 * control, then passes them to a new DetailFragment as arguments.
 */
package com.dalvivo.GOOSEE.top.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;

public class DetailActivity extends BaseActivity {

    private String mProjectShopId;
    private String mProjectShopNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity_layout);
        getParameters();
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
     * This static overload takes arguments, unlike Activity.getIntent(). Its extra keys must match
     * those read in getParameters.
     */
    public static Intent getIntent(Context context, String projectId, String projectNum) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("projectShopNum", projectNum);
        return intent;
    }

    /**
     * Here the no-argument getIntent() is the Activity's, returning the intent built by the static
     * getIntent; an absent extra gives null.
     */
    private void getParameters() {
        mProjectShopId = getIntent().getStringExtra("projectId");
        mProjectShopNum = getIntent().getStringExtra("projectShopNum");
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        // The title text comes from the application-wide shopintroList field, not from a string
        // resource.
        titleTV.setText(((AppApplication) getApplication()).shopintroList);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * DetailFragment.getParamters reads these keys, then clears one of the two values depending on
     * appType.
     */
    private void addFragment(){
        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("projectId",mProjectShopId);
        bundle.putString("projectShopNum",mProjectShopNum);
        detailFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.detailFragment,detailFragment);
        transaction.commit();
    }

}
