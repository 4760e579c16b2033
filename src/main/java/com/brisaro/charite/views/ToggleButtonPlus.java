/*
 * ToggleButton that applies a font named by the customFont attribute, looked up through
 * ChariteApplication.getTypeface.
 */
package com.brisaro.charite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;

/**
 * Derived from Toggle Button for setting custom fonts. 
 *
 */

public class ToggleButtonPlus extends ToggleButton {

    /**
     * Without attributes, no font is applied.
     */
    public ToggleButtonPlus(Context context) {
        super(context);
    }

    public ToggleButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ToggleButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont( Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.ToggleButtonPlus);
        String customFont = a.getString(R.styleable.ToggleButtonPlus_customFont);
        // The font name has already been read into a local String, so the TypedArray can be
        // recycled before the name is used.
        a.recycle();

        if (customFont != null) {
       
        	ChariteApplication applicationContext = (ChariteApplication) ctx.getApplicationContext();

        	Typeface typef = applicationContext.getTypeface(customFont);

        	// A null typeface keeps the button's default one.
        	if (typef != null) {
	            setTypeface(typef);
        	}
        }
    }
}
