/*
 * Keeps at most one ToggleButton checked among its direct children. Each ToggleButton added gets
 * the group as its listener, and checking one unchecks every other toggle child. Other children
 * are laid out as usual and otherwise ignored.
 */
package com.brisaro.charite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * Row of ToggleButtons of which at most one is checked: checking one unchecks the others.
 */
public class ToggleGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public ToggleGroup(Context context) {
        super(context);
    }

    public ToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The listener is attached as each child arrives, replacing any listener the ToggleButton
        // had before.
        super.addView(child, index, params);
        if (child instanceof ToggleButton) {
            ((ToggleButton) child).setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking also calls this, including the setChecked(false) calls below; returning here
        // stops that recursion and lets all buttons be off at once.
        if (!isChecked) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only direct children are visited, so a ToggleButton nested inside a child layout has
            // no listener and is never unchecked.
            if (child != button && child instanceof ToggleButton) {
                ((ToggleButton) child).setChecked(false);
            }
        }
    }
}
