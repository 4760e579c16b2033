package com.brisaro.charite.views.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Opens or closes a view by animating its bottom margin: a view shown with margin zero slides up
 * to minus its height and is hidden; a hidden one is shown and slides down to margin zero.
 */
public class SlideDownAnimation extends Animation {

	private View mAnimatedView;
	private int mMarginEnd, mMarginStart;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private boolean mIsVisibleAfter;
	private boolean mWasEndedAlready = false;

	public SlideDownAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		// A hidden view, or one with a nonzero margin, opens. Only a visible view at margin zero
		// closes.
		mIsVisibleAfter = (view.getVisibility() != View.VISIBLE || mViewLayoutParams.bottomMargin != 0);
		mMarginStart = mViewLayoutParams.bottomMargin;
		// The closing target needs a fixed pixel height. MATCH_PARENT (-1) or WRAP_CONTENT (-2)
		// would give a margin of 1 or 2.
		mMarginEnd = (mIsVisibleAfter ? 0 : -mViewLayoutParams.height);

		// Made visible at once so an opening view is drawn while it slides. A closing view is
		// hidden only at the end.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// For example, start -300 and end 0 give -150 at time 0.5.
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (!mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}

}
