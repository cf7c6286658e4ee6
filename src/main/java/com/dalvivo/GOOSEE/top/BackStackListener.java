/*
 * Shows the action bar's up arrow while the given FragmentManager's back stack holds at least one
 * entry, and hides it once the stack is empty. The count is checked again on every back-stack
 * change.
 */
package com.dalvivo.GOOSEE.top;

import android.app.ActionBar;
import android.support.v4.app.FragmentManager;

/**
 * @Description 监听回退栈数量变化
 */
public class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = BackStackListener.class.getSimpleName();

    private FragmentManager fragmentManager;
    private ActionBar actionBar;

    public BackStackListener(FragmentManager fragmentManager, ActionBar actionBar) {
        this.fragmentManager = fragmentManager;
        this.actionBar = actionBar;
    }

    @Override
    public void onBackStackChanged() {
        // With no action bar there is nothing to toggle.
        if (actionBar == null) {
            return;
        }

        if (fragmentManager.getBackStackEntryCount() <= 0) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
