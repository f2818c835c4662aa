/*
 * Starts SuggestionsActivity under Robolectric and checks that the app name label ends with "
 * 1.2". It then taps the suggestion button and checks that the activity started next is a chooser.
 */
package com.landevia.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void showsVersionAndOffersSuggestionMail() {
        SuggestionsActivity about = Robolectric.setupActivity(SuggestionsActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.aboutAppNameTextView)).getText().toString().endsWith(" 1.2"));
        about.findViewById(R.id.aboutSendSuggestionButton).performClick();
        Intent chooser = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT. Its subject must also contain the
        // version.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.2"));
    }
}
