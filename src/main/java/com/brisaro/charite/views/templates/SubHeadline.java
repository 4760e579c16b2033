/*
 * Inflates the headline layout into this frame and shows the given text in its text view. The text
 * is set once here, and no method in this class changes it.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.TextViewPlus;

/**
 * Headline for Marker with style
 */
public class SubHeadline extends FrameLayout {
	
	public SubHeadline(Context context,String text) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.q_headline,this,true);
		
		TextViewPlus textView = (TextViewPlus) this.findViewById(R.id.textView);
		textView.setText(text);
	}
}
