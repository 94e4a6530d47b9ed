package com.valtavo.hc.zhipin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the backend stand-in, runs the app from the manifest's
 * launcher activity with its real Application, prints the texts of the screen it reaches and
 * writes target/start/screen.png. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.startBackend();
        Activity screen = AppRun.start(AppRun.launcherIntent());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppRun.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start/screen.png");
        AppRun.writePng(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
