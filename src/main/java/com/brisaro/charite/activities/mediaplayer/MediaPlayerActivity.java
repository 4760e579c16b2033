package com.brisaro.charite.activities.mediaplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.activities.BackActivity;

/**
 * Player screen of one relaxation track: shows the track's title, starts BackgroundAudioService
 * with the track and pauses or resumes it with one button.
 */
public class MediaPlayerActivity extends BackActivity {

	/**
	 * Tracks the play state only by counting clicks. It is never read back from the service.
	 */
	private boolean bPlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.video_view);
		setActionBarTitle(getString(R.string.title_entspannung));

		// EXTRA_AUDIO_STRING_RES holds a string resource id. Without it the title string is shown
		// instead.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.text)).setText(intent.getIntExtra("EXTRA_AUDIO_STRING_RES", R.string.title_entspannung));

		final Button playButton = (Button) findViewById(R.id.play_button_1);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startService(new Intent(MediaPlayerActivity.this, BackgroundAudioService.class)
						.setAction(BackgroundAudioService.ACTION_PLAY_PAUSE));
				// Flipped locally so the label names what the next click does.
				bPlaying = !bPlaying;
				playButton.setText(bPlaying ? "Pause" : "Play");
			}
		});

		// A service that plays already keeps its track and ignores this start.
		Intent service = new Intent(this, BackgroundAudioService.class);
		service.putExtra(BackgroundAudioService.EXTRA_AUDIO_URI, intent.getStringExtra("EXTRA_AUDIO_URI"));
		startService(service);
		// The service starts playing on its own, so the button starts as Pause.
		bPlaying = true;
		playButton.setText("Pause");
	}
}
