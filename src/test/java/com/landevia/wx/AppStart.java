package com.landevia.wx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher under Robolectric, its host here. It starts the
 * stand-in web services, gives the device a position (-Dlat, -Dlon; Auckland by default), launches
 * WeatherappActivity and then each activity it starts, as Android would, and saves a screenshot of
 * each screen under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Host.trackBackgroundWork();
        Host.setPosition(Double.parseDouble(System.getProperty("lat", "-36.8485")),
                Double.parseDouble(System.getProperty("lon", "174.7633")));
        ActivityController<WeatherappActivity> main = Robolectric.buildActivity(WeatherappActivity.class).setup();
        int shot = 1;
        show(main.get(), shot++);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            main.pause().stop();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup();
            show(started.get(), shot++);
            started.pause().stop().destroy();
            main.restart().resume();
            show(main.get(), shot++);
        }
    }

    private static void show(Activity activity, int shot) throws Exception {
        Host.waitIdle();
        System.out.println("Screen " + shot + ": " + activity.getClass().getSimpleName() + " -> "
                + Host.screenshot(activity, shot + "-" + activity.getClass().getSimpleName()));
    }
}
