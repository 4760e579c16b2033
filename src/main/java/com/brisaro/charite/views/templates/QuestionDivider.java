/*
 * Inflates the fixed divider layout into itself as a plain separator between questions.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quarovel.charite.R;

/**
 * Dividerview for between questions. Very simple and you can't change anything.
 */
public class QuestionDivider extends LinearLayout {

	public QuestionDivider(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The attributes are not passed to super, so attributes written on this view's XML tag are not
	 * applied to it.
	 */
	public QuestionDivider(Context context, AttributeSet set) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.q_divider, this);
	}

}
