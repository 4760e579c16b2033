/*
 * Holds the title, subtitle and divider views for one question. Answer views read it from their
 * tag so they can hide the divider's marker once the question is answered.
 */
package com.brisaro.charite.views.templates;

import com.brisaro.charite.views.TextViewPlus;

public class AnswerViewHolder{

	
	private TextViewPlus titleView;
	
	private SubTitle subtitleView;
	
	private QuestionDividerMarkable divider;

	
	public TextViewPlus getTitleView() {
		return titleView;
	}

	public void setTitleView(TextViewPlus titleView) {
		this.titleView = titleView;
	}

	public SubTitle getSubtitleView() {
		return subtitleView;
	}

	public void setSubtitleView(SubTitle subtitleView) {
		this.subtitleView = subtitleView;
	}

	public QuestionDividerMarkable getDivider() {
		return divider;
	}

	public void setDivider(QuestionDividerMarkable divider) {
		this.divider = divider;
	}

}
