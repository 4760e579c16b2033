/*
 * Drives the password creation screen through three submissions to pin its validation. An empty
 * field and a three-character field each raise their own toast, leave the user's password hash
 * null and keep the activity open. Four characters store a hash and finish the screen. The
 * expected hash is recomputed with SimpleCrypto.encrypt from a fixed literal and the typed
 * password, so the check holds only while the screen uses that same call.
 */
package com.brisaro.charite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.util.SimpleCrypto;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordCreateActivityTest {

    @Test
    public void passwordNeedsFourCharacters() throws Exception {
        PasswordCreateActivity activity = Robolectric.buildActivity(PasswordCreateActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.pwd1);

        input.setText("");
        activity.findViewById(R.id.pwd_submit).performClick();
        assertEquals(activity.getString(R.string.pwd_create_empty), ShadowToast.getTextOfLatestToast());

        input.setText("abc");
        activity.findViewById(R.id.pwd_submit).performClick();
        assertEquals(activity.getString(R.string.pwd_create_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(ChariteApplication.instance.getUser().getPasswordHash());
        assertFalse(activity.isFinishing());

        // Four characters is the shortest input that passes.
        input.setText("abcd");
        activity.findViewById(R.id.pwd_submit).performClick();
        assertEquals(SimpleCrypto.encrypt("V0l$oai3", "abcd"), ChariteApplication.instance.getUser().getPasswordHash());
        assertTrue(activity.isFinishing());
    }
}
