package com.brisaro.charite.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarovel.charite.R;

/**
 * Dividerview for showing marker. The marker can be toggled between visible and invisible.
 *
 */
public class QuestionDividerMarkable extends LinearLayout {

	private ImageView marker;

	/**
	 * Divider with a marker image that can be shown or hidden.
	 */
	public QuestionDividerMarkable(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The attributes are ignored, so XML styling has no effect.
	 */
	public QuestionDividerMarkable(Context context, AttributeSet set) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.q_divider_markable, this);

		marker = (ImageView) findViewById(R.id.marker);
	}

	/**
	 * shows the marker if it is hiding
	 */
	public void showMarker() {
		marker.setVisibility(View.VISIBLE);
	}

	/**
	 * hides the marker if it is visible
	 */
	public void hideMarker() {
		// INVISIBLE keeps the marker's space, so the divider height stays the same either way.
		marker.setVisibility(View.INVISIBLE);
	}

}
