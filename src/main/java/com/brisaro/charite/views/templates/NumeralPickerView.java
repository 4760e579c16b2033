/*
 * Shows a numeric answer whose number and unit label come from a NumberPickerDialog. Clicking the
 * field, the postfix label or the view itself opens the dialog. Dismissing it copies the chosen
 * number and category into selectedNumber, the input text and the postfix label. Each JSON
 * possible answer supplies an id, a category label and a number range, kept in three maps.
 * getValues reports "-1" for every id except the one whose category matches the current postfix
 * label, which gets the selected number; a selectedNumber of 0 means no answer.
 */
package com.brisaro.charite.views.templates;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IFocusable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Darstellung einer Zahleneingabe
 */
public class NumeralPickerView extends LinearLayout implements IAnswerView, IValidatable, IClosable, IFocusable {
    private EditText input;
    private LayoutInflater mInflate;
    private TextView prefix;
    private TextView postfix;

    private String mAnswerID;
    private String all_postfix;
    private int selectedNumber;
    private String selectedCategory;

    /**
     * Category label to {beginIndex, endIndex}, handed to the dialog as its picker ranges.
     */
    private Map<String, int[]> number_map = new HashMap<String, int[]>();
    /**
     * Two-way mapping between ids and labels. A label repeated in possibleAnswers keeps only the
     * last id here, while id_map_id_to_category keeps an entry for both ids.
     */
    private Map<String, String> id_map_category_to_id = new HashMap<String, String>();
    private Map<String, String> id_map_id_to_category = new HashMap<String, String>();


    public NumeralPickerView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        init();
    }

    public NumeralPickerView(Context context, String postfix, JSONArray possibleAnswers) {
        super(context);
        this.all_postfix = postfix;
        mContext = context;

        // A malformed entry ends the loop at that point: earlier entries stay, later ones are
        // skipped, and the exception is only printed.
        try {
            for (int i = 0; i < possibleAnswers.length(); i++) {
                JSONObject possible_answer = possibleAnswers.getJSONObject(i);
                String id = possible_answer.getString("id");
                String dim = possible_answer.getString("postfix");
                int fromNumber = possible_answer.getInt("beginIndex");
                int toNumber = possible_answer.getInt("endIndex");
                id_map_category_to_id.put(dim, id);
                id_map_id_to_category.put(id, dim);
                number_map.put(dim, new int[]{fromNumber, toNumber});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        mInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflate.inflate(R.layout.q_numeral_picker_view, this, true);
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

        // all_postfix is the default label, restored by clearValues. In the XML constructor it is
        // null.
        postfix.setText(all_postfix);

        input.setOnClickListener(openDialog);
        postfix.setOnClickListener(openDialog);
        this.setOnClickListener(openDialog);

    }

    View.OnClickListener openDialog = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // getContext() must be an Activity here, or the cast throws ClassCastException.
            Util.closeKeyBoard((Activity)getContext());
            // A new dialog is built on each click, and its pickers are never preset, so they do
            // not start from the last choice.
            NumberPickerDialog dialog = new NumberPickerDialog(getContext(),id_map_category_to_id,number_map);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NumberPickerDialog d = (NumberPickerDialog) dialog;
                    // This runs on every dismissal, cancel included, so the dialog's current picks
                    // are copied in either case.
                    selectedNumber = d.getNumber();
                    selectedCategory = d.getCategory();
                    input.setText("" + selectedNumber);
                    postfix.setText(selectedCategory);
                }
            });
            dialog.show();
        }
    };

    public void setPrefix(String prefix) {
        this.prefix.setVisibility(View.VISIBLE);
        this.prefix.setText(prefix);
        this.prefix.invalidate();
    }

    public void setPostfix(String postfix) {
        this.postfix.setText(postfix);
    }

	public HashMap<String, String> getValues() {
		HashMap<String,String> ret = new HashMap<String, String>();

        for (String id : id_map_id_to_category.keySet()) {
            ret.put(id,"-1");
            // Example: ids a→"X" and b→"Y", label "Y" and selectedNumber 5 give {a:"-1", b:"5"}.
            // If the label matches no category, every id gets "-1".
            if (id.equals(id_map_category_to_id.get(postfix.getText().toString()))) {
                ret.put(id,getValue());
            }
        }
		return ret;
	}

    private String getValue() {
        // 0 doubles as the no-selection marker, so picking 0 in the dialog reads as "-1".
        return ((selectedNumber==0) ? "-1" : ("" +selectedNumber));
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getValue().equals("-1");
    }

    @Override
    public void onValueChanged() {
        AnswerViewHolder holder = (AnswerViewHolder) getTag();
        if (holder != null) {
            if (!isEmpty()) {
                holder.getDivider().hideMarker();
            }
        }
    }

	@Override
	public void close() {
		// clearValues runs first, so its change callbacks see the emptied state before the flag is
		// set.
		clearValues();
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
		input.requestFocus();
        ((InputMethodManager)mContext.getSystemService (Context.INPUT_METHOD_SERVICE)).
                showSoftInput(input, InputMethodManager.SHOW_FORCED);
	}

    /**
     * Returns the HashMap's live key view, not a copy.
     */
    public Set<String> getPossibleIDs() {
        return id_map_id_to_category.keySet();
    }

    public void setValue(String id,String val) {
        if (val != null && !val.equals("-1")) {
            // selectedNumber is set before the text, so the watcher's onValueChanged sees the
            // new number. Non-numeric val makes parseInt throw.
            selectedNumber = Integer.parseInt(val);
            input.setText(val);
            postfix.setText(id_map_id_to_category.get(id));
        } else {
            // This path resets the number and text but leaves the postfix label as it is.
            selectedNumber = 0;
            input.setText("");
        }
    }

    @Override
    public void clearValues() {
        // Resets the number, the text and the label to all_postfix. Since selectedNumber is 0,
        // getValues then reports "-1" for every id.
        selectedNumber = 0;
        input.setText("");
        postfix.setText(all_postfix);
    }

    private boolean bClosed = false;
    private Context mContext;

}
