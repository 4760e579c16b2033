/*
 * Lists the open questionnaires and week books for the current user as tappable rows, and opens
 * QuestionaireActivity for the row that is tapped. On each resume the list is cleared and rebuilt:
 * reloadQuestionaires appends its rows first, then reloadWeekBooks appends its rows below them.
 * Both read rows of the Contract.Questionnaire content provider whose open_group_id is at least 0.
 * Each loader keeps only names containing the user's group marker, "intervention" or
 * "wartegruppe", chosen by mUser.isInIntervention(). The resolver and the user are fetched once in
 * onCreate and shared by both loaders.
 */
package com.brisaro.charite.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.model.Questionnaire;
import com.brisaro.charite.model.WeekBook;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen to see all currently open questionaires
 * 
 */
public class QuestionaireOverviewActivity extends NavigationActivity {

	/**
	 * Container with one ListItem per open entry; it is emptied and refilled on every resume.
	 */
	private LinearLayout questionaireList;
	private ContentResolver resolver;
	private User mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.questionaire_overview);
		setActionBarTitle("Offene Fragebögen");

		questionaireList = (LinearLayout) findViewById(R.id.questionaire_list);
		resolver = getContentResolver();

		mUser = ((ChariteApplication) getApplication()).getUser();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both loaders only append, so clearing first stops rows from piling up on each resume;
		// the call order puts questionnaires above week books.
		questionaireList.removeAllViews();
		reloadQuestionaires();
		reloadWeekBooks();
	}

	private void reloadWeekBooks() {
		List<WeekBook> books = new ArrayList<WeekBook>();

		// Selects rows whose name starts with "wochenbuch" and that still have an open group,
		// ordered by name.
		Cursor c = resolver.query(Contract.Questionnaire.CONTENT_URI, null, "name like ? AND open_group_id >= 0",
				new String[] { "wochenbuch%" }, "name");

		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
			int id = values.getAsInteger("_id");
			String name = values.getAsString("name");
			String day = values.getAsString("day");
			Log.d(TAG, "Wochenbuch " + name + " noch nicht ausgefüllt.");

			// Skips rows for the other study group, so a row is shown only if its name contains
			// the marker for the user's group.
			if (name.contains(mUser.isInIntervention() ? "intervention" : "wartegruppe")) {
				int openGroupIndex = values.getAsInteger("open_group_id");

				// Wochenbuch extrahieren
				WeekBook weekbook = new WeekBook(name);
				weekbook.setOpenGroupIndex(openGroupIndex);
				weekbook.setId(id);
				weekbook.setDay(day);

				books.add(weekbook);
			}
		}

		// Sorts by WeekBook's own ordering, which replaces the name order from the query; the
		// cursor stays open until the loop has read every row.
		Collections.sort(books);
		c.close();

		for (int i = 0; i < books.size(); i++) {
			final WeekBook weekBook = books.get(i);
			String title;

			if (weekBook.getName().startsWith("fragebogen_evaluation")) {
				title = "Evaluationsfragebogen";
			} else if (weekBook.getName().startsWith("fragebogen")) {
				title = "Fragebogen " + weekBook.getId();
			} else {
				// day must be a numeric string or Integer.valueOf throws; it counts weeks, so "3"
				// adds 21 days to the study start, and that date becomes the title.
				int time = Integer.valueOf(weekBook.getDay()) * 7;
				long day = Util.dateByAddingDays(mUser.getStudyStartDay(), time);
				title = "Wochenbuch vom " + Util.toString(day);
			}

			// Flags only the final row of this list and hands the flag to ListItem.
			final boolean lastEntry = (i == (books.size() - 1));

			ListItem item = new ListItem(this, title, null, lastEntry);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(QuestionaireOverviewActivity.this, QuestionaireActivity.class);
					// Extras read by QuestionaireActivity; week books also pass "number" with
					// their day value, which questionnaire rows do not send.
					intent.putExtra("id", weekBook.getId());
					intent.putExtra("number", weekBook.getDay());
					intent.putExtra("name", weekBook.getName());
					intent.putExtra("questionGroup", weekBook.getOpenGroupIndex());
					startActivity(intent);
				}
			});

			questionaireList.addView(item);
		}
	}

	private void reloadQuestionaires() {
		List<Questionnaire> questionaires = new ArrayList<Questionnaire>();
		// Same filter as for week books, but for names starting with "fragebogen", ordered by the
		// day column.
		Cursor c = resolver.query(Contract.Questionnaire.CONTENT_URI, null, "name like ? AND open_group_id >= 0",
				new String[] { "fragebogen%" }, "day");

		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
			int id = values.getAsInteger("_id");
			String name = values.getAsString("name");
			Log.d(TAG, "Fragebogen " + name + " noch nicht ausgefüllt.");
			if (name.contains(mUser.isInIntervention() ? "intervention" : "wartegruppe")) {
				int openGroupIndex = values.getAsInteger("open_group_id");

				Questionnaire questionaire = new Questionnaire(name);
				questionaire.setOpenGroupIndex(openGroupIndex);
				questionaire.setId(id);

				questionaires.add(questionaire);
			}
		}

		// move the evaluation questionnaire to the end of the list
		for (Questionnaire quest : questionaires) {
			// Only the first evaluation questionnaire is moved to the end; the break is required,
			// because continuing the for-each after removing from the list would throw
			// ConcurrentModificationException.
			if (quest.getName().startsWith("fragebogen_evaluation")) {
				questionaires.remove(quest);
				questionaires.add(quest);
				break;
			}
		}

		c.close();

		for (int i = 0; i < questionaires.size(); i++) {
			final Questionnaire questionaire = questionaires.get(i);
			String title;

			if (questionaire.getName().startsWith("fragebogen_evaluation")) {
				title = "Evaluationsfragebogen";
			} else if (questionaire.getName().startsWith("fragebogen")) {
				// The title uses the number that Util.readIdFromFileName takes from the name, not
				// the database _id.
				title = "Fragebogen " + Util.readIdFromFileName(questionaire.getName());
			} else {
				title = "Wochenbuch";
			}

			final boolean lastEntry = (i == (questionaires.size() - 1));

			ListItem item = new ListItem(this, title, null, lastEntry);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(QuestionaireOverviewActivity.this, QuestionaireActivity.class);
					intent.putExtra("id", questionaire.getId());
					intent.putExtra("name", questionaire.getName());
					intent.putExtra("questionGroup", questionaire.getOpenGroupIndex());
					startActivity(intent);
				}
			});

			questionaireList.addView(item);
		}
	}

}
