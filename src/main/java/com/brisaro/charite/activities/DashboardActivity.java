/*
 * Dashboard that shows up to four stacked cards, chosen from the current user's state.
 * `initInlays()` binds each card's views and hides them. `updateInlayStates()` runs in both
 * `onCreate` and `onResume`, so the cards are rebuilt each time the user comes back. Cards fill
 * the slots in a fixed order: relaxation exercises, open questionnaires and week books, open
 * diaries, and an end-of-study notice. Tapping a card opens the matching screen with
 * `FLAG_ACTIVITY_CLEAR_TOP`.
 */
package com.brisaro.charite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.views.TextViewPlus;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.hockeyapp.android.CrashManager;

public class DashboardActivity extends NavigationActivity{

	private ChariteApplication mApp;
	private User mUser;
	
	/**
	 * Holds the views of one card so that any slot can be filled the same way by index.
	 */
	class InlayViewHolder {
		LinearLayout layout;
		TextViewPlus head;
		TextViewPlus content;
		Button button;
		View divider_bot;
	}
	
	/**
	 * Four slots, which is the most cards the shown code can fill (at most three before the notice
	 * card).
	 */
	private InlayViewHolder[] inlays = new InlayViewHolder[4];
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Registers the HockeyApp crash manager on each resume, so crash reports can be sent
		// whenever the dashboard comes back.
		checkForCrashes();
		updateInlayStates();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setMyContentView(R.layout.dashboard);
		
		setActionBarTitle("Dashboard");

		
		// Must run before `updateInlayStates()`, which dereferences every slot in `inlays`.
		initInlays();

		mApp = (ChariteApplication) this.getApplication();
		// `mUser` must be set before `updateInlayStates()`, which reads the study and intervention
		// state from it.
		mUser = mApp.getUser();
		
		updateInlayStates();
		
		// zeigt den device dpi an
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Logger.getAnonymousLogger().log(Level.INFO, "Screen density = "+displayMetrics.densityDpi);
		
