/*
 * Answers a question with two exclusive toggles, reported as "1" for yes, "2" for no or "-1" for
 * none. Here yes opens the child questions and sets closed to false. No clears every answer view
 * beneath this one, hides the children and sets closed to true. setValue repeats those state and
 * flag changes without calling showChildView or clearChildValues.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.views.ToggleButtonPlus;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.List;

/**
 * Answerview with two possible values yes,no
 */
public class YesNoView extends AbstractYesNoView implements IAnswerView,IValidatable,IClosable {
	
	private ToggleButtonPlus yesBtn;
	private ToggleButtonPlus noBtn;
	private boolean closed;
	private LayoutInflater mInflate;

	public YesNoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor with stored value
	 * @param context Context of the application
	 * @param answerID ID of the question
	 */
	public YesNoView(Context context, String answerID) {
		super(context);
		
		this.mAnswerID = answerID;
		init(context);
	}
	
	/**
	 * Constructor with stored value and reference to child-questions
	 * @param context Context of the application
	 * @param answerID ID of the question
	 * @param childViews Child-questions
	 */
	public YesNoView(Context context,String answerID,List<View> childViews) {
		super(context);

		this.mAnswerID = answerID;
		this.childViews = childViews;

		init(context);
	}

	private void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		
		mInflate = LayoutInflater.from(context);
		mInflate.inflate(R.layout.q_yesno, this, true);
		
		
		yesBtn = (ToggleButtonPlus) this.findViewById(R.id.yes_toggle);
		noBtn = (ToggleButtonPlus) this.findViewById(R.id.no_toggle);
	
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(childViews != null && YesNoView.this.state == CLOSED_STATE) {
					YesNoView.this.showChildView(true);
					YesNoView.this.state = OPEN_STATE;
				}
				
				yesBtn.setChecked(true);
				noBtn.setChecked(false);
				closed = false;
				onValueChanged();
			}
		});
		
		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No clears answers in the whole subtree first, even when the children are already
				// hidden. It only then hides them if state is OPEN_STATE.
				if(childViews != null) {
					clearChildValues(YesNoView.this);
					if(YesNoView.this.state == OPEN_STATE) {
						YesNoView.this.showChildView(false);
						YesNoView.this.state = CLOSED_STATE;
					}
				}
				
				yesBtn.setChecked(false);
				noBtn.setChecked(true);
				// closed follows the answer: no marks this view closed, and yes reopens it.
				closed = true;
				onValueChanged();
			}
		});
		
		childViewContainer = (LinearLayout) this.findViewById(R.id.child_view_container);
		childWidgetContainer = (FrameLayout) this.findViewById(R.id.child_widget_container);
		childQuestionContainer = (LinearLayout) this.findViewById(R.id.child_question_container);
		
		// Starting in CLOSED_STATE lets the first yes click show the children.
		this.state = CLOSED_STATE;
	}

	@Override
	protected String getValue() {
		String value = "-1";
		
		// Yes is tested before no. With neither checked, "-1" is returned.
		if(yesBtn.isChecked()) {
			value = "1";
		} else if(noBtn.isChecked()) {
			value = "2";
		}
		
		return value;
	}

	@Override
	public boolean isOptional() {
		// Returns false in every case, so this answer is never optional.
		return false;
	}

	public void setValue(String val) {
		if(val != null && !val.equals("-1")) {
			if(val.equals("1")) {
				// Only with child questions does yes reopen the view, and the state opens without
				// calling showChildView.
				if(childViews != null) {
					if(state == CLOSED_STATE) {
						state = OPEN_STATE;
					}
					this.closed = false;
				}
				yesBtn.setChecked(true);
				noBtn.setChecked(false);
			} else if(val.equals("2")) {
				if(childViews != null) {
					if(this.state == OPEN_STATE) {
						this.state = CLOSED_STATE;
					}
					// Closes each IClosable child but, unlike a no click, does not call
					// clearChildValues on them.
					this.closed = true;
					for(View view : childViews) {
						if(view instanceof IClosable) {
							((IClosable) view).close();
						}
					}
				}
				yesBtn.setChecked(false);
				noBtn.setChecked(true);
			}
		} else if(childViews != null) {
			// null or "-1" leaves both buttons and closed as they are and only closes the
			// IClosable children. Other unknown codes do nothing.
			for(View view : childViews) {
				if(view instanceof IClosable) {
					((IClosable) view).close();
				}
			}
		}
	}

	@Override
	public void close() {
		// Unchecks both buttons and marks the view closed without touching state or child
		// visibility.
		yesBtn.setChecked(false);
		yesBtn.clearFocus();
		noBtn.setChecked(false);
		noBtn.clearFocus();
		this.closed = true;
	}
	
	@Override
	public void open() {
		this.closed = false;
	}
	
	@Override
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public void clearValues() {
		
	}
	
	/**
	 * Walks depth first over every descendant of the given group, clearing an answer view's own
	 * children before calling its clearValues. The group passed in is not itself cleared.
	 */
	private void clearChildValues(ViewGroup viewGroup) {
		for(int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);
			if(v instanceof ViewGroup) {
				clearChildValues((ViewGroup) v);
			}
			
			if(v instanceof IAnswerView) {
				((IAnswerView)v).clearValues();
			}
		}
	}
}
