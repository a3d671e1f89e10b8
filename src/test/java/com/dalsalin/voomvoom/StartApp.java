package com.dalsalin.voomvoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Controller.Location.LocationService;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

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
 * voomvoom.start.drive=KM drives an open car for KM kilometres: on home it presses the drive button
 * and the tips screen's start; the drive screen gets an accelerometer and GPS (Robolectric's
 * ShadowSensorManager and ShadowLocationManager), 450 still samples, then one fix a second rising
 * to 100 km/h with ten samples between fixes, until KM are covered; then it presses stop.
 * Prints the started activities and the last screen's view tree, saves target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final List<String> started = new ArrayList<>();
    private final Map<Class<?>, ActivityController<?>> open = new HashMap<>();
    private ActivityController<?> shown;
    private final java.util.Set<Activity> acted = new java.util.HashSet<>();

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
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
    private void act(Activity activity) {
        grantAskedPermissions(activity);
        if (shadowOf(activity).peekNextStartedActivity() != null) return; // it moves on by itself
        if (!acted.add(activity)) return; // pressed once already: wait for the answer
        String name = activity.getClass().getSimpleName();
        if (name.equals("SignUpActivity")) {
            if (System.getProperty("voomvoom.signin.email", "").length() > 0) click(activity, "signUp_btn");
            else if (Boolean.getBoolean("voomvoom.start.skip")) click(activity, "skip_btn");
        } else if (name.equals("WarningActivity") && Boolean.getBoolean("voomvoom.start.accept")) {
            click(activity, "buttonAccept");
        } else if (name.equals("MainActivity") && System.getProperty("voomvoom.start.drive") != null) {
            startDrive(activity);
        } else if (name.equals("VoomVoomActivity") && System.getProperty("voomvoom.start.drive") != null) {
            drive((VoomVoomActivity) activity, Double.parseDouble(System.getProperty("voomvoom.start.drive")));
        } else if (name.equals("MainIntroActivity")) {
            for (int i = 0; i < 10 && clickText(activity.getWindow().getDecorView(), "NEXT"); i++) idle(1);
            clickText(activity.getWindow().getDecorView(), "DONE");
        }
    }

    /** The device gets GPS and an accelerometer; an open car's drive button, then the tips screen's start. */
    private void startDrive(Activity activity) {
        Context context = activity.getApplicationContext();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The started LocationService that the drive screen binds (it outlives unbinding).
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, LocationService.class), service.onBind(new Intent(context, LocationService.class)));
        DiscreteScrollView carousel = activity.findViewById(R.id.recycler_view_sports_cars);
        int count = ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount();
        List<String> open = new ArrayList<>();
        for (Car car : new CarLocalDb(context).getAllCars()) if (car.isFree() || car.isHasPaid()) open.add(car.getTitle());
        for (int i = 0; i < count; i++) {
            carousel.scrollToPosition(i);
            idle(1);
            if (open.contains(((TextView) activity.findViewById(R.id.car_name)).getText().toString())) break;
        }
        click(activity, "bottom_layout");
        idle(1);
        click(activity, "start_drive_btn");
    }

    private double lat = 32.0;

    /** Still samples, then fixes a second apart rising to 100 km/h until km are covered; stop. */
    private void drive(VoomVoomActivity activity, double km) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 450; i++) sample(sensors, 0f);
        double kmh = 0;
        for (double covered = 0; covered < km * 1000; covered += kmh / 3.6) {
            boolean rising = kmh < 100;
            kmh = Math.min(100, kmh + 5);
            lat += kmh / 3.6 / 111_195.0;
            idle(1);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(34.8);
            location.setSpeed((float) (kmh / 3.6));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            long fixes = activity.mLocationChangedCounter;
            shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(location);
            for (int i = 0; i < 100 && activity.mLocationChangedCounter == fixes; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            for (int i = 0; i < 10; i++) sample(sensors, rising ? 1.5f : 0f);
        }
        System.out.println("== drove " + activity.mLocationLogic.getDistance() + " m");
        click(activity, "stop_btn");
    }

    private static void sample(SensorManager sensors, float pull) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, pull, 9.81f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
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
