/*
 * A titleless dialog that collects free text for a multiple-choice option. The caller wires it to
 * an MCQView, that view's holder, a parent title TextView and an optional focusable child. OK
 * appends the input to the parent title, then either focuses the child or hides the keyboard.
 * Cancel deselects the option. Both buttons then dismiss the dialog, which closes the keyboard. An
 * empty trimmed input is reported as "-1" under the answer ID.
 */
package com.brisaro.charite.views.templates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IFocusable;

import java.util.HashMap;

public class MCQEditableDialog extends Dialog implements IAnswerView{

	
	private Activity mContext;
	private EditText mInput;
	private MCQView mMCQView;
	private MCQView.ViewHolder mViewHolder;
	private final String mAnswerID;
	private TextView mParentTitleTV;
	private TextView mTitle;
	private IFocusable mChild;
	
	public MCQEditableDialog(Activity context, String answerID) {
		super(context);
		mContext = context;
		mAnswerID = answerID;
		init();
	}
	

	
	private void init(){
		// Android requires the window feature to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.q_mcq_editable_dialog);
		 setCancelable(true);
		 mInput = (EditText) findViewById(R.id.editable_input);
		 mTitle = (TextView) findViewById(R.id.mcq_dialog_title);
		 ClickListener l = new ClickListener();
		 findViewById(R.id.btn_ok).setOnClickListener(l);
		 findViewById(R.id.btn_cancel).setOnClickListener(l);
	}
	
	public void setTitle(String title) {
		// assignMCQView must be called before this, because the postfix is read from it.
		mTitle.setText(title+mMCQView.postfix);
	}
	
	@Override
	public void dismiss() {
		Util.closeKeyBoard(mContext);
		super.dismiss();
	}
	private String getValue(){
		return mInput.getText().toString().trim();
	}
	
	public void assignMCQView(MCQView view){
		mMCQView = view;
	}
	 
	public void assignViewHolder(MCQView.ViewHolder viewHolder){
		mViewHolder = viewHolder;
	}
	
	public void assignParentTitleTextView(TextView tv){
		mParentTitleTV = tv;
	}
	
	public void assignEditableChild(IFocusable child){
		mChild = child;
	}
	
	@Override
	public HashMap<String, String> getValues() {
		HashMap<String, String> ret = new HashMap<String, String>();
		// Because the input is trimmed, whitespace alone is reported as "-1".
		String retString = getValue();
		if(retString.length() > 0)
			ret.put(mAnswerID, retString);
		else
			ret.put(mAnswerID, "-1");
		
		return ret;
	}
	@Override
	public void show() {
		// The soft keyboard is toggled before the dialog is shown.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
			    InputMethodManager.HIDE_NOT_ALWAYS);
		super.show();
	}
	public void clear() {
		mInput.setText("");
		
	}
	
	public void setValue(String val){
		// The parent title gets the value appended rather than replaced, so each call adds the
		// value again.
		if(val != null && !val.equals("-1") && mParentTitleTV != null){
			String oldVal = mParentTitleTV.getText().toString();
			mParentTitleTV.setText(oldVal +" "+ val);
			mInput.setText(val);
		}
	}



	public String getAnswerId() {
		return mAnswerID;
	}



	@Override
	public void clearValues() {
		mInput.setText("");
	}
	class ClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// Every OK press appends the current input to the parent title, so repeated confirms
			// accumulate text.
			if(id == R.id.btn_ok){
				if(mParentTitleTV != null){
					String oldVal = mParentTitleTV.getText().toString();
					mParentTitleTV.setText(oldVal +" "+ mInput.getText());	
				}
				// Passing focus to the child, when one is assigned, replaces hiding the keyboard.
				if(mChild != null){
					mChild.focus();
				}else{
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
				}
				
			}else if(id == R.id.btn_cancel){
				//set this option to unselected
				if(mMCQView != null && mViewHolder != null)
					mMCQView.deselectItem(mViewHolder);
			}
			//in any case: dismiss this dialog
			dismiss();
		}
		
	}
}
