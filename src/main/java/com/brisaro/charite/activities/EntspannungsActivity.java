/*
 * Shows six relaxation tracks and opens the chosen one in the player screen. onCreate builds the
 * layout inside the navigation frame inherited from NavigationActivity, sets the title, wires all
 * six player views to one shared click listener and marks the relaxation section as viewed on the
 * current user. On a click the listener first stops the background audio service, then maps the
 * clicked view id to a raw audio resource and a title string resource, and passes both to
 * MediaPlayerActivity as intent extras.
 */
package com.brisaro.charite.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quarovel.charite.R;
import com.brisaro.charite.activities.mediaplayer.BackgroundAudioService;
import com.brisaro.charite.activities.mediaplayer.MediaPlayerActivity;
import com.brisaro.charite.application.ChariteApplication;

public class EntspannungsActivity extends NavigationActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setMyContentView must come after super.onCreate, because the inflater and frame it uses
		// are set up in the base class's init.
		setMyContentView(R.layout.activity_entspannung);
		setActionBarTitle("Entspannung");
		initPlayer();
        ((ChariteApplication) getApplication()).getUser().setEntspannungViewed();
	}

	/**
	 * All six views share playerListener, which tells them apart only by view id, so a new track
	 * view needs both a call here and a branch in the listener.
	 */
	public void initPlayer() {
		findViewById(R.id.entspannung_player_1).setOnClickListener(playerListener);
		findViewById(R.id.entspannung_player_2).setOnClickListener(playerListener);
		findViewById(R.id.entspannung_player_3).setOnClickListener(playerListener);
		findViewById(R.id.entspannung_player_4).setOnClickListener(playerListener);
		findViewById(R.id.entspannung_player_5).setOnClickListener(playerListener);
		findViewById(R.id.entspannung_player_6).setOnClickListener(playerListener);
	}

    View.OnClickListener playerListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            // Stopping the service before opening the player keeps a track from an earlier choice
            // from playing on under the new one.
            stopPlayService();
            int id = v.getId();

            int audio_res;
            int audio_text_res;

            if (id == R.id.entspannung_player_1) {
                audio_res = R.raw.x_1m_achtsamkeitsmeditation;
                audio_text_res = R.string.entspannung_track_1;
            } else if (id == R.id.entspannung_player_2) {
                audio_res = R.raw.x_1w_achtsamkeitsmeditation;
                audio_text_res = R.string.entspannung_track_2;
            } else if (id == R.id.entspannung_player_3) {
                audio_res = R.raw.x_2m_guided_imagery;
                audio_text_res = R.string.entspannung_track_3;
            } else if (id == R.id.entspannung_player_4) {
                audio_res = R.raw.x_2w_guided_imagery;
                audio_text_res = R.string.entspannung_track_4;
            } else if (id == R.id.entspannung_player_5) {
                audio_res = R.raw.x_3m_autogenes_training;
                audio_text_res = R.string.entspannung_track_5;
            } else {
                audio_res = R.raw.x_3w_autogenes_training;
                audio_text_res = R.string.entspannung_track_6;
            }

            // The URI is built from the package name and the numeric raw resource id, which lets
            // the player open a bundled file like any other URI.
            Uri audioUri = Uri.parse("android.resource://"
                    + getPackageName() + "/" + audio_res);

            Intent intent = new Intent(EntspannungsActivity.this, MediaPlayerActivity.class);

            // The URI travels as a string and the title as a resource id; the player must read
            // them under exactly these keys.
            intent.putExtra("EXTRA_AUDIO_URI", audioUri.toString());
            intent.putExtra("EXTRA_AUDIO_STRING_RES", audio_text_res);
            startActivity(intent);
        }
    };

    private void stopPlayService(){
        try {
            Intent serviceIntent = new Intent(this, BackgroundAudioService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            // A failure to stop the service is only logged and shown as a toast with the exception
            // class and message, and the player screen still opens afterwards.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
