package com.brisaro.charite.activities.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.brisaro.charite.persistence.PersistEntspannungTask;

/**
 * Plays one relaxation track in a service, so it goes on while the app is in the background.
 * Started with EXTRA_AUDIO_URI it plays that track; started with ACTION_PLAY_PAUSE it pauses or
 * resumes. When the track ends or the service is stopped, the session is logged with
 * PersistEntspannungTask.
 */
public class BackgroundAudioService extends Service implements MediaPlayer.OnCompletionListener {

	public static final String EXTRA_AUDIO_URI = "EXTRA_AUDIO_URI";
	public static final String ACTION_PLAY_PAUSE = "com.brisaro.charite.activities.mediaplayer.PLAY_PAUSE";

	private static final String TAG = "BackgroundAudioService";

	private MediaPlayer mPlayer;
	private String mAudio;
	private long mStart;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A play/pause intent never starts a track. If no player exists yet, it does nothing.
		if (intent != null && ACTION_PLAY_PAUSE.equals(intent.getAction())) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
			}
		} else if (intent != null && intent.getStringExtra(EXTRA_AUDIO_URI) != null && mPlayer == null) {
			// A track intent takes effect only while mPlayer is null, so later starts with a track
			// leave the running one playing.
			Uri uri = Uri.parse(intent.getStringExtra(EXTRA_AUDIO_URI));
			mAudio = getResources().getResourceEntryName(Integer.parseInt(uri.getLastPathSegment()));
			mPlayer = MediaPlayer.create(this, uri);
			if (mPlayer == null) {
				Log.w(TAG, "cannot play " + uri);
				// mPlayer stays null here, so onDestroy logs no session for a track that could not
				// be played.
				stopSelf();
			} else {
				mPlayer.setOnCompletionListener(this);
				// The session runs from here until the service is destroyed; pauses are not
				// subtracted.
				mStart = System.currentTimeMillis();
				mPlayer.start();
			}
		}
		// Not sticky, so after the process is killed the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopSelf();
	}

	@Override
	public void onDestroy() {
		// Only a service that really created a player logs a session.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;

			PersistEntspannungTask.Params params = new PersistEntspannungTask.Params();
			params.context = getApplicationContext();
			params.start = mStart;
			params.end = System.currentTimeMillis();
			params.audio = mAudio;
			new PersistEntspannungTask().execute(params);
		}
		super.onDestroy();
	}
}
