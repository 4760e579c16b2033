package com.brisaro.charite.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.quarovel.charite.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Shows the participant information, the raw resource teilnehmerinformationen, as a web page.
 */
public class ParticipantInfoActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.participants);
		setActionBarTitle("Teilnehmerinformationen");

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadDataWithBaseURL(null, readRaw(R.raw.teilnehmerinformationen), "text/html", "utf-8", null);
	}

	private String readRaw(int resId) {
		StringBuilder sb = new StringBuilder();
		try {
			InputStream in = getResources().openRawResource(resId);
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
