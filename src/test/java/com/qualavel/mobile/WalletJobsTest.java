package com.qualavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Wallet, top up, COD and duty tax, against the back-end stand-in. The payments change the seed for the
 * rest of the JVM, in this order (names sort so): budi pays COD 100000000011 (Rp 100.000 -> Rp 40.000), then his
 * balance is short for COD 100000000013 and duty tax 200000000008, which andi pays.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalletJobsTest {

    @Before
    public void setUp() {
        // Each test calls this so that any single test can also run alone.
        TestSupport.startBackend();
    }

    /**
     * Budi starts at Rp 100.000. Bill 100000000011 costs Rp 60.000, leaving 100000 - 60000 =
     * 40000. Bill 100000000013 costs Rp 70.000, which is more than 40000, so it is refused.
     */
    @Test
    public void codBillIsFoundByTypedPastedOrScannedAwbAndPaidFromTheWallet() {
        menu_wallet wallet = wallet(TestSupport.login("budi@example.com", "budi123"));
        assertEquals(100000, MainMenu.saldo_mycash);
        click(wallet, "Cash on delivery");
        // peek leaves the intent queued for start() to consume. The wallet needs this same intent
        // back in receiveResult later.
        Intent codIntent = shadowOf(wallet).peekNextStartedActivity();
        menu_cashdelivery cod = start(wallet, menu_cashdelivery.class);
        EditText awb = cod.findViewById(R.id.awbcod);

        awb.setText("100000000099");
        // An unknown AWB brings up only the message dialog; no confirmation layout follows.
        assertEquals("Airwaybill 100000000099 not found.", said(() -> click(cod, "Check")));
        awb.setText("100000000012");
        // 100000000012 is already paid in the seed, so Pay must refuse it.
        click(cod, "Check");
        TestSupport.waitUntil(() -> cod.findViewById(R.id.layout_confirmmycash).isShown());
        assertEquals("Paid", text(cod, R.id.myc_status));
        assertEquals("This payment already paid.", said(() -> click(cod, "Pay")));
        // Back from the confirmation returns to the AWB entry layout instead of finishing the
        // screen.
        cod.onBackPressed();
        assertTrue(cod.findViewById(R.id.layout_domycash).isShown());
        assertFalse(cod.isFinishing());

        // pasted from the clipboard through the AWB box's long-press menu; a copied link pastes as its text
        assertEquals("https://example.com/awb", TestSupport.pasted(awb, ClipData.newRawUri("link", Uri.parse("https://example.com/awb"))));
        // A plain-text clip replaces the box's earlier text, here the pasted link.
        assertEquals("100000000011", TestSupport.pasted(awb, ClipData.newPlainText("awb", "100000000011")));
        click(cod, "Check");
        TestSupport.waitUntil(() -> cod.findViewById(R.id.layout_confirmmycash).isShown());
        assertEquals("100000000011", text(cod, R.id.Editawb));
        assertEquals("Budi Santoso", text(cod, R.id.myc_consignee));
        assertEquals("Rp 60.000", text(cod, R.id.myc_codval));
        assertEquals("Unpaid", text(cod, R.id.myc_status));
        // Pay raises a confirmation, and yes() accepts it. The payment then runs on a worker
        // thread until the result layout shows.
        click(cod, "Pay");
        yes();
        TestSupport.waitUntil(() -> cod.findViewById(R.id.layout_resultmycash).isShown());
        assertEquals("The COD bill of Rp 60.000 for airwaybill 100000000011 is paid. Balance: Rp 40.000.", text(cod, R.id.lbl_myc_result));
        cod.onBackPressed();
        // Back from the result layout ends the screen, unlike back from the confirmation above.
        assertTrue(cod.isFinishing());

        // the return reloads the wallet: debited, with the payment on top of the ledger
        shadowOf(wallet).receiveResult(codIntent, Activity.RESULT_CANCELED, null);
        // The wallet reloads on a worker thread, so the test waits for the static balance instead
        // of asserting it at once.
        TestSupport.waitUntil(() -> MainMenu.saldo_mycash == 40000);
        assertEquals("Rp 40.000", text(wallet, R.id.balance));
        // The newest payment is the first adapter row.
        View top = rows(wallet).get(0);
        assertEquals("100000000011 (COD)", text(top, R.id.txawb));
        assertEquals("- Rp 60.000", text(top, R.id.txamount));

        // scanned: the host hands the scanner's result back; the balance no longer covers this bill
        click(wallet, "Cash on delivery");
        menu_cashdelivery cod2 = start(wallet, menu_cashdelivery.class);
        cod2.findViewById(R.id.awbcod).performLongClick();
        // Item 1 of the AWB long-press menu is the scanner; item 0 is paste (see
        // TestSupport.pasted).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent scan = shadowOf(cod2).getNextStartedActivity();
        assertEquals(SmallCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result alone fills the AWB and runs the check. No Check click comes before the
        // confirmation layout shows.
        shadowOf(cod2).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "100000000013"));
        TestSupport.waitUntil(() -> cod2.findViewById(R.id.layout_confirmmycash).isShown());
        assertEquals("Unpaid", text(cod2, R.id.myc_status));
        click(cod2, "Pay");
        // The refusal comes after "Yes", so said wraps the yes() click: 40000 is less than 70000.
        assertEquals("Insufficient balance: Rp 40.000, bill Rp 70.000.", said(WalletJobsTest::yes));
        cod2.onBackPressed();
        // Checking again after the refusal still shows "Unpaid", so the refused payment left the
        // bill unchanged.
        click(cod2, "Check");
        TestSupport.waitUntil(() -> cod2.findViewById(R.id.layout_confirmmycash).isShown());
        assertEquals("Unpaid", text(cod2, R.id.myc_status));
    }

    /**
     * Depends on the COD test having run first, so budi's balance is Rp 40.000 here.
     */
    @Test
    public void dutyTaxBillIsCheckedAndPaidFromTheWallet() {
        // budi (Rp 40.000 after the COD test) cannot pay Rp 85.000
        MainMenu home = TestSupport.login("budi@example.com", "budi123");
        menu_wallet wallet = wallet(home);
        click(wallet, "Duty and tax");
        menu_wallet_duty_tax duty = start(wallet, menu_wallet_duty_tax.class);
        EditText awb = duty.findViewById(R.id.ed_awb);
        assertEquals("https://example.com/awb", TestSupport.pasted(awb, ClipData.newRawUri("link", Uri.parse("https://example.com/awb"))));
        awb.setText("100000000001");
        // 100000000001 is not a duty-tax bill. After the error the box stays enabled for a new
        // entry.
        assertEquals("Airwaybill Number not found", said(() -> duty.findViewById(R.id.btcheck).performClick()));
        assertTrue(awb.isEnabled());
        awb.setText("200000000008");
        duty.findViewById(R.id.btcheck).performClick();
        TestSupport.waitUntil(() -> duty.findViewById(R.id.layout_duty_tax).isShown());
        // A successful check locks the AWB box until the screen is left.
        assertFalse(awb.isEnabled());
        assertEquals("Mei Tanaka", text(duty, R.id.txshipper));
        assertEquals("Rp 85.000", text(duty, R.id.txbasefare));
        assertEquals("UNPAID", text(duty, R.id.txpaidstatus));
        click(duty, "Pay");
        // 40000 is less than 85000, and the bill layout stays up after the refusal.
        assertEquals("Insufficient balance: Rp 40.000, bill Rp 85.000.", said(WalletJobsTest::yes));
        assertTrue(duty.findViewById(R.id.layout_duty_tax).isShown());

        // andi, in Indonesian: the paid bill is refused, the unpaid one is paid
        home.findViewById(R.id.mm_btnlogout).performClick();
        home = TestSupport.login("andi@example.com", "andi123");
        // The language button switches the app to Indonesian, which the result sentence below
        // shows.
        home.findViewById(R.id.mm_btnlanguage).performClick();
        wallet = wallet(home);
        // Andi's seed balance: 824500 - 85000 = 739500 after this test pays 200000000008.
        assertEquals(824500, MainMenu.saldo_mycash);
        click(wallet, "Duty and tax");
        // This screen stays open; the next click on the wallet starts a fresh duty-tax intent.
        menu_wallet_duty_tax paid = start(wallet, menu_wallet_duty_tax.class);
        ((EditText) paid.findViewById(R.id.ed_awb)).setText("200000000009");
        paid.findViewById(R.id.btcheck).performClick();
        TestSupport.waitUntil(() -> paid.findViewById(R.id.layout_duty_tax).isShown());
        // 200000000009 is already paid in the seed, so Pay refuses it.
        assertEquals("PAID", text(paid, R.id.txpaidstatus));
        assertEquals("This payment already paid.", said(() -> click(paid, "Pay")));

        click(wallet, "Duty and tax");
        Intent dutyIntent = shadowOf(wallet).peekNextStartedActivity();
        menu_wallet_duty_tax pay = start(wallet, menu_wallet_duty_tax.class);
        ((EditText) pay.findViewById(R.id.ed_awb)).setText("200000000008");
        pay.findViewById(R.id.btcheck).performClick();
        TestSupport.waitUntil(() -> pay.findViewById(R.id.layout_duty_tax).isShown());
        click(pay, "Pay");
        yes();
        TestSupport.waitUntil(() -> pay.findViewById(R.id.layout_resultmycash).isShown());
        assertEquals("Pembayaran tagihan bea dan pajak Rp 85.000 untuk airwaybill 200000000008 berhasil. Saldo: Rp 739.500.",
                text(pay, R.id.lbl_myc_result));
        // The AWB box is hidden once the result shows.
        assertFalse(pay.findViewById(R.id.ed_awb).isShown());

        shadowOf(wallet).receiveResult(dutyIntent, Activity.RESULT_CANCELED, null);
        TestSupport.waitUntil(() -> MainMenu.saldo_mycash == 739500);
        // Duty-tax payments are labelled ROD in the ledger, not duty.
        assertEquals("200000000008 (ROD)", text(rows(wallet).get(0), R.id.txawb));
    }

    /**
     * The portal URL carries the app language as lang=EN or lang=ID. With no active network, HTML
     * is loaded in place of any URL.
     */
    @Test
    public void topUpOpensThePageForTheLanguageOrTheOfflineText() {
        MainMenu home = TestSupport.home(true);
        menu_wallet wallet = wallet(home);
        click(wallet, "Top up");
        assertEquals("https://courier.example/mobileportal/?lang=EN&fritz=topup", shadowOf(page(start(wallet, menu_topup.class))).getLastLoadedUrl());
        home.findViewById(R.id.mm_btnlanguage).performClick();
        click(wallet, "Top up");
        assertEquals("https://courier.example/mobileportal/?lang=ID&fritz=topup", shadowOf(page(start(wallet, menu_topup.class))).getLastLoadedUrl());

        // Null network info makes the next top-up screen see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(wallet, "Top up");
        WebView offline = page(start(wallet, menu_topup.class));
        assertNull(shadowOf(offline).getLastLoadedUrl());
        // The offline page is passed as data with a base URL, and its text is the app's
        // no-connection string.
        assertTrue(shadowOf(offline).getLastLoadDataWithBaseURL().data.contains(wallet.getString(R.string.str_internet_connection)));
    }

    @Test
    public void walletShowsBalanceTransactionsDetailTabsAndRefresh() {
        // Andi's ledger must add up exactly to his balance, whatever rows the seed holds.
        MainMenu home = TestSupport.login("andi@example.com", "andi123");
        menu_wallet wallet = wallet(home);
        // the balance is what the ledger rows add up to
        long sum = 0;
        View shipment = null, topup = null;
        List<View> rows = rows(wallet);
        for (View r : rows) {
            String amount = text(r, R.id.txamount);
            // The sign comes from the leading "+", otherwise minus. The amount is the digits only,
            // so "- Rp 22.200" gives -22200.
            sum += (amount.startsWith("+") ? 1 : -1) * Long.parseLong(amount.replaceAll("\\D", ""));
            if (text(r, R.id.txawb).equals("100000000004 (shipment)")) shipment = r;
            if (text(r, R.id.txawb).equals("Top Up BCA VA")) topup = r;
        }
        assertEquals(sum, MainMenu.saldo_mycash);
        // Only digits are compared, so the "Rp" prefix and dot separators are ignored.
        assertEquals(String.valueOf(sum), text(wallet, R.id.balance).replaceAll("\\D", ""));
        assertEquals("- Rp 22.200", text(shipment, R.id.txamount));
        assertEquals(Color.BLUE, ((TextView) shipment.findViewById(R.id.txawb)).getCurrentTextColor());
        assertEquals("From JAKARTA to : JAKARTA", text(shipment, R.id.txfrom));
        assertTrue(text(shipment, R.id.txtime).matches("\\d\\d:\\d\\d"));
        assertEquals("+ Rp 1.000.000", text(topup, R.id.txamount));
        assertEquals(Color.GREEN, ((TextView) topup.findViewById(R.id.txamount)).getCurrentTextColor());
        // Top-up rows show no route.
        assertEquals("", text(topup, R.id.txfrom));

        // the two tabs
        click(wallet, "Transactions");
        // The active tab's button is disabled, and the other tab's panel is hidden.
        assertTrue(wallet.findViewById(R.id.dataList_transaction).isShown());
        assertFalse(wallet.findViewById(R.id.scrollView1).isShown());
        assertFalse(wallet.findViewById(R.id.btxtransact).isEnabled());
        click(wallet, "Balance");
        assertTrue(wallet.findViewById(R.id.scrollView1).isShown());
        assertFalse(wallet.findViewById(R.id.btxbalance).isEnabled());

        // a shipment payment row opens its detail
        tap(wallet, rows.indexOf(shipment));
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("100000000004", text(detail, R.id.txawb));
        assertEquals("Rp 20.000", text(detail, R.id.txbasefare));
        assertEquals("Rp 22.200", text(detail, R.id.txtotalfare));
        assertTrue(text(detail, R.id.txday).endsWith("day"));
        assertTrue(text(detail, R.id.txdate).matches("\\d\\d \\w{3} \\d{4}"));
        assertTrue(text(detail, R.id.txtime).matches("\\d\\d:\\d\\d"));

        // refresh loads it again
        ((TextView) wallet.findViewById(R.id.balance)).setText("-");
        wallet.findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitUntil(() -> !text(wallet, R.id.balance).equals("-"));
        assertEquals(String.valueOf(sum), text(wallet, R.id.balance).replaceAll("\\D", ""));

        // logged out: nothing of andi's shows
        home.findViewById(R.id.mm_btnlogout).performClick();
        // wallet() does not wait when logged out. The test waits here for the refresh animation to
        // stop, which marks the end of the load.
        menu_wallet none = wallet(home);
        TestSupport.waitUntil(() -> none.findViewById(R.id.btn_refresh).getAnimation() == null);
        assertEquals("-", text(none, R.id.balance));
        // Nothing is attached, not even an empty adapter.
        assertNull(((ListView) none.findViewById(R.id.dataList_transaction)).getAdapter());
    }

    /** Rows: "credit" (any case) is money out, the rest money in; only credit shipment rows open the detail. */
    @Test
    public void rowsAreDrawnAndOpenedByTheirStatusAndInfo() {
        // The wallet reads its user from these preferences. A user with no ledger gives a zero
        // balance and one placeholder row.
        RuntimeEnvironment.getApplication().getSharedPreferences("SysRPX", Context.MODE_PRIVATE).edit()
                .putString("vuser", "nobody@example.com").commit(); // a session whose user has no ledger
        menu_wallet wallet = Robolectric.buildActivity(menu_wallet.class).setup().get();
        // The wallet is built directly, not through the home screen, so the test waits for the
        // load to set the adapter.
        TestSupport.waitUntil(() -> wallet.adapter_list_transaction != null);
        assertEquals("Rp 0", text(wallet, R.id.balance));
        assertEquals(1, rows(wallet).size());
        assertEquals("No transaction yet", text(rows(wallet).get(0), R.id.txawb));
        assertEquals("", text(rows(wallet).get(0), R.id.txamount));
        Dialog none = ShadowDialog.getLatestDialog();
        // Tapping the placeholder opens nothing, so the latest dialog is still the same one.
        tap(wallet, 0);
        assertSame(none, ShadowDialog.getLatestDialog());

        // The adapter is fed from this static list, replaced here by three made-up rows and a new
        // adapter.
        MainMenu.arr_list_transaction.clear();
        // Padding around "Credit" is accepted, so this row is still money out.
        MainMenu.arr_list_transaction.add(row(" Credit ", "Shipment", "300000000001", "-"));
        // The date is the middle part of the "##"-separated datetime. A "-" datetime leaves the
        // date and day empty.
        MainMenu.arr_list_transaction.add(row("CREDIT", "COD", "300000000002", "Monday##01 Jan 2024##10:00"));
        // "%20" in the code is shown decoded as a space. A debit row shows no route.
        MainMenu.arr_list_transaction.add(row("debit", "shipment", "Top%20up", "-"));
        ((ListView) wallet.findViewById(R.id.dataList_transaction)).setAdapter(wallet.new ViewDataAdapter_transaction(wallet, MainMenu.arr_list_transaction));
        List<View> rows = rows(wallet);
        assertEquals("300000000001 (Shipment)|- Rp 1|From A to : B|", line(rows.get(0)));
        assertEquals("300000000002 (COD)|- Rp 1|From A to : B|01 Jan 2024", line(rows.get(1)));
        assertEquals("Top up|+ Rp 1||", line(rows.get(2)));
        // Only row 0, a credit Shipment row, opens the detail. Its day is empty because its
        // datetime is "-".
        tap(wallet, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertNotSame(none, detail);
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.txday));
        tap(wallet, 1);
        tap(wallet, 2);
        // Neither the credit COD row nor the debit shipment row opened a new dialog.
        assertSame(detail, ShadowDialog.getLatestDialog());
    }

    /** Pay asks only on the exact "Unpaid" (COD) / "unpaid" (duty tax); each duty-tax check first forgets the last status. */
    @Test
    public void payAsksOnlyForTheExactUnpaidStatusOfTheLastCheck() {
        menu_cashdelivery cod = Robolectric.buildActivity(menu_cashdelivery.class).setup().get();
        // The status is compared with exact case, so "UNPAID" counts as paid for COD.
        cod.myc_status.setText("UNPAID");
        assertEquals("This payment already paid.", said(() -> cod.pay_mycash(null)));
        cod.myc_status.setText("Unpaid");
        assertEquals("Are you sure want to pay this bill ?", said(() -> cod.pay_mycash(null)));

        menu_wallet_duty_tax duty = Robolectric.buildActivity(menu_wallet_duty_tax.class).setup().get();
        // The duty-tax screen expects lower-case "unpaid" instead.
        duty.paidstatus = "Unpaid";
        assertEquals("This payment already paid.", said(() -> duty.pay_dutytax(null)));
        duty.paidstatus = "unpaid";
        assertEquals("Are you sure want to pay this bill ?", said(() -> duty.pay_dutytax(null)));
        ((EditText) duty.findViewById(R.id.ed_awb)).setText("100000000001");
        // A failed check clears the last status, so Pay refuses even though it was "unpaid" just
        // before.
        assertEquals("Airwaybill Number not found", said(() -> duty.check_dutytax(null)));
        assertEquals("This payment already paid.", said(() -> duty.pay_dutytax(null)));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the wallet from the home screen and waits for its first load. */
    private static menu_wallet wallet(MainMenu home) {
        home.findViewById(R.id.mm_btn_wallet).performClick();
        menu_wallet w = start(home, menu_wallet.class);
        // Logged out, the balance stays "-", so waiting for it to change would only time out after
        // 20 seconds.
        if (MainMenu.is_loggedin) TestSupport.waitUntil(() -> !text(w, R.id.balance).equals("-"));
        return w;
    }

    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        // This consumes the queued intent, so each call needs exactly one new start before it.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The activity gets the intent it was started with, so its extras reach it.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static WebView page(menu_topup t) {
        return t.findViewById(R.id.webrpxupdate);
    }

    /** Clicks the shown view with this text. */
    private static void click(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        // The label is the failure message, naming the text that was not found.
        assertTrue(label, v != null);
        v.performClick();
    }

    private static View find(View v, String label) {
        // isShown is false for a hidden ancestor too, so whole hidden subtrees are skipped. The
        // search is depth-first, and the first match wins.
        if (!v.isShown()) return null;
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Runs the action and returns the message of the dialog it brings up. */
    private static String said(Runnable action) {
        // The latest dialog from before the action is recorded, so its message cannot be mistaken
        // for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // Checks first show a progress dialog, so the test waits until a different, non-progress
        // alert is the latest one.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** "Yes" on the confirmation in front. */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Rows are made from the adapter with no recycled view. Positions off screen are covered too.
     */
    private static List<View> rows(menu_wallet w) {
        ListView l = w.findViewById(R.id.dataList_transaction);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(l.getAdapter().getView(i, null, l));
        return out;
    }

    private static void tap(menu_wallet w, int position) {
        ListView l = w.findViewById(R.id.dataList_transaction);
        // The position is also passed as the row id.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    private static HashMap<String, String> row(String stat, String info, String code, String datetime) {
        // Every other key is blank; each row has amount "Rp 1" and the route A to B.
        HashMap<String, String> m = new HashMap<>();
        for (String k : new String[]{"SHIPPER_NAME", "CONSIGNEE_NAME", "SERVICE_TYPE_DESC", "TOT_WEIGHT", "TOT_DECLARE_VALUE", "DESC_OF_GOODS",
                "BASE_FARE", "TOTAL_AMOUNT", "ADDITIONAL", "ADDITIONAL_VALUE", "PPN", "PAYMENT_TYPE", "TRANSACTION_TYPE"}) m.put(k, "");
        m.put("TRANSACTION_STAT", stat);
        m.put("INFO_TRANSACTION", info);
        m.put("TRANSACTION_CODE", code);
        m.put("TRANSACTION_DATETIME", datetime);
        m.put("AMOUNT", "Rp 1");
        m.put("ORIGIN", "A");
        m.put("DESTINATION", "B");
        return m;
    }

    private static String line(View r) {
        // An empty field still keeps its separator, so a row with no date ends in "|".
        return text(r, R.id.txawb) + "|" + text(r, R.id.txamount) + "|" + text(r, R.id.txfrom) + "|" + text(r, R.id.txdate);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
