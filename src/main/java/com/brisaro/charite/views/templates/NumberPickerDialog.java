/*
 * Shows a title-less dialog with two pickers: the second picks a category among the keys of
 * number_map, and the first picks a number within that category's {min, max} pair. Changing the
 * category re-bounds the number picker. Results are read through getNumber and getCategory;
 * NumeralPickerView does this in its dismiss listener. Linking an MCQView and its ViewHolder makes
 * cancel deselect that item, and both buttons dismiss the dialog.
 */
package com.brisaro.charite.views.templates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IFocusable;

import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Dialog zur Auswahl einer Zahl samt Kategorie
 */
public class NumberPickerDialog extends Dialog implements IAnswerView {

    private NumberPicker number_picker;
    private NumberPicker category_picker;
    /**
     * Maps each category name to a two-element array {min, max} used as the number picker's
     * bounds.
     */
    private Map<String, int[]> number_map;
    private Map<String, String> id_map;
    private Context mContext;

    private IFocusable mChild;
    private MCQView.ViewHolder mViewHolder;
    private MCQView mMCQView;
    /**
     * Category names in whatever order number_map iterates its keys. A category picker value is an
     * index into this array.
     */
    private String[] keySet;

    public NumberPickerDialog(Context context,
                              Map<String, String> id_map,
                              Map<String, int[]> number_map)
    {
        super(context);
        mContext = context;
        this.number_map = number_map;
        this.id_map = id_map;

        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.q_number_picker_dialog);
        setCancelable(true);

        // The initial bounds come from keySet[0], matching category index 0. An empty number_map
        // makes keySet[0] throw ArrayIndexOutOfBoundsException.
        keySet = number_map.keySet().toArray(new String[number_map.keySet().size()]);

        number_picker = (NumberPicker) findViewById(R.id.picker_1);
        number_picker.setTextColor(Color.BLACK);
        number_picker.setMinValue(number_map.get(keySet[0])[0]);
        number_picker.setMaxValue(number_map.get(keySet[0])[1]);

        category_picker = (NumberPicker) findViewById(R.id.picker_2);
        category_picker.setTextColor(Color.BLACK);
        category_picker.setMinValue(0);
        // Picker values 0..length-1 index keySet, and setDisplayedValues shows the names in their
        // place; e.g. keys {"A","B"} give values 0 and 1, displayed as "A" and "B".
        category_picker.setMaxValue(keySet.length-1);
        category_picker.setDisplayedValues(keySet);

        category_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Looks up the newly chosen category by index and applies its min and max to the
                // number picker.
                String current = keySet[newVal];
                number_picker.setMinValue(number_map.get(current)[0]);
                number_picker.setMaxValue(number_map.get(current)[1]);
            }
        });

        ClickListener listener = new ClickListener();
        findViewById(R.id.btn_ok).setOnClickListener(listener);
        findViewById(R.id.btn_cancel).setOnClickListener(listener);
    }


    private String getValue() {
        return "";
    }

    public int getNumber() {
        return number_picker.getValue();
    }

    public String getCategory() {
        // Translates the category picker's index back to its name through keySet.
        return keySet[category_picker.getValue()];
    }

    public void assignMCQView(MCQView mcqView) {
        mMCQView = mcqView;
    }

    public void assignViewHolder(MCQView.ViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    public void assignParentTitleTextView(TextView parentTitleTextView_) {
    }

    public void assignEditableChild(IFocusable child) {
        mChild = child;
    }

    public String getAnswerId() {
        return "";
    }

    @Override
    public HashMap<String, String> getValues() {
        HashMap<String, String> ret = new HashMap<>();
        String retString = getValue();
        if (retString.length() > 0) {
        }
        return ret;
    }

    @Override
    public void show() {
        super.show();
    }

    public void clear() {
    }

    @Override
    public void clearValues() {
    }

    public void setValue(String val) {
        if (val != null) {
            if (!val.equals("-1")) {
            }
        }
    }

    /**
     * Umgang mit Eventlistenern
     */
    class ClickListener implements View.OnClickListener {

        ClickListener(){}

        @Override
        public void onClick(View v) {

            // OK only falls through to dismiss. Cancel also deselects the linked MCQ item, but
            // only when both the view and its holder were assigned. Either way dismiss() runs, so
            // any dismiss listener fires for cancel too.
            switch(v.getId()) {
                case R.id.btn_ok:
                    break;
                case R.id.btn_cancel:
                    if (mMCQView!=null&&mViewHolder!=null) {
                        mMCQView.deselectItem(mViewHolder);
                    }
                    break;
                default:
                    // Should never reach this block
                    break;
            }
            dismiss();
        }
    }


}
