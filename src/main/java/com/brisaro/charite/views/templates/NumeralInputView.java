/*
 * Presents one numeric text field, optionally flanked by prefix and postfix labels, as an answer
 * stored under mAnswerID. Blank input is reported as "-1", the same marker that isEmpty checks and
 * setValue ignores. Every text change, including setText from setValue, clearValues and close,
 * runs onValueChanged, which hides the holder's divider marker once text is present. close empties
 * and unfocuses the field and sets the closed flag; open only clears the flag.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IFocusable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;

/**
 * Darstellung einer Zahleneingabe
 */
public class NumeralInputView extends LinearLayout implements IAnswerView,IValidatable,IClosable, IFocusable {
    private EditText input;
    private String mAnswerID;
    private LayoutInflater mInflate;
    private TextView prefix;
    private TextView postfix;

    public NumeralInputView(Context context, String answerID) {
        super(context);
        mContext = context;
        this.mAnswerID = answerID;

        init();
    }

    /**
     * Constructor for XML inflation. mAnswerID stays null here, so getValues puts the answer under
     * a null key, which HashMap allows.
     */
    public NumeralInputView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        init();
    }

    private void init() {
        mInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflate.inflate(R.layout.q_numeral, this, true);
        input = (EditText) findViewById(R.id.numeral_input);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onValueChanged();
            }

            @Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });

        prefix = (TextView) findViewById(R.id.prefix_tv);
        postfix = (TextView) findViewById(R.id.postfix_tv);
    }

    public void setPrefix(String prefix) {
        this.prefix.setVisibility(View.VISIBLE);
        this.prefix.setText(prefix);
        this.prefix.invalidate();
    }

    public void setPostfix(String postfix) {
        this.postfix.setText(postfix);
    }

    /**
     * get Input from EditText, "-1" if blank
     */
    private String getValue() {
        String editable = input.getText().toString();
        // Whitespace-only text counts as blank, e.g. "  " gives "-1". Other text, such as " 5", is
        // returned untrimmed.
        if (editable.trim().equals("")) {
            editable = "-1";
        }
        return editable;
    }

	@Override
	public HashMap<String, String> getValues() {
		HashMap<String,String> ret = new HashMap<>();
        ret.put(mAnswerID, getValue());

		return ret;
	}


    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Because the check compares against the marker, text typed as exactly "-1" also reads as
        // empty.
        return getValue().equals("-1");
    }

    @Override
    public void onValueChanged() {
        // The marker is only hidden once there is text. Emptying the field afterwards does not
        // bring it back.
        AnswerViewHolder holder = (AnswerViewHolder) getTag();
        if (holder != null) {
            if (!isEmpty()) {
                holder.getDivider().hideMarker();
            }
        }
    }

    @Override
    public void clearValues() {
        input.setText("");
    }

	@Override
	public void close() {
		input.setText("");
        // The text is cleared before the flag is set, so the change callback runs while isClosed
        // still reports the earlier state.
        input.clearFocus();
		bClosed = true;
	}

	@Override
	public void open() {
		bClosed = false;
	}

	@Override
	public boolean isClosed() {
		return bClosed;
	}

	@Override
	public boolean isOptional() {
		 return false;
	}

	@Override
	public void focus() {
		// SHOW_FORCED asks the input method to show the soft keyboard even though focus was
		// requested by code.
		input.requestFocus();
        ((InputMethodManager)mContext.getSystemService (Context.INPUT_METHOD_SERVICE)).
                showSoftInput(input, InputMethodManager.SHOW_FORCED);
	}

    public void setValue(String val) {
        if (val != null) {
            // null and "-1" leave the current text as it is. Any other string, numeric or not, is
            // shown verbatim.
            if (!val.equals("-1")) {
                input.setText(val);
            }
        }
    }

    private boolean bClosed = false;
    private Context mContext;

}
