/*
 * Base screen whose toolbar navigation button works as a back button instead of opening
 * navigation. `init()` loads the `activity_back` layout, then fills the inherited fields (screen
 * size, inflater, title view, application and user) that `NavigationActivity` uses, and
 * `toggleNavigation()` is left empty so nothing opens.
 */
package com.brisaro.charite.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;

public class BackActivity extends NavigationActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_back);
        init();

    }

    @Override
	public void init() {
		
		// setup views
		setContentView(R.layout.activity_back);

		getScreenDims();

		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// the navigation button acts as a back button here
		findViewById(R.id.nav_toggle_btn).setOnClickListener(new View.OnClickListener() {
			// Subclasses get back navigation from this button without adding their own handler.
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		
		mTitle = (TextView) findViewById(R.id.actionbar_title_tv);
	
		mApp = (ChariteApplication) getApplication();
		mUser = mApp.getUser();
	
	}

	/**
	 * Left empty so that calls from the parent class do nothing on this screen.
	 */
	@Override
	protected void toggleNavigation() {

	}
}
