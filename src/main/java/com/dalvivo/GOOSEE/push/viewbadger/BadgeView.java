/*
 * A red TextView with white text that sits over the top-right corner of a target view. It gets
 * there by wrapping the target in a FrameLayout at the target's old place. show() and hide()
 * switch it between VISIBLE and GONE, and setBadgeMargin moves it in from the corner.
 */
package com.dalvivo.GOOSEE.push.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over the top-right corner of another view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the target and this badge into a new frame at the target's place; hidden until shown.
     */
    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setTextSize(12);
        setPadding(8, 0, 8, 0);
        setVisibility(View.GONE);
        // Precondition: the target must already sit in a ViewGroup. The frame takes over the
        // target's child index and layout params, so sibling order and the target's sizing move to
        // the frame.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target is removed before it is added to the frame, because a view can have only one
        // parent at a time.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(target);
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        parent.addView(frame, index, params);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        // The cast holds for a badge built around a target, whose params are
        // FrameLayout.LayoutParams; a badge inflated from XML gets whatever params its parent
        // gives. The right and top margins move it away from those edges.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.rightMargin = horizontal;
        params.topMargin = vertical;
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
