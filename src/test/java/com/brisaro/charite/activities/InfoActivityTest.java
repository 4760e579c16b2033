/*
 * Checks the info screen's legal and app facts, that its participants button opens
 * ParticipantInfoActivity with the bundled HTML, and that the contact screen shows the address
 * block without that button. The participant page is read back from the WebView shadow's last
 * loadDataWithBaseURL call.
 */
package com.brisaro.charite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.Util;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void infoShowsStudyFactsAndOpensParticipantInformation() {
        User user = ChariteApplication.instance.getUser();
        user.setInIntervention(true);
        // A start three days before today makes today study day 4, the start day counting as day
        // 1, which the Studientag line below expects.
        user.setStudyStartDay(Util.dateByAddingDays(Util.getToday(), -3));
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String legal = ((TextView) activity.findViewById(R.id.info_adress)).getText().toString();
        String app = ((TextView) activity.findViewById(R.id.info_adress2)).getText().toString();
        assertTrue(legal.contains(activity.getString(R.string.NCT)));
        // The text is passed as the assertion message so a failure prints the whole block.
        assertTrue(app, app.startsWith("Version: 1.0.6.267\nGruppe: INTERVENTION\n"));
        assertTrue(app, app.contains("Studientag: 4 von 182\n"));

        activity.findViewById(R.id.btn_participants).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Building from the recorded intent runs ParticipantInfoActivity's onCreate, which reads
        // the raw resource and loads it into the WebView.
        ParticipantInfoActivity info = Robolectric.buildActivity(ParticipantInfoActivity.class, next).setup().get();
        String html = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Teilnehmerinformationen</h2>"));
    }

    @Test
    public void contactShowsTheAddressBlock() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.info_adress)).getText().toString().startsWith("Beispielabteilung,\n"));
        assertTrue(((TextView) activity.findViewById(R.id.info_adress2)).getText().toString()
                .endsWith("Mail: " + activity.getString(R.string.email)));
        // The contact screen uses the same view ids as the info screen, but the participants
        // button must be hidden there.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_participants).getVisibility());
    }
}
