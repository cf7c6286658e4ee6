/*
 * Hosts the Facebook timeline screen. A caller builds the launch intent with getIntent(Context,
 * String, String), and onCreate copies its projectId and projectShopNum extras into fields. It
 * then hands those fields to a new FacebookFragment as arguments under the same keys. The activity
 * itself only sets the title and a back control that closes the screen; loading happens in the
 * fragment.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class FacebookActivity extends BaseActivity {

    private String mProjectId;
    private String mProjectShopNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_activity_layout);
        // Must run before addFragment, which copies these two fields into the fragment's
        // arguments.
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
     * A static overload separate from the inherited no-argument getIntent(), which getParameters
     * still uses to read the launching intent. The extra keys written here must match the ones
     * read there.
     */
    public static Intent getIntent(Context context, String projectId, String projectShopNum) {
        Intent intent = new Intent(context, FacebookActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("projectShopNum", projectShopNum);
        return intent;
    }
    private void getParameters() {
        this.mProjectId = getIntent().getStringExtra("projectId");
        this.mProjectShopNum = getIntent().getStringExtra("projectShopNum");
    }

    private void initView() {

        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.facebookPage));

        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookActivity.this.finish();
            }
        });
    }

    private void addFragment() {
        FacebookFragment facebookFragment = new FacebookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("projectId", mProjectId);
        bundle.putString("projectShopNum", mProjectShopNum);
        facebookFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is already in the container, so re-running onCreate
        // leaves one FacebookFragment rather than stacking another.
        fragmentTransaction.replace(R.id.facebookFragment, facebookFragment);
        fragmentTransaction.commit();
    }
}
