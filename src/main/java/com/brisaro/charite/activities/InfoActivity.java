/*
 * Fills the information screen with two text blocks and a button that opens the participant info
 * screen. The first block states the study registration with the number from resources, and web
 * addresses in it become links. The second lists app version, an optional participant code, study
 * group and study start, day and end, all read from the current user. If the package info cannot
 * be read, the second block stays unset, but the button is still wired.
 */
package com.brisaro.charite.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.DebugHelper;
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.ButtonPlus;

public class InfoActivity extends NavigationActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMyContentView(R.layout.info);
		setActionBarTitle("Informationen");

		User user = ((ChariteApplication) getApplication()).getUser();
		
		TextView info_legal = (TextView)findViewById(R.id.info_adress);
		TextView info_app = (TextView)findViewById(R.id.info_adress2);
		
		String legal = 
						"Registrierung:\n" +
						"Die Studie ist bei\n" +
						"http://clinicaltrials.gov/ unter\n" +
						"folgender Nummer registriert:\n" + getResources().getString(R.string.NCT) +
						"\n";

		info_legal.setText(legal);
		// Linkify runs after setText because it scans the text already in the view.
		Linkify.addLinks(info_legal, Linkify.WEB_URLS);
		
		try {
			String group;
			if (user.isInIntervention()) {
				group = "INTERVENTION";
			} else {
				group = "WARTEGRUPPE";
			}
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionNumber = pinfo.versionCode;
			String versionName = pinfo.versionName;

            // Days since the start are capped at 200 for display, so a value of 250 shows as 200.
            int studyDay = user.getRealDaysPassedFromStudyStarted();
            if (studyDay > 200) {
                studyDay = 200;
            }

            String teilnehmerCode = "";
			// The participant line is only added when DebugHelper allows it; otherwise the empty
			// string adds nothing. mApp was assigned by the base class's init.
			if (DebugHelper.useTeilnehmerCodeInInfo(mApp)) {
				teilnehmerCode = "Teilnehmer: "
						+ ChariteApplication.instance.getUser().getUserCode() + "\n";
			}

			// The version shows name and code joined by a dot: name 1.2 with code 7 gives
			// "Version: 1.2.7". The end date is the start day plus User.STUDY_LENGTH_IN_DAYS.
			String app = 								
								"Version: " + versionName + "." + versionNumber + "\n" +
							   teilnehmerCode +
					 		   "Gruppe: " + group + "\n" +
					 		   "\n" +
					 		   "Studienstart: " + Util.toString(user.getStudyStartDay()) + "\n" +
					 		   "Studientag: " + studyDay + " von 182\n" +
					 		   "Studienenddatum: " + Util.toString(Util.dateByAddingDays(user.getStudyStartDay(), User.STUDY_LENGTH_IN_DAYS)) + "\n";

			info_app.setText(app);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        ButtonPlus btn_participants = (ButtonPlus) findViewById(R.id.btn_participants);
        btn_participants.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent participantIntent = new Intent(InfoActivity.this, ParticipantInfoActivity.class);
                InfoActivity.this.startActivity(participantIntent);
            }
        });
    }
}
