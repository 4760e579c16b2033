/*
 * Collects two related numbers in two text fields, each reported under its own answer id, with
 * blank mapped to "-1". Key presses and text changes in either field call onValueChanged. That
 * hands off to the owning MultiNumeralDouble when one was passed in; otherwise it hides the
 * holder's divider marker once isEmpty is false. A zero key pressed while the first field is empty
 * or "0" fills the second field with "0". Unlike the single-field view, it keeps no closed state.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IFocusable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;

/**
 * Darstellung einer Zahleneingabe
 */
public class NumeralInputViewDouble extends LinearLayout implements IAnswerView, IValidatable, IFocusable {
    private EditText input1;
    private EditText input2;
    private String mAnswerID1;
    private String mAnswerID2;
    private LayoutInflater mInflate;
    private TextView postfix1;
    private TextView postfix2;
    /**
     * Owner that receives change notifications in place of this view. It stays null when the view
     * is built from XML.
     */
    private MultiNumeralDouble parent;

    public NumeralInputViewDouble(Context context, String answerID1,String answerID2,MultiNumeralDouble numeralView) {
        super(context);
        mContext = context;
        this.mAnswerID1 = answerID1;
        this.mAnswerID2 = answerID2;
        this.parent = numeralView;
        init();
    }

    public NumeralInputViewDouble(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        mInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflate.inflate(R.layout.q_numeral_double, this, true);
        input1 = (EditText) findViewById(R.id.numeral_input1);
        // Key listeners see only key events, which soft keyboards need not send, so the text
        // watcher below runs onValueChanged on every change of either field, setText included.
        input1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String text = input1.getText().toString();
                // Applies only to KEYCODE_0 with the first field "" or "0". onKey runs for both
                // down and up events, so one press can set "0" twice. Returning false lets the
                // EditText still handle the key.
                if ((text.equals("")||text.equals("0"))&&keyCode==KeyEvent.KEYCODE_0) {
                    input2.setText("0");
                }
                onValueChanged();
                return false;
            }
        });

        input2 = (EditText) findViewById(R.id.numeral_input2);
        input2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                onValueChanged();
                return false;
            }
        });

        // One watcher serves both fields, since all it does is forward to onValueChanged.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onValueChanged();
            }

            @Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        };
        input1.addTextChangedListener(watcher);
        input2.addTextChangedListener(watcher);

        postfix1 = (TextView) findViewById(R.id.postfix_tv1);
        postfix2 = (TextView) findViewById(R.id.postfix_tv2);
    }

    public void setPostfix1(String postfix) {
        postfix1.setText(postfix);
    }

    public void setPostfix2(String postfix) {
        postfix2.setText(postfix);
    }

	public HashMap<String, String> getValues() {
		HashMap<String,String> ret = new HashMap<>();

        String text1 = input1.getText().toString();
        // Each field is mapped on its own; e.g. "3" and "" give {id1:"3", id2:"-1"}.
        if (text1.trim().equals("")) {
            text1 = "-1";
        }
        String text2 = input2.getText().toString();
        if (text2.trim().equals("")) {
            text2 = "-1";
        }

		ret.put(mAnswerID1,text1);
        ret.put(mAnswerID2,text2);

		return ret;
	}


    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        boolean empty = true;
        // Returns true as soon as either value is "-1", that is, as soon as either field is blank
        // or holds "-1".
        for (String ans : getValues().values()) {
            if (ans.equals("-1")) {
                return empty;
            }
        }
        String input1String = input1.getText().toString();
        String input2String = input2.getText().toString();
        // Past the early return neither field is blank, and the two tests reduce to: not empty
        // exactly when both fields are "0" or neither is. So "0","0" and "5","3" count as filled,
        // while "5","0" and "0","3" count as empty.
        if (!(input1String.equals("0")||input1String.equals(""))||input2String.equals("0")||input2String.equals("")) {
            if ((input1String.equals("0")||input1String.equals(""))||!(input2String.equals("0")||input2String.equals(""))) {
                empty = false;
            }
        }
        return empty;
    }

    @Override
    public void onValueChanged() {
        // With a parent present, this view's own holder marker is left untouched.
        if (parent!=null) {
            parent.onValueChanged();
        } else {
            AnswerViewHolder holder = (AnswerViewHolder) getTag();
            if (holder != null) {
                if (!isEmpty()) {
                    holder.getDivider().hideMarker();
                }
            }
        }
    }


    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public void focus() {
        input1.requestFocus();
        ((InputMethodManager)mContext.getSystemService (Context.INPUT_METHOD_SERVICE)).
                showSoftInput(input1, InputMethodManager.SHOW_FORCED);
    }

    public void setValues(String val1,String val2) {
        if (val1 != null) {
            // null or "-1" leaves that field untouched, so setValues("4", null) changes only the
            // first field.
            if (!val1.equals("-1")) {
                input1.setText(val1);
            }
        }
        if (val2 != null) {
            if (!val2.equals("-1")) {
                input2.setText(val2);
            }
        }
    }

    @Override
    public void clearValues() {
        // Each setText fires the shared watcher, so onValueChanged runs twice.
        input1.setText("");
        input2.setText("");
    }

    private Context mContext;

}
