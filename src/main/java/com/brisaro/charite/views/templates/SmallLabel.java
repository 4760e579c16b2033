/*
 * Builds a vertical label that inflates its layout and shows the given description in its text
 * view.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.TextViewPlus;

/**
 * Small label. Used to describe answerview in multiple questions.
 */
public class SmallLabel extends LinearLayout{

	public SmallLabel(Context context,String description) {
		super(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view at inflation is what lets the lookup below find the
		// text view among its children.
		inflater.inflate(R.layout.q_small_label,this,true);
		
		TextViewPlus view = (TextViewPlus) this.findViewById(R.id.textView);
		view.setText(description);
	}
	
}
