package com.dalsalin.voomvoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does, from its launcher activity (`mvn -q test -Pstart`), and
 * follows the activities it opens. Not a test: its name matches no Surefire pattern.
 * Settings (system properties, -D on the mvn line):
 * voomvoom.start.skip=true presses Skip on sign-up; voomvoom.signin.email=a@b.c signs in with that
 * e-mail instead; voomvoom.start.accept=true presses Accept on the warning;
 * voomvoom.start.steps=N follows at most N started activities (8). The intro is paged through to DONE.
 * voomvoom.start.obd=name@address: Bluetooth on, that OBD-II adapter bonded and the ELM327 stand-in
 * answering on its socket (ObdAdapterHost, a fresh one after each closed connection), so that the
 * OBD slides can pair and test it.
 * Prints the started activities and the last screen's view tree, saves target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final List<String> started = new ArrayList<>();
    private final Map<Class<?>, ActivityController<?>> open = new HashMap<>();
    private ActivityController<?> shown;
    private final java.util.Set<Activity> acted = new java.util.HashSet<>();
    private ObdAdapterHost obdAdapter;

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        if (!System.getProperty("voomvoom.start.obd", "").isEmpty()) {
            obdAdapter = ObdAdapterHost.fromSetting(System.getProperty("voomvoom.start.obd"));
            obdAdapter.bond();
            ObdAdapterHost.enableBluetooth();
            obdAdapter.join();
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity current = open(intent);
        int steps = Integer.getInteger("voomvoom.start.steps", 8);
        for (int i = 0; i < steps && current != null; i++) {
            act(current);
            Intent next = waitForNext(current);
            if (next == null) break;
            ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
            shadowOf(current).getNextStartedActivity();
            if (forResult != null && forResult.intent == next && forResult.requestCode >= 0) {
                ActivityController<?> parent = shown;
                Activity child = open(next);
                idle(2);
                shown.pause().stop().destroy();
                open.values().remove(shown);
                parent.restart().start(); // the answer comes back before the caller resumes
                shadowOf(current).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                parent.resume();
                shown = parent;
                continue;
            }
            current = open(next);
        }
        idle(2);
        System.out.println("== started activities");
        for (String s : started) System.out.println("  " + s);
        if (current != null) {
            View root = current.getWindow().getDecorView();
            System.out.println("== view tree of " + current.getClass().getSimpleName());
            print(root, "  ");
            screenshot(root);
        }
    }

    /** Shows the activity that the intent names: the one already open for REORDER_TO_FRONT, else a new one. */
    private Activity open(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        started.add(cls.getName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        if (shown != null) {
            shown.pause().stop();
            if (shown.get().isFinishing()) {
                shown.destroy();
                open.values().remove(shown);
            }
        }
        ActivityController<?> controller = open.get(cls);
        if (controller != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            controller.newIntent(intent).restart().start().resume();
        } else {
            @SuppressWarnings("unchecked")
            ActivityController<?> created = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
            controller = created;
            open.put(cls, controller);
        }
        shown = controller;
        idle(1);
        return controller.get();
    }

    /** Presses what the settings ask for on the screen shown now. */
    private void act(Activity activity) throws Exception {
        grantAskedPermissions(activity);
        if (obdAdapter != null) obdAdapter.renewIfClosed();
        if (shadowOf(activity).peekNextStartedActivity() != null) return; // it moves on by itself
        if (!acted.add(activity)) return; // pressed once already: wait for the answer
        String name = activity.getClass().getSimpleName();
        if (name.equals("SignUpActivity")) {
            if (System.getProperty("voomvoom.signin.email", "").length() > 0) click(activity, "signUp_btn");
            else if (Boolean.getBoolean("voomvoom.start.skip")) click(activity, "skip_btn");
        } else if (name.equals("WarningActivity") && Boolean.getBoolean("voomvoom.start.accept")) {
            click(activity, "buttonAccept");
        } else if (name.equals("MainIntroActivity")) {
            for (int i = 0; i < 10 && clickText(activity.getWindow().getDecorView(), "NEXT"); i++) idle(1);
            clickText(activity.getWindow().getDecorView(), "DONE");
        }
    }

    /** Presses the shown view whose text is the given word (the intro's own buttons have no id). */
    private boolean clickText(View view, String word) {
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            System.out.println("== press " + word);
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), word)) return true;
            }
        }
        return false;
    }

    private void click(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view != null && view.isShown()) {
            System.out.println("== press " + idName);
            view.performClick();
        }
    }

    /** Idles the main looper, also past posted delays, until the activity starts another one. */
    private Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(1);
            grantAskedPermissions(activity);
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    /** A permission request is answered as a person who allows it would. */
    private static void grantAskedPermissions(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null && next.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            shadowOf(activity).getNextStartedActivity();
            String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("== allow " + java.util.Arrays.toString(names));
            if (names != null) shadowOf(activity.getApplication()).grantPermissions(names);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " "
                + view.getWidth() + "x" + view.getHeight() + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(View root) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}
