package com.dalsalin.voomvoom;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Set-up, waiting and FMOD-trace helpers that the Robolectric tests share. */
final class TestSupport {

    /** The file the native FMOD stand-in appends one line per call to (surefire sets the variable). */
    static final Path TRACE = Paths.get(System.getenv("FMOD_STUB_TRACE"));

    private TestSupport() {
    }

    // ---------------------------------------------------------------- set-up and tear-down

    /** Resets the stubs and points the app's singletons, which keep the first context they get, at this test's one. */
    static void resetStubs(Context app) {
        FirebaseFirestore.resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseRemoteConfig.resetForTests();
        FirebaseAnalytics.clearLoggedEvents();
        SharedDataManager.get().updateContext(app);
        GlobalFunctions.get().updateContext(app);
    }

    /** Ends the opened activities, the last opened first. */
    static void destroyAll(List<ActivityController<?>> opened) {
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyPastThatState) {
                controller.destroy();
            }
        }
    }

    /** Skip on the sign-up screen (not the first start), as a returning person without an account; the new uid. */
    static String signInAnonymously(Application app) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false).commit();
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        signUp.get().findViewById(R.id.skip_btn).performClick();
        waitUntil("warning screen started", () -> {
            Intent next;
            while ((next = shadowOf(signUp.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && WarningActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        signUp.pause().stop().destroy();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The documents under users/{uid}/{under}. */
    static List<Map<String, Object>> documents(String uid, String under) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String path : AdminAccess.documentsUnder("users/" + uid)) {
            if (path.startsWith("users/" + uid + "/" + under)) found.add(AdminAccess.read(path));
        }
        return found;
    }

    /** A touch on the slider at the fraction of its track. */
    static void touch(SeekBar bar, int action, float fraction) {
        assertTrue("the slider is not laid out", bar.getWidth() > 0);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- waiting

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Idles the main looper (RxJava and Firestore listeners work on their own threads) until the condition holds, 15 s at most. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            idle(100);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for: " + what);
    }

    /** Idles the main looper until the condition holds, 15 s (real time) at most. */
    static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15);
    }

    /** Idles the main looper until the condition holds or the seconds (real time) run out. */
    static boolean waitFor(BooleanSupplier condition, int seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            idle(20);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    // ---------------------------------------------------------------- engine trace

    static void truncateTrace() throws IOException {
        Files.write(TRACE, new byte[0]);
    }

    static List<String> traceLines(String prefix) {
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(TRACE, StandardCharsets.UTF_8)) {
                if (line.startsWith(prefix)) lines.add(line);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return lines;
    }

    /** The last number of each "name ..." line. */
    static List<Float> traceValues(String name) {
        List<Float> values = new ArrayList<>();
        for (String line : traceLines(name + " ")) {
            String[] parts = line.split(" ");
            values.add(Float.parseFloat(parts[parts.length - 1]));
        }
        return values;
    }

    static boolean traceHas(String line) {
        return traceLines(line).contains(line);
    }

    /** The last 30 lines, for failure messages. */
    static String traceTail() {
        List<String> all = traceLines("");
        return String.join("\n", all.subList(Math.max(0, all.size() - 30), all.size()));
    }
}
