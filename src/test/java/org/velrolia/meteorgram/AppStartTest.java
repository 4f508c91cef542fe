package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.IpLocationServer;

/**
 * Starts the app as the launcher does and writes a picture of its screen to
 * target/meteorgram.png (or the file named by -Dscreenshot=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Before Robolectric creates the app: the forecast and IP-location stand-ins (stubs/), and no
     * AppState or LocationService left by an earlier test class.
     */
    @BeforeClass
    public static void standInServers() {
        ForecastSteps.cleanStart();
        IpLocationServer.start().report("Czechia", "South Moravian", "Brno", 49.1951, 16.6068);
    }

    @Test
    public void launcherIntentStartsTheMainScreenThroughTheApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AladinApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        ForecastSteps.await("places imported", () -> AppState.getInstance(app).databaseReady);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MeteorgramActivity.class, activity.getClass());
        ForecastSteps.await("forecast shown", () -> ForecastSteps.shownForecast((MeteorgramActivity) activity) != null);
        assertEquals("five charts, each with its title", 10, ((ViewGroup) activity.findViewById(R.id.charts)).getChildCount());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/meteorgram.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
