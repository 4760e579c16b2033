/*
 * Slides a view sideways by animating the left margin of its LinearLayout params. A view whose
 * margin is zero moves to minus the given width, which pushes it out to the left. A view at any
 * other margin moves back to zero. Each frame writes the interpolated margin and requests a
 * layout, and the final margin is written only once.
 */
package com.brisaro.charite.views.animations;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class NavigationAnimation extends Animation {

	private View mAnimatedView;
	private int mMarginEnd, mMarginStart;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private boolean mWasEndedAlready = false;
	
	
	public NavigationAnimation(View view, int viewWidth, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		// The cast requires the view to be a child of a LinearLayout. The same params object is
		// mutated on every frame rather than replaced.
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		Log.d("SMF", "left margin: " + mViewLayoutParams.leftMargin);
		Log.d("SMF", "view width: " + viewWidth);
		
		mMarginStart = mViewLayoutParams.leftMargin;
		// The direction is fixed when the animation is built. Example: with a width of 300, a
		// margin of 0 gives an end of -300, and a margin of -300 gives an end of 0.
		mMarginEnd = (mMarginStart == 0 ? (-viewWidth) : 0);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.leftMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.leftMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			mWasEndedAlready = true;
		}
	}

}
