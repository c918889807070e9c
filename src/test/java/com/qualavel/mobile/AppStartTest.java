/*
 * Robolectric tests that start the home screen, check which permissions it requests and which
 * tables it creates, then click each of its entry buttons and build every activity those clicks
 * start. A second test builds screens that are reached only from other screens, each from an
 * intent made by hand. Every built activity passes through open, which checks that the activity
 * has a window, that it stored itself in MainMenu.actnow and, unless it is MainMenu, that it asked
 * for no permission. setUp runs before each test and gives the location and geocoder answers that
 * the nearby screen needs while it is created.
 */
package com.qualavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen starts, lists every screen, and each screen opens from its entry or caller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // menu_rpx_nearby waits in onCreate for a network position, as a device gives one, and looks up its postal code
        TestSupport.setLocation(-6.2, 106.8);
        Address here = new Address(Locale.US);
        here.setPostalCode("10310");
        // GeocoderShadow.addresses is a static list read by every Geocoder, so any screen that
        // geocodes during these tests gets this one address.
        GeocoderShadow.addresses = Arrays.asList(here);
    }

    @Test
    public void homeCreatesTablesAndEveryEntryOpensItsScreen() throws Exception {
        MainMenu home = TestSupport.home(true);
        assertTrue(MainMenu.inmainmenu);
        // it asks for every permission of the manifest that the user must grant (the screens over it only check them)
        Set<String> declared = new HashSet<>(Arrays.asList(home.getPackageManager()
                .getPackageInfo(home.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        // INTERNET and ACCESS_NETWORK_STATE are normal permissions granted at install, so they
        // never appear in a runtime request. Comparing sets means that order and duplicates do not
        // matter.
        declared.removeAll(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE));
        assertEquals(declared, new HashSet<>(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)));
        // Counts the tables in the app's SQLite database whose names start with t. LIKE in SQLite
        // ignores ASCII case, so a name starting with T also counts.
        assertEquals(14, count(MainMenu.dbrpxmobile.rawQuery("select name from sqlite_master where type='table' and name like 't%'", null)));

        // buttons walks the whole entry layout, so buttons nested inside inner layouts count too.
        List<Button> entries = buttons(home.findViewById(R.id.mm_layout_entries));
        assertEquals(15, entries.size());
        for (Button entry : entries) {
            entry.performClick();
            // getNextStartedActivity removes the intent from the queue, so each click is checked
            // against only the intent it started. A null result means the click opened nothing,
            // and the button text in the message names that entry.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(entry.getText().toString(), started);
            open(started);
        }
        // the side menu lists the same entries
        Activity side = Robolectric.buildActivity(menu_left_menu.class).setup().get();
        assertEquals(15, buttons(side.findViewById(R.id.mm_layout_entries)).size());
    }

    @Test
    public void screensReachedFromOtherScreensOpen() {
        Class<?>[] others = {menu_shipment.class, menu_topup.class, menu_cashdelivery.class,
                menu_wallet_duty_tax.class, menu_my_shipment_pin.class, calendarEventActivity.class,
                dialog_courier_location.class, dialog_pod_location.class, dialog_store_location.class};
        // These screens get no extras, so each must start from a bare intent.
        for (Class<?> c : others) open(new Intent(RuntimeEnvironment.getApplication(), c));
        // The status screen reads the awb, is_void and payment_type extras, so all three are
        // given.
        Intent status = new Intent(RuntimeEnvironment.getApplication(), menu_status_awb.class)
                .putExtra("awb", "100000000001").putExtra("is_void", "N").putExtra("payment_type", "Credit");
        open(status);
        Intent clearance = new Intent(RuntimeEnvironment.getApplication(), menu_clearance_tracking.class)
                .putExtra("awb", "100000000001").putExtra("hasil_soap", "<RPX></RPX>");
        open(clearance);
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // The class is found from the intent's component name. A missing class becomes an
            // AssertionError, so the test fails without the method declaring a checked exception.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup drives create, start, postCreate, resume and visible, so each screen's whole start
        // path runs.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        assertTrue(cls.getSimpleName(), a.getWindow().getDecorView().getWidth() >= 0);
        // Any screen other than MainMenu must have put itself into MainMenu.actnow while starting;
        // MainMenu is the one exception.
        assertTrue(cls.getSimpleName(), MainMenu.actnow == a || cls == MainMenu.class);
        assertTrue(cls.getSimpleName(), cls == MainMenu.class || shadowOf(a).getLastRequestedPermission() == null);
    }

    /**
     * Reads the row count, then closes the cursor so that it does not stay open on the app's
     * database.
     */
    private static int count(android.database.Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Collects buttons depth-first in child order, and the root counts if it is a Button itself.
     */
    private static List<Button> buttons(View root) {
        List<Button> out = new ArrayList<>();
        if (root instanceof Button) out.add((Button) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(buttons(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
