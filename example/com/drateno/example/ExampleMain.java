package com.drateno.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import server.ReplacementServer;

/**
 * Starts GameActivity under Robolectric (the Android host here), with the replacement analytics
 * server on this machine, and prints what each step gave back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        // Only the lines of the SDK, the game and the SDK stand-ins, not Robolectric's own.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                if (!line.startsWith("D/LifecycleMonitor") && !line.startsWith("V/") && !line.startsWith("D/drateno-games-sdk: keyConfig")) {
                    super.println(line);
                }
            }
        };
        ReplacementServer server = new ReplacementServer(System.getProperty("stub.keystore"),
                System.getProperty("stub.password"), GameActivity.GA_SECRET_KEY, 443);

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        game.get().levelUp(3);
        // GameAnalytics sends its init request a second after init, then uploads its events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(server.gaUploads);
        // Leaving the game records the launch, and the event reporter uploads.
        game.pause();
        waitFor(server.logUploads);

        System.out.println("GameAnalytics server received: " + server.gaUploads);
        System.out.println("Event log server received: " + server.logUploads);
        server.stop();
    }

    private static void waitFor(List<?> uploads) throws InterruptedException {
        for (int i = 0; i < 200 && uploads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
