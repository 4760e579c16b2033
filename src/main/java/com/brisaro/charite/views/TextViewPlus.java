/*
 * Gives a TextView, and through its static helper also ButtonPlus, the typeface named by a font
 * attribute in the layout. The helper reads that attribute from the styleable it is given, asks
 * the application object for the matching Typeface, and sets it only when one is found.
 */
package com.brisaro.charite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;

/**
 * Derived from TextView for setting custom fonts.
 *
 */

public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(this, context, attrs, R.styleable.TextViewPlus);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs, R.styleable.TextViewPlus);
    }

    /**
     * Sets the typeface named by the customFont attribute; styleable holds that attribute alone.
     */
    static void setCustomFont(TextView view, Context ctx, AttributeSet attrs, int[] styleable) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, styleable);
        // Index 0 is correct only while the styleable array holds the font attribute alone;
        // listing another attribute before it would shift the index.
        String customFont = a.getString(0);
        // The TypedArray is recycled right away because only the string is needed from here on.
        a.recycle();

        // With no attribute, or a name the application cannot turn into a typeface, the view keeps
        // its default font.
        if (customFont != null) {
            // The cast requires the app to run with ChariteApplication as its Application class;
            // any other class throws ClassCastException here.
            ChariteApplication applicationContext = (ChariteApplication) ctx.getApplicationContext();
            Typeface typef = applicationContext.getTypeface(customFont);
            if (typef != null) {
                view.setTypeface(typef);
            }
        }
    }
}
