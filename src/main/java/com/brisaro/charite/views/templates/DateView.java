/*
 * A date input made of three text fields inflated from a layout. getValues joins the day, month
 * and year text with dots under the answer ID.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;

import java.util.HashMap;

public class DateView extends LinearLayout implements IAnswerView{

	private EditText day;
	private EditText month;
	private EditText year;
	private LayoutInflater mInflate;
	private String mAnswerID;
	
	public DateView(Context context, String answerID) {
		super(context);
		mAnswerID = answerID;
		init();
	}
	
	/**
	 * This constructor leaves mAnswerID null, so getValues would store the date under a null key.
	 */
	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
	
		mInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflate.inflate(R.layout.q_date, this, true);
		day = (EditText) findViewById(R.id.day_input);
		month = (EditText) findViewById(R.id.month_input);
		year = (EditText) findViewById(R.id.year_input);
		
	}
	
	@Override
	public HashMap<String, String> getValues() {
		HashMap<String, String> ret = new HashMap<String, String>();
		String day = this.day.getText().toString();
		String month = this.month.getText().toString();
		String year = this.year.getText().toString();
		
		// Example: "5", "3" and "2020" give "5.3.2020". Empty fields give "..", with no "-1" empty
		// code.
		ret.put(mAnswerID, day + "." + month + "." + year);
		
		return ret;
	}

	@Override
	public void clearValues() {
		
	}
}
