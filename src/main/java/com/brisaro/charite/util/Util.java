/*
 * Static helpers for whole-day date arithmetic in the device's default time zone, for mapping
 * resource names to JSON asset paths under docs/, and for hiding the soft keyboard. The date
 * methods take epoch milliseconds and truncate them through clearCalendar to local midnight, so
 * their results compare calendar days rather than instants.
 */
package com.brisaro.charite.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Util {

	/**
	 * Each row pairs a regex that must match the whole resource name with the file name returned
	 * for it. The first matching row wins, and \p{Digit}* also accepts a name with no digits.
	 */
	static final String[][] files = { { "fragebogen_n\\p{Digit}*_intervention",
			"fragebogen_n$&i_intervention.json" }, { "fragebogen_n\\p{Digit}*_wartegruppe",
			"fragebogen_n$&i_wartegruppe.json" }, { "fragebogen_evaluation_intervention",
			"fragebogen_evaluation_intervention.json" }, { "fragebogen_evaluation_wartegruppe",
			"fragebogen_evaluation_wartegruppe.json" }, { "tagebuch_n\\p{Digit}*",
			"tagebuch_n$&i.json" }, { "wochenbuch_n\\p{Digit}*_intervention",
			"wochenbuch_n$&i_intervention.json" }, { "wochenbuch_n\\p{Digit}*_wartegruppe",
			"wochenbuch_n$&i_wartegruppe.json" } };

	public static long dateByAddingDays(long date, int offset) {

		GregorianCalendar g = new GregorianCalendar();
		g.setTimeInMillis(date);
		// add carries over month and year boundaries, so adding one day to the last day of a year
		// gives the first day of the next year.
		g.add(Calendar.DAY_OF_YEAR, offset);
		clearCalendar(g);
		return g.getTimeInMillis();
	}

	/**
	 * Interval from one date to the other in whole days regarding local time. A normal interval of one date would return one value.
	 */
	public static int dayIntervalToDate(long one, long two) {
		GregorianCalendar oneG = new GregorianCalendar();
		oneG.setTimeInMillis(one);
		clearCalendar(oneG);
		GregorianCalendar twoG = new GregorianCalendar();
		twoG.setTimeInMillis(two);
		clearCalendar(twoG);

		// Rounding rather than truncating keeps a 23- or 25-hour day across a daylight-saving
		// switch counting as one day. The result is negative when two lies before one.
		return (int) Math.round((twoG.getTimeInMillis() - oneG.getTimeInMillis()) / 86400000d);
	}

	public static void clearCalendar(GregorianCalendar date) {

		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		// clear() also zeroes the hour, minute, second and millisecond, so setting only the date
		// afterwards yields local midnight.
		date.clear();
		date.set(year, month, day);
	}

	public static long getToday() {
		GregorianCalendar date = new GregorianCalendar();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		date.clear();
		date.set(year, month, day);
		return date.getTimeInMillis();
	}

	public static GregorianCalendar getCalendarFromTime(long date) {
		GregorianCalendar g = new GregorianCalendar();
		g.setTimeInMillis(date);
		clearCalendar(g);
		return g;
	}

	@SuppressLint("SimpleDateFormat")
	public static String toString(long d) {
		GregorianCalendar g = getCalendarFromTime(d);

		java.util.Date date = g.getTime();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

		return format.format(date);

	}

	public static String getAssetFileName(String resource) {
		for (int i = 0; i < files.length; i++) {
			if (resource.matches(files[i][0])) {
				return "docs/" + files[i][1];
			}
		}

		// A name that no row matches, such as "abc", becomes "docs/abc.json".
		return "docs/" + resource + ".json";
	}

	public static String readIdFromFileName(String resource) {
		// Keeps only digits and dots, so "wochenbuch_n4.json" gives "4.", and a name without
		// digits gives an empty string.
		return resource.replaceAll("[^\\d.]", "");

	}

	public static void closeKeyBoard(Activity context) {

		
		View view = context.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
