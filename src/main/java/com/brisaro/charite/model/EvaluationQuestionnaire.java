/*
 * Holds an evaluation questionnaire's database id, its file name, and the index of the group left
 * open; a name passed in whole leaves the id null and the open index 0.
 */
package com.brisaro.charite.model;

public class EvaluationQuestionnaire {
  
  private Integer id;
  private String  name;
  
  private int     openGroupIndex;
  
  
  public EvaluationQuestionnaire(Integer id, String group, int openGroupIndex){
    this.id = id;
    // For example, group "a" gives the name "fragebogen_evaluation_a".
    name = "fragebogen_evaluation_" + group;
    this.openGroupIndex = openGroupIndex;
    
  }
  
  public EvaluationQuestionnaire(String name) {
    id = null;
    this.name = name;
    this.openGroupIndex = 0;
    
  }
  
  public Integer getId() {
    return id;
  }
  
  public String getName() {
    return name;
  }
  
  public int getOpenGroupIndex() {
    return openGroupIndex;
  }
  
  public void setOpenGroupIndex(int openGroupIndex) {
    this.openGroupIndex = openGroupIndex;
  }
  
}
