/*
 * Shows one row per entry of an ordered map, each with a subquestion label, a numeral selector
 * limited to the entry's range and a text legend of the scale. Answers come back as the map key
 * mapped to the selected number as text. isEmpty also turns on markers for unanswered rows and
 * remembers where the first of them is, which getScrollToPosition then returns. onValueChanged
 * only checks for answers, so it never adds markers.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.views.TextViewPlus;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IMarkable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MatrixView extends LinearLayout implements IAnswerView, IValidatable, IMarkable {

    private LinearLayout linMatrix;
    private List<MatrixItemView> matrixItems = new ArrayList<>();
    /**
     * Set by isEmpty(true); 0 means no unanswered row has been recorded.
     */
    private Integer firstScrollToPosition = 0;

    /**
     * The LinkedHashMap keeps insertion order, so rows and matrixItems follow the map's order, and
     * setValues depends on that order.
     */
    public MatrixView(Context context, LinkedHashMap<String, Container> list_question) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.q_matrix, this, true);
        linMatrix = (LinearLayout) view.findViewById(R.id.lin_matrix);

        Set<String> keys = list_question.keySet();
        for (String key : keys) {
            MatrixItemView item = new MatrixItemView(context, key, list_question.get(key));
            linMatrix.addView(item);
            matrixItems.add(item);
        }
    }

    @Override
    public HashMap<String, String> getValues() {
        HashMap<String, String> ret = new HashMap<>();
        for (MatrixItemView item : matrixItems) {
            // An unanswered row yields "-1", because getSelectedNumber returns -1 when nothing is
            // selected.
            ret.put(item.getAnswerId(), "" + item.getSelectedNumber());
        }
        return ret;
    }

    @Override
    public boolean isEmpty() {
        return isEmpty(true);
    }

    /**
     * Rows with an answer always get their marker hidden. Only with showMarker are unanswered rows
     * marked and the first one's scroll position kept, detected by the field still being 0.
     */
    public boolean isEmpty(boolean showMarker) {
        boolean empty = false;
        firstScrollToPosition = 0;
        for(MatrixItemView item : matrixItems) {
            if(item.getSelectedNumber() == -1) {
                if(showMarker) {
                    item.setMarkerVisibility(true);
                    if(firstScrollToPosition == 0) {
                        firstScrollToPosition = item.getScrollToPosition();
                    }
                }
                empty = true;
            } else {
                item.setMarkerVisibility(false);
            }
        }
        return empty;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public void onValueChanged() {
        AnswerViewHolder holder = (AnswerViewHolder)getTag();
        if(holder!=null)
        {
            // Uses isEmpty(false), so a change never shows new markers, only hides the divider
            // marker once every row is answered.
            if(!isEmpty(false))
                holder.getDivider().hideMarker();
        }
    }

    /**
     * vals is matched to rows by index and needs at least one entry per row. Null or empty entries
     * leave a row unchanged, and Integer.valueOf throws NumberFormatException on non-numeric text.
     */
    public void setValues(List<String> vals) {
        for (int i = 0; i < matrixItems.size(); i++) {
            String val = vals.get(i);
            if(val!=null) {
                if (val.length() > 0) {
                    matrixItems.get(i).numSelect.setCurrentNumber(Integer.valueOf(val));
                }
            }
        }
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public void clearValues() {
    }

    @Override
    public void setMarkerVisibility(boolean visibility) {
    }

    @Override
    public boolean isMarkerVisible() {
        return false;
    }

    @Override
    public Integer getScrollToPosition() {
        // Holds the value from the last isEmpty(true) call; isEmpty(false) resets it to 0.
        return firstScrollToPosition;
    }

    private class MatrixItemView extends LinearLayout implements IMarkable {

        String answerId;
        TextViewPlus txtSubquestion;
        NumeralSelectWidget numSelect;
        ImageView marker;

        public MatrixItemView(Context context, String answerId, Container question) {
            super(context);

            this.answerId = answerId;
            View view = LayoutInflater.from(context).inflate(R.layout.matrix_item, this, true);
            txtSubquestion = (TextViewPlus) view.findViewById(R.id.txt_subquestion);
            txtSubquestion.setText(question.label);
            numSelect = (NumeralSelectWidget) view.findViewById(R.id.matrix_num_select);
            // The selector is limited to the container's startIndex through endIndex and gets this
            // MatrixView as its parent.
            numSelect.setRange(question.startIndex, question.endIndex);
            numSelect.setParent(MatrixView.this);

            TextView textView = (TextView) view.findViewById(R.id.matrix_item_textview);
            marker = (ImageView) view.findViewById(R.id.marker);
            StringBuilder builder = new StringBuilder();
            // With no labels the default four-line scale is used, and it is also stored in the
            // Container.
            if (question.labels == null) {
                question.labels = new String[]{"1 = stimmt nicht", "2 = stimmt kaum", "3 = stimmt eher", "4 = stimmt genau"};
            }
            for (int i = 0; i < question.labels.length; i++) {
                if (i != 0) {
                    // Entries are joined with "<br>", which the HTML text below shows as line breaks.
                    builder.append("<br>");
                }
                builder.append(question.labels[i]);
            }
            textView.setText(Html.fromHtml(builder.toString()));
        }

        public String getAnswerId() {
            return answerId;
        }

        public int getSelectedNumber() {
            return numSelect.getCurrentNumber();
        }

        @Override
        public void setMarkerVisibility(boolean visibility) {
            marker.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean isMarkerVisible() {
            boolean visibility;
            if(marker.getVisibility() == View.VISIBLE) {
                visibility = true;
            } else {
                visibility = false;
            }
            return visibility;
        }

        @Override
        public Integer getScrollToPosition() {
            // The row's bottom edge within its parent minus 10; a row with top 200 and height 80
            // gives 270.
            return getTop() + getHeight() - 10;
        }
    }

    /**
     * Plain settings for one row: the selector range, the subquestion text and optional legend
     * lines.
     */
    public static class Container {

        public int startIndex;
        public int endIndex;
        public String label;
        public String[] labels;

    }
}
