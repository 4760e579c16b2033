/*
 * Builds one list row by inflating R.layout.list_item into this FrameLayout and filling in its
 * text and optional icon. A touch listener swaps to a highlighted background while a finger is
 * down and restores it on release or cancel.
 */
package com.brisaro.charite.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovel.charite.R;

public class ListItem extends FrameLayout {

	TextView textView;
	ImageView icon;
	View divider;

	public ListItem(Context context, String text, Integer iconId, boolean last) {
		super(context);
		inflate(context, R.layout.list_item, this);

		Resources res = getResources();
		final int textColor = res.getColor(R.color.dark_grey);
		// This is the same color resource as the normal text, so only the background visibly
		// changes on touch.
		final int textColorHighlighted = res.getColor(R.color.dark_grey);
		final int backgroundColor = res.getColor(R.color.white);
		final int backgroundColorHighlighted = res.getColor(R.color.light_grey);

		textView = (TextView) findViewById(R.id.text_view);
		icon = (ImageView) findViewById(R.id.icon);
		divider = findViewById(R.id.divider);

		// set text
		textView.setText(text);
		textView.setTextColor(textColor);

		setBackgroundColor(backgroundColor);

		// Without an iconId, the icon keeps the visibility the layout gives it.
		if (iconId != null) {
			icon.setBackgroundResource(iconId);
			icon.setVisibility(VISIBLE);
		}

		// highlighting
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					textView.setTextColor(textColorHighlighted);
					ListItem.this.setBackgroundColor(backgroundColorHighlighted);
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					textView.setTextColor(textColor);
					ListItem.this.setBackgroundColor(backgroundColor);
					break;
				}


				// Returning false leaves the event unconsumed, so click listeners set on the row
				// still fire.
				return false;
			}
		});

	}

}
