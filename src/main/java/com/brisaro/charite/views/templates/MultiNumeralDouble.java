/*
 * Stacks, for each label, a SubHeadline followed by a NumeralInputViewDouble with its left and
 * right ids and postfixes. getValues merges the maps of all the input views, isEmpty is true when
 * any merged value is blank after trimming, and clearValues passes on to every input view.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.widget.LinearLayout;

import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiNumeralDouble extends LinearLayout implements IAnswerView, IValidatable {

    List<IAnswerView> inputViews = new ArrayList<IAnswerView>();

    /**
     * All five lists are read by the index of labels, so each must hold at least labels.size()
     * entries.
     */
    public MultiNumeralDouble(Context context, List<String> labels, List<String> idsLeft, List<String> idsRight, List<String> postfixesLeft, List<String> postfixesRight) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        for(int i=0; i<labels.size(); i++) {
            NumeralInputViewDouble inputView = new NumeralInputViewDouble(context, idsLeft.get(i), idsRight.get(i), this);
            inputView.setPostfix1(postfixesLeft.get(i));
            inputView.setPostfix2(postfixesRight.get(i));
            inputViews.add(inputView);
            addView(new SubHeadline(context, labels.get(i)));
            addView(inputView);
        }
    }

    @Override
    public HashMap<String, String> getValues() {
        HashMap<String, String> values = new HashMap<String, String>();
        for(IAnswerView childView : inputViews) {
            // Entries are merged in order, so a repeated id keeps the value from the later input
            // view.
            values.putAll(childView.getValues());
        }
        return values;
    }

    @Override
    public boolean isEmpty() {
        for (String value : getValues().values()) {
            // A value of only spaces counts as missing, so each field of each pair has to be
            // filled.
            if(value.trim().equals("")) return true;
        }
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public void onValueChanged() {
        AnswerViewHolder holder = (AnswerViewHolder)getTag();
        if(holder!=null) {
            // Hides the divider marker only once every field has a value; it never shows the
            // marker again.
            if (!isEmpty()) {
                holder.getDivider().hideMarker();
            }
        }
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public void clearValues() {
        for (IAnswerView childView : inputViews) {
            childView.clearValues();
        }
    }
}
