package com.qualavel.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Shared by the tests: the back-end stand-in, waiting on worker threads, the texts a screen shows. */
final class TestSupport {
    private TestSupport() {}

    static void startBackend() {
        BackendServer.startOnce();
    }

    /** The home screen as it opens; the host's permission dialog is answered as the user does (grant: all it asked for, or none). */
    static MainMenu home(boolean grant) {
        MainMenu home = Robolectric.buildActivity(MainMenu.class).setup().get();
        if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(shadowOf(home).getNextStartedActivity().getAction())) throw new AssertionError("no permission request");
        answerPermissions(home, grant);
        return home;
    }

    /** Logs in from the home screen as a person would (granting what it asks for); returns the home screen. */
    static MainMenu login(String email, String password) {
        MainMenu home = home(true);
        ((EditText) home.findViewById(R.id.mm_edemail)).setText(email);
        ((EditText) home.findViewById(R.id.mm_edpassword)).setText(password);
        home.findViewById(R.id.mm_btnlogin).performClick();
        waitUntil(() -> MainMenu.is_loggedin);
        return home;
    }

    /** All that the home screen's request asked for granted, or refused (as the user can in the settings later). */
    static void answerPermissions(Activity home, boolean grant) {
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
    }

    /** The device's position, as the host's GPS and network providers report it. */
    static void setLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The texts of every visible TextView (buttons included) under a view. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** An AWB box's text after its long-press menu pastes clip. */
    static String pasted(EditText box, ClipData clip) {
        ((ClipboardManager) box.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        box.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return box.getText().toString();
    }

    /** Runs a statement on the stand-in's database (held by the system class loader); the first value, if any. */
    static String sql(String statement) {
        try {
            Driver h2 = (Driver) Class.forName("org.h2.Driver", true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
            try (Connection c = h2.connect("jdbc:h2:mem:backend8089", new Properties()); Statement s = c.createStatement()) {
                if (!s.execute(statement)) return null;
                ResultSet r = s.getResultSet();
                return r.next() ? r.getString(1) : null;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
