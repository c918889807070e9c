/*
 * Robolectric tests that drive the account screens through their views and check the results in
 * three places: the app's statics and SQLite tables, the SysRPX preferences, and the back-end's H2
 * database, read by server. setUp starts the back-end through TestSupport for each test. open
 * reaches a screen by clicking an entry and building the activity from the intent that click
 * started. send, tryLogin and awaitDialog wait for worker threads by polling for the next dialog
 * that is not a progress dialog. GeocoderShadow supplies the addresses for location lookups, and
 * tearDown empties its list again.
 */
package com.qualavel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** Home and side menu, log in/out and the stored session, language, sign up, profile, password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class AccountJobsTest {

    /**
     * Runs before each test, so login and every SOAP call below have a running back-end to talk
     * to.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // addresses is static, so a list set by one test would otherwise answer the next test's
        // geocoder lookups.
        GeocoderShadow.addresses = new ArrayList<>();
    }

    @Test
    public void goHomeFromTheSideMenuOverAScreenBringsTheHomeBack() {
        // A logged-in screen reached from home; inmainmenu is false there, which shows that home
        // is not the current screen.
        menu_my_shipment screen = open(TestSupport.login("andi@example.com", "andi123"), R.id.mm_btn_my_shipment);
        assertFalse(MainMenu.inmainmenu);
        // The Menu button is found by its text among the touchable views, and every button with
        // that text is clicked.
        for (View b : screen.getWindow().getDecorView().getTouchables())
            if (b instanceof Button && ((Button) b).getText().toString().equals("Menu")) b.performClick();
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(menu_left_menu.class.getName(), menu.getComponent().getClassName());
        // The side menu is built from the exact intent the screen started, as the system would
        // build it.
        menu_left_menu side = Robolectric.buildActivity(menu_left_menu.class, menu).setup().get();
        side.findViewById(R.id.mm_btnhome).performClick();
        // Going home finishes the side menu and starts MainMenu with CLEAR_TOP, which removes the
        // screens stacked above the existing home.
        assertTrue(side.isFinishing());
        Intent back = shadowOf(side).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void logInKeepsTheSessionForTheNextStartAndLogOutClearsIt() {
        MainMenu home = TestSupport.home(true);
        // The empty-field message is read at once, with no wait, so it has to appear synchronously
        // on the click, before any network work.
        home.findViewById(R.id.mm_btnlogin).performClick();
        assertEquals("Please enter e-mail and password.", lastMessage());
        // A password one character short is refused, and is_loggedin stays false.
        assertEquals("Wrong e-mail or password.", tryLogin(home, "andi@example.com", "andi12"));
        assertFalse(MainMenu.is_loggedin);

        TestSupport.login("andi@example.com", "andi123");
        // A successful login also stores the user's row in the local t_user table.
        assertEquals("Andi Pratama", home.get_data("t_user", "email_address", "andi@example.com", "full_name"));
        // a new start of the app (statics gone) reads the session back from SysRPX
        MainMenu.vuser = MainMenu.vaccountno = MainMenu.vphoneno = "";
        // Clearing the statics simulates a fresh process; only the stored session can bring the
        // login back.
        MainMenu.is_loggedin = false;
        home = TestSupport.home(true);
        assertTrue(MainMenu.is_loggedin);
        // The three session values are joined with | so that one assertion compares them all.
        assertEquals("andi@example.com|1000001|081211110001", MainMenu.vuser + "|" + MainMenu.vaccountno + "|" + MainMenu.vphoneno);
        assertEquals("Logged in as andi@example.com", text(home, R.id.mm_txtlogin));
        assertEquals(View.GONE, home.findViewById(R.id.mm_layout_login).getVisibility());

        // Log out clears vuser at once and also removes the stored session, as the next home start
        // without a login shows.
        home.findViewById(R.id.mm_btnlogout).performClick();
        assertEquals("", MainMenu.vuser);
        home = TestSupport.home(true);
        assertFalse(MainMenu.is_loggedin);
        assertEquals("Not logged in", text(home, R.id.mm_txtlogin));
    }

    @Test
    public void languageSwitchChangesTheTextsOfTheScreensThatReadIt() {
        MainMenu home = TestSupport.home(true);
        // One click stores "in" under Language in SysRPX, and the second click switches back, so
        // the button toggles between the two languages.
        home.findViewById(R.id.mm_btnlanguage).performClick();
        assertEquals("in", home.getSharedPreferences("SysRPX", Context.MODE_PRIVATE).getString("Language", ""));
        assertEquals("Language: Indonesian", text(home, R.id.mm_btnlanguage));
        // The sales center screen reads the language when it opens, so each check opens a fresh
        // screen after the switch.
        assertTrue(text(open(home, R.id.mm_btn_sales_center), R.id.txtatas).startsWith("Fitur terbaru"));
        home.findViewById(R.id.mm_btnlanguage).performClick();
        assertTrue(text(open(home, R.id.mm_btn_sales_center), R.id.txtatas).startsWith("The latest feature"));
    }

    @Test
    public void signUpThenSetAPasswordAndLogInWithIt() throws Exception {
        String email = "acct.signup@example.com";
        MainMenu home = TestSupport.home(true);
        menu_myaccount form = open(home, R.id.mm_btn_signup);
        assertEquals("CREATE ACCOUNT", text(form, R.id.txtjudul));
        // The first e-mail already belongs to an existing account, so the server refuses the
        // sign-up.
        fill(form, "andi@example.com", "Sari Dewi", "Jl. Kenanga 3", "Bandung", "40111", "081299990001");
        // Focus is moved away first, so the focus check below proves that this error puts the
        // focus back on the e-mail field.
        form.edtname.requestFocus();
        assertEquals("E-mail address is already registered.", message(send(form)));
        assertTrue(form.edtemail.isFocused());

        form.edtemail.setText(email);
        AlertDialog done = send(form);
        assertEquals("Account created. Set your password with Change Password before you log in.", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(form::isFinishing);
        assertEquals("Bandung", home.get_data("t_user", "email_address", email, "city"));
        // The server row keeps the postal code and a device string built as model, " / ",
        // manufacturer from Build.
        assertEquals("40111|" + Build.MODEL + " / " + Build.MANUFACTURER, server("select postal_code || '|' || device from users where email=?", email));

        menu_myaccount pass = open(home, R.id.mm_btn_change_password);
        // In change-password mode the profile part of the form is hidden.
        assertEquals(View.GONE, pass.findViewById(R.id.layout_profile).getVisibility());
        pass.edtnewpass.setText("sari123");
        pass.edtconfirmpass.setText("sari124");
        pass.btnsenddata.performClick();
        // The mismatch is caught on the device: the message is read without waiting for the
        // server.
        assertEquals("Password not match.", lastMessage());
        pass.edtconfirmpass.setText("sari123");
        pass.edtoldpass.setText("guess");
        // Same focus trick: a wrong old password sends the focus back to the old-password field.
        pass.edtnewpass.requestFocus();
        assertEquals("Old password is wrong.", message(send(pass)));
        assertTrue(pass.edtoldpass.isFocused());
        // Right after sign-up the account has no password yet, so an empty old password is
        // accepted.
        pass.edtoldpass.setText("");
        assertEquals("Password changed.", message(send(pass)));

        TestSupport.login(email, "sari123");
        assertEquals(email, MainMenu.vuser);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileIsFilledAndUpdatedWithAPickedPhotoAndTheAddressOfThePosition() throws Exception {
        String email = "acct.profile@example.com";
        TestSupport.home(true); // settings (url_wsdl) for the direct calls below
        String[] names = {"user", "password", "mode", "user_name", "full_name", "address", "city", "postal_code", "phone_no", "account_number", "photo", "ref_sales_id"};
        // The account is created and given a password by calling the SOAP service directly,
        // without the forms; mode selects the action. Only 16111 of the postal value reaches the
        // zip field, as the assertion below shows.
        MainMenu.getSoap("mobilewsdl", "setSignUp", names, new String[]{"demo", "demo", "create_account_new", email, "Rina Sari", "Jl. Melati 9", "Bogor", "16111||x||y", "081299990002", "", "", "S09"});
        MainMenu.getSoap("mobilewsdl", "setSignUp", names, new String[]{"demo", "demo", "change_password_new", email, "rina123", "", "", "", "", "", "", ""});
        MainMenu home = TestSupport.login(email, "rina123");
        menu_myaccount form = open(home, R.id.mm_btn_profile);
        assertEquals("MY PROFILE", text(form, R.id.txtjudul));
        assertEquals("Rina Sari|Bogor|16111|081299990002", form.edtname.getText() + "|" + form.edtcity.getText() + "|" + form.edtzip.getText() + "|" + form.edtphone.getText());
        // The e-mail identifies the profile and is shown disabled.
        assertFalse(form.edtemail.isEnabled());

        // a photo chosen from the gallery, not cropped: its file found through the media store, kept as _temp
        File temp = new File(MainMenu.dataPath, "user_photo" + email + "_temp.jpg");
        // A 600 px blue JPEG written to app storage serves as the gallery image.
        File picked = new File(form.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            square(Color.BLUE, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider(picked.getPath()));
        form.findViewById(R.id.user_photo).performClick();
        // Item 1 of the photo dialog opens the gallery; the camera test below uses item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Item 1 of the follow-up dialog keeps the picture uncropped; the 600 px image is shown at
        // 128 px.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(128, shown(form).getWidth());
        // Expected upload: the _temp file encoded to base64, with whitespace stripped on both
        // sides so only the data is compared.
        String sent = home.encodeTobase64(BitmapFactory.decodeFile(temp.getPath())).replaceAll("\\s", "");

        // then "Use my location" (after the photo: coming back from the gallery refills the form from t_user)
        TestSupport.setLocation(-6.2, 106.8);
        Address a = new Address(Locale.US);
        a.setAddressLine(0, "Jl. Mawar 1");
        a.setLocality("Jakarta");
        a.setCountryName("Indonesia");
        a.setPostalCode("10110");
        // The lookup at -6.2, 106.8 returns this single address. The control clicked next is the
        // second child of the zip field's parent.
        GeocoderShadow.addresses = Collections.singletonList(a);
        ((ViewGroup) form.edtzip.getParent()).getChildAt(1).performClick();
        // The fields are filled asynchronously, so the test polls until the postal code appears.
        TestSupport.waitUntil(() -> form.edtzip.getText().toString().equals("10110"));
        // The address field joins address line, locality and country with spaces; the locality
        // alone goes to city.
        assertEquals("Jl. Mawar 1 Jakarta Indonesia|Jakarta", form.edtaddress.getText() + "|" + form.edtcity.getText());

        form.edtname.setText("Rina Sari Dewi");
        AlertDialog done = send(form);
        assertEquals("Profile updated.", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(form::isFinishing);
        assertEquals("Rina Sari Dewi|Jakarta|10110", server("select full_name || '|' || city || '|' || postal_code from users where email=?", email));
        assertEquals(sent, server("select photo from users where email=?", email).replaceAll("\\s", ""));
        assertEquals("Jl. Mawar 1 Jakarta Indonesia", home.get_data("t_user", "email_address", email, "address"));
        // After a successful update the _temp photo is gone and user_photo<email>.jpg holds the
        // photo.
        assertFalse(temp.exists());
        assertTrue(new File(MainMenu.dataPath, "user_photo" + email + ".jpg").exists());
        // the sales code is kept with the rest: the reopened form shows it
        menu_myaccount again = open(home, R.id.mm_btn_profile);
        // ref_sales_id sent at sign-up comes back in the sales field when the form is opened
        // again.
        assertEquals("S09", again.edtsales.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenWithTheCameraIsCroppedRoundAndKeptAsTemp() {
        menu_myaccount form = open(TestSupport.home(true), R.id.mm_btn_profile);
        form.findViewById(R.id.user_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = Uri.parse("content://media/external/images/media/8");
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(shot));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        // The camera result is handed on to the system crop action, using the shot's URI as its
        // data.
        assertEquals("com.android.camera.action.CROP|" + shot, crop.getAction() + "|" + crop.getData());
        // The crop action returns its bitmap in the "data" extra; here that is a 256 px red
        // square.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square(Color.RED, 256)));
        // 128 px and round: clear in the corners, the picture in the middle
        Bitmap b = shown(form);
        assertEquals(128, b.getWidth());
        // Pixel (2,2) is about 87 px from the centre (64,64), beyond the 64 px radius, so the
        // round crop leaves it fully transparent.
        assertEquals(0, Color.alpha(b.getPixel(2, 2)));
        assertEquals(Color.RED, b.getPixel(64, 64));
        assertTrue(new File(MainMenu.dataPath, "user_photo" + MainMenu.vuser + "_temp.jpg").exists());

        // a camera given no output place answers with only its thumbnail: that is the photo, with no crop of nothing
        form.findViewById(R.id.user_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // This camera result carries no URI, only a 160 px thumbnail in "data".
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", square(Color.BLUE, 160)));
        ShadowActivity.IntentForResult last = shadowOf(form).getNextStartedActivityForResult();
        // Either no further activity was started, or the one that was started is not a crop.
        assertFalse(last != null && "com.android.camera.action.CROP".equals(last.intent.getAction()));
        // The blue thumbnail is used as it is, scaled to the 128 px view.
        assertEquals(Color.BLUE, shown(form).getPixel(64, 64));
    }

    @Test
    public void rulesTheScreensReadWith() {
        MainMenu home = TestSupport.home(true);
        // StringDecode: URL encoding undone; text that does not decode comes back as it is
        assertEquals("Jl. Sudirman No.1, Jakarta", MainMenu.StringDecode("Jl.+Sudirman%20No.1%2C+Jakarta"));
        // "% s" is not a valid escape, so the text cannot be decoded and is returned unchanged.
        assertEquals("100% sure", MainMenu.StringDecode("100% sure"));
        // missing tags, elements, indexes and bad XML give ""; values are trimmed
        String xml = "<RPX><DATA><RESULT> SUCCESS </RESULT><EMPTY/></DATA></RPX>";
        assertEquals("SUCCESS", home.ambil_isi_field_xml(xml, "DATA", "RESULT", 0));
        // An empty element gives "", the same as a missing one, so the two can't be told apart.
        assertEquals("", home.ambil_isi_field_xml(xml, "DATA", "EMPTY", 0));
        assertEquals("", home.ambil_isi_field_xml(xml, "DATA", "AWB", 0));
        // Index 1 asks for a second RESULT element, and there is only one.
        assertEquals("", home.ambil_isi_field_xml(xml, "DATA", "RESULT", 1));
        // Text that is not XML, such as "Error", gives "" instead of throwing.
        assertEquals("", home.ambil_isi_field_xml("Error", "DATA", "RESULT", 0));
        assertEquals("", MainMenu.getValue(null, "RESULT"));
        // getValue also gives "" for a null element or a tag that is absent.
        assertEquals("", MainMenu.getValue(MainMenu.XMLfromString(xml).getDocumentElement(), "XML_RESULT_MSG"));
        // get_data: the value of the matching row; "" for no row or a NULL value
        MainMenu.dbrpxmobile.execSQL("insert or replace into t_user (email_address, full_name, city) values ('x@example.com', 'X', NULL)");
        assertEquals("X", home.get_data("t_user", "email_address", "x@example.com", "full_name"));
        // A NULL column reads as "", not null.
        assertEquals("", home.get_data("t_user", "email_address", "x@example.com", "city"));
        assertEquals("", home.get_data("t_user", "email_address", "nobody@example.com", "full_name"));
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int entry) {
        // Picks up the intent the click started and builds that activity by class name through
        // create, start and resume, returning it typed as the caller expects.
        from.findViewById(entry).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test instead of surfacing as a checked exception.
            throw new AssertionError(e);
        }
    }

    private static String tryLogin(MainMenu home, String email, String password) {
        // Remembered so that awaitDialog skips a dialog that was already showing before the click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) home.findViewById(R.id.mm_edemail)).setText(email);
        ((EditText) home.findViewById(R.id.mm_edpassword)).setText(password);
        home.findViewById(R.id.mm_btnlogin).performClick();
        return message(awaitDialog(before));
    }

    private static void fill(menu_myaccount f, String email, String name, String address, String city, String zip, String phone) {
        f.edtemail.setText(email);
        f.edtname.setText(name);
        f.edtaddress.setText(address);
        f.edtcity.setText(city);
        f.edtzip.setText(zip);
        f.edtphone.setText(phone);
    }

    /** The form's send button, "Yes" on its confirmation, then the server's answer dialog. */
    private static AlertDialog send(menu_myaccount f) {
        // Clicking Send only asks for confirmation; the request starts after "Yes".
        f.btnsenddata.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitDialog(confirm);
    }

    /**
     * Polls until the latest dialog is new and is not a progress dialog, which makes it the
     * worker's answer. ProgressDialog is a subclass of AlertDialog, hence the instanceof check.
     */
    private static AlertDialog awaitDialog(AlertDialog before) {
        TestSupport.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != before && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a null message into "null" instead of throwing, so the assertion
        // fails with a readable value.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static String lastMessage() {
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A solid ARGB_8888 square, so pixel colours and alpha can be compared exactly.
     */
    private static Bitmap square(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Bitmap shown(menu_myaccount f) {
        // Works only while the ImageView holds a BitmapDrawable; the cast throws otherwise.
        return ((BitmapDrawable) ((ImageView) f.findViewById(R.id.user_photo)).getDrawable()).getBitmap();
    }

    /** One value the back-end stand-in holds (its H2 database lives in the system class loader). */
    private static String server(String sql, String email) throws Exception {
        // Every H2 call goes through reflection on the class from that loader; the mem: URL with
        // the same name connects to the database already open there.
        Class<?> ds = ClassLoader.getSystemClassLoader().loadClass("org.h2.jdbcx.JdbcDataSource");
        Object source = ds.getConstructor().newInstance();
        ds.getMethod("setURL", String.class).invoke(source, "jdbc:h2:mem:backend8089");
        try (Connection c = (Connection) ds.getMethod("getConnection").invoke(source);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, email);
            ResultSet rs = ps.executeQuery();
            // Reads the first column of the first row, and gives null when no row matches.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The host's media store: every image URI names the one file given. */
    private static final class MediaProvider extends ContentProvider {
        private final String path;

        MediaProvider(String path) { this.path = path; }

        @Override public boolean onCreate() { return true; }

        /**
         * Every query returns one row with the file path in DATA, whatever the URI, projection or
         * selection.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        /**
         * Reports JPEG for any URI.
         */
        @Override public String getType(Uri u) { return "image/jpeg"; }

        /**
         * Writes are not supported: insert gives null, and delete and update report 0 rows.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }

        @Override public int delete(Uri u, String s, String[] a) { return 0; }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
