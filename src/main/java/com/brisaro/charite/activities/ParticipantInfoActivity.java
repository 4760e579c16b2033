package com.brisaro.charite.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.quarovel.charite.R;

import java.util.Scanner;

/**
 * Shows the participant information, the raw resource teilnehmerinformationen, as a web page.
 */
public class ParticipantInfoActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.participants);
		setActionBarTitle("Teilnehmerinformationen");

		// Read whole, as QuestionaireActivity reads its documents.
		String html = new Scanner(getResources().openRawResource(R.raw.teilnehmerinformationen), "UTF-8")
				.useDelimiter("\\A").next();
		WebView webView = (WebView) findViewById(R.id.webView);
		// The page is declared UTF-8 because the Scanner decoded the raw resource as UTF-8. If the
		// two differed, characters such as umlauts would be garbled.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
