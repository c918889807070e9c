/*
 * Robolectric tests that open admin and information screens from the home buttons and drive them
 * against the backend. They cover the sales-center form, the about and updates web pages, the
 * control panel's API switch and query runner, the commodity IDR count and the USD rate screen.
 * Narrower checks follow on the JSON the form sends, on offline behaviour and on the service
 * panels. Screens open through open, which clicks a home entry and builds the intent that click
 * starts. Results are awaited by polling toasts, alert messages and wait dialogs. TestSupport.sql
 * reads and changes backend tables directly, and tests that change them restore them in finally
 * blocks so that later tests start from the same data.
 */
package com.qualavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.qualavel.mobile.TestSupport.sql;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Sales center, about and updates, control panel, commodity and USD rate; then their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class InfoAdminJobsTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void salesCenterPrefillsSubmitsClearsAndLocates() {
        MainMenu home = TestSupport.login("andi@example.com", "andi123");
        menu_sales_center sc = open(home, R.id.mm_btn_sales_center);
        // After login, the form is prefilled with the user's name and email.
        assertEquals("Andi Pratama", text(sc, R.id.edname));
        assertEquals("andi@example.com", text(sc, R.id.edemail));
        CheckBox express = sc.findViewById(R.id.cbexpress);
        View opt = sc.findViewById(R.id.cb1_1);
        // The option cb1_1 stays hidden until express is ticked, and unticking express hides it
        // again.
        assertEquals(View.GONE, opt.getVisibility());
        express.performClick();
        assertEquals(View.VISIBLE, opt.getVisibility());
        express.performClick();
        assertEquals(View.GONE, opt.getVisibility());

        // the server's message shows either way; only a SUCCESS clears the form
        submit(sc);
        // No service is ticked, so the server refuses, and the form keeps its data.
        waitToast("Choose at least one service.");
        assertEquals("Andi Pratama", text(sc, R.id.edname));
        express.performClick();
        // The option can be clicked only now that express has made it visible.
        opt.performClick();
        submit(sc);
        waitToast("Thank you Andi Pratama, our sales team will contact you soon.");
        assertEquals("", text(sc, R.id.edname));
        assertFalse(express.isChecked());
        assertEquals(View.GONE, opt.getVisibility());

        // clear asks first
        ((TextView) sc.findViewById(R.id.edcity)).setText("Bogor");
        sc.findViewById(R.id.btn_clear).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to clear data ?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing is polled, so the test does not depend on when the click is handled.
        TestSupport.waitUntil(() -> text(sc, R.id.edcity).isEmpty());

        // address from the GPS position
        TestSupport.setLocation(-6.19, 106.83);
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, "Jl. Teuku Umar 1");
        a.setLocality("Menteng");
        a.setCountryName("Indonesia");
        a.setPostalCode("10310");
        // The address is set only for this lookup and emptied right after, so later screens get no
        // address.
        GeocoderShadow.addresses = Arrays.asList(a);
        button(sc, "Use my location").performClick();
        TestSupport.waitUntil(() -> text(sc, R.id.edzip).equals("10310"));
        GeocoderShadow.addresses = new ArrayList<>();
        // The address line and the locality are joined with a space.
        assertEquals("Jl. Teuku Umar 1 Menteng", text(sc, R.id.edaddress));
        assertEquals("Menteng", text(sc, R.id.edcity));
        assertEquals("Indonesia", text(sc, R.id.edprovince));

        // With no active network, submit must show the offline alert instead of sending.
        offline();
        submit(sc);
        TestSupport.waitUntil(() -> "No Internet Connection Available".equals(alertMessage()));
    }

    @Test
    public void aboutAndUpdatesShowTheirPagesLinksAndRating() {
        MainMenu home = TestSupport.home(false);
        menu_about about = open(home, R.id.mm_btn_about);
        WebView web = about.findViewById(R.id.webabout);
        ShadowWebView sw = shadowOf(web);
        // The about page is loaded with lang=EN.
        assertEquals("http://acme.example/mobile/about.php?lang=EN", sw.getLastLoadedUrl());
        View links = about.findViewById(R.id.layout_bawah);
        // leaving the first page hides the links
        sw.performSuccessfulPageLoadClientCallbacks();
        redirect(web);
        // Two history entries let the first back press go back a page.
        sw.pushEntryToHistory(sw.getLastLoadedUrl());
        sw.pushEntryToHistory("http://acme.example/mobile/history.php");
        web.loadUrl("http://acme.example/mobile/history.php");
        TestSupport.waitUntil(() -> links.getVisibility() == View.GONE);

        about.findViewById(R.id.txtRPXtwitter).performClick();
        assertEquals("https://twitter.com/AcmeCourier", shadowOf(about).getNextStartedActivity().getDataString());
        // refused at the home: a call link asks for the permission and calls nothing
        about.findViewById(R.id.txtrpxphone).performClick();
        // Without the permission, the call link starts only the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(about).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(shadowOf(about).getLastRequestedPermission().requestedPermissions));
        // Once the permission is granted, the toll-free link starts ACTION_CALL directly.
        TestSupport.answerPermissions(home, true);
        about.findViewById(R.id.txtrpxtollfree).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08000000000", call.getDataString());

        // back walks the page history, then asks for a rating once
        about.onBackPressed();
        assertFalse(about.isFinishing());
        // At the start of the history, back asks for a rating, and accepting it opens the store
        // page.
        about.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the dialog button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertTrue(about.isFinishing());
        menu_about again = open(home, R.id.mm_btn_about);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // A second open finishes on back with no new dialog, so the rating is asked only once.
        assertTrue(rate == ShadowAlertDialog.getLatestAlertDialog());

        // updates, in the other language
        home.findViewById(R.id.mm_btnlanguage).performClick();
        menu_rpxupdate upd = open(home, R.id.mm_btn_updates);
        WebView uweb = upd.findViewById(R.id.webrpxupdate);
        assertEquals("https://updates.example/mobile/?lang=ID", shadowOf(uweb).getLastLoadedUrl());
        redirect(uweb);
        shadowOf(uweb).pushEntryToHistory(shadowOf(uweb).getLastLoadedUrl());
        shadowOf(uweb).pushEntryToHistory("https://updates.example/mobile/news.php");
        upd.onBackPressed();
        // The first back goes back exactly one page, and the second finishes the screen.
        assertEquals(1, shadowOf(uweb).getGoBackInvocations());
        assertFalse(upd.isFinishing());
        upd.onBackPressed();
        assertTrue(upd.isFinishing());

        // offline: the about text plays its sound on a long press; updates shows the notice
        offline();
        // The media info provider lets any data source prepare. The create listener keeps the
        // shadow of the player created, so played[0] holds it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        menu_about off = open(home, R.id.mm_btn_about);
        assertEquals(View.VISIBLE, off.findViewById(R.id.offlineabout).getVisibility());
        TextView txt = off.findViewById(R.id.txtabout);
        assertTrue(txt.getText().toString().startsWith("ACME merupakan"));
        txt.performLongClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        menu_rpxupdate updOff = open(home, R.id.mm_btn_updates);
        // Offline, the updates page is loaded as data holding the no-connection string.
        assertTrue(shadowOf((WebView) updOff.findViewById(R.id.webrpxupdate)).getLastLoadDataWithBaseURL().data
                .contains(updOff.getString(R.string.str_internet_connection)));
    }

    @Test
    public void controlPanelSwitchesTheApiAndRunsAndKillsQueries() throws Exception {
        MainMenu home = TestSupport.home(true);
        control_panel cp = open(home, R.id.mm_btn_control_panel);
        Button api = cp.findViewById(R.id.cpAPI);
        // The API status loads asynchronously, so the test waits for (ON).
        TestSupport.waitUntil(() -> api.getText().toString().endsWith("(ON)"));
        try {
            api.performClick();
            waitToast("API Shutdown Success");
            assertEquals("BagusS API (OFF)", api.getText().toString());
            // Switching off writes FALSE into the backend's api_setting row, and the finally block
            // sets it back to TRUE.
            assertEquals("FALSE", sql("SELECT enabled FROM api_setting"));
            api.performClick();
            waitToast("API Restart Success");
            assertEquals("BagusS API (ON)", api.getText().toString());
        } finally {
            sql("UPDATE api_setting SET enabled=TRUE");
        }

        // The table is dropped first so that the first run succeeds, and the second run fails
        // because the table now exists.
        sql("DROP TABLE IF EXISTS cp_probe");
        ((TextView) cp.findViewById(R.id.edx)).setText("CREATE TABLE cp_probe(id INT)");
        button(cp, "Run query").performClick();
        waitToast("Send Query Success");
        // Unquoted names are stored in upper case, so the lookup uses CP_PROBE.
        assertEquals("1", sql("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME='CP_PROBE'"));
        button(cp, "Run query").performClick();
        waitToast("Send Query Failed");

        String running = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE EXECUTING_STATEMENT LIKE 'SELECT SUM%'";
        try {
            ((TextView) cp.findViewById(R.id.edx)).setText("SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)");
            button(cp, "Run query").performClick();
            // Polls until the backend lists exactly one executing SUM session.
            TestSupport.waitUntil(() -> "1".equals(sql(running)));
            ((TextView) cp.findViewById(R.id.edtime)).setText("0");
            Spinner kind = cp.findViewById(R.id.cbquery);
            // Selection 1 kills INSERT queries, and none is running, so the kill fails.
            kind.setSelection(1);
            button(cp, "Kill queries").performClick();
            waitToast("Kill Query INSERT Failed");
            kind.setSelection(0);
            // Five toasts have shown so far: shutdown, restart, query success, query failure and
            // the INSERT kill failure. This kill and the cancelled SUM query bring the count to
            // seven.
            button(cp, "Kill queries").performClick();
            // the kill and the cancelled query each answer (7 toasts in all)
            TestSupport.waitUntil(() -> ShadowToast.showedToast("Kill Query SELECT Success") && ShadowToast.shownToastCount() == 7);
            assertEquals("0", sql(running));
        } finally {
            // Cancelling here ends the SUM query even if an assertion failed.
            sql("SELECT CANCEL_SESSION(SESSION_ID) FROM INFORMATION_SCHEMA.SESSIONS WHERE EXECUTING_STATEMENT LIKE 'SELECT SUM%'");
        }
    }

    @Test
    public void commodityListsUnitsAndCountsIdrWithTheRateFetchedOnce() {
        // The cached rate and date are static, so clearing them makes the first tap fetch.
        menu_shipment_ipr_detail_komoditi.strCurrencyUSD = "";
        menu_shipment_ipr_detail_komoditi.strDateToday = "";
        MainMenu home = TestSupport.home(true);
        menu_shipment_ipr_detail_komoditi k = open(home, R.id.mm_btn_commodity);
        Spinner units = k.findViewById(R.id.spnMeasurementUnit);
        TestSupport.waitUntil(() -> units.getAdapter() != null);
        assertEquals("--- Select Measurement Unit ---", units.getAdapter().getItem(1));
        assertEquals("Pieces", units.getAdapter().getItem(2));
        // The spinner ends with 8 items, with the placeholder at index 1 and Pieces at index 2.
        assertEquals(8, units.getAdapter().getCount());

        Button idr = k.findViewById(R.id.btnCommodityHitungIDR);
        idr.performClick();
        // The rate is fetched before the count dialog shows, so the test polls for its field.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtUSDCurrency) != null);
        Dialog count = ShadowDialog.getLatestDialog();
        assertEquals("15650", text(count, R.id.txtUSDCurrency));
        ((TextView) count.findViewById(R.id.txtIDRNominal)).setText("150000");
        count.findViewById(R.id.btnCount).performClick();
        // The result is 150000 × 15650 = 2347500000.
        assertEquals("2347500000", text(count, R.id.txtResult));
        count.findViewById(R.id.btnFinish).performClick();
        assertFalse(count.isShowing());

        // the rate is kept: the next tap opens the dialog at once
        idr.performClick();
        // No polling here: the kept rate lets the new dialog appear at once.
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(count, again);
        assertEquals("15650", text(again, R.id.txtUSDCurrency));

        // the API switched off: each call's error shows and its wait ends
        menu_shipment_ipr_detail_komoditi.strCurrencyUSD = "";
        menu_shipment_ipr_detail_komoditi.strDateToday = "";
        sql("UPDATE api_setting SET enabled=FALSE");
        try {
            menu_shipment_ipr_detail_komoditi off = open(home, R.id.mm_btn_commodity);
            // Opening the screen fetches the units behind a wait dialog.
            Dialog unitsWait = lastWaitDialog();
            TestSupport.waitUntil(() -> !unitsWait.isShowing());
            assertEquals("Connection Error.\nPlease try again later.", alertMessage());
            off.findViewById(R.id.btnCommodityHitungIDR).performClick();
            Dialog rate = lastWaitDialog();
            // The rate fetch shows its own, separate wait dialog.
            assertNotSame(unitsWait, rate);
            TestSupport.waitUntil(() -> !rate.isShowing());
        } finally {
            sql("UPDATE api_setting SET enabled=TRUE");
        }
    }

    @Test
    public void usdRateScreenFetchesTheRateWhenItOpens() {
        MainMenu home = TestSupport.home(true);
        Activity rate = open(home, R.id.mm_btn_rate_idr);
        assertTrue("no fetch on open", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Getting Rate info, please wait...", shadowOf(wait).getMessage().toString());
        TestSupport.waitUntil(() -> !wait.isShowing());
        // The text is built from the rate and today's ISO date.
        assertEquals("1 USD = IDR 15650 (" + LocalDate.now() + ")", text(rate, R.id.txtUSDCurrency));

        // no rate, or the API switched off: the error shows and the wait ends
        sql("DELETE FROM currency_rates WHERE currency='USD'");
        try {
            open(home, R.id.mm_btn_rate_idr);
            TestSupport.waitUntil(() -> "No USD rate today".equals(alertMessage()));
            assertFalse(lastWaitDialog().isShowing());
            sql("UPDATE api_setting SET enabled=FALSE");
            open(home, R.id.mm_btn_rate_idr);
            TestSupport.waitUntil(() -> "Connection Error.\nPlease try again later.".equals(alertMessage()));
            assertFalse(lastWaitDialog().isShowing());
        } finally {
            sql("UPDATE api_setting SET enabled=TRUE");
            sql("INSERT INTO currency_rates VALUES ('USD', 15650)");
        }
    }

    // ---- rules

    @Test
    public void salesCenterJsonMasksHiddenOptionsAndEscapesText() throws Exception {
        MainMenu home = TestSupport.home(true);
        menu_sales_center sc = open(home, R.id.mm_btn_sales_center);
        // Clicks tick express, cb1_2, logistic and cb2_3, then untick logistic. cb1_1 is never
        // ticked. The expected N for cb2_3 shows that an option is sent as N when logistic is
        // unticked, even though it was ticked.
        for (int id : new int[] {R.id.cbexpress, R.id.cb1_2, R.id.cblogistic, R.id.cb2_3, R.id.cblogistic}) sc.findViewById(id).performClick();
        // The quotes and the backslash must survive the JSON escaping, as the newline in the
        // message must.
        String name = "Ana \"Q\" \\ Lee";
        ((TextView) sc.findViewById(R.id.edname)).setText(name);
        ((TextView) sc.findViewById(R.id.edemail)).setText("ana@example.com");
        ((TextView) sc.findViewById(R.id.edmessage)).setText("call me\nafter 5");
        submit(sc);
        waitToast("Thank you " + name + ", our sales team will contact you soon.");
        // The newest lead for that email is the one just sent.
        JSONObject sent = new JSONObject(sql("SELECT data FROM sales_leads WHERE email='ana@example.com' ORDER BY id DESC LIMIT 1"));
        assertEquals("Y|Y|N|N|N", sent.getString("cbexpress") + "|" + sent.getString("cb1_2") + "|" + sent.getString("cb1_1")
                + "|" + sent.getString("cblogistic") + "|" + sent.getString("cb2_3"));
        assertEquals(name, sent.getString("name"));
        assertEquals("call me\nafter 5", sent.getString("message"));
    }

    @Test
    public void controlPanelOfflineKeepsTheButtonTextAndSendsNothing() {
        offline();
        MainMenu home = TestSupport.home(true);
        control_panel cp = open(home, R.id.mm_btn_control_panel);
        // Waits for the status check's wait dialog to close.
        TestSupport.waitUntil(() -> !MainMenu.waitdialogx.isShowing());
        Dialog checking = ShadowDialog.getLatestDialog();
        cp.findViewById(R.id.cpAPI).performClick();
        assertEquals("API status", text(cp, R.id.cpAPI));
        // The click showed no dialog and left the default label in place.
        assertTrue(checking == ShadowDialog.getLatestDialog());
    }

    @Test
    public void goInfoShowsOnlyTheTappedServicePanel() {
        MainMenu home = TestSupport.home(true);
        menu_services svc = open(home, R.id.mm_btn_services);
        int[] heads = {R.id.hcpdata, R.id.sdpdata, R.id.mdpdata, R.id.ndpdata, R.id.rgpdata, R.id.repdata};
        int[] panels = {R.id.hcp_Info, R.id.sdp_Info, R.id.mdp_Info, R.id.ndp_Info, R.id.rgp_Info, R.id.rep_Info};
        // The panels are checked only after the loading dialog has closed.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (int p : panels) assertEquals(View.GONE, svc.findViewById(p).getVisibility());
        for (int i = 0; i < heads.length; i++) {
            svc.findViewById(heads[i]).performClick();
            // Only the panel of the tapped heading is visible, and each tap hides the one shown
            // before.
            for (int j = 0; j < panels.length; j++) assertEquals(i == j ? View.VISIBLE : View.GONE, svc.findViewById(panels[j]).getVisibility());
        }
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int entry) {
        from.findViewById(entry).performClick();
        // A click that starts nothing leaves i null, and getComponent then throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Object where, int id) {
        // Anything that is not an Activity must be a Dialog, or the cast throws.
        View v = where instanceof Activity ? ((Activity) where).findViewById(id) : ((Dialog) where).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View button(Activity a, String label) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches ignoring case and by containment, so an exact label is
        // required.
        for (View v : out) if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        throw new AssertionError(label);
    }

    /** A redirect: the page starts twice before it finishes; no wait dialog stays up. */
    private static void redirect(WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://acme.example/mobile/a.php", null);
        client.onPageStarted(web, "http://acme.example/mobile/b.php", null);
        client.onPageFinished(web, "http://acme.example/mobile/b.php");
        // No progress dialog may still be showing after the redirect.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    private static void submit(menu_sales_center sc) {
        sc.findViewById(R.id.btn_submit).performClick();
        // Confirms the question that the submit button asks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Dialog lastWaitDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards. When there is no ProgressDialog, the index
        // falls below zero and get throws.
        for (int i = shown.size() - 1; ; i--) if (shown.get(i) instanceof ProgressDialog) return shown.get(i);
    }

    private static void waitToast(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or the alert has no message.
        return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
