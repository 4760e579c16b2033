/*
 * Holds a questionnaire's database id, its file name, and the index of its open group; the name is
 * either built from a day number and group or passed in whole, and in that case the id is null.
 */
package com.brisaro.charite.model;

public class Questionnaire {
  
  private Integer id;
  private String  name;
  
  private int     openGroupIndex;
  
  
  public Questionnaire(Integer id, int tag, String group, int openGroupIndex) {
    this.id = id;
    // For example, day 2 and group "b" give "fragebogen_n2_b".
    this.name = "fragebogen_n" + tag + "_" + group;
    this.openGroupIndex = openGroupIndex;
    
  }
  
  public Questionnaire(String name) {
    id = null;
    this.name = name;
    this.openGroupIndex = 0;
    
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
  
  public void setOpenGroupIndex(int openGroupIndex) {
    this.openGroupIndex = openGroupIndex;
  }
  
  public int getOpenGroupIndex() {
    return openGroupIndex;
  }
  
}
