/*
 * Reuses Diary's fields for a week book, but keeps a plain number in the date field instead of a
 * date, and getDay returns that number without date arithmetic.
 */
package com.brisaro.charite.model;

import com.brisaro.charite.util.Util;

public class WeekBook extends Diary{
  
  
  public WeekBook(Integer id, int tag, String group, int openGroupIndex, int number) {
    // Diary's constructor first tries to work out a date from this name; the name and date fields
    // are then overwritten, so only the "wochenbuch_n" name and the number are kept.
    super("wochenbuch_" + tag + "_" + group);
    this.id = id;
    this.name = "wochenbuch_n" + tag + "_" + group;
    this.openGroupIndex = openGroupIndex;
    
    // set the number string
    date = number + "";
  }
  
  public WeekBook(String name){
    super(name);
    // Replaces the date Diary worked out with the number read from the file name.
    date = Util.readIdFromFileName(name);
  }
  
  @Override
  public Integer getId() {
    return id;
  }
  
  @Override
  public void setId(int id) {
    this.id = id;
  }
  
  @Override
  public String getName() {
    return name;
  }
  
  /**
   * Returns the stored number as it is, with none of the study-day calculation Diary.getDay does.
   */
  @Override
  public String getDay() {
    return date;
  }
  
  @Override
  public void setDay(String date) {
    this.date = date;
  }
  
  @Override
  public int getOpenGroupIndex() {
    return openGroupIndex;
  }
  
  @Override
  public void setOpenGroupIndex(int openGroupIndex) {
    this.openGroupIndex = openGroupIndex;
  }
  
}