       checkForUpdates();
	}


	private void checkForCrashes() {
		CrashManager.register(this, getString(R.string.hockey_key));
	}

	private void checkForUpdates() {
		if(mApp.appVersionType != ChariteApplication.AppVersionType.LIVE){
			
		}
	}


	private void initInlays() {
		// find views
		inlays[0] = new InlayViewHolder();
		inlays[0].layout = (LinearLayout) findViewById(R.id.inlay_1);
		inlays[0].head = (TextViewPlus) findViewById(R.id.inlay1_headline);
		inlays[0].content = (TextViewPlus) findViewById(R.id.inlay1_content);
		inlays[0].button = (Button) findViewById(R.id.inlay1_button);
		inlays[0].divider_bot = findViewById(R.id.inlay1_divider_bot);
		// Every slot starts hidden; `updateInlayStates()` decides which ones to show.
		inlays[0].layout.setVisibility(View.GONE);;

		inlays[1] = new InlayViewHolder();
		inlays[1].layout = (LinearLayout) findViewById(R.id.inlay_2);
		inlays[1].head = (TextViewPlus) findViewById(R.id.inlay2_headline);
		inlays[1].content = (TextViewPlus) findViewById(R.id.inlay2_content);
		inlays[1].button = (Button) findViewById(R.id.inlay2_button);
		inlays[1].divider_bot = findViewById(R.id.inlay2_divider_bot);
		inlays[1].layout.setVisibility(View.GONE);;

		inlays[2] = new InlayViewHolder();
		inlays[2].layout = (LinearLayout) findViewById(R.id.inlay_3);
		inlays[2].head = (TextViewPlus) findViewById(R.id.inlay3_headline);
		inlays[2].content = (TextViewPlus) findViewById(R.id.inlay3_content);
		inlays[2].button = (Button) findViewById(R.id.inlay3_button);
		inlays[2].divider_bot = findViewById(R.id.inlay3_divider_bot);
		inlays[2].layout.setVisibility(View.GONE);;

		inlays[3] = new InlayViewHolder();
		inlays[3].layout = (LinearLayout) findViewById(R.id.inlay_4);
		inlays[3].head = (TextViewPlus) findViewById(R.id.inlay4_headline);
		inlays[3].content = (TextViewPlus) findViewById(R.id.inlay4_content);
		inlays[3].button = (Button) findViewById(R.id.inlay4_button);
		inlays[3].divider_bot = findViewById(R.id.inlay4_divider_bot);
		inlays[3].layout.setVisibility(View.GONE);;
	}

	private void updateInlayStates() {
		
		
		// Hiding everything first keeps an earlier refresh from leaving stale cards visible when
		// the counts drop.
		for(InlayViewHolder ivh : inlays){
			ivh.layout.setVisibility(View.GONE);
		}

		// `lastIndex` is the next free slot; each card that is shown fills it and then increments
		// it.
		int lastIndex = 0;
		// `dividerFinal` falls back to the page divider when no card is shown; otherwise it tracks
		// the bottom divider of the last card shown.
		LinearLayout dividerFinal = (LinearLayout) findViewById(R.id.dividerImg);
		
		boolean studyIsOver = mUser.isStudyOver();

		// Entspannungsübungen wenn er in interventionsgruppe

		if(mUser.isInIntervention() && (!mUser.entspannungViewedToday() || studyIsOver)){
			inlays[lastIndex].layout.setVisibility(View.VISIBLE);
			inlays[lastIndex].button.setVisibility(View.VISIBLE);
			// Each card hides its own bottom divider; only the divider of the final card is shown
			// again at the end, so dividers never appear between cards.
			inlays[lastIndex].divider_bot.setVisibility(View.GONE);
			// The cast requires each `divider_bot` view to be a `LinearLayout` in the layout.
			dividerFinal = (LinearLayout) inlays[lastIndex].divider_bot;
			inlays[lastIndex].head.setText("Entspannungsübungen");
			inlays[lastIndex].content.setText(getResources().getString(R.string.dashboard_akupressur));
			inlays[lastIndex].layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(DashboardActivity.this, EntspannungsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
			lastIndex++;
		}

		// offene Fragebögen und Wochenbücher
		int numWeekBooks = mUser.numWeekBooksAvailable();
		// Week books are counted into the questionnaire total, so one card covers both. Example: 2
		// week books plus 1 questionnaire gives 3 and the plural text.
		int numQuestionnaires = numWeekBooks + mUser.numQuestionnairesAvailable();
		if(lastIndex <= 3){
			if(numQuestionnaires > 0){
				inlays[lastIndex].layout.setVisibility(View.VISIBLE);
				inlays[lastIndex].button.setVisibility(View.VISIBLE);
				inlays[lastIndex].divider_bot.setVisibility(View.GONE);
				dividerFinal = (LinearLayout) inlays[lastIndex].divider_bot;
				inlays[lastIndex].head.setText("Fragebögen");
				if(numQuestionnaires == 1){
					// With a total of 1, a week-book count above 0 means that single item is a
					// week book.
					if(numWeekBooks > 0){
						inlays[lastIndex].content.setText("Sie haben noch 1 offenes Wochenbuch");
					}else{
						inlays[lastIndex].content.setText("Sie haben noch 1 offenen Fragebogen");
					}
				}else{
					inlays[lastIndex].content.setText(Html.fromHtml("Sie haben noch "+ numQuestionnaires +" offene<br>Fragebögen / Wochenbücher"));
				}
				inlays[lastIndex].layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(DashboardActivity.this, QuestionaireOverviewActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
				lastIndex++;
			}
			// `lastIndex` is at most 2 here, so this and the next guard hold with the cards shown.
			if(lastIndex <= 3){
				// offene Tagebücher
				int tagesbuecher = mUser.numDiariesAvailable();
				if(tagesbuecher > 0){
					inlays[lastIndex].layout.setVisibility(View.VISIBLE);
					inlays[lastIndex].button.setVisibility(View.VISIBLE);
					inlays[lastIndex].divider_bot.setVisibility(View.GONE);
					dividerFinal = (LinearLayout) inlays[lastIndex].divider_bot;
					inlays[lastIndex].head.setText("Tagebücher");
					if(tagesbuecher == 1){
						inlays[lastIndex].content.setText("Sie haben noch 1 offenes Tagebuch");
					}else{
						inlays[lastIndex].content.setText("Sie haben noch "+ tagesbuecher +" offene Tagebücher");
					}
					inlays[lastIndex].layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(DashboardActivity.this, DiaryOverviewActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					});
					lastIndex++;
				}
				if(lastIndex <= 3){
					// Hinweis wenn die Studie vorbei ist
					if(studyIsOver){
						inlays[lastIndex].layout.setVisibility(View.VISIBLE);
						inlays[lastIndex].button.setVisibility(View.GONE);
						inlays[lastIndex].head.setText("Hinweis");
						inlays[lastIndex].divider_bot.setVisibility(View.GONE);
						dividerFinal = (LinearLayout) inlays[lastIndex].divider_bot;
						inlays[lastIndex].content.setText("Vielen Dank für Ihre Studienteilnahme! Eine weitere Dokumentation ist nicht mehr erforderlich. Sie können die App weiterhin zum Üben nutzen."); 
						if(mUser.isInIntervention()){
							inlays[lastIndex].content.setText("Vielen Dank für Ihre Studienteilnahme! Eine weitere Dokumentation ist nicht mehr erforderlich. Sie können die App weiterhin zum Üben nutzen."); 
						}else{
							inlays[lastIndex].content.setText("Vielen Dank für Ihre Studienteilnahme! Eine weitere Dokumentation ist nicht mehr erforderlich. Die Entspannungsübungen sind ab sofort für Sie freigeschaltet.");
						}

						inlays[lastIndex].layout.setOnClickListener(null);
						lastIndex++;
					}
					// Example: an intervention user who has not viewed the exercises today, has 3
					// open questionnaires, no diaries and an unfinished study fills slots 0 and 1,
					// and slot 1's divider is made visible.
					if(dividerFinal != null)
						dividerFinal.setVisibility(View.VISIBLE);
				}	
			}
		}
	}
}
