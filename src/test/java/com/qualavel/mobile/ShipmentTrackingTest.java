/*
 * Robolectric tests that drive the shipment screens of a logged-in session against a test back-end
 * started before each test. Each test opens a screen from the intent that the previous screen
 * started and captured in its shadow. It waits on background work by polling with waitUntil, then
 * checks widget state together with rows in the shared MainMenu.dbrpxmobile database. The helpers
 * at the end find buttons by their label, build activities from intents, count SQL rows and decode
 * QR bitmaps. Some tests also change static fields on MainMenu (url_wsdl, awb_pin) that the
 * screens read.
 */
package com.qualavel.mobile;

import static com.qualavel.mobile.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My shipments, opening an AWB, the status screen and the clearance screen; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentTrackingTest {
    /**
     * Main menu returned by the login in setUp; shipments() opens my shipments from its entry, and
     * permission answers are given to it.
     */
    private MainMenu home;

    /**
     * Runs before every test: the back-end is started first, then the user logs in, so each test
     * begins from a fresh home screen.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        home = TestSupport.login("andi@example.com", "andi123");
    }

    @Test
    public void myShipmentsPageScrollRefreshAndQr() throws Exception {
        // A page size of 5 makes the back-end data span several pages, so scrolling has a next
        // page to fetch.
        menu_my_shipment s = shipments(5);
        ListView lv = s.findViewById(R.id.dataList_menu_my_shipment);
        assertEquals(5, s.list_my_shipment.size());
        assertNewestFirst(s.list_my_shipment);
        // The row title groups the AWB digits in fours, so awb 100000000003 reads "1000 0000
        // 0003".
        assertEquals("1000 0000 0003", rowText(lv, 0, R.id.lbjudul_row_view_menu_my_shipment));
        // scrolling to the last row appends page 2
        lv.setSelection(4);
        // Each settle advances the main looper by 1.6 s; two rounds let the scroll-triggered load
        // post its work before the size is polled.
        settle();
        settle();
        waitUntil(() -> s.list_my_shipment.size() == 10);
        assertNewestFirst(s.list_my_shipment);
        // Row index of AWB 100000000010 in the grown list, which the checks expect to be drawn
        // with the highlight color while row 0 is not.
        int v = indexOf(s.list_my_shipment, "100000000010");
        assertTrue(red(lv, v));
        assertFalse(red(lv, 0));
        // the row's QR dialog holds its AWB
        lv.getAdapter().getView(v, null, lv).findViewById(v).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.barcode_image);
        // Decoding the dialog's bitmap back to text proves that the QR encodes the row's own AWB.
        assertEquals("100000000010", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        // refresh with phone state refused at the home's request: it ends, with the stored list (none) shown
        TestSupport.answerPermissions(home, false);
        refresh(s);
        assertFalse(s.bar.isShowing());
        // Without the permission the list holds only a single "No Shipment" placeholder row.
        assertEquals(asList("No Shipment"), column(s.list_my_shipment, "isi"));
        // Permission is granted again so that the following steps get data from the back-end.
        TestSupport.answerPermissions(home, true);
        // back from an AWB's status screen the next page is fetched: its rows take the placeholder's place
        shadowOf(s).receiveResult(find(s, "100000000004"), Activity.RESULT_CANCELED, null);
        waitUntil(() -> s.list_my_shipment.size() > 1);
        // Four fetched rows, each tagged ada_data, replace the placeholder.
        assertEquals(asList("ada_data", "ada_data", "ada_data", "ada_data"), column(s.list_my_shipment, "isi"));
        // The rows are put into the existing adapter; the adapter instance is not replaced.
        assertSame(s.adapter, lv.getAdapter());
        // refresh: full list + status check, redrawn from t_my_shipment
        refresh(s);
        // After the refresh the list holds more rows than the ten paged ones, and exactly as many
        // as t_my_shipment stores for this account.
        assertTrue(s.list_my_shipment.size() > 10);
        assertEquals(count("select * from t_my_shipment where account_no=?", "andi@example.com"), s.list_my_shipment.size());
        assertNewestFirst(s.list_my_shipment);
        assertEquals("1000 0000 0003", rowText(lv, 0, R.id.lbjudul_row_view_menu_my_shipment));
        // The status check stores unread (flag_read N) status rows for AWB 100000000004.
        assertTrue(count("select * from t_status_awb where awb='100000000004' and flag_read='N'") > 0);
    }

    @Test
    public void typedScannedAndRecentAwbsOpenTheirScreen() {
        // Ten recent picks A00..A09 whose lastpick second is 0..9, so A09 is the newest.
        for (int i = 0; i < 10; i++)
            MainMenu.dbrpxmobile.execSQL("insert into t_last10awblist (awb, lastpick) values (?, ?)", new Object[]{"A0" + i, "2020-01-01 00:00:0" + i});
        menu_my_shipment s = shipments(20);
        // a copied link pastes as its text
        assertEquals("https://example.com/awb", TestSupport.pasted(s.findViewById(R.id.ed_awb), ClipData.newRawUri("link", Uri.parse("https://example.com/awb"))));
        // Typing the AWB and pressing Find opens the status screen with the AWB, its void flag and
        // its payment type as extras.
        Intent st = find(s, "100000000004");
        assertEquals(menu_status_awb.class.getName() + " 100000000004", cls(st) + " " + st.getStringExtra("awb"));
        assertEquals("N", st.getStringExtra("is_void"));
        assertEquals("Wallet", st.getStringExtra("payment_type"));
        // the AWB box offers the last ten picked, newest first; a pick opens it
        s.findViewById(R.id.ed_awb).performClick();
        ListView popup = ShadowDialog.getLatestDialog().findViewById(R.id.list_awb_myshipment);
        List<String> recent = new ArrayList<>();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) recent.add((String) popup.getAdapter().getItem(i));
        // A blank first entry, then the ten newest picks: 100000000004, picked by find() just
        // above, comes ahead of A09, and A00 (the oldest) drops out.
        assertEquals(asList("", "100000000004", "A09", "A08", "A07", "A06", "A05", "A04", "A03", "A02", "A01"), recent);
        // Position 1 is the first real AWB, so the status screen opens for 100000000004.
        popup.performItemClick(null, 1, 1);
        assertEquals("100000000004", started(s).getStringExtra("awb"));
        // a scanned international AWB with clearance data opens the clearance screen
        click(s, "Scan");
        Intent scan = shadowOf(s).getNextStartedActivity();
        assertEquals(SmallCaptureActivity.class.getName(), cls(scan));
        // The scan result comes back through onActivityResult as the SCAN_RESULT extra.
        shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "200000000007"));
        Intent cl = started(s);
        assertEquals(menu_clearance_tracking.class.getName(), cls(cl));
        // The clearance screen gets the back-end's XML reply in hasil_soap, which includes the
        // DATA1 block.
        assertTrue(cl.getStringExtra("hasil_soap").contains("<DATA1>"));
        // a connection failure shows its message
        MainMenu.url_wsdl = "http://127.0.0.1:9/";
        ((EditText) s.findViewById(R.id.ed_awb)).setText("100000000004");
        click(s, "Find");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Connection Error.\nPlease refresh.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After the error no screen is started.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void statusScreenFromRefreshedListShowsStoredRowsThenFetchesOthers() {
        menu_my_shipment s = shipments(20);
        refresh(s);
        ListView lv = s.findViewById(R.id.dataList_menu_my_shipment);
        // A click on the list row, rather than Find, opens the status screen without an is_void
        // extra.
        lv.performItemClick(null, indexOf(s.list_my_shipment, "100000000004"), 0);
        Intent st = started(s);
        assertNull(st.getStringExtra("is_void"));
        menu_status_awb a = open(menu_status_awb.class, st);
        // bar stays null, so no back-end call is made: the refresh already stored unread rows, and
        // these are shown newest first.
        assertNull(a.bar);
        assertEquals(asList("VAN", "ARV", "PUP", "NEW"), column(a.list_status_awb, "tracking_status_id"));
        assertEquals("1000-0000-0004", text(a, R.id.lb_awb_no));
        assertEquals(": Gita Permata", text(a, R.id.lb_consignee_name));
        assertEquals(": INV-0004", text(a, R.id.lbreffnomyshipment));
        // Opening the screen marks the stored rows of that AWB as read.
        assertEquals(0, count("select * from t_status_awb where awb='100000000004' and flag_read='N'"));
        // an AWB the refresh left alone (over 20 days) is fetched and stored on opening
        menu_status_awb b = status("100000000014", "N", "Account");
        assertNotNull(b.bar);
        assertEquals(asList("POD", "NEW"), column(b.list_status_awb, "tracking_status_id"));
        assertEquals(2, count("select * from t_status_awb where awb='100000000014' and flag_read='Y'"));
    }

    @Test
    public void courierAndPodMapsAndShare() {
        // The device location is set before the status screen opens, so the courier map can
        // measure from it.
        TestSupport.setLocation(-6.2, 106.8);
        menu_status_awb a = status("100000000004", "N", "Wallet");
        button(a, 0, "Courier location").performClick();
        dialog_courier_location c = open(dialog_courier_location.class, started(a));
        GoogleMap m = map(c);
        waitUntil(() -> m.getPolylines().size() == 1);
        // Marker 0 is the courier's position and marker 1 is the device's position; the route
        // between them is drawn as a four-point polyline.
        assertEquals(2, m.getMarkers().size());
        assertEquals(new LatLng(-6.2101, 106.8190), m.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-6.2, 106.8), m.getMarkers().get(1).getPosition());
        assertEquals(4, m.getPolylines().get(0).getPoints().size());
        // The regex accepts a dot or a comma as the decimal separator, so the check holds in any
        // locale.
        assertTrue(text(c, R.id.txtstatus).matches("Distance from you : 2[.,]\\d\\d KM"));
        assertNull(view(c.getWindow().getDecorView(), "Full")); // no button without a job

        // the POD map measures from where the device is now
        TestSupport.setLocation(-6.25, 106.85);
        menu_status_awb p = status("100000000005", "N", "Wallet");
        button(p, 0, "POD location").performClick();
        dialog_pod_location d = open(dialog_pod_location.class, started(p));
        GoogleMap pm = map(d);
        waitUntil(() -> pm.getPolylines().size() == 1);
        // The route starts at the device's newer location and not at the one used for the courier
        // map.
        assertEquals(new LatLng(-6.25, 106.85), pm.getPolylines().get(0).getPoints().get(0));
        assertTrue(text(d, R.id.txtstatus).matches("Distance from you : 2[.,]\\d\\d KM"));
        assertEquals(new LatLng(-6.2265, 106.8531), pm.getMarkers().get(0).getPosition());
        // The marker for the POD point is titled with "Package Received Here" followed by a
        // newline and more text.
        assertTrue(pm.getMarkers().get(0).getTitle().startsWith("Package Received Here\n"));
        button(p, 0, "Share").performClick();
        // Share starts a chooser, and the real share intent is found in its EXTRA_INTENT.
        Intent share = started(p).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text names the consignee in parentheses.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("AWB 100000000005 has been delivered to the consignee (Siti Aminah) by"));
    }

    @Test
    public void voidFromTheListThenTheListShowsItVoid() {
        menu_my_shipment s = shipments(20);
        ListView lv = s.findViewById(R.id.dataList_menu_my_shipment);
        lv.performItemClick(null, indexOf(s.list_my_shipment, "100000000001"), 0);
        menu_status_awb a = open(menu_status_awb.class, started(s));
        // Waits for the status load to finish and leave exactly one status row, which is the case
        // where void is offered.
        waitUntil(() -> !a.bar.isShowing() && a.list_status_awb.size() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_void).getVisibility());
        a.findViewById(R.id.btn_void).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Void AWB Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Confirming the success alert and idling the main looper lets the screen run its finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Opening my shipments again shows the AWB with is_void Y and the highlight color.
        menu_my_shipment again = shipments(20);
        int v = indexOf(again.list_my_shipment, "100000000001");
        assertEquals("Y", again.list_my_shipment.get(v).get("is_void"));
        assertTrue(red(again.findViewById(R.id.dataList_menu_my_shipment), v));
    }

    @Test
    public void stiRowOpensPinScreenWhoseResendAnswersEachCode() {
        menu_status_awb a = status("100000000006", "N", "Account");
        // The STI status row shows the PIN layout and its label.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_MyPin).getVisibility());
        assertEquals(": STI", text(a, R.id.sti_test));
        a.findViewById(R.id.btclose_sti).performClick();
        menu_my_shipment_pin pin = open(menu_my_shipment_pin.class, started(a));
        // Empty inputs are rejected before the AWB is looked at.
        assertEquals("Mobile No. and/or Email can not be empty", resend(pin, "", ""));
        assertEquals("Mobile No. and/or Email does not match", resend(pin, "081299990006", "nobody@example.com"));
        // MainMenu.awb_pin is a static field that picks which AWB the PIN screen checks; each case
        // sets it before resending.
        MainMenu.awb_pin = "100000000005";
        assertEquals("This AWB has already been Delivered to Consignee or Returned", resend(pin, "081233330005", "siti@example.com"));
        MainMenu.awb_pin = "100000000001";
        assertEquals("Your shipment has not arrived at the store", resend(pin, "081233330001", "dewi@example.com"));
        // A failed resend keeps the PIN screen open; only the success in the next case finishes
        // it.
        assertFalse(pin.isFinishing());
        MainMenu.awb_pin = "100000000006";
        assertEquals("Success resend Email, please check your inbox", resend(pin, "081299990006", "rina@example.com"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void clearanceScreenHeaderTimelineTabsAndRefresh() {
        // The header fields come from the DATA1 block of the XML that find() passed, each prefixed
        // with ": ".
        menu_clearance_tracking c = open(menu_clearance_tracking.class, find(shipments(20), "200000000007"));
        assertEquals(": John Carter", text(c, R.id.lb_shipper_name));
        assertEquals(": USD 230", text(c, R.id.lb_value));
        assertEquals(": Wrist watch", text(c, R.id.lb_description));
        assertTimeline(c, "Arrived at Soekarno-Hatta airport", "Customs document check", "Duty and tax assessed", "Released by customs");
        // The dot drawable follows the row position: first, middle rows, last.
        int[] dots = {R.drawable.dot_first, R.drawable.dot_mid, R.drawable.dot_mid, R.drawable.dot_last};
        for (int i = 0; i < 4; i++) {
            ImageView dot = c.list_clearance_activity.getAdapter().getView(i, null, c.list_clearance_activity).findViewById(R.id.img_dot);
            assertEquals(dots[i], shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        click(c, "Clearance");
        assertEquals(View.VISIBLE, c.list_clearance_activity.getVisibility());
        assertEquals(View.GONE, c.scrollshipinfo.getVisibility());
        // The Clearance tab shows the timeline, hides the shipment info and disables its own
        // button; Shipment info does the opposite.
        assertFalse(c.btclearance.isEnabled());
        click(c, "Shipment info");
        assertEquals(View.GONE, c.list_clearance_activity.getVisibility());
        assertEquals(View.VISIBLE, c.scrollshipinfo.getVisibility());
        // The current adapter is kept, so the wait below can tell when Refresh has installed a new
        // one.
        Object before = c.list_clearance_activity.getAdapter();
        click(c, "Clearance");
        click(c, "Refresh");
        waitUntil(() -> c.list_clearance_activity.getAdapter() != before);
        // After the refresh the shipment info view is visible again and the timeline is unchanged.
        assertEquals(View.VISIBLE, c.scrollshipinfo.getVisibility());
        assertTimeline(c, "Arrived at Soekarno-Hatta airport", "Customs document check", "Duty and tax assessed", "Released by customs");
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void pagingLoadsOnlyAtTheEndOnceUntilRearmed() {
        // A page size of 10 makes the first load fill one page; the loading dialog captured here
        // is checked for the later pages as well.
        menu_my_shipment s = shipments(10);
        Dialog loading = ShadowDialog.getLatestDialog();
        ListView lv = s.findViewById(R.id.dataList_menu_my_shipment);
        // onScroll(view, first, visibleCount, total) is called directly to test when paging fires.
        AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
        // 0 + 10 reaches the total of 10, but a page that fits on one screen does not page.
        l.onScroll(lv, 0, 10, 10); // the whole page on one screen: no paging
        assertFalse(loading.isShowing());
        // 8 + 2 = 10 equals the total while scrolled, so the next page loads.
        l.onScroll(lv, 8, 2, 10); // scrolled to the end: next page
        assertTrue(loading.isShowing());
        settle();
        // The second page adds 4 rows, giving 14 in all.
        waitUntil(() -> s.list_my_shipment.size() == 14);
        l.onScroll(lv, 12, 2, 14); // not rearmed yet: nothing
        assertFalse(loading.isShowing());
        // 9 + 2 = 11 is three short of 14; this rearms paging, so the next scroll to the end loads
        // again.
        l.onScroll(lv, 9, 2, 14); // three rows before the end rearms
        l.onScroll(lv, 12, 2, 14);
        assertTrue(loading.isShowing());
    }

    @Test
    public void refreshRechecksOnlyShipmentsUnderTwentyDaysWithoutPod() {
        menu_my_shipment s = shipments(20);
        // the refresh is stamped for this user, though another account on the phone has its own stamp
        MainMenu.dbrpxmobile.execSQL("insert into t_checked_information values ('jenis_data_refresh_awb', 'budi@example.com', '2020-01-01 00:00:00')");
        refresh(s);
        assertEquals(1, count("select * from t_checked_information where account_no='andi@example.com'"));
        // The first refresh fetches both AWBs, with a POD for 005, and leaves 014 with no rows at
        // all.
        assertTrue(count("select * from t_status_awb where awb='100000000005' and tracking_status_id='POD'") > 0);
        assertTrue(count("select * from t_status_awb where awb='100000000004'") > 0);
        assertEquals(0, count("select * from t_status_awb where awb='100000000014'"));
        // Marks every row read, so that only what the second refresh stores shows up as unread.
        MainMenu.dbrpxmobile.execSQL("update t_status_awb set flag_read='Y'");
        refresh(s);
        // 005 already has a POD and is not rechecked, while 004 is checked again and gets new
        // unread rows.
        assertEquals(0, count("select * from t_status_awb where awb='100000000005' and flag_read='N'"));
        assertTrue(count("select * from t_status_awb where awb='100000000004' and flag_read='N'") > 0);
    }

    @Test
    public void statusScreenCallsOnlyWhenNothingUnreadIsStoredAndTheCheckIsOld() {
        String awb = "100000000002";
        assertTrue(calls(awb)); // nothing stored
        // The first open stored the rows as read, but with no t_my_shipment row there is no check
        // time, so it calls again.
        assertTrue(calls(awb)); // all read, not in my shipments
        MainMenu.dbrpxmobile.execSQL("insert into t_my_shipment (awb, account_no, last_tracking_check_datetime) values (?,?,?)", new Object[]{awb, "x", ago(0)});
        assertFalse(calls(awb)); // all read, checked just now
        MainMenu.dbrpxmobile.execSQL("update t_my_shipment set last_tracking_check_datetime=?", new Object[]{ago(2)});
        assertTrue(calls(awb)); // all read, checked over an hour ago
        // The stamp is set back to two hours ago, so the stamp alone would allow a call; the
        // unread rows must be what stops it.
        MainMenu.dbrpxmobile.execSQL("update t_my_shipment set last_tracking_check_datetime=?", new Object[]{ago(2)});
        MainMenu.dbrpxmobile.execSQL("update t_status_awb set flag_read='N'");
        assertFalse(calls(awb)); // unread rows are shown as stored
    }

    @Test
    public void voidIsOfferedOnlyWhileEveryStatusIsNewAndNotCashOrVoid() {
        assertEquals(View.VISIBLE, status("100000000002", "N", "Account").findViewById(R.id.layout_void).getVisibility());
        // Cash payment hides void even though the AWB is not void.
        assertEquals(View.GONE, status("100000000003", "N", "Cash").findViewById(R.id.layout_void).getVisibility());
        // 004 has statuses beyond NEW (VAN, ARV, PUP), so void is hidden.
        assertEquals(View.GONE, status("100000000004", "N", "Wallet").findViewById(R.id.layout_void).getVisibility());
        menu_status_awb v = status("100000000010", "Y", "Account");
        assertEquals(View.GONE, v.findViewById(R.id.layout_void).getVisibility());
        // A void AWB gets " (Void)" after its dashed number.
        assertEquals("1000-0000-0010 (Void)", text(v, R.id.lb_awb_no));
    }

    @Test
    public void clearanceTimelineTagsRowsAndShowsNoDataWithoutLines() {
        // The first LINE is not shown: with no step lines the timeline holds only "No data found",
        // tagged SINGLE.
        menu_clearance_tracking none = clearance(0);
        assertTimeline(none, "No data found");
        assertEquals(asList("SINGLE"), column(none.arr_list_clearance, "NO"));
        assertEquals(asList("SINGLE"), column(clearance(1).arr_list_clearance, "NO"));
        // Tags by count: one row gives SINGLE, two give FIRST and LAST, and three add MID in
        // between.
        assertEquals(asList("FIRST", "LAST"), column(clearance(2).arr_list_clearance, "NO"));
        assertEquals(asList("FIRST", "MID", "LAST"), column(clearance(3).arr_list_clearance, "NO"));
    }

    @Test
    public void shareNamesTheReceiverOnlyAfterItsMarker() {
        // A stored, unread POD row with empty courier fields means the screen shows it without a
        // call.
        MainMenu.dbrpxmobile.execSQL("insert into t_status_awb (awb, tracking_status_id, tracking_date, tracking_time, title_text, detail_text, courier_id, courier_name, flag_read)"
                + " values ('999900000001','POD','2024-01-02','10:00:00','Delivered','Left at the front desk','','','N')");
        menu_status_awb a = status("999900000001", "N", "Account");
        assertNull(a.bar);
        button(a, 0, "Share").performClick();
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        // This stored POD names no receiver, so the text goes straight from "consignee" to "by"
        // with no name in parentheses.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("delivered to the consignee by"));
    }

    // ---------------------------------------------------------------- helpers

    /** My shipments opened from the home entry with a page size of pageSize; its first page loaded. */
    private menu_my_shipment shipments(int pageSize) {
        // The screen is built from the intent that the home entry started, rather than from a
        // hand-made one.
        home.findViewById(R.id.mm_btn_my_shipment).performClick();
        ActivityController<menu_my_shipment> c = Robolectric.buildActivity(menu_my_shipment.class, shadowOf(home).getNextStartedActivity());
        // The page size is set before setup(), so it is already in place when onCreate loads the
        // first page.
        ReflectionHelpers.setField(c.get(), "mItemPerPage", pageSize);
        menu_my_shipment s = c.setup().get();
        // After setup the latest dialog is the loading dialog; returning once it hides means the
        // first page is in.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return s;
    }

    /**
     * Refresh counts as done when the list gets a new adapter instance, since the refresh installs
     * a fresh one.
     */
    private static void refresh(menu_my_shipment s) {
        ListView lv = s.findViewById(R.id.dataList_menu_my_shipment);
        Object before = lv.getAdapter();
        click(s, "Refresh");
        waitUntil(() -> lv.getAdapter() != before);
    }

    private static Intent find(menu_my_shipment s, String awb) {
        ((EditText) s.findViewById(R.id.ed_awb)).setText(awb);
        click(s, "Find");
        // Returns the intent that Find started, consuming it from the shadow.
        return started(s);
    }

    /** The status screen opened for awb, its statuses loaded. */
    private static menu_status_awb status(String awb, String isVoid, String payment) {
        menu_status_awb a = open(menu_status_awb.class, new Intent(RuntimeEnvironment.getApplication(), menu_status_awb.class)
                .putExtra("awb", awb).putExtra("is_void", isVoid).putExtra("payment_type", payment));
        // bar is null when no call was made; otherwise its progress must be hidden, and the first
        // status row must carry an awb value.
        waitUntil(() -> (a.bar == null || !a.bar.isShowing()) && !a.list_status_awb.isEmpty() && a.list_status_awb.get(0).get("awb") != null);
        return a;
    }

    /** Whether opening the status screen of awb asks the back-end. */
    private static boolean calls(String awb) {
        return status(awb, "N", "Account").bar != null;
    }

    private static menu_clearance_tracking clearance(int lines) {
        // One head LINE always comes first, then lines step1..stepN, so clearance(n) has n + 1
        // LINE elements.
        StringBuilder xml = new StringBuilder("<RPX><DATA1><SHIPPER_NAME>A</SHIPPER_NAME></DATA1><LINES><LINE><CLEARANCE_DESC>head</CLEARANCE_DESC></LINE>");
        for (int i = 1; i <= lines; i++) xml.append("<LINE><CLEARANCE_DESC>step").append(i).append("</CLEARANCE_DESC></LINE>");
        return open(menu_clearance_tracking.class, new Intent(RuntimeEnvironment.getApplication(), menu_clearance_tracking.class)
                .putExtra("awb", "200000000007").putExtra("hasil_soap", xml.append("</LINES></RPX>").toString()));
    }

    private static void assertTimeline(menu_clearance_tracking c, String... descriptions) {
        // Checks both the parsed rows and the adapter count, so the data and what is displayed
        // agree.
        assertEquals(asList(descriptions), column(c.arr_list_clearance, "CLEARANCE_DESC"));
        assertEquals(descriptions.length, c.list_clearance_activity.getAdapter().getCount());
    }

    private static String resend(menu_my_shipment_pin pin, String mobile, String email) {
        ((EditText) pin.findViewById(R.id.pin_mobileno)).setText(mobile);
        ((EditText) pin.findViewById(R.id.pin_email)).setText(email);
        // The toast count before the click lets the wait detect this resend's toast and not an
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        click(pin, "Resend PIN");
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static GoogleMap map(Activity a) {
        // A one-element array lets the callback lambda store the map; the poll waits until
        // getMapAsync has delivered it.
        GoogleMap[] m = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.mapViewcourier)).getMapAsync(g -> m[0] = g);
        waitUntil(() -> m[0] != null);
        return m[0];
    }

    private static View button(menu_status_awb a, int row, String text) {
        ListView lv = a.findViewById(R.id.dataList_menu_status_awb);
        // Builds the row view afresh from the adapter and searches it for a button with that
        // label.
        return view(lv.getAdapter().getView(row, null, lv), text);
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails early if the intent targets another screen, then runs the activity's lifecycle
        // through setup().
        assertEquals(c.getName(), cls(i));
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    private static boolean red(ListView lv, int row) {
        Object bg = lv.getAdapter().getView(row, null, lv).findViewById(R.id.layout_awb).getBackground();
        // True only when layout_awb's background is a ColorDrawable with exactly this ARGB value;
        // any other drawable or color gives false.
        return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == 0xfff7494e;
    }

    private static Intent started(Activity a) {
        // peek does not consume, so waiting here does not lose the intent that get then returns.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(Activity a, String text) {
        view(a.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Depth-first search in child order that returns the first Button whose text matches exactly,
     * or null when none does.
     */
    private static View view(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = view(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 1.6 s of shadow time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    private static int indexOf(List<HashMap<String, String>> rows, String awb) {
        // Matches on the awb_data key; an AWB that is not listed fails the test instead of
        // returning -1.
        for (int i = 0; i < rows.size(); i++) if (awb.equals(rows.get(i).get("awb_data"))) return i;
        throw new AssertionError(awb + " not listed");
    }

    private static List<String> column(List<HashMap<String, String>> rows, String key) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> r : rows) out.add(r.get(key));
        return out;
    }

    private static void assertNewestFirst(List<HashMap<String, String>> rows) {
        for (int i = 1; i < rows.size(); i++)
            assertTrue(rows.get(i - 1).get("ship_date_yyyy_mm_dd").compareTo(rows.get(i).get("ship_date_yyyy_mm_dd")) >= 0);
    }

    private static int count(String sql, String... args) {
        // Without args the varargs array is empty, so the SQL must hold no placeholders; the
        // cursor is closed once counted.
        Cursor c = MainMenu.dbrpxmobile.rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String ago(int hours) {
        // The long literal keeps hours times milliseconds from overflowing int; ago(2) gives a
        // time 7,200,000 ms before now in local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies the ARGB pixels row by row with a stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Binarizes the luminance and decodes the QR; zxing throws if no code is found, which
        // fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
