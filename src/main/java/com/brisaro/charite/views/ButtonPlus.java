/*
 * Applies the typeface named in a Button's layout attributes by passing the ButtonPlus styleable
 * to the shared TextViewPlus.setCustomFont helper.
 */
package com.brisaro.charite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quarovel.charite.R;

/**
 * Derived from Button for setting custom fonts.
 *
 */

public class ButtonPlus extends Button {

    public ButtonPlus(Context context) {
        super(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructors that receive layout attributes set a font; the one-argument
        // constructor keeps the default typeface.
        TextViewPlus.setCustomFont(this, context, attrs, R.styleable.ButtonPlus);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewPlus.setCustomFont(this, context, attrs, R.styleable.ButtonPlus);
    }
}
