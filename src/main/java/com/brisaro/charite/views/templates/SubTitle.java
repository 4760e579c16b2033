/*
 * Inflates the subtitle layout into this frame and puts the given text in its text view. No setter
 * exists, so the text is fixed at construction.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.TextViewPlus;

/**
 * Subtitle for Marker with style
 */
public class SubTitle extends FrameLayout {

	public SubTitle(Context context,String text) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.q_subtitle, this, true);

		TextViewPlus textView = (TextViewPlus) this.findViewById(R.id.textView);
		textView.setText(text);
	}
}
