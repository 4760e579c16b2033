/*
 * A single-line free-text answer with an optional prefix label. An empty field is reported as "-1"
 * under the answer ID. Every text edit runs onValueChanged, which hides the divider marker of the
 * AnswerViewHolder stored in the tag once the field has text. close clears the text and makes the
 * field unfocusable, while open only restores focusability. focus also forces the soft keyboard
 * up.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.TextViewPlus;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IFocusable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;

public class FreetextInputView extends LinearLayout implements IAnswerView, IValidatable, IClosable, IFocusable{
	private EditText input;
	private TextViewPlus prefix;
	private LayoutInflater mInflate;
	private boolean closed;
	private boolean bOptional;
	private String mAnswerID;
	private Context mContext;
	
	public FreetextInputView(Context context, String answerID) {
		super(context);
		mContext = context;
		mAnswerID = answerID;
		
		init();
	}
	
	public FreetextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init(){
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		mInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflate.inflate(R.layout.q_freetext, this, true);
		input = (EditText) findViewById(R.id.freetext_input);
		// The listener fires on programmatic changes too, including the setText calls in close,
		// clearValues and setValue.
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onValueChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		prefix = (TextViewPlus) findViewById(R.id.prefix_tv);
		closed = false;
	}
	
	public void setPrefix(String prefix){
		this.prefix.setText(prefix);
	}
	
	@Override
	public HashMap<String, String> getValues() {
		HashMap<String, String> ret = new HashMap<String, String>();
		// The length check does not trim, so whitespace alone is returned as the answer even
		// though isEmpty reports it as empty.
		if(input.length() > 0)
			ret.put(mAnswerID, input.getText().toString());
		else
			ret.put(mAnswerID, "-1");
		
		return ret;
	}

	@Override
	public boolean isEmpty() {
		return input.getText().toString().trim().equals("");
	}

	@Override
	public boolean isRequired() {
		return false;
	}
	
	@Override
	public void onValueChanged() {
		AnswerViewHolder holder = (AnswerViewHolder) getTag();

		if (holder != null && !isEmpty()) {
			holder.getDivider().hideMarker();
		}

	}

	@Override
	public void close() {
		// The text is cleared before focus is removed, so reopening starts from an empty field.
		input.setText("");
		input.clearFocus();
		input.setFocusable(false);
		input.setFocusableInTouchMode(false);
		closed = true;
	}

	@Override
	public void open() {
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		closed = false;
	}
	@Override
	public boolean isClosed() {
		return closed;
	}
	public void setOptional(boolean optional){
		bOptional = optional;
	}
	@Override
	public boolean isOptional() {
		return bOptional;
	}
	@Override
	public void focus() {
		// Requesting focus comes first so the keyboard attaches to this input.
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
	}

	public void setValue(String val) {
		// Null and the "-1" empty code are ignored, so restoring an unanswered value leaves the
		// current text as it is.
		if (val != null && !val.equals("-1")) {
			input.setText(val);
		}
	}

	@Override
	public void clearValues() {
		input.setText("");
	}
}
