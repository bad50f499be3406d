package com.galbelor.simfinder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galbelor.simfinder.Activities.SimsActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/**
 * The start, not a test: starts the web service's stand-in and points the app at it, runs the
 * launcher, SimsActivity, under Robolectric, saves its first screen to target/start.png and prints
 * the title it shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        WebService ws = WebService.start(0);
        System.setProperty("simfinder.server", ws.url());
        System.out.println("Web service stand-in: " + ws.url());
        SimsActivity activity = Robolectric.buildActivity(SimsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        System.out.println("Title: " + activity.title.getText());
        ws.stop();
    }
}
