/*
 * Models one diary entry: the name of its document file plus a display date found by adding the
 * diary number, minus one, to the user's study start day. One constructor builds the name from a
 * day number, the other takes an existing name and parses the number back out of it. getDay
 * recomputes the date from the name on each call and falls back to the stored date if that fails,
 * while getDocumentID supplies the number that compareTo sorts by. Fields are protected so
 * WeekBook can reuse them with different meanings.
 */
package com.brisaro.charite.model;

import android.annotation.SuppressLint;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.util.Util;

public class Diary implements Comparable<Diary>{
  
  protected Integer id;
  protected String  name;
  protected String  date;
  
  protected int     openGroupIndex;
  
  
  /**
   * Day 1 maps to the study start day itself and day 3 to two days after it, because one is
   * subtracted before the days are added.
   */
  public Diary(Integer id, int tag, String group, int openGroupIndex) {
    this.id = id;
    this.name = "tagebuch_n" + tag;
    this.openGroupIndex = openGroupIndex;
    
    // set the date string
    date = Util.toString(Util.dateByAddingDays(
        ChariteApplication.instance.getUser().getStudyStartDay(),
        tag - 1));
  }
  
  public Diary(String name) {
    id = null;
    this.name = name;
    this.openGroupIndex = 0;
    try {
      // Any failure, such as a name without a readable number or an unset user, is printed and
      // leaves date null.
      int diary_number = Integer.valueOf(Util.readIdFromFileName(name)) - 1;
      long startDate = ChariteApplication.instance.getUser().getStudyStartDay();
      long diary_date = Util.dateByAddingDays(startDate, diary_number);
      date = Util.toString(diary_date);

    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }
  
  public Integer getId() {
    return id;
  }
  
  public void setId(int id) {
    this.id = id;
  }
  
  public String getName() {
    return name;
  }
  
  /**
   * Computed from the name each time, so a later change to the study start day shows up here; the
   * stored date is returned only if that fails.
   */
  public String getDay() {
    
    String day = Util.readIdFromFileName(getName());
    
    try {
      int dayInt = Integer.valueOf(day)- 1;
      long dayLong = Util.dateByAddingDays(
        ChariteApplication.instance.getUser().getStudyStartDay(),
        dayInt);
    
      // set the date string
      return Util.toString(dayLong);
    } catch (Exception e) {
      return date;
    }
  }
  
  public void setDay(String date) {
    this.date = date;
  }
  
  public int getOpenGroupIndex() {
    return openGroupIndex;
  }
  
  public void setOpenGroupIndex(int openGroupIndex) {
    this.openGroupIndex = openGroupIndex;
  }

  /**
   * Returns 0 when the name has no readable number, so such entries sort together before diary 1.
   */
  public int getDocumentID() {
    int diary_number = 0;
    try {
      diary_number = Integer.valueOf(Util.readIdFromFileName(name));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return diary_number;
  }

  @SuppressLint("UseValueOf")
  @Override
  public int compareTo(Diary another) {
    // Sorts ascending by the number in the file name, for example diary 2 before diary 10, unlike
    // a plain string sort.
    return new Integer(this.getDocumentID()).compareTo(another.getDocumentID());
  }
}
