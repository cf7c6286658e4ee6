/*
 * Screen for changing the shop. It hosts a ShopListFragment inside the title bar and drawer set up
 * by BaseActivity. onCreate injects views first, then sets up the action bar, drawer and title,
 * and adds the fragment last. Activity results and every key press are forwarded to that fragment.
 */
package com.dalvivo.GOOSEE.shopbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

public class ShopListActivity extends BaseActivity {

    private static final String TAG = ShopListActivity.class.getSimpleName();

    private ShopListFragment shopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopchange_activity);

        // Runs before the init calls that use titleTV and backTV.
        ViewUtil.inject(this);

        initActionbar();
        initDrawerLayout();
        initView();

        addShopFragment();
    }

    private void addShopFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        shopFragment = new ShopListFragment();
        // replace swaps out any fragment already in the container rather than stacking a second
        // one.
        transaction.replace(R.id.shopFragmentLayout, shopFragment);
        transaction.commit();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.shopChange));
        // With an empty projectId, the back button is hidden but keeps its space, so the title bar
        // offers no way to leave.
        if (TextUtils.isEmpty(projectId)) {
            backTV.setVisibility(View.INVISIBLE);
        } else {
            backTV.setVisibility(View.VISIBLE);
            backTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded by hand so the fragment sees results delivered to this activity.
        shopFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's return value decides whether the key, including back, is consumed, so
        // this activity adds no key handling of its own.
        return shopFragment.onKeyDown(keyCode, event);
    }
}
