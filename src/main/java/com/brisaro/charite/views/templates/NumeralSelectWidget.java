/*
 * Shows a row of numbered toggle buttons, one for each integer from startBox to endBox inclusive,
 * and lets the user pick one by touching or dragging across the row. init inflates the row layout,
 * fills its ToggleGroup with buttons and keeps them in mToggleList, which every other method
 * reads. Touches are handled here rather than by the buttons. Each hit reports to the IValidatable
 * given to setParent, which must be called after setRange or the three-argument constructor
 * because init clears it.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.quarovel.charite.R;
import com.brisaro.charite.views.ToggleGroup;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.ArrayList;

public class NumeralSelectWidget extends RelativeLayout implements View.OnTouchListener{

    private int startBox;
	private int endBox;
	private ArrayList<ToggleButton> mToggleList = new ArrayList<ToggleButton>();
	private float mCurrentX;
	private float mCurrentY;
	private IValidatable parent;

	public NumeralSelectWidget(Context context,int startBox,int endBox) {
		super(context);
		this.startBox = startBox;
		this.endBox = endBox;
		init();
	}
	
	/**
	 * Only reads the range here; buttons are built when setRange calls init, so until then
	 * mToggleList is empty.
	 */
	public NumeralSelectWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.NumeralSelectView);
	    this.startBox = a.getInt(R.styleable.NumeralSelectView_startBox, 0);
	    this.endBox = a.getInt(R.styleable.NumeralSelectView_endBox, 6);
	    a.recycle();
	}
	
	public NumeralSelectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.NumeralSelectView);
	    this.startBox = a.getInt(R.styleable.NumeralSelectView_startBox, 0);
	    this.endBox = a.getInt(R.styleable.NumeralSelectView_endBox, 6);
	    a.recycle();
	}
	
	public void setRange(int startBox,int endBox) {
		this.startBox = startBox;
		this.endBox = endBox;

		init();
	}
	
	/**
	 * Returns the first checked button's label parsed as an int, or -1 when no button is checked
	 * or none exist yet. isEmpty relies on that -1, so a range that contains -1 cannot report -1
	 * as chosen.
	 */
	public int getCurrentNumber() {
		for(ToggleButton button : mToggleList) {
			if(button.isChecked()) {
				return Integer.valueOf(button.getText().toString());
			}
		}
		
		return -1;
	}
	
	/**
	 * Matches by label text, so 3 checks the button labelled "3" and unchecks every other one. A
	 * number outside the range unchecks all of them, which leaves isEmpty true. The result is -1
	 * in each case.
	 */
	public int setCurrentNumber(int number) {
		String num = number + "";
		
		for(ToggleButton button : mToggleList) {
			if(button.getText().toString().equals(num)) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
		
		return -1;
	}

	private void init() {
		mToggleList = new ArrayList<ToggleButton>();
		parent = null;

		ToggleGroup numeral_select_view = (ToggleGroup) LayoutInflater.from(getContext()).inflate(R.layout.numeral_select, this, true).findViewById(R.id.tgl_grp_numeral_select);

		// Bounds are inclusive: startBox 1 and endBox 5 give five buttons labelled 1 to 5, and an
		// endBox below startBox gives none.
		for(int i = startBox; i <= endBox; i++) {
			ToggleButton button = new ToggleButton(getContext());
			// On, off and current text are the same number, so the label does not change when the
			// button toggles.
			button.setTextOff("" + i);
			button.setTextOn("" + i);
			button.setText("" + i);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			button.setPadding(0,0,0,0);
			
			button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_num_small));
			mToggleList.add(button);
			numeral_select_view.addView(button);
			button.setOnTouchListener(this);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touched button's own coordinates, moved into the row's, compare with the button
		// positions relative to their parent.
		mCurrentX = v.getLeft() + event.getX();
		mCurrentY = v.getTop() + event.getY();

		// Only down and move select, so dragging along the row moves the choice and lifting the
		// finger changes nothing. onValueChanged fires on every such event that hits a button,
		// even the same button again.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			for(ToggleButton button : mToggleList) {
				// Each hit area grows by 5 pixels on every side, so a button spanning 40 to 80
				// horizontally takes a touch at 83. Where two areas overlap, the break lets the
				// lower number win.
				RectF viewRect = new RectF(button.getLeft() - 5,button.getTop() - 5,button.getRight() + 5 ,button.getBottom() + 5);
				if(viewRect.contains(mCurrentX, mCurrentY)) {
					button.setChecked(true);
					if(parent != null) {
						parent.onValueChanged();
					}
					break;
				}
			}
		}
		
		// Returning true consumes every event, so the buttons never toggle themselves on a tap and
		// only this method checks them.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int specDim = MeasureSpec.getSize(widthMeasureSpec);
		
		// Above seven buttons, each one becomes a square whose side is the width divided by the
		// count: 480 px over 12 buttons gives 40 by 40. Seven or fewer keep their own sizes.
		if(mToggleList.size() > 7) {
			for(ToggleButton button : mToggleList) {
				button.setLayoutParams(new LinearLayout.LayoutParams(specDim / mToggleList.size(), specDim / mToggleList.size()));
				button.setOnTouchListener(this);
			}
		}
	}

	public boolean isEmpty() {
		return this.getCurrentNumber() == -1;
	}
	
	public void setParent(IValidatable parent) {
		this.parent = parent;
	}
}
