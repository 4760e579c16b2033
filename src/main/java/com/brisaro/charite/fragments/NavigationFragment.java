/*
 * Builds the navigation bar, where each button opens one activity with FLAG_ACTIVITY_CLEAR_TOP,
 * and hides the buttons the current user cannot use. onCreateView inflates the layout, reads the
 * user from the application object, wires every listener, and removes the relaxation button unless
 * the user qualifies for it. refreshButtonVisibilities later shows or hides the questionnaire and
 * diary buttons from the user's counts. Both methods share the user and root view fields, which
 * only onCreateView sets, so the refresh must run after the view has been created.
 */
package com.brisaro.charite.fragments;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.quarovel.charite.R;
import com.brisaro.charite.activities.ContactActivity;
import com.brisaro.charite.activities.DashboardActivity;
import com.brisaro.charite.activities.DiaryOverviewActivity;
import com.brisaro.charite.activities.EntspannungsActivity;
import com.brisaro.charite.activities.InfoActivity;
import com.brisaro.charite.activities.QuestionaireOverviewActivity;
import com.brisaro.charite.activities.SettingsActivity;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;

public class NavigationFragment extends Fragment {
  
  /**
   * User read from the application in onCreateView; refreshButtonVisibilities reads its counts.
   */
  private User    mUser;
  /**
   * Root of the inflated layout, kept so refreshButtonVisibilities can find buttons after
   * creation.
   */
  private View    mView;
  
  
  @Override
  public void onStart() {
    super.onStart();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Asks for a 32-bit RGBA window surface for the hosting activity before the layout is drawn.
    getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
    // Inflated with a null parent, so the layout parameters of the layout's root element are not
    // applied here; the caller attaches the returned view.
    mView = inflater.inflate(R.layout.navigation, null);
    // The application context must be a ChariteApplication, or this cast throws.
    mUser = ((ChariteApplication) (getActivity().getApplicationContext())).getUser();
    
    // Either condition alone keeps the button visible and wired; otherwise it is set to GONE so it
    // takes no space and gets no listener.
    if (mUser.isInIntervention() || mUser.canUseEntspannung()) {
    mView.findViewById(R.id.btn_entspannung).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), EntspannungsActivity.class);
        // If the target activity is already in the back stack, the activities above it are closed
        // and it comes to the front instead of a second copy being stacked; every button below
        // does the same.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    } else {
      mView.findViewById(R.id.btn_entspannung).setVisibility(View.GONE);
    }
    
    
    mView.findViewById(R.id.btn_dashboard).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    
    mView.findViewById(R.id.btn_diary).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), DiaryOverviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    
    mView.findViewById(R.id.btn_questionnaire).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), QuestionaireOverviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    
    mView.findViewById(R.id.btn_settings).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    mView.findViewById(R.id.btn_info).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), InfoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    mView.findViewById(R.id.btn_contact).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), ContactActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      }
    });
    
    return mView;
  }
  
  /**
   * Re-reads the user's counts, so it can be called whenever availability changes; the relaxation
   * button is not touched here.
   */
  public void refreshButtonVisibilities() {
    // Questionnaires and week books share one button: for example 0 questionnaires and 2 week
    // books sum to 2, so the button shows.
    if (mUser.numQuestionnairesAvailable()+mUser.numWeekBooksAvailable() > 0){
      mView.findViewById(R.id.btn_questionnaire).setVisibility(View.VISIBLE);
      
    }else {
      mView.findViewById(R.id.btn_questionnaire).setVisibility(View.GONE);
      
    }
    
    if (mUser.numDiariesAvailable() > 0){
      mView.findViewById(R.id.btn_diary).setVisibility(View.VISIBLE);
      
    }else {
      mView.findViewById(R.id.btn_diary).setVisibility(View.GONE);

    }
    // A button switched to or from GONE changes the bar's size, so a new layout pass is requested.
    mView.requestLayout();
  }
  
  
}
