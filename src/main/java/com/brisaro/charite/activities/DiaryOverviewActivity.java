/*
 * Lists the user's open diaries, each as a row that opens the questionnaire screen at the diary's
 * open question group. `onResume` clears the list, queries the questionnaire provider, builds
 * `Diary` objects from the rows, sorts them and adds one `ListItem` per diary. The click handler
 * turns the stored day string into a midnight timestamp for the questionnaire screen.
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
import com.brisaro.charite.model.Diary;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class DiaryOverviewActivity extends NavigationActivity{
	private ContentResolver resolver;

	private LinearLayout questionaireList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setMyContentView(R.layout.questionaire_overview);
		
		setActionBarTitle("Offene Tagebücher");
		
		questionaireList = ((LinearLayout) findViewById(R.id.questionaire_list));
		
		resolver = getContentResolver();
		
		mUser = ((ChariteApplication)getApplication()).getUser();
	}

	@Override 
	public void onResume(){
		super.onResume();

		// Rebuilt on every resume, so diaries finished elsewhere drop out when the user returns.
		questionaireList.removeAllViews();
		
		List<Diary> diaries = new ArrayList<Diary>();
		
		// read available diaries

		Cursor c = resolver.query(Contract.Questionnaire.CONTENT_URI,
				null, "name like ? AND open_group_id >= 0",
				new String[] {"tagebuch%"}, "_id");
		// The query matches rows whose name starts with `"tagebuch"` and whose `open_group_id` is
		// 0 or more, ordered by `_id`; an empty result leaves the list empty.
		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
			int _id = values.getAsInteger("_id");
			String name = values.getAsString("name");
			String day = values.getAsString("day");
			Log.d(TAG, "Tagebuch " + name + " noch nicht ausgefüllt.");

			int questionGroupIndex = values.getAsInteger("open_group_id");

			Diary diary = new Diary(name);
			diary.setId(_id);
			diary.setOpenGroupIndex(questionGroupIndex);
			diary.setDay(day);

			diaries.add(diary);
		}

		// Display order follows `Diary`'s own ordering, not the `_id` order of the query.
		Collections.sort(diaries);
		
		c.close();

		for(int i = 0; i < diaries.size(); i++){

			final Diary diary = diaries.get(i);
			
			String title;

			title = "Tagebuch vom " + diary.getDay();;

			// Marks the last row so `ListItem` can treat it differently.
			boolean lastEntry = i == diaries.size()-1; 

			ListItem li = new ListItem(this, title, null, lastEntry);
			
			li.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(DiaryOverviewActivity.this, QuestionaireActivity.class);
					i.putExtra("id", diary.getId());
					i.putExtra("name", diary.getName());
					
					// day is stored as dd.MM.yyyy
					String[] ds = diary.getDay().split("\\.");
					
					// If the day string does not split into three parts, these defaults are used
					// and `date_long` stays at today's value.
					int day = 1, month = 0, year = 0;
					long dateLong = Util.getToday();
					if(ds.length == 3){
						GregorianCalendar g_c = new GregorianCalendar();
						// Clearing the calendar zeroes the time fields, so the result is midnight
						// of the parsed day.
						g_c.clear();
						try{
							day = Integer.valueOf(ds[0]);
							// Calendar months start at 0, so a stored month of 7 becomes 6.
							month = Integer.valueOf(ds[1]) - 1;
							year = Integer.valueOf(ds[2]);
							g_c.set(year,month,day);
							dateLong = g_c.getTimeInMillis();
						}catch(Exception e){
						}
					}
					
					System.out.println(ds.length);
					for(String ss : ds){
						System.out.println(ss);
					}
					
					System.out.println(diary.getDay());
					System.out.println(day+"."+month+"."+year);
					System.out.println(Util.toString(dateLong));

					
					// The screen receives both the parsed timestamp and the original day string.
					i.putExtra("date_long", dateLong);
					i.putExtra("date", diary.getDay());
					
					// The questionnaire screen opens at the first group not yet answered, taken
					// from `open_group_id`.
					i.putExtra("questionGroup", diary.getOpenGroupIndex());
					startActivity(i);
				}
			});
			questionaireList.addView(li);
		}
	}
}
