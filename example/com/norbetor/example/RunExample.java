/*
 * Runs ExampleActivity on the host JVM under Robolectric as one test. It marks external storage
 * mounted, passes the map file path through the intent, drives the activity up to resumed with
 * setup, pumps the main looper for a while, then tears the activity down through pause, stop and
 * destroy.
 */
package com.norbetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Robolectric's host part for the example: builds ExampleActivity with the map file given as
 * -Dexample.map (default example/10001.fmap), runs the main looper for a while, then closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws InterruptedException {
        // Storage must read as mounted; FMMapSDKTest expects init to throw NullPointerException
        // when it is removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The relative default resolves against the working directory, so the extra always carries
        // an absolute path.
        String map = new File(System.getProperty("example.map", "example/10001.fmap")).getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_MAP_PATH, map);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // 40 rounds of 50 ms advance the paused main looper by about 2 s of simulated time, while
        // the 5 ms real sleeps, 200 ms in total, let background threads post their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        controller.pause().stop().destroy();
    }
}
