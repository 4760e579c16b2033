/*
 * Answers a question with one of three mutually exclusive toggles, reported as "1" for yes, "2"
 * for no, "3" for maybe or "-1" for none. Choosing no shows the child questions and switches the
 * inherited state to OPEN_STATE, while yes and maybe hide them and return to CLOSED_STATE. Clicks
 * and setValue both check one button and uncheck the other two, but only clicks call
 * onValueChanged. The closed flag moves only through close, open and init, never through a click.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.quarovel.charite.R;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.List;

/**
 * Answerview with three values yes,no,maybe
 */
public class YesNoMaybeView extends AbstractYesNoView implements IAnswerView,IValidatable,IClosable {

	private ToggleButton yesBtn;
	private ToggleButton noBtn;
	private ToggleButton maybeBtn;
	private LayoutInflater mInflate;
	/**
	 * Set by close and cleared by open and init. Answering by click or by setValue leaves it
	 * unchanged.
	 */
	private boolean closed;

	/**
	 * Constructor with stored value
	 * @param context Context of the application
	 * @param answerID ID of the question
	 */
	public YesNoMaybeView(Context context,String answerID) {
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
	public YesNoMaybeView(Context context,String answerID,List<View> childViews) {
		super(context);
		
		this.mAnswerID = answerID;
		this.childViews = childViews;

		init(context);
	
	}

	/**
	 * Constructor without value and child-questions
	 * @param context Context of the application
	 * @param attrs Attributes from the resources
	 */
	public YesNoMaybeView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	private void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		
		mInflate = LayoutInflater.from(getContext());

		mInflate.inflate(R.layout.q_yesnomaybe,this,true);

		yesBtn = (ToggleButton) this.findViewById(R.id.yes_toggle);
		noBtn = (ToggleButton) this.findViewById(R.id.no_toggle);
		maybeBtn = (ToggleButton) this.findViewById(R.id.maybe_toggle);

		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OPEN_STATE means the child questions are shown; yes hides them again.
				if(childViews != null && YesNoMaybeView.this.state == OPEN_STATE) {
					YesNoMaybeView.this.showChildView(false);
					YesNoMaybeView.this.state = CLOSED_STATE;
				}
				
				// A ToggleButton flips itself before its click listener runs, so forcing true here
				// keeps a second tap on yes selected instead of clearing it.
				yesBtn.setChecked(true);
				noBtn.setChecked(false);
				maybeBtn.setChecked(false);
				
				// Runs after all three buttons are set, so the new choice is already in place when
				// it is called.
				onValueChanged();
			}
		});

		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state check keeps showChildView from running twice: no only opens the
				// children when they are hidden.
				if(childViews != null && YesNoMaybeView.this.state == CLOSED_STATE) {
					YesNoMaybeView.this.showChildView(true);
					YesNoMaybeView.this.state = OPEN_STATE;
				}
				
				yesBtn.setChecked(false);
				noBtn.setChecked(true);
				maybeBtn.setChecked(false);
				
				onValueChanged();
			}
		});

		maybeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(childViews != null && YesNoMaybeView.this.state == OPEN_STATE) {
					YesNoMaybeView.this.showChildView(false);
					YesNoMaybeView.this.state = CLOSED_STATE;
				}
				
				yesBtn.setChecked(false);
				noBtn.setChecked(false);
				maybeBtn.setChecked(true);
				
				onValueChanged();
			}
		});
		
		childViewContainer = (LinearLayout) this.findViewById(R.id.child_view_container);
		childWidgetContainer = (FrameLayout) this.findViewById(R.id.child_widget_container);
		childQuestionContainer = (LinearLayout) this.findViewById(R.id.child_question_container);

        closed = false;
	}
	
	@Override
	protected String getValue() {
		// Buttons are tested in the order yes, no, maybe, and "-1" remains when none is checked.
		String value = "-1";
		
		if(yesBtn.isChecked()) {
			value = "1";
		} else if(noBtn.isChecked()) {
			value = "2";
		} else if(maybeBtn.isChecked()) {
			value = "3";
		}
		
		return value;
	}

    @Override
    public void close() {
        // Unchecks all three buttons and marks the view closed, leaving state and the child
        // questions' visibility as they are.
        this.yesBtn.setChecked(false);
        this.yesBtn.clearFocus();
        this.noBtn.setChecked(false);
        this.noBtn.clearFocus();
        this.maybeBtn.setChecked(false);
        this.maybeBtn.clearFocus();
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
		// Returns false in every case, so this answer is never optional.
		return false;
	}

	public void setValue(String val) {
		// null, "-1" and unknown codes leave the buttons untouched. null and "-1" still close
		// every child that is IClosable.
		if(val != null && !val.equals("-1")) {
			
			if(val.equals("1")) {
				// Like the yes button, yes leaves the child questions hidden (CLOSED_STATE); no opens it.
				// showChildView is never called, so visibility follows the state when they attach.
				if(childViews != null && state == OPEN_STATE) {
					state = CLOSED_STATE;
				}
				yesBtn.setChecked(true);
				noBtn.setChecked(false);
				maybeBtn.setChecked(false);
			} else if(val.equals("2")) {
				if(childViews != null && state == CLOSED_STATE) {
					state = OPEN_STATE;
				}
				yesBtn.setChecked(false);
				noBtn.setChecked(true);
				maybeBtn.setChecked(false);
			} else if(val.equals("3")) {
				// Maybe also calls close on each child that is IClosable, which the yes branch
				// does not do.
				if(childViews != null) {
				    if(state == OPEN_STATE) {
				        state = CLOSED_STATE;
				    }

					for(View view : childViews) {
						if(view instanceof IClosable) {
							((IClosable) view).close();
						}
					}
				}  yesBtn.setChecked(false);
				noBtn.setChecked(false);
				maybeBtn.setChecked(true);
			}
		} else if(childViews != null) {
            for(View view : childViews) {
                if(view instanceof IClosable) {
                    ((IClosable) view).close();
                }
            }
        }
	}

	@Override
	public void clearValues() {
		// Same unchecking as close, but without setting closed, so isClosed keeps its earlier
		// value.
		yesBtn.setChecked(false);
		yesBtn.clearFocus();
		noBtn.setChecked(false);
		noBtn.clearFocus();
		maybeBtn.setChecked(false);
		maybeBtn.clearFocus();
	}
}
