/*
 * Presents a NumeralSelectWidget, inflated from a layout, as one answer reported under answerId.
 * The widget is told its range and given this view through setParent. One small label per entry in
 * labels is inserted after the inflated content. The view also keeps a closed flag and hides its
 * holder's divider marker once a value is present.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;
import java.util.List;

/**
 * Darstellung einer Zahleneingabe
 */
public class MultiNumeralSelectView extends LinearLayout implements IAnswerView,IValidatable,IClosable {

	private NumeralSelectWidget numeralSelect;
	private String answerId;
	private boolean required;
	private boolean closed;

	public MultiNumeralSelectView(Context context,String answerId,int min, int max, List<String> labels,boolean required) {
		super(context);
		setOrientation(VERTICAL);

		this.answerId = answerId;
		this.required = required;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true adds the layout under this view and returns this view,
		// so findViewById searches the new children.
		numeralSelect = (NumeralSelectWidget) inflater.inflate(R.layout.q_num_sel, this, true).
				findViewById(R.id.num_select);

		numeralSelect.setRange(min, max);
		numeralSelect.setParent(this);

		// Label i goes to child index i+1, behind the first inflated child; e.g. two labels land
		// at positions 1 and 2 in list order.
		for (int i = 0; i < labels.size(); i++) {
			SmallLabel labelTextView = new SmallLabel(context, labels.get(i));
			addView(labelTextView,i+1);
		}

		closed = false;

	}

	@Override
	public HashMap<String, String> getValues() {
		HashMap<String, String> ret = new HashMap<>();
		// The number is stored as text. close and clearValues set the widget to -1, the same
		// marker that setValue skips.
		ret.put(answerId, "" + numeralSelect.getCurrentNumber());
		return ret;
	}


	public String getAnswerId() {
		return answerId;
	}

	@Override
	public boolean isEmpty() {
		return numeralSelect.isEmpty();
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public void onValueChanged() {

		// The tag is cast to AnswerViewHolder. The marker is only ever hidden here, so clearing
		// the value later does not show it again.
		AnswerViewHolder holder = (AnswerViewHolder) getTag();
		if (holder != null) {
			if (!isEmpty()) {
				holder.getDivider().hideMarker();
			}
        }

	}

	@Override
	public void close() {
		numeralSelect.setCurrentNumber(-1);
		closed = true;
	}

	@Override
	public void open() {
		closed = false;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}


	@Override
	public boolean isOptional() {
		 return false;
	}


	public void setValue(String val) {
		if (val != null) {
			// "-1" and null leave the widget unchanged. Any other non-numeric text makes parseInt
			// throw NumberFormatException.
			if (!val.equals("-1")) {
				numeralSelect.setCurrentNumber(Integer.parseInt(val));
			}
		}
	}

	@Override
	public void clearValues() {
		numeralSelect.setCurrentNumber(-1);
	}
}
