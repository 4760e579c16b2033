/*
 * Follows a relaxation track from the list through the player screen and BackgroundAudioService to
 * its stored log and upload. The first test checks only the intents the screens send; the second
 * drives the service's lifecycle by hand with a ServiceController, lets the media player finish on
 * the looper clock, then waits for the background log write and for a sync against the backend
 * replacement. Both tests set flags on the application's User object directly.
 */
package com.brisaro.charite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.brisaro.charite.TestBackend;
import com.brisaro.charite.activities.mediaplayer.BackgroundAudioService;
import com.brisaro.charite.activities.mediaplayer.MediaPlayerActivity;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.backend.ChariteService;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.User;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import studybackend.StudyBackend;

@RunWith(RobolectricTestRunner.class)
public class EntspannungsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final User user = ChariteApplication.instance.getUser();

    @Test
    public void rowOpensPlayerWithItsTrackAndTitle() {
        user.setInIntervention(true);
        EntspannungsActivity activity = Robolectric.buildActivity(EntspannungsActivity.class).setup().get();
        // Services started while the list was built are cleared, so the checks below see only
        // those caused by the tap.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.entspannung_player_3).performClick();

        // The tap must stop any running BackgroundAudioService before the player opens, since a
        // service that already plays ignores a new track.
        assertEquals(BackgroundAudioService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the track extras set by the list reach
        // MediaPlayerActivity.
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.entspannung_track_3),
                ((TextView) player.findViewById(R.id.text)).getText().toString());
        // The first service started after the clear is the one the player started in onCreate,
        // carrying the track URI.
        Intent service = shadowOf(app).getNextStartedService();
        // trackUri puts the resource id as the URI's last segment, the form BackgroundAudioService
        // parses back with Integer.parseInt to find the entry name.
        assertEquals(trackUri(R.raw.x_2m_guided_imagery), service.getStringExtra(BackgroundAudioService.EXTRA_AUDIO_URI));

        Button button = (Button) player.findViewById(R.id.play_button_1);
        // One click flips the player from its initial playing state, so the service receives the
        // play-pause action and the label turns to Play.
        button.performClick();
        assertEquals(BackgroundAudioService.ACTION_PLAY_PAUSE, shadowOf(app).getNextStartedService().getAction());
        assertEquals("Play", button.getText().toString());
    }

    @Test
    public void pausedTrackPlayedThroughIsLoggedAndUploadedBySync() throws Exception {
        StudyBackend backend = TestBackend.start();
        try {
            // The user code selects whose storage on the backend receives the upload checked at
            // the end.
            user.setUserCode("INT1001");
            String uri = trackUri(R.raw.x_1w_achtsamkeitsmeditation);
            // Robolectric plays no audio: the host says how long the track lasts.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            ServiceController<BackgroundAudioService> controller = Robolectric.buildService(
                    BackgroundAudioService.class, new Intent().putExtra(BackgroundAudioService.EXTRA_AUDIO_URI, uri));
            // The first start carries the URI, so the service creates its player and begins
            // playing.
            controller.create().startCommand(0, 1);
            // This start pauses the track; withIntent keeps the action intent for later
            // startCommand calls, so the next one resumes it.
            controller.withIntent(new Intent(BackgroundAudioService.ACTION_PLAY_PAUSE)).startCommand(0, 2);
            // Two seconds pass while paused; a 1000 ms track that kept playing would have ended
            // and stopped the service, so not being stopped shows the pause held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(shadowOf(controller.get()).isStoppedBySelf());
            controller.startCommand(0, 3);
            // After resuming, two seconds exceed the 1000 ms length, so completion fires and the
            // service stops itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            // destroy runs onDestroy, which releases the player and starts the task that logs the
            // session.
            controller.destroy();

            // The log is written in the background; the loop runs until the user reports the
            // relaxation logs as not sent.
            TestBackend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !user.entspannungsLogsSended();
                }
            });
            Cursor cursor = app.getContentResolver().query(Contract.Entspannung.CONTENT_URI,
                    new String[]{"audio"}, null, null, null);
            // Exactly one row: paused and resumed playback is one session, because the service
            // logs only in onDestroy.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The stored name is the resource entry name the service derived from the URI's last
            // segment.
            assertEquals("x_1w_achtsamkeitsmeditation", cursor.getString(0));
            cursor.close();

            // Starting ChariteService with the SUBMIT_ANSWERS call runs the sync that sends the
            // log to the backend.
            Robolectric.buildService(ChariteService.class,
                    new Intent().putExtra("call", ChariteService.SUBMIT_ANSWERS)).create().startCommand(0, 1);
            TestBackend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return user.entspannungsLogsSended();
                }
            });
            // The participant's stored data must now hold the track's entry name under the
            // filename key.
            assertTrue(backend.storageOf("INT1001").contains("\"filename\":\"x_1w_achtsamkeitsmeditation\""));
        } finally {
            backend.stop();
            // Clearing the property keeps later tests from reaching the stopped backend.
            System.clearProperty("charite.api");
        }
    }

    private String trackUri(int raw) {
        return "android.resource://" + app.getPackageName() + "/" + raw;
    }
}
