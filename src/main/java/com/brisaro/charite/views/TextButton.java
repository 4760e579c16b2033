/*
 * Button with a transparent background whose text switches to a focus color while pressed and
 * returns to its standard color on release or cancel. It can also take an optional font resolved
 * through the application.
 */
package com.brisaro.charite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brisaro.charite.application.ChariteApplication;

import net.simonvt.numberpicker.R;

/**
 * Shows a text button where the text changes the color if focused. Requires a
 * ChariteApplication.
 * 
 */
public class TextButton extends Button {

	private int mStandardColor;
	private int mFocusColor;

	public TextButton(Context context) {
		super(context);

		// The one-argument constructor skips init, so it gets no font, no colors and no touch
		// listener.
		setBackgroundResource(R.color.transparent);
	}

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

		setBackgroundResource(R.color.transparent);
	}

	public TextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);

		setBackgroundResource(R.color.transparent);
	}

	private void init(Context ctx, AttributeSet attrs) {

		TypedArray a = ctx.obtainStyledAttributes(attrs, com.quarovel.charite.R.styleable.TextButton);

		// Index 0 is the first attribute of the TextButton styleable, read as a font name. A null
		// typeface from getTypeface leaves the default one.
		String customFont = a.getString(0);

		ChariteApplication applicationContext = (ChariteApplication) ctx.getApplicationContext();
		if (customFont != null) {
			Typeface typef = applicationContext.getTypeface(customFont);

			if (typef != null)
				setTypeface(typef);
		}

		// Both colors come from the raw, un-namespaced attributes ch_color and ch_focuscolor. Each
		// must be present and in a form Color.parseColor accepts, such as #RRGGBB, or construction
		// throws.
		mStandardColor = Color.parseColor(attrs.getAttributeValue(null, "ch_color"));
		mFocusColor = Color.parseColor(attrs.getAttributeValue(null, "ch_focuscolor"));

		a.recycle();
		
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {


				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					setTextColor(mFocusColor);
					
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					setTextColor(mStandardColor);
					
				}

				// Returning false lets the button still receive the event and fire its click.
				return false;
			}
		});

	}

}
