/*
 * Base layout for a yes/no question whose follow-up child views are revealed or hidden below it.
 * When childViews is set, the first measure pass attaches the views. The first view goes into the
 * widget container and the rest go into the question container, and the combined height is
 * recorded. Closing hides the child container with a negative bottom margin equal to that height.
 * Opening calls open, close and focus on any children that implement them. Subclasses supply
 * getValue, and isEmpty reads the "-1", "1" and "2" codes from it.
 */
package com.brisaro.charite.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brisaro.charite.views.animations.SlideDownAnimation;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IFocusable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;
import java.util.List;

abstract public class AbstractYesNoView extends LinearLayout{
	final protected int CLOSED_STATE = 0;
	final protected int OPEN_STATE = 1;
	/**
	 * Unless a subclass assigns it, this field defaults to 0, which equals CLOSED_STATE.
	 */
	protected int state;
	protected String mAnswerID;
	
	
	protected LinearLayout childViewContainer;
	protected LinearLayout childQuestionContainer;
	protected FrameLayout childWidgetContainer;
	/**
	 * The padding of the child container plus the measured heights of both inner containers. It is
	 * used as the collapse offset.
	 */
	protected int mTargetHeight;
	protected List<View> childViews = null;
	protected boolean childViewAttached = false;
	public AbstractYesNoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractYesNoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Attachment waits for the first measure pass, after super.onMeasure, so that
		// measureHeight can use this view's measured width. The flag keeps the views from being
		// added twice on later passes.
		if(childViews != null && !childViewAttached){
			attachChildViews(childViews);
			childViewAttached = true;
		}
	}
	protected void attachChildViews(List<View> childViews){
		mTargetHeight = childViewContainer.getPaddingTop()+childViewContainer.getPaddingBottom();
		
		
		// An empty list throws here, so childViews must hold at least one view.
		View childView = childViews.get(0);
		//set just the first view to the widgetcontainer
		childWidgetContainer.addView(childView);
		
		int i = 1;
		//add all other views to a container
		while(i<childViews.size()){
			View childQuestionItem = childViews.get(i);
			childQuestionContainer.addView(childQuestionItem);
			i++;
		}
		// Example: with padding of 8 and 8, a widget of 40 and questions of 60, the target height
		// is 116. When closed, the container gets a height of 116 and a bottom margin of -116, so
		// it takes up no net space.
		mTargetHeight += measureHeight(childWidgetContainer);
		
		
		// The question container is only made visible, and its height only counted, when there is
		// more than one view.
		if(childViews.size() > 1){
			childQuestionContainer.setVisibility(View.VISIBLE);
			mTargetHeight += measureHeight(childQuestionContainer);
		}
		if(state == CLOSED_STATE){
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mTargetHeight);
			lp.setMargins(0, 0, 0, -mTargetHeight);
			childViewContainer.setLayoutParams(lp);
		}
	}
	protected int measureHeight(View v) {
		// The width is capped at this view's measured width and the height is unconstrained, so
		// the result is the natural height of the content.
		final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST);
		final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		return v.getMeasuredHeight();
	}
	/**
	 * childViews must be non-null here, because the loops iterate it directly. The first child is
	 * looked up from the widget container, so it only exists after the views are attached.
	 */
	protected void showChildView(boolean open){
		View childView = childWidgetContainer.getChildAt(0);
		if(!open){
			if(childView instanceof IClosable){
				((IClosable) childView).close();
			}
			for(View child : childViews){
				if(child instanceof IClosable){
					((IClosable) child).close();
				}
			}
			
		}else{
			if(childView instanceof IClosable){
				((IClosable) childView).open();
			}
			if(childView instanceof IFocusable){
				((IFocusable) childView).focus();
			}
			for(View child : childViews){
				if(child instanceof IClosable){
					((IClosable) child).open();
				}
			}
		}
		// The animation starts for both open and close. The calls above only change the children's
		// own state.
		SlideDownAnimation animation = new SlideDownAnimation(childViewContainer, 500);
		childViewContainer.startAnimation(animation);		
	}
	
	/**
	 * This is the same as showChildView, but it sets the final layout at once with no animation.
	 */
	protected void instaShowChildView(boolean open){
		View childView = childWidgetContainer.getChildAt(0);
		if(!open){
			if(childView instanceof IClosable){
				((IClosable) childView).close();
			}
			for(View child : childViews){
				if(child instanceof IClosable){
					((IClosable) child).close();
				}
			}
			// Closing repeats the collapse used in attachChildViews and also sets the container to
			// GONE.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mTargetHeight);
			lp.setMargins(0, 0, 0, -mTargetHeight);
			childViewContainer.setLayoutParams(lp);
			childViewContainer.setVisibility(View.GONE);
			childViewContainer.requestLayout();
		}else{
			if(childView instanceof IClosable){
				((IClosable) childView).open();
			}
			if(childView instanceof IFocusable){
				((IFocusable) childView).focus();
			}
			for(View child : childViews){
				if(child instanceof IClosable){
					((IClosable) child).open();
				}
			}
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mTargetHeight);
			lp.setMargins(0, 0, 0, 0);
			// The params are built with mTargetHeight, but the width and height are overwritten
			// here so the open container wraps its current content.
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			childViewContainer.setLayoutParams(lp);
			childViewContainer.setVisibility(View.VISIBLE);
			childViewContainer.requestLayout();
		}
	}

	protected abstract String getValue();
	
	/**
	 * This returns a single entry keyed by mAnswerID. That field is not assigned in this class,
	 * and a null key is allowed by HashMap.
	 */
	public HashMap<String, String> getValues(){
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put(mAnswerID, getValue());
		return ret;
	}
	
	/**
	 * "-1" counts as empty, "2" as answered, and "1" is answered only if no validatable child is
	 * empty; non-validatable children are skipped.
	 */
	public boolean isEmpty() {
		boolean ret = true;

		if(getValue().equals("-1")){
			ret = true;
		}else if(getValue().equals("2")){
			ret = false;
		}else if(getValue().equals("1")){
			//check children: the first empty validatable child makes the answer empty
			if(childViews == null || childViews.size() <= 0){
				// With no children to check, "1" counts as answered.
				ret = false;
			}else{
				ret = false;
				for(View el : childViews){
					if(!(el instanceof IValidatable)){
						continue;
					}
					if(((IValidatable) el).isEmpty()){
						ret = true;
						break;
					}
				}
			}
		}else{
			// Any code other than "-1", "1" or "2" counts as answered.
			ret = false;
		}
		return ret;
	}

	public boolean isRequired() {
		return false;
	}
	
	public void onValueChanged() {
		// The tag must be an AnswerViewHolder or null, otherwise the cast throws. The marker is
		// only hidden here, never shown again.
		AnswerViewHolder holder = (AnswerViewHolder) getTag();

		if (holder != null && !isEmpty()) {
			holder.getDivider().hideMarker();
		}

	}

}
