/*
 * Contact screen that shows fixed address, phone, fax and email text inside the shared info
 * layout. It makes the phone and email lines tappable and hides the participants button, which
 * this screen does not use.
 */
package com.brisaro.charite.activities;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.quarovel.charite.R;

public class ContactActivity extends NavigationActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.info);
		setActionBarTitle("Kontakt");		
		TextView info_adress = (TextView) findViewById(R.id.info_adress);
		TextView info_adress2 = (TextView) findViewById(R.id.info_adress2);
		
		String contact =
				"Beispielabteilung,\n"+
				"Musterbereich und\n" +
				"Beispielkunde\n" +
				"Musterklinik Beispielstadt\n" + 
				"Musterweg 1\n" + 
				"00000 Beispielstadt\n";
		
		// The email address comes from a string resource, so it can be changed without editing
		// this class.
		String contact2 =
				"Tel.: 000-000 000 000\n" + 
				"Fax: 000-000 000 001\n" + 
				"Mail: " + getResources().getString(R.string.email); 
		info_adress.setText(contact);
		info_adress2.setText(contact2);
		// Linking is applied only to the second text view, because that is the one holding the
		// phone, fax and email lines.
		Linkify.addLinks(info_adress2, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		
		// The info layout is shared with other screens; this screen has no participants list, so
		// the button is removed from the layout (`GONE`, not just invisible).
		findViewById(R.id.btn_participants).setVisibility(View.GONE);
	}
	
}
