/*
 * Tests the webcam screens around the saved location: the grid in WebcamListActivity, the full
 * picture in WebcamDisplayActivity, the same grid inside a WebcamPage, and an empty grid for a
 * place with no webcams near it. Grid results are checked through thumbnails, which renders every
 * cell, waits once and then checks each picture and age text.
 */
package com.landevia.wx.webcams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.landevia.wx.Host;
import com.landevia.wx.R;
import com.landevia.wx.StandIn;
import com.landevia.wx.preferences.WxAppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebcamsTest {

    /**
     * The list searches around the location saved here; the last test replaces it before building
     * its screen.
     */
    @Before
    public void setUp() throws Exception {
        Host.trackBackgroundWork();
        StandIn.saveAuckland(RuntimeEnvironment.getApplication());
    }

    /** Renders each thumbnail of the grid, waits for the pictures and checks them; returns the views. */
    private static View[] thumbnails(GridView grid) {
        // Every cell is made fresh from the adapter before the single wait; after the wait each
        // cell must show an age ending in ago and a thumbnail 128 pixels wide.
        ListAdapter adapter = grid.getAdapter();
        View[] views = new View[adapter.getCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = adapter.getView(i, null, grid);
        }
        Host.waitIdle();
        for (View v : views) {
            assertTrue(((TextView) v.findViewById(R.id.webcamThumbnailAgeTextView)).getText().toString().endsWith(" ago"));
            BitmapDrawable picture = (BitmapDrawable) ((ImageView) v.findViewById(R.id.webcamThumbnailImageView)).getDrawable();
            assertEquals(128, picture.getBitmap().getWidth());
        }
        return views;
    }

    private static String title(View thumbnail) {
        return ((TextView) thumbnail.findViewById(R.id.webcamThumbnailTitleTextView)).getText().toString();
    }

    @Test
    public void listShowsNearbyWebcamsNearestFirstWithThumbnailsAndATapOpensThePicture() {
        WebcamListActivity list = Robolectric.setupActivity(WebcamListActivity.class);
        Host.waitIdle();
        View[] views = thumbnails(list.findViewById(R.id.webcamGridView));
        // Three webcams are found near the saved location, with Sky Tower listed first.
        assertEquals(3, views.length);
        assertEquals("Sky Tower", title(views[0]));
        // A tap opens WebcamDisplayActivity and passes the picture's address in the URL extra.
        views[0].performClick();
        Intent picture = shadowOf(list).getNextStartedActivity();
        assertEquals(WebcamDisplayActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://images.webcams.travel/preview/1002.jpg", picture.getStringExtra(WebcamDisplayActivity.URL));
    }

    @Test
    public void pictureScreenShowsTheFullPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebcamDisplayActivity.class)
                .putExtra(WebcamDisplayActivity.URL, "http://images.webcams.travel/preview/1004.jpg");
        WebcamDisplayActivity display = Robolectric.buildActivity(WebcamDisplayActivity.class, intent).setup().get();
        Host.waitIdle();
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) display.findViewById(R.id.webcamDetailImageView)).getDrawable();
        // The display screen loads the larger picture, 400 pixels wide, against 128 pixels for a
        // thumbnail.
        assertEquals(400, picture.getBitmap().getWidth());
    }

    @Test
    public void pagerPageLoadsWhenShown() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The page is given a title and the webcams layout; its grid is only checked after
        // notifyVisible and a wait.
        WebcamPage page = new WebcamPage(host, "Web Cams", R.layout.webcams);
        page.notifyVisible();
        Host.waitIdle();
        assertEquals(3, thumbnails(page.getView().findViewById(R.id.webcamGridView)).length);
    }

    @Test
    public void locationWithNoWebcamsNearShowsAnEmptyGrid() throws Exception {
        // The location is replaced before the list is created, and no webcam is found near these
        // coordinates, so the adapter holds no cells.
        new WxAppPreferences(RuntimeEnvironment.getApplication()).saveWxLocation(StandIn.location(-44.0047, 170.4772, null));
        WebcamListActivity list = Robolectric.setupActivity(WebcamListActivity.class);
        Host.waitIdle();
        assertEquals(0, ((GridView) list.findViewById(R.id.webcamGridView)).getAdapter().getCount());
    }
}
