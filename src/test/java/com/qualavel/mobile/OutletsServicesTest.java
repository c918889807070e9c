/*
 * Robolectric tests that open app screens from the main menu and drive them through their views,
 * maps, dialogs and the local database. The screens covered are the nearby-outlet map, the two
 * service screens, and shipment creation with its store picker; a last test checks smaller rules
 * one by one. Every test starts from the same device position and geocoder reply set in setUp.
 * Tests change GeocoderShadow.addresses through geocodes before each camera move or search that
 * should see a new place. Results are read back from marker lists, adapters and SQL rows in
 * MainMenu.dbrpxmobile. Helpers build each screen from the intent the menu starts, so the screens
 * run in the order a user would open them.
 */
package com.qualavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nearby outlets, the service screens and creating a shipment (as budi), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class OutletsServicesTest {
    /**
     * Outlet positions in the 12190 area, reused as camera targets and in the expected route ends,
     * store-map markers and search results.
     */
    static final LatLng W002 = new LatLng(-6.2252, 106.8021), I002 = new LatLng(-6.2279, 106.7988), A002 = new LatLng(-6.2441, 106.7996);

    /**
     * Runs before each test: starts the backend through TestSupport and places the device at
     * -6.1950, 106.8330, where the stubbed geocoder answers postal code 10310.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.setLocation(-6.1950, 106.8330); // in Menteng, by outlet W001
        geocodes("10310", -6.1950, 106.8330);
    }

    @Test
    public void nearbyOutletsFollowTheCameraSearchCallAndRoute() {
        // The map arrives asynchronously, so the test waits for myMap before reading any marker or
        // camera state.
        menu_rpx_nearby n = (menu_rpx_nearby) open(home(), R.id.mm_btn_nearby);
        TestSupport.waitUntil(() -> n.myMap != null);
        GoogleMap map = n.myMap;
        // the area's outlets are stored with their market type; the camera is on the nearest, the view holds two of them
        assertEquals(Arrays.asList("A001|Agen Cikini OUTLET", "I001|Indomaret Menteng Raya INDOMARET", "W001|Service Center Menteng RPX"),
                rows("select place_name || ' ' || market_type from t_rpx_locator order by place_name"));
        assertEquals(new LatLng(-6.1963, 106.8325), map.getCameraPosition().target);
        assertEquals(Arrays.asList("It's You.", "I001|Indomaret Menteng Raya", "W001|Service Center Menteng"), titles(map));
        // The same outlets carry a marker icon chosen by market type, read from the static
        // mark_list rather than from the map.
        assertEquals(Arrays.asList("I001|Indomaret Menteng Raya " + R.drawable.indomaret_marker2, "W001|Service Center Menteng " + R.drawable.rpx_marker),
                icons());
        ListView list = n.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // With radius_idm cleared, re-centring the camera on the same point widens the list from
        // two rows to three.
        n.radius_idm = 0d; // no radius: a square of 0.01 degrees each way, which holds A001 too
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.1963, 106.8325), 15));
        assertEquals(3, list.getAdapter().getCount());

        // another postal code fetches its outlets; a move within the same one does not
        geocodes("12190", W002.latitude, W002.longitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(W002, 15));
        // Waits for the reload flag to drop and for every stored outlet to carry the new zip, in
        // place-name order.
        TestSupport.waitUntil(() -> !n.sedang_reload_idm && rows("select zip || market_type from t_rpx_locator order by place_name")
                .equals(Arrays.asList("12190OUTLET", "12190INDOMARET", "12190RPX")));
        // This point still geocodes to 12190 because addresses was not changed, so no reload
        // starts and the flag stays false.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.2290, 106.8010), 15));
        assertFalse(n.sedang_reload_idm);

        // a search with no result geocodes the text, goes to the outlet nearest that place and draws a walking route from the user
        geocodes("12190", -6.2280, 106.7987);
        search(n, R.id.edalamat, "Nowhere");
        assertEquals(I002, map.getCameraPosition().target);
        TestSupport.waitUntil(() -> map.getPolylines().size() == 1);
        // The route's first point is the user position from setUp, not the searched place.
        assertEquals(new LatLng(-6.1950, 106.8330), map.getPolylines().get(0).getPoints().get(0));

        // a search by postal code lists its outlets and moves to the first
        ((EditText) n.findViewById(R.id.edalamat)).setText("");
        search(n, R.id.edpostal, "12190");
        assertEquals(A002, map.getCameraPosition().target);
        assertEquals("OUTLET A002|Agen Blok M", row(list, 0));
        assertEquals(R.drawable.outlet_marker2, menu_rpx_nearby.mark_list.get(0).getIcon().getResourceId());

        // a fetched outlet's row draws the route and its call dialog dials the outlet's phone; so does its info window
        list.performItemClick(null, 0, 0);
        // The route must end exactly at A002, which last() reads as the polyline's final point.
        TestSupport.waitUntil(() -> map.getPolylines().size() == 1 && last(map.getPolylines().get(0)).equals(A002));
        menu_rpx_nearby.call_dialog dial = (menu_rpx_nearby.call_dialog) ShadowDialog.getLatestDialog();
        // For this outlet the dialog hides its second call button, so only btn_call1 is tried.
        assertEquals(View.GONE, dial.findViewById(R.id.btn_call2).getVisibility());
        dial.findViewById(R.id.btn_call1).performClick();
        assertEquals("tel:0215200003", shadowOf(n).getNextStartedActivity().getDataString());
        Marker marker = null;
        for (Marker m : map.getMarkers()) if (m.getPosition().equals(A002)) marker = m;
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        // The info window opens a new call_dialog rather than reusing the one from the row click.
        assertNotSame(dial, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof menu_rpx_nearby.call_dialog);

        // over the sea the geocoder finds no address: no postal code, so every outlet is fetched
        GeocoderShadow.addresses = new ArrayList<>();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.05, 106.85), 15));
        TestSupport.waitUntil(() -> !n.sedang_reload_idm);
        // With no postal code, the local outlet count must equal the count that TestSupport.sql
        // returns for the stores table.
        assertEquals(TestSupport.sql("SELECT COUNT(*) FROM stores"), String.valueOf(rows("select place_name from t_rpx_locator").size()));

        // no connection: the search says so, and its wait ends
        offline(n);
        EditText edpostal = n.findViewById(R.id.edpostal);
        edpostal.setText("10310");
        edpostal.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitUntil(() -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone is not enough: the wait dialog must also be dismissed after the failed
        // search.
        assertFalse(n.waitdialog.isShowing());
    }

    @Test
    public void nearbyOutletsOpenWithNoPositionYetAndLocationRefused() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the network provider's last location leaves the screen with no user position
        // when it opens.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null); // a fresh device
        menu_rpx_nearby n = (menu_rpx_nearby) open(TestSupport.home(false), R.id.mm_btn_nearby);
        TestSupport.waitUntil(() -> n.myMap != null);
        // the camera fetches the area's outlets; with no position of the user, nothing is measured or marked
        n.myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(W002, 15));
        TestSupport.waitUntil(() -> !n.sedang_reload_idm);
        // With no user position, even the outlets fetched for W002's area get no marker, and no
        // "It's You." marker is added either.
        assertTrue(n.myMap.getMarkers().isEmpty());
    }

    @Test
    public void servicePanelsInTheCurrentLanguageOneOpenAtATime() {
        MainMenu home = home();
        // One click on the language button switches the texts checked below to Indonesian.
        home.findViewById(R.id.mm_btnlanguage).performClick(); // Indonesian
        menu_services s = (menu_services) open(home, R.id.mm_btn_services);
        WebView[] text = {s.hcp_detail, s.sdp_detail, s.mdp_detail, s.ndp_detail, s.rgp_detail, s.rep_detail};
        ImageView[] icon = {s.imghcp, s.imgsdp, s.imgmdp, s.imgndp, s.imgrgp, s.imgrep};
        String[] expected = {"HandCarry Package</h3><p>Kiriman", "SameDay Package</h3><p>Serah", "MidDay Package</h3><p>Tiba",
                "NextDay Package</h3><p>Tiba", "Regular Package</h3><p>Layanan", "Retail Package</h3><p>Kirim"};
        // The test waits until every one of the six icons holds a real bitmap before it checks the
        // loaded panel texts.
        TestSupport.waitUntil(() -> {
            for (ImageView i : icon) if (!(i.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) i.getDrawable()).getBitmap() == null) return false;
            return true;
        });
        // Each WebView's HTML must hold its package heading followed by the first Indonesian word
        // of its description, in hcp, sdp, mdp, ndp, rgp, rep order.
        for (int i = 0; i < 6; i++) assertTrue(shadowOf(text[i]).getLastLoadDataWithBaseURL().data.contains(expected[i]));
        assertEquals("GGGGGG", panels(s));
        s.findViewById(R.id.hcpdata).performClick();
        // The first panel opens, and clicking the fourth then closes it, so at most one panel is
        // visible at a time.
        assertEquals("VGGGGG", panels(s));
        s.findViewById(R.id.ndpdata).performClick();
        assertEquals("GGGVGG", panels(s));
    }

    @Test
    public void serviceListTabsExpandOneRowAndAskForLogin() {
        menu_services_dinamis d = (menu_services_dinamis) open(home(), R.id.mm_btn_services_dinamis);
        TestSupport.waitUntil(() -> d.adapter != null);
        // Domestic titles come back in type-id order: HCP, MDP, NDP, REP, RGP, SDP.
        assertEquals(Arrays.asList("HandCarry Package (HCP)", "MidDay Package (MDP)", "NextDay Package (NDP)", "Retail Package (REP)",
                "Regular Package (RGP)", "SameDay Package (SDP)"), titles(d));
        assertEquals("", expanded(d));
        ImageView icon = d.adapter.getView(0, null, d.dataList).findViewById(R.id.svc_img);
        // The row icon must load as a bitmap 64 pixels wide.
        TestSupport.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
        header(d, 0).performClick();
        assertEquals("0", expanded(d));
        assertTrue(shadowOf((WebView) d.adapter.getView(0, null, d.dataList).findViewById(R.id.svc_detailWebView)).getLastLoadData().data
                .contains("travels with our courier"));
        header(d, 2).performClick();
        assertEquals("2", expanded(d));
        // A second click on the open row collapses it, leaving no row expanded.
        header(d, 2).performClick();
        assertEquals("", expanded(d));
        header(d, 1).performClick();
        d.adapter.getView(1, null, d.dataList).findViewById(R.id.btn_shipnow).performClick();
        assertEquals("Cannot create shipment.\nPlease login first.", alert());
        // A logged-out ship-now shows only the login alert and starts no activity.
        assertNull(shadowOf(d).getNextStartedActivity());
        d.findViewById(R.id.int_radio).performClick();
        assertEquals(Arrays.asList("International Economy (IE)", "International Economy Freight (IEF)", "International Priority (IP)",
                "International Priority Freight (IPF)"), titles(d));
        header(d, 0).performClick();
        // International rows expand without a ship-now button.
        assertEquals(View.GONE, d.adapter.getView(0, null, d.dataList).findViewById(R.id.btn_shipnow).getVisibility());

        // no reply and an empty table: the built-in list
        offline(d);
        // With the network gone and the cached services deleted, reopening the screen must fall
        // back to its built-in list and write it back to tempo_service_info.
        MainMenu.dbrpxmobile.execSQL("delete from tempo_service_info");
        menu_services_dinamis off = (menu_services_dinamis) open(home(), R.id.mm_btn_services_dinamis);
        off.findViewById(R.id.int_radio).performClick();
        assertEquals(Arrays.asList("International Economy (IE)", "International Economy Freight (IEF)", "International Priority (IP)",
                "International Priority Freight (IPF)"), titles(off));
        assertEquals(10L, DatabaseUtils.queryNumEntries(MainMenu.dbrpxmobile, "tempo_service_info"));
    }

    @Test
    public void shipNowCreatesAShipmentAtAPickedStoreThatMyShipmentsList() {
        // Logs in through TestSupport, so ship-now opens the shipment screen instead of the login
        // alert.
        MainMenu home = TestSupport.login("budi@example.com", "budi123");
        menu_services_dinamis d = (menu_services_dinamis) open(home, R.id.mm_btn_services_dinamis);
        TestSupport.waitUntil(() -> d.adapter != null);
        header(d, 0).performClick();
        d.adapter.getView(0, null, d.dataList).findViewById(R.id.btn_shipnow).performClick();
        // The shipment screen is built from the intent ship-now started and keeps its controller
        // so it can be paused and resumed later.
        ActivityController<menu_shipment> sc = Robolectric.buildActivity(menu_shipment.class, shadowOf(d).getNextStartedActivity()).setup();
        menu_shipment s = sc.get();
        assertEquals("HandCarry Package", s.txtservice.getText().toString());
        // The HCP row pre-fills the service name, a weight of 1 and the static currentService
        // code.
        assertEquals("1", s.edweight.getText().toString());
        assertEquals("HCP", menu_shipment.currentService);
        s.edorigin.setText("Jakarta");
        s.eddestination.setText("Bandung");
        s.edaddress.setText("Jl. Braga No. 5");
        s.edphone.setText("081234567890");
        s.findViewById(R.id.ms_btnsend).performClick();
        // All fields but the consignee name are filled, so the send is refused with that name's
        // alert.
        assertEquals("Consignee name is required.", alert());
        s.edname.setText("Dewi Lestari");

        // the store picker: stores taking HCP at a postal code, in the list and on the map; a pick asks, then returns
        s.findViewById(R.id.ms_btnstore).performClick();
        dialog_store_location st = Robolectric.buildActivity(dialog_store_location.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // The picker shows MainMenu's static wait dialog while it loads, so each step waits for it
        // to close.
        TestSupport.waitUntil(() -> !MainMenu.waitdialog.isShowing());
        EditText edpostal = st.findViewById(R.id.edpostal);
        edpostal.setText("12190");
        edpostal.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitUntil(() -> !MainMenu.waitdialog.isShowing());
        ListView stores = st.findViewById(R.id.listView1);
        // At 12190 the picker lists A002 and W002 but not I002.
        assertEquals(Arrays.asList("A002", "W002"), Arrays.asList(storeCode(stores, 0), storeCode(stores, 1)));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) st.getFragmentManager().findFragmentById(R.id.mapViewstore)).getMapAsync(m -> map[0] = m);
        // The map fragment is fetched asynchronously, and the test waits for its three markers.
        TestSupport.waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 3);
        assertTrue(map[0].getMarkers().get(2).getTitle().startsWith("Kode Toko : W002\nNama Toko : Service Center Senayan"));
        stores.performItemClick(null, 1, 1);
        // The confirm alert is posted on the main looper, so the looper is advanced one second
        // before the alert is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Pick W002 Service Center Senayan ?", alert());
        ShadowLocationManager gps = shadowOf((LocationManager) st.getSystemService(Context.LOCATION_SERVICE));
        // While the picker is open, its gpsTracker is registered with the location manager; the
        // check after finishing shows it is removed.
        assertTrue(gps.getLocationUpdateListeners().contains(st.gpsTracker));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(st::isFinishing);
        assertFalse(gps.getLocationUpdateListeners().contains(st.gpsTracker)); // its GPS tracking ends with it
        // The pick only appears on the shipment screen after it passes through pause and resume.
        sc.pause().resume();
        assertEquals("Service Center Senayan", s.txtstore.getText().toString());

        s.findViewById(R.id.ms_btnsend).performClick();
        TestSupport.waitUntil(() -> s.txtawb.getText().length() > 0);
        String awb = s.txtawb.getText().toString().replace("AWB : ", "");
        // A valid AWB is a 3 followed by eleven digits, twelve digits in all.
        assertTrue(awb, awb.matches("3\\d{11}"));
        menu_my_shipment my = (menu_my_shipment) open(home, R.id.mm_btn_my_shipment);
        ListView shipments = my.findViewById(R.id.dataList_menu_my_shipment);
        TestSupport.waitUntil(() -> shipments.getAdapter().getCount() > 0);
        // The new shipment is the first row of My Shipments, matched by its awb_data value.
        assertEquals(awb, ((Map<?, ?>) shipments.getAdapter().getItem(0)).get("awb_data"));
    }

    @Test
    public void rules() throws Exception {
        // duplicate coordinates are nudged by 0.0000001 each way, so both outlets keep a marker
        TestSupport.setLocation(-6.1767, 106.8306);
        geocodes("10110", -6.1767, 106.8306);
        menu_rpx_nearby n = (menu_rpx_nearby) open(home(), R.id.mm_btn_nearby);
        TestSupport.waitUntil(() -> n.myMap != null);
        List<String> at = rows("select latitude || ' ' || longitude from t_rpx_locator order by place_name");
        assertEquals("-6.1767 106.8306", at.get(0));
        String[] w = at.get(1).split(" ");
        // The second outlet by place name is stored at -6.1767 + 0.0000001 and 106.8306 +
        // 0.0000001, compared to within 1e-12.
        assertEquals(-6.1767 + 1e-7, Double.parseDouble(w[0]), 1e-12);
        assertEquals(106.8306 + 1e-7, Double.parseDouble(w[1]), 1e-12);
        assertEquals(3, n.myMap.getMarkers().size());

        // rapihkan_phone joins the non-empty parts with '/' and skips the empty ones, so ("111",
        // "", "222") gives "111/222" and three empty parts give "".
        assertEquals("111/222", n.rapihkan_phone("111", "", "222"));
        assertEquals("2/3", n.rapihkan_phone("", "2", "3"));
        assertEquals("1/2/3", n.rapihkan_phone("1", "2", "3"));
        assertEquals("", n.rapihkan_phone("", "", ""));

        // half the shorter side of the view, in metres (0.01 degree is about 1113 m across, 1106 m high at the equator)
        Method radius = menu_rpx_nearby.class.getDeclaredMethod("calculateVisibleRadius", VisibleRegion.class);
        radius.setAccessible(true);
        // region(0.01, 0.02) is 0.01 degree high and 0.02 wide; the height is shorter, and half of
        // about 1106 m is 553, checked to within 2 m.
        assertEquals(553, (double) radius.invoke(n, region(0.01, 0.02)), 2);
        assertEquals(556.6, (double) radius.invoke(n, region(0.02, 0.01)), 2);

        // the tabs filter by ship type and sort by type id
        offline(n);
        MainMenu.dbrpxmobile.execSQL("delete from tempo_service_info");
        // Each row gets the code, the name "S", three empty columns and the ship type, so titles
        // read as name plus code in brackets.
        for (String t : new String[] {"SDP DOM", "IP INT", "HCP DOM", "IE INT", "MDP DOM"})
            MainMenu.dbrpxmobile.execSQL("insert into tempo_service_info values (?, ?, '', '', '', ?)", new Object[] {t.split(" ")[0], "S", t.split(" ")[1]});
        menu_services_dinamis d = (menu_services_dinamis) open(home(), R.id.mm_btn_services_dinamis);
        d.findViewById(R.id.int_radio).performClick();
        assertEquals(Arrays.asList("S (IE)", "S (IP)"), titles(d));
        d.findViewById(R.id.dom_radio).performClick();
        // The DOM rows were inserted as SDP, HCP, MDP but are listed sorted by code.
        assertEquals(Arrays.asList("S (HCP)", "S (MDP)", "S (SDP)"), titles(d));
    }

    /**
     * Opens the main menu through TestSupport.home with true; the no-position test passes false
     * instead.
     */
    private static MainMenu home() {
        return TestSupport.home(true);
    }

    /**
     * Clicks a menu entry and builds whichever activity that click started, run through setup, so
     * callers never name the class.
     */
    private static Activity open(MainMenu home, int entry) {
        home.findViewById(entry).performClick();
        // The click must start an activity; otherwise started is null and getComponent throws.
        Intent started = shadowOf(home).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return Robolectric.buildActivity(c, started).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test as an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The message of the latest dialog that is not a progress dialog, once there is one. */
    private static String alert() {
        // ProgressDialog is itself an AlertDialog, so the wait dialog is skipped here; otherwise
        // its empty wait would be read instead of the message.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void offline(Activity a) {
        // A null active network makes the app's connection check fail for the screens opened
        // afterwards in the same test.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Builds a rectangle centred on latitude 0 and longitude 0, so the metre figures match those
     * at the equator; bounds run from the near-left to the far-right corner.
     */
    private static VisibleRegion region(double height, double width) {
        LatLng nl = new LatLng(-height / 2, -width / 2), nr = new LatLng(-height / 2, width / 2);
        LatLng fl = new LatLng(height / 2, -width / 2), fr = new LatLng(height / 2, width / 2);
        return new VisibleRegion(nl, nr, fl, fr, new LatLngBounds(nl, fr));
    }

    private static String panels(menu_services s) {
        StringBuilder b = new StringBuilder();
        // Any visibility other than VISIBLE, including INVISIBLE, counts as 'G', in hcp, sdp, mdp,
        // ndp, rgp, rep order.
        for (View v : new View[] {s.hcp_info, s.sdp_info, s.mdp_info, s.ndp_info, s.rgp_info, s.rep_info}) b.append(v.getVisibility() == View.VISIBLE ? 'V' : 'G');
        return b.toString();
    }

    private static List<String> titles(menu_services_dinamis d) {
        List<String> out = new ArrayList<>();
        // Each row view is built fresh by the adapter, so titles reflect the adapter's data and
        // not recycled views.
        for (int i = 0; i < d.adapter.getCount(); i++) out.add(((TextView) d.adapter.getView(i, null, d.dataList).findViewById(R.id.svc_title)).getText().toString());
        return out;
    }

    /** The rows showing their details (and, for domestic ones, "ship now"). */
    private static String expanded(menu_services_dinamis d) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < d.adapter.getCount(); i++)
            if (d.adapter.getView(i, null, d.dataList).findViewById(R.id.svc_detailWebView).getVisibility() == View.VISIBLE) b.append(i);
        return b.toString();
    }

    private static View header(menu_services_dinamis d, int i) {
        // The header is the clickable part of a row that toggles its expansion.
        return d.adapter.getView(i, null, d.dataList).findViewById(R.id.svc_header);
    }

    private static String storeCode(ListView list, int i) {
        // Store rows are maps, and the code is read from kode_toko.
        return ((Map<?, ?>) list.getAdapter().getItem(i)).get("kode_toko").toString();
    }

    /**
     * Replaces the stub geocoder's whole reply with one address, so every later lookup gets this
     * postal code and point until the next call.
     */
    private static void geocodes(String postal, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setPostalCode(postal);
        a.setLatitude(lat);
        a.setLongitude(lng);
        // A mutable list is used so that tests can later swap in an empty list to simulate no
        // address.
        GeocoderShadow.addresses = new ArrayList<>(Arrays.asList(a));
    }

    /**
     * Fires the keyboard search action and returns once the screen's wait dialog is hidden.
     */
    private static void search(menu_rpx_nearby n, int field, String text) {
        EditText ed = n.findViewById(field);
        ed.setText(text);
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitUntil(() -> !n.waitdialog.isShowing());
    }

    /**
     * Collects the first column of each result row as a string and closes the cursor afterwards.
     */
    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = MainMenu.dbrpxmobile.rawQuery(sql, null);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // Titles come in the map's marker order, which the assertions rely on.
        for (Marker m : map.getMarkers()) out.add(m.getTitle());
        return out;
    }

    private static List<String> icons() {
        List<String> out = new ArrayList<>();
        // Pairs each queued marker's title with its icon resource id, so icon checks do not need
        // the map.
        for (MarkerOptions m : menu_rpx_nearby.mark_list) out.add(m.getTitle() + " " + m.getIcon().getResourceId());
        return out;
    }

    @SuppressWarnings("unchecked")
    private static String row(ListView list, int i) {
        // Joins kode_toko and nama_toko with one space.
        Map<String, String> m = (Map<String, String>) list.getAdapter().getItem(i);
        return m.get("kode_toko") + " " + m.get("nama_toko");
    }

    /**
     * Returns the final point of the route, which the route assertions compare with the chosen
     * outlet.
     */
    private static LatLng last(Polyline p) {
        return p.getPoints().get(p.getPoints().size() - 1);
    }
}
