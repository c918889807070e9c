/*
 * Stand-in for the app's back-end (not the real one): a small HTTP server on 127.0.0.1 that answers the
 * app's SOAP calls (POST /<namespace>.php), the two calendar JSON calls, a directions look-up and the
 * images its data names (PNGs sent as application/octet-stream: for that type the JDK's URL.getContent(),
 * like Android's, gives a stream, where for image/png it gives an image object). Its data lives in an
 * in-memory H2 database created at start from /backend/seed.sql; every answer is computed from that data
 * and the request, and the calls that change things change it.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final int DEFAULT_PORT = 8089;
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter YMDHM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SHIP = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TRX = DateTimeFormatter.ofPattern("EEEE'##'dd MMM yyyy'##'HH:mm", Locale.ENGLISH);
    static final Locale ID = Locale.forLanguageTag("id-ID");

    /** Which namespace serves which method (the namespaces the app's calls use). */
    static final Map<String, String> NS = new HashMap<>();
    static {
        for (String m : ("cekMyStatus setMyStatus sendData killMe setSignUp getUnitMeasure getCurrencyUSD submitSalesCenter"
                + " getServiceInfo getShipmentCOD changeShipmentCOD getMasterData getCourierLocation getPODLocation sendVoidAWB"
                + " getsendShipmentROD tarik_my_shipment tarik_my_shipment2 getLastTransaction getLogin getStatusAWB sendShipment").split(" "))
            NS.put(m, "mobilewsdl");
        for (String m : new String[]{"getOutlets", "getStoreInfo", "getClearanceAWB"}) NS.put(m, "wsdl");
        NS.put("resendmail_pin", "jows");
    }

    private static BackendServer instance;
    private final int port;
    private final JdbcDataSource db = new JdbcDataSource();
    private final Object lock = new Object();
    /** Statements that sendData is running, by kind (first keyword of the SQL), for killMe. */
    private final Map<String, List<Running>> running = new ConcurrentHashMap<>();
    private HttpServer http;

    record Running(Statement st, long started) {}

    static class Fault extends Exception {
        Fault(String msg) { super(msg); }
    }

    BackendServer(int port) { this.port = port; }

    /**
     * Starts the stand-in once per JVM on 127.0.0.1:8089. Under Robolectric this class may be loaded by a
     * sandbox class loader: the server is then started by the copy the system class loader holds, so there
     * is one server (and one database) per JVM whatever loads this class.
     */
    public static synchronized BackendServer startOnce() {
        if (instance != null) return instance;
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (BackendServer.class.getClassLoader() != sys) {
            try {
                sys.loadClass(BackendServer.class.getName()).getMethod("startOnce").invoke(null);
                return instance = new BackendServer(DEFAULT_PORT);
            } catch (ClassNotFoundException e) {
                // not on the system class path: start it from here
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("back-end stand-in did not start", e);
            }
        }
        BackendServer s = new BackendServer(DEFAULT_PORT);
        try {
            s.start();
        } catch (Exception e) {
            throw new IllegalStateException("back-end stand-in did not start on port " + DEFAULT_PORT, e);
        }
        return instance = s;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.start();
        System.out.println("Back-end stand-in listening on http://127.0.0.1:" + s.port + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    void start() throws Exception {
        db.setURL("jdbc:h2:mem:backend" + port + ";DB_CLOSE_DELAY=-1");
        try (Connection c = db.getConnection();
             Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.sql"), UTF_8)) {
            RunScript.execute(c, r);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, its dispatcher thread is a daemon too: a test JVM can end while it runs
        Thread t = new Thread(http::start);
        t.setDaemon(true);
        t.start();
        t.join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + port : host) + "/";
            boolean get = ex.getRequestMethod().equals("GET");
            if (ex.getRequestMethod().equals("POST") && path.matches("/\\w+\\.php")) {
                soap(ex, path.substring(1, path.length() - 4), base);
            } else if (get && path.equals("/rest/getholiday.json")) {
                send(ex, 200, "application/json", holidays(ex.getRequestHeaders()));
            } else if (get && path.equals("/rest/getcalendarmobiledeco.json")) {
                send(ex, 200, "application/json", calendarDeco(ex.getRequestHeaders()));
            } else if (get && path.equals("/maps/api/directions/xml")) {
                send(ex, 200, "application/xml", directions(q));
            } else if (get && path.startsWith("/images/") && path.length() > 8) {
                String name = path.substring(8);
                send(ex, 200, "application/octet-stream", png(64, 64, name.hashCode() & 0xFFFFFF));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            ex.close(); // after the error answer, not before it
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws Exception {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.endsWith("octet-stream") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(HttpExchange ex, String ns, String base) throws Exception {
        String method = "unknown";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document d = f.newDocumentBuilder().parse(ex.getRequestBody());
            Node body = d.getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = body == null ? null : firstElement(body.getFirstChild());
            if (call == null) throw new Fault("No method in the SOAP body");
            method = call.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling()))
                p.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "null")) ? null : e.getTextContent());
            String inner = call(ns, method, p, base);
            send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\">"
                    + "<SOAP-ENV:Body><ns1:" + method + "Response xmlns:ns1=\"urn:" + ns + "\"><return xsi:type=\"xsd:string\">"
                    + esc(inner) + "</return></ns1:" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        } catch (Fault | SQLException | org.xml.sax.SAXException e) {
            send(ex, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\">"
                    + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:" + (e instanceof Fault ? "Client" : "Server")
                    + "</faultcode><faultstring>" + esc(method + ": " + e.getMessage()) + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        }
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private String call(String ns, String m, Map<String, String> p, String base) throws Exception {
        if (!ns.equals(NS.get(m))) throw new Fault("Unknown method " + m + " on urn:" + ns);
        boolean admin = m.equals("sendData") || m.equals("killMe");
        Connection c;
        try {
            c = db.getConnection();
        } catch (SQLException e) {
            if (admin) return "-1";
            throw e;
        }
        try (c) {
            Map<String, Object> api = one(c, "SELECT * FROM api_setting WHERE api_user=? AND api_password=?", p.get("user"), p.get("password"));
            if (api == null) throw new Fault("Access denied");
            if (!Boolean.TRUE.equals(api.get("ENABLED")) && !m.equals("cekMyStatus") && !m.equals("setMyStatus"))
                throw new Fault("The API is switched off");
            if (m.equals("sendData")) return sendData(c, nz(p.get("query")));
            if (m.equals("killMe")) return killMe(nz(p.get("wq")), nz(p.get("time")));
            synchronized (lock) {
                return switch (m) {
                    case "cekMyStatus" -> Boolean.TRUE.equals(api.get("ENABLED")) ? "ON" : "OFF";
                    case "setMyStatus" -> setMyStatus(c, p);
                    case "setSignUp" -> setSignUp(c, p);
                    case "getLogin" -> getLogin(c, p);
                    case "getUnitMeasure" -> getUnitMeasure(c);
                    case "getCurrencyUSD" -> getCurrencyUSD(c);
                    case "submitSalesCenter" -> submitSalesCenter(c, nz(p.get("data")));
                    case "getServiceInfo" -> getServiceInfo(c, base);
                    case "getShipmentCOD" -> getShipmentCOD(c, nz(p.get("awb")).trim());
                    case "changeShipmentCOD" -> {
                        String[] r = pay(c, "COD", nz(p.get("awb")).trim(), nz(p.get("email")));
                        yield rpx(data(u("RESULT", r[0]), u("MESSAGE_EN", r[1]), u("MESSAGE_IN", r[2])));
                    }
                    case "getsendShipmentROD" -> getsendShipmentROD(c, nz(p.get("data")));
                    case "getOutlets" -> getOutlets(c, p);
                    case "getStoreInfo" -> getStoreInfo(c, p);
                    case "getMasterData" -> getMasterData(c, nz(p.get("format")));
                    case "getCourierLocation" -> getCourierLocation(c, nz(p.get("awb")), nz(p.get("courier_id")));
                    case "getPODLocation" -> getPODLocation(c, nz(p.get("awb")));
                    case "sendVoidAWB" -> sendVoidAWB(c, nz(p.get("email_address")), nz(p.get("awb")).replace("-", "").replace(" ", ""));
                    case "tarik_my_shipment", "tarik_my_shipment2" -> myShipments(c, p, m.equals("tarik_my_shipment2"));
                    case "getClearanceAWB" -> getClearanceAWB(c, nz(p.get("awb")).trim());
                    case "resendmail_pin" -> resendPin(c, nz(p.get("awb")), nz(p.get("mobileno")).trim(), nz(p.get("email")).trim());
                    case "getLastTransaction" -> getLastTransaction(c, nz(p.get("email_address")));
                    case "getStatusAWB" -> getStatusAWB(c, nz(p.get("awb")).trim(), base);
                    case "sendShipment" -> sendShipment(c, p);
                    default -> throw new Fault("Unknown method " + m);
                };
            }
        }
    }

    // ---------------------------------------------------------------- control panel

    private static String setMyStatus(Connection c, Map<String, String> p) throws SQLException {
        String v = nz(p.get("ONOFF"));
        if (!v.equals("0") && !v.equals("1")) return "FAILED";
        update(c, "UPDATE api_setting SET enabled=? WHERE api_user=?", v.equals("1"), p.get("user"));
        return "OK";
    }

    /** Runs the admin's statement for real; it stays listed in {@link #running} until it ends. */
    private String sendData(Connection c, String sql) {
        if (sql.isBlank()) return "0";
        String kind = sql.trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
        try (Statement st = c.createStatement()) {
            Running r = new Running(st, System.currentTimeMillis());
            List<Running> list = running.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
            list.add(r);
            try {
                st.execute(sql);
                return "1";
            } finally {
                list.remove(r);
            }
        } catch (SQLException e) {
            return "0";
        }
    }

    /** Cancels the running sendData statements of kind wq (or ALL) that have run at least `time` seconds. */
    private String killMe(String wq, String time) {
        String w = wq.trim().toUpperCase(Locale.ROOT);
        long min;
        try {
            min = time.isBlank() ? 0 : Long.parseLong(time.trim()) * 1000;
        } catch (NumberFormatException e) {
            return "0";
        }
        int killed = 0;
        for (Map.Entry<String, List<Running>> e : running.entrySet()) {
            if (!w.startsWith("ALL") && !w.contains(e.getKey())) continue;
            for (Running r : e.getValue()) {
                if (System.currentTimeMillis() - r.started() < min) continue;
                try {
                    r.st().cancel();
                    killed++;
                } catch (SQLException ignored) {
                    // already finished
                }
            }
        }
        return killed > 0 ? "1" : "0";
    }

    // ---------------------------------------------------------------- account

    private static String setSignUp(Connection c, Map<String, String> p) throws SQLException {
        String mode = nz(p.get("mode")), email = nz(p.get("user_name")).trim();
        Map<String, Object> u = one(c, "SELECT * FROM users WHERE email=?", email);
        if (mode.equals("change_password_new")) {
            if (u == null) return result("FAILED", "E-mail address is not registered.");
            if (!s(u, "PASSWORD").equals(nz(p.get("address")))) return result("FAILED", "Old password is wrong.");
            if (nz(p.get("full_name")).isEmpty()) return result("FAILED", "New password can not be empty.");
            update(c, "UPDATE users SET password=? WHERE email=?", p.get("full_name"), email);
            return result("SUCCESS", "Password changed.");
        }
        if (!mode.equals("create_account_new") && !mode.equals("update_account")) return result("FAILED", "Unknown mode " + mode + ".");
        String[] zip = nz(p.get("postal_code")).split("\\|\\|", -1);
        String name = nz(p.get("full_name")).trim(), address = nz(p.get("address")).trim(), phone = nz(p.get("phone_no")).trim();
        String account = nz(p.get("account_number")).trim();
        if (mode.equals("create_account_new")) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result("FAILED", "E-mail address is not valid.");
            if (u != null) return result("FAILED", "E-mail address is already registered.");
        } else if (u == null) {
            return result("FAILED", "E-mail address is not registered.");
        }
        if (name.isEmpty()) return result("FAILED", "Name can not be empty.");
        if (address.isEmpty()) return result("FAILED", "Address can not be empty.");
        if (!zip[0].trim().matches("\\d{5}")) return result("FAILED", "Postal code must be 5 digits.");
        if (!phone.matches("\\+?\\d{8,15}")) return result("FAILED", "Phone number must be 8 to 15 digits.");
        if (!account.matches("\\d*")) return result("FAILED", "Account number must be digits only.");
        String photo = nz(p.get("photo"));
        if (mode.equals("create_account_new")) {
            update(c, "INSERT INTO users(email, password, full_name, address, city, postal_code, phone_no, account_number, sales, photo, device)"
                            + " VALUES (?, '', ?, ?, ?, ?, ?, ?, ?, ?, ?)", email, name, address, nz(p.get("city")).trim(), zip[0].trim(), phone,
                    account, nz(p.get("ref_sales_id")).trim(), photo, zip.length > 2 ? zip[1] + " / " + zip[2] : "");
            return result("SUCCESS", "Account created. Set your password with Change Password before you log in.");
        }
        update(c, "UPDATE users SET full_name=?, address=?, city=?, postal_code=?, phone_no=?, account_number=?, sales=?,"
                        + " photo=CASE WHEN ?='' THEN photo ELSE ? END WHERE email=?", name, address, nz(p.get("city")).trim(), zip[0].trim(),
                phone, account, nz(p.get("ref_sales_id")).trim(), photo, photo, email);
        return result("SUCCESS", "Profile updated.");
    }

    private static String getLogin(Connection c, Map<String, String> p) throws SQLException {
        Map<String, Object> u = one(c, "SELECT * FROM users WHERE email=?", nz(p.get("email_address")).trim());
        if (u == null || s(u, "PASSWORD").isEmpty() || !s(u, "PASSWORD").equals(p.get("user_password")))
            return result("FAILED", "Wrong e-mail or password.");
        return rpx(data(x("RESULT", "SUCCESS"), x("XML_RESULT_MSG", "Login success"), x("email_address", u.get("EMAIL")),
                x("full_name", u.get("FULL_NAME")), x("phone_no", u.get("PHONE_NO")), x("address", u.get("ADDRESS")), x("city", u.get("CITY")),
                x("postal_code", u.get("POSTAL_CODE")), x("account_number", u.get("ACCOUNT_NUMBER")), x("sales", u.get("SALES"))));
    }

    // ---------------------------------------------------------------- reference data

    private static String getUnitMeasure(Connection c) throws SQLException {
        StringBuilder b = new StringBuilder(x("RESULT_MESSAGE", "SUCCESS"));
        for (Map<String, Object> r : rows(c, "SELECT * FROM unit_measures ORDER BY sort"))
            b.append(data(x("UNIT_MEASURE_CODE", r.get("CODE")), x("DESC", r.get("DESCR"))));
        return rpx(b.toString());
    }

    private static String getCurrencyUSD(Connection c) throws SQLException {
        Map<String, Object> r = one(c, "SELECT rate FROM currency_rates WHERE currency='USD'");
        if (r == null) return rpx(x("RESULT_MESSAGE", "No USD rate today"));
        return rpx(x("RESULT_MESSAGE", "SUCCESS") + data(x("USD_CURRENCY", r.get("RATE")), x("DATE_TODAY", LocalDate.now().format(YMD))));
    }

    private static String getServiceInfo(Connection c, String base) throws SQLException {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> r : rows(c, "SELECT * FROM services ORDER BY type_id"))
            b.append(data(u("TYPE_ID", r.get("TYPE_ID")), u("SERVICE_DESC", r.get("SERVICE_DESC")), u("DESC_IND", r.get("DESC_IND")),
                    u("DESC_ENG", r.get("DESC_ENG")), u("SERVICE_IMG", base + "images/svc_" + r.get("TYPE_ID") + ".png"),
                    x("SHIP_TYPE", r.get("SHIP_TYPE"))));
        return rpx(b.toString());
    }

    private static String submitSalesCenter(Connection c, String json) throws SQLException {
        Map<String, String> f = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) f.put(m.group(1), unescapeJson(m.group(2)));
        List<String> services = new ArrayList<>();
        for (Map.Entry<String, String> e : f.entrySet())
            if (e.getKey().startsWith("cb") && e.getValue().equals("Y")) services.add(e.getKey());
        String name = nz(f.get("name")).trim(), email = nz(f.get("email")).trim();
        if (f.isEmpty()) return result("FAILED", "No data received.");
        if (name.isEmpty()) return result("FAILED", "Name can not be empty.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result("FAILED", "E-mail address is not valid.");
        if (services.isEmpty()) return result("FAILED", "Choose at least one service.");
        update(c, "INSERT INTO sales_leads(name, email, services, data, created_at) VALUES (?, ?, ?, ?, LOCALTIMESTAMP)",
                name, email, String.join(",", services), json);
        return result("SUCCESS", "Thank you " + name + ", our sales team will contact you soon.");
    }

    // ---------------------------------------------------------------- outlets and stores

    private static String getOutlets(Connection c, Map<String, String> p) throws SQLException {
        String kp = nz(p.get("kode_pos_outlet")).trim(), al = nz(p.get("alamat_outlet")).trim().toLowerCase(Locale.ROOT);
        String pc = nz(p.get("postal_code")).trim();
        List<Map<String, Object>> list;
        if (!kp.isEmpty() || !al.isEmpty()) {
            String like = "%" + al + "%";
            list = rows(c, "SELECT * FROM stores WHERE (?<>'' AND postal_code=?) OR (?<>'' AND (LOWER(address) LIKE ? OR LOWER(city) LIKE ?"
                    + " OR LOWER(kecamatan) LIKE ? OR LOWER(name) LIKE ?)) ORDER BY code", kp, kp, al, like, like, like, like);
        } else if (pc.matches("\\d{5}")) {
            list = rows(c, "SELECT * FROM stores WHERE postal_code=? ORDER BY code", pc);
        } else {
            list = rows(c, "SELECT * FROM stores ORDER BY code"); // area unknown (null, "postalCode", "0"): every outlet
        }
        if (list.isEmpty()) return rpx(x("RESULT_MESSAGE", "Data tidak ditemukan"));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> r : list)
            b.append(data(u("MARKETTYPE", r.get("MARKET_TYPE")), u("KODETOKO", r.get("CODE")), u("NAMATOKO", r.get("NAME")),
                    u("ALAMATTOKO", r.get("ADDRESS")), u("KODEPOS", r.get("POSTAL_CODE")), u("LATITUDE", r.get("LAT")),
                    u("LONGITUDE", r.get("LNG")), u("KODEGUDANG", r.get("WAREHOUSE_CODE")), u("JAMOPERASI", r.get("HOURS")),
                    u("NOTELPTOKO", r.get("PHONE"))));
        return rpx(b.toString());
    }

    /** Drop-off stores by postal code or address (all when both are empty) that accept service `var`. */
    private static String getStoreInfo(Connection c, Map<String, String> p) throws SQLException {
        String kp = nz(p.get("kode_pos")).trim(), al = nz(p.get("alamat")).trim().toLowerCase(Locale.ROOT), svc = nz(p.get("var")).trim();
        String like = "%" + al + "%";
        List<Map<String, Object>> list = rows(c, "SELECT * FROM stores WHERE (?='' OR services LIKE ?)"
                        + " AND ((?='' AND ?='') OR (?<>'' AND postal_code=?) OR (?<>'' AND (LOWER(address) LIKE ? OR LOWER(city) LIKE ?"
                        + " OR LOWER(kecamatan) LIKE ? OR LOWER(name) LIKE ?))) ORDER BY code",
                svc, "%," + svc + ",%", kp, al, kp, kp, al, like, like, like, like);
        if (list.isEmpty()) return rpx(x("RESULT_MESSAGE", "FAILED") + x("MESSAGE", "No store found, zip code not found"));
        StringBuilder b = new StringBuilder(x("RESULT_MESSAGE", "SUCCESS"));
        for (Map<String, Object> r : list)
            b.append(data(x("MARKETTYPE", r.get("MARKET_TYPE")), x("KODETOKO", r.get("CODE")), x("KODEGUDANG", r.get("WAREHOUSE_CODE")),
                    u("NAMATOKO", r.get("NAME")), u("ALAMATTOKO", r.get("ADDRESS")), x("KECAMATAN", r.get("KECAMATAN")),
                    x("KODEPOS", r.get("POSTAL_CODE")), x("LATITUDE", r.get("LAT")), x("LONGITUDE", r.get("LNG")),
                    x("NOTELPTOKO", r.get("PHONE")), x("JAMOPERASI", r.get("HOURS"))));
        return rpx(b.toString());
    }

    private static String getMasterData(Connection c, String format) throws SQLException {
        if (!format.equals("RPX_LOCATOR")) return rpx(x("RESULT_MESSAGE", "Unknown format " + format));
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> r : rows(c, "SELECT * FROM stores ORDER BY code"))
            b.append("<RPX_LOCATOR>").append(u("MARKET_TYPE", r.get("MARKET_TYPE"))).append(u("PLACE_NAME", r.get("CODE") + "|" + r.get("NAME")))
                    .append(u("ADDRESS", r.get("ADDRESS"))).append(u("CITY", r.get("CITY"))).append(u("ZIP", r.get("POSTAL_CODE")))
                    .append(u("PHONE1", r.get("PHONE"))).append(u("PHONE2", "")).append(u("PHONE3", ""))
                    .append(u("LATITUDE", r.get("LAT"))).append(u("LONGITUDE", r.get("LNG"))).append("</RPX_LOCATOR>");
        return rpx(b.toString());
    }

    // ---------------------------------------------------------------- shipments and tracking

    private static Map<String, Object> shipment(Connection c, String awb) throws SQLException {
        return one(c, "SELECT s.*, v.service_desc FROM shipments s LEFT JOIN services v ON v.type_id=s.service_type WHERE s.awb=?", awb);
    }

    private static Map<String, Object> lastEvent(Connection c, String awb) throws SQLException {
        return one(c, "SELECT * FROM tracking WHERE awb=? ORDER BY event_at DESC LIMIT 1", awb);
    }

    private static String location(String result, String msg, Object at, Object lat, Object lng) {
        return rpx(data(x("RESULT", result), x("XML_RESULT_MSG", msg), x("pos_datetime", at instanceof LocalDateTime t ? t.format(YMDHM) : ""),
                x("latitude", lat), x("longitude", lng)));
    }

    private static String getCourierLocation(Connection c, String awb, String courier) throws SQLException {
        Map<String, Object> ev = lastEvent(c, awb);
        if (ev == null) return location("FAILED", "Airwaybill " + awb + " not found.", null, "", "");
        if (!s(ev, "STATUS_ID").equals("VAN")) return location("FAILED", "Airwaybill " + awb + " is not out for delivery.", null, "", "");
        if (!s(ev, "COURIER_ID").equals(courier)) return location("FAILED", "Courier " + courier + " does not carry this shipment.", null, "", "");
        Map<String, Object> k = one(c, "SELECT * FROM couriers WHERE courier_id=? AND lat IS NOT NULL", courier);
        if (k == null) return location("FAILED", "Cannot retrieve courier location.", null, "", "");
        return location("SUCCESS", "Courier " + k.get("NAME"), k.get("POS_AT"), k.get("LAT"), k.get("LNG"));
    }

    private static String getPODLocation(Connection c, String awb) throws SQLException {
        Map<String, Object> s = one(c, "SELECT * FROM shipments WHERE awb=? AND pod_lat IS NOT NULL", awb);
        if (s == null) return location("FAILED", "No proof of delivery for airwaybill " + awb + ".", null, "", "");
        return location("SUCCESS", "Proof of delivery", s.get("POD_AT"), s.get("POD_LAT"), s.get("POD_LNG"));
    }

    private static String sendVoidAWB(Connection c, String email, String awb) throws SQLException {
        Map<String, Object> s = shipment(c, awb);
        String why = s == null ? "Airwaybill " + awb + " not found."
                : !s(s, "EMAIL").equalsIgnoreCase(email) ? "Airwaybill " + awb + " does not belong to your account."
                : s(s, "IS_VOID").equals("Y") ? "Airwaybill " + awb + " is already void."
                : s(s, "PAYMENT_TYPE").equals("Cash") ? "A shipment paid in cash can not be voided."
                : one(c, "SELECT 1 FROM tracking WHERE awb=? AND status_id<>'NEW'", awb) != null ? "Airwaybill " + awb + " has already been picked up."
                : null;
        if (why != null) return rpx(x("RESULT", "FAILED") + x("RESULT_MESSAGE", why));
        update(c, "UPDATE shipments SET is_void='Y' WHERE awb=?", awb);
        return rpx(x("RESULT", "SUCCESS") + x("RESULT_MESSAGE", "Airwaybill " + awb + " has been voided."));
    }

    /** tarik_my_shipment (all) and tarik_my_shipment2 (page `page` of `limit`): the user's shipments, newest first. */
    private static String myShipments(Connection c, Map<String, String> p, boolean paged) throws SQLException {
        String email = nz(p.get("email_address")).trim(), acc = nz(p.get("account_no")).trim();
        int page = intOr(p.get("page"), 1), limit = intOr(p.get("limit"), 20);
        String sql = "SELECT s.* FROM shipments s LEFT JOIN users u ON u.email=s.email"
                + " WHERE (?<>'' AND s.email=?) OR (?='' AND ?<>'' AND u.account_number=?) ORDER BY s.ship_date DESC, s.awb DESC";
        List<Map<String, Object>> list = paged
                ? rows(c, sql + " LIMIT ? OFFSET ?", email, email, email, acc, acc, Math.max(limit, 1), (Math.max(page, 1) - 1) * Math.max(limit, 1))
                : rows(c, sql, email, email, email, acc, acc);
        StringBuilder b = new StringBuilder(x("RESULT_MESSAGE", list.isEmpty() ? "No data" : "SUCCESS"));
        for (Map<String, Object> s : list)
            b.append(data(x("awb", s.get("AWB")), x("ship_date", ((LocalDate) s.get("SHIP_DATE")).format(SHIP)), x("origin", s.get("ORIGIN")),
                    x("dest", s.get("DESTINATION")), x("shipment_type", s.get("SHIPMENT_TYPE")), x("request_no", s.get("REQUEST_NO")),
                    x("shipper", s.get("SHIPPER")), x("consignee", s.get("CONSIGNEE")), x("weight", kg(s.get("WEIGHT"))),
                    x("destination_store", s.get("DESTIN_STORE")), x("is_void", s.get("IS_VOID")), x("payment_type", s.get("PAYMENT_TYPE"))));
        return rpx(b.toString());
    }

    private static String getClearanceAWB(Connection c, String awb) throws SQLException {
        Map<String, Object> h = one(c, "SELECT * FROM clearance WHERE awb=?", awb);
        if (h == null) return rpx(x("ERROR", "No clearance data for airwaybill " + awb));
        StringBuilder b = new StringBuilder("<DATA1>");
        for (String[] f : new String[][]{{"SHIPPER_NAME", "SHIPPER_NAME"}, {"SHIPPER_COMPANY", "SHIPPER_COMPANY"}, {"SHIPPER_ADDRESS", "SHIPPER_ADDRESS"},
                {"SHIPPER_CITY", "SHIPPER_CITY"}, {"CONSIGNEE_NAME", "CONSIGNEE_NAME"}, {"CONSIGNEE_COMPANY", "CONSIGNEE_COMPANY"},
                {"CONSIGNEE_ADDRESS", "CONSIGNEE_ADDRESS"}, {"CONSIGNEE_CITY", "CONSIGNEE_CITY"}, {"ARRIVAL_DATE", "ARRIVAL_DATE"},
                {"TOT_PACKAGE", "TOT_PACKAGE"}, {"TOT_WEIGHT", "TOT_WEIGHT"}, {"TOT_VALUE", "TOT_VALUE"}, {"DESC", "DESCR"}})
            b.append(u(f[0], h.get(f[1])));
        b.append("</DATA1><LINES><LINE>").append(u("CLEARANCE_DESC", "Clearance history of " + awb))
                .append(u("CLEARANCE_DATE", "")).append(u("CLEARANCE_TIME", "")).append("</LINE>");
        for (Map<String, Object> l : rows(c, "SELECT * FROM clearance_lines WHERE awb=? ORDER BY event_at", awb)) {
            LocalDateTime t = (LocalDateTime) l.get("EVENT_AT");
            b.append("<LINE>").append(u("CLEARANCE_DESC", l.get("DESCR"))).append(u("CLEARANCE_DATE", t.format(YMD)))
                    .append(u("CLEARANCE_TIME", t.format(DateTimeFormatter.ofPattern("HH:mm")))).append("</LINE>");
        }
        return rpx(b.append("</LINES>").toString());
    }

    /** 0 sent, 1 empty input, 2 no match, 3 delivered or returned, 4 not yet at the store. */
    private static String resendPin(Connection c, String awb, String mobile, String email) throws SQLException {
        Map<String, Object> s = shipment(c, awb);
        String code;
        if (mobile.isEmpty() || email.isEmpty()) code = "1";
        else if (s == null || !s(s, "CONSIGNEE_PHONE").equals(mobile) || !s(s, "CONSIGNEE_EMAIL").equalsIgnoreCase(email)) code = "2";
        else if (one(c, "SELECT 1 FROM tracking WHERE awb=? AND status_id IN ('POD','RTS')", awb) != null) code = "3";
        else if (one(c, "SELECT 1 FROM tracking WHERE awb=? AND status_id='STI'", awb) == null) code = "4";
        else {
            update(c, "INSERT INTO pin_resends(awb, mobile, email, pin, sent_at) VALUES (?, ?, ?, ?, LOCALTIMESTAMP)", awb, mobile, email, s(s, "PICKUP_PIN"));
            code = "0";
        }
        return rpx(data(x("MESSAGE", code)));
    }

    private static String getStatusAWB(Connection c, String awb, String base) throws SQLException {
        Map<String, Object> s = shipment(c, awb);
        if (s == null) return result("FAILED", "Airwaybill " + awb + " not found.");
        StringBuilder b = new StringBuilder(data(x("RESULT", "SUCCESS"), x("XML_RESULT_MSG", "Airwaybill " + awb + " found."),
                x("awb", awb), x("shipper_name", s.get("SHIPPER")), x("consignee_name", s.get("CONSIGNEE")), x("origin", s.get("ORIGIN")),
                x("destin", s.get("DESTINATION")), x("weight", kg(s.get("WEIGHT"))), x("destin_store", s.get("DESTIN_STORE")),
                x("eta_date", s.get("ETA_DATE") == null ? "" : ((LocalDate) s.get("ETA_DATE")).format(YMD)), x("reference_desc", s.get("REFERENCE_DESC"))));
        List<Map<String, Object>> events = rows(c, "SELECT t.*, k.name courier_name, k.photo FROM tracking t"
                + " LEFT JOIN couriers k ON k.courier_id=t.courier_id WHERE t.awb=? ORDER BY t.event_at", awb);
        Map<String, String> photos = new LinkedHashMap<>();
        for (Map<String, Object> e : events) {
            LocalDateTime t = (LocalDateTime) e.get("EVENT_AT");
            b.append("<STATUS>").append(x("tracking_status_id", e.get("STATUS_ID"))).append(x("tracking_date", t.format(YMD)))
                    .append(x("tracking_time", t.format(HMS))).append(x("title_text", e.get("TITLE"))).append(x("detail_text", e.get("DETAIL")))
                    .append(x("courier_id", e.get("COURIER_ID"))).append(x("courier_name", e.get("COURIER_NAME"))).append("</STATUS>");
            if (e.get("PHOTO") != null) photos.put(s(e, "COURIER_ID"), s(e, "PHOTO"));
        }
        for (Map<String, Object> i : rows(c, "SELECT * FROM images WHERE awb=?", awb))
            b.append(image(i.get("AWB"), i.get("IMAGE_TYPE"), base + "images/" + i.get("FILE_NAME")));
        for (Map.Entry<String, String> ph : photos.entrySet())
            b.append(image(ph.getKey(), "COURIER_PHOTO", base + "images/" + ph.getValue()));
        return rpx(b.toString());
    }

    private static String image(Object key, Object type, String url) {
        return "<IMAGE>" + x("awb", key) + x("image_type", type) + x("image_file_name", url) + "</IMAGE>";
    }

    private static String sendShipment(Connection c, Map<String, String> p) throws SQLException {
        Map<String, Object> u = one(c, "SELECT * FROM users WHERE email=?", nz(p.get("email_address")).trim());
        String svc = nz(p.get("service_type")).trim(), weight = nz(p.get("weight")).trim().replace(',', '.');
        Map<String, Object> store = one(c, "SELECT * FROM stores WHERE code=?", nz(p.get("store_code")).trim());
        BigDecimal kg;
        try {
            kg = new BigDecimal(weight);
        } catch (NumberFormatException e) {
            kg = BigDecimal.ZERO;
        }
        String why = u == null ? "E-mail address is not registered."
                : one(c, "SELECT 1 FROM services WHERE type_id=? AND ship_type='DOM'", svc) == null ? "Service type is not valid."
                : nz(p.get("origin")).isBlank() ? "Origin is required."
                : nz(p.get("destination")).isBlank() ? "Destination is required."
                : kg.signum() <= 0 || kg.compareTo(new BigDecimal("1000")) > 0 ? "Weight must be a number above 0 and up to 1000."
                : nz(p.get("consignee_name")).isBlank() ? "Consignee name is required."
                : nz(p.get("consignee_address")).isBlank() ? "Consignee address is required."
                : !nz(p.get("consignee_phone")).trim().matches("\\+?\\d{8,15}") ? "Consignee phone must be 8 to 15 digits."
                : store == null ? "Store code is not valid."
                : !s(store, "SERVICES").contains("," + svc + ",") ? "Store " + s(store, "NAME") + " does not accept " + svc + "."
                : null;
        if (why != null) return result("FAILED", why);
        String awb = s(one(c, "SELECT NEXT VALUE FOR awb_seq n"), "N");
        String wh = nz(p.get("warehouse_code")).isBlank() ? s(store, "WAREHOUSE_CODE") : p.get("warehouse_code").trim();
        update(c, "INSERT INTO shipments(awb, email, ship_date, shipment_type, request_no, shipper, consignee, consignee_address, consignee_phone,"
                        + " consignee_email, origin, destination, destin_store, service_type, weight, declared_value, commodity, payment_type, is_void,"
                        + " eta_date, reference_desc, store_code, warehouse_code) VALUES (?, ?, CURRENT_DATE, 'D', ?, ?, ?, ?, ?, '', ?, ?, '', ?, ?, 0, '',"
                        + " 'Account', 'N', DATEADD('DAY', 2, CURRENT_DATE), '', ?, ?)", awb, u.get("EMAIL"), "REQ" + awb, u.get("FULL_NAME"),
                p.get("consignee_name").trim(), p.get("consignee_address").trim(), p.get("consignee_phone").trim(), p.get("origin").trim().toUpperCase(Locale.ROOT),
                p.get("destination").trim().toUpperCase(Locale.ROOT), svc, kg, store.get("CODE"), wh);
        update(c, "INSERT INTO tracking VALUES (?, 'NEW', LOCALTIMESTAMP, 'Shipment created', ?, '')", awb, "Drop-off at " + s(store, "NAME"));
        return rpx(data(x("RESULT", "SUCCESS"), x("XML_RESULT_MSG", "Shipment created"), x("AWB", awb)));
    }

    // ---------------------------------------------------------------- wallet, COD and duty tax

    private static long balance(Connection c, String email) throws SQLException {
        return ((Number) one(c, "SELECT COALESCE(SUM(CASE WHEN stat='debit' THEN amount ELSE -amount END), 0) b FROM ledger WHERE email=?",
                email).get("B")).longValue();
    }

    private static String getShipmentCOD(Connection c, String awb) throws SQLException {
        Map<String, Object> s = shipment(c, awb);
        if (s == null || s.get("COD_VALUE") == null)
            return rpx(data(u("RESULT", "Failed"), u("RESULT_MSG", s == null ? "Airwaybill " + awb + " not found." : "Airwaybill " + awb + " is not a COD shipment.")));
        return rpx(data(u("RESULT", "Success"), u("RESULT_MSG", ""), u("SHIPPER_NAME", s.get("SHIPPER")), u("CONSIGNEE_NAME", s.get("CONSIGNEE")),
                u("ORIGIN", s.get("ORIGIN")), u("DESTINATION", s.get("DESTINATION")), u("SERVICE", s.get("SERVICE_DESC")), u("WEIGHT", kg(s.get("WEIGHT"))),
                u("TOT_VALUE", rp(s.get("DECLARED_VALUE"))), u("COMMODITY", s.get("COMMODITY")), u("COD_VALUE2", rp(s.get("COD_VALUE"))),
                u("STATUS_PAID", s(s, "COD_PAID").equals("Y") ? "Paid" : "Unpaid")));
    }

    private static String getsendShipmentROD(Connection c, String data) throws SQLException {
        String[] d = data.split("\\|\\|", -1);
        if (d[0].equals("check") && d.length >= 2) {
            Map<String, Object> s = shipment(c, d[1].trim());
            if (s == null || s.get("ROD_VALUE") == null) return rpx(x("RESULT_MESSAGE", "Airwaybill not found"));
            return rpx(data(u("SHIPPER_NAME", s.get("SHIPPER")), u("CONSIGNEE_NAME", s.get("CONSIGNEE")), u("ORIGIN", s.get("ORIGIN")),
                    u("DESTINATION", s.get("DESTINATION")), u("SERVICE", s.get("SERVICE_DESC")), u("WEIGHT", kg(s.get("WEIGHT"))),
                    u("TOT_VALUE", rp(s.get("DECLARED_VALUE"))), u("COMMODITY", s.get("COMMODITY")), x("ROD_VALUE", rp(s.get("ROD_VALUE"))),
                    x("PAID_STATUS", s(s, "ROD_PAID").equals("Y") ? "paid" : "unpaid"), x("ROD_VALUE_ASLI", s.get("ROD_VALUE"))));
        }
        String[] r = d[0].equals("pay") && d.length >= 3 ? pay(c, "ROD", d[1].trim(), d[2].trim())
                : new String[]{"ErrorVA", "Unknown request.", "Permintaan tidak dikenal."};
        return rpx(data(x("RESULT", r[0].equals("Success") ? "SUCCESS" : r[0]), u("MESSAGE_EN", r[1]), u("MESSAGE_IN", r[2])));
    }

    /** Pays the COD or duty-tax (ROD) bill of an AWB from the user's wallet: {result, message EN, message IN}. */
    private static String[] pay(Connection c, String kind, String awb, String email) throws SQLException {
        String col = kind.equals("COD") ? "COD" : "ROD", bill = kind.equals("COD") ? "COD bill" : "duty and tax bill";
        String tagihan = kind.equals("COD") ? "tagihan COD" : "tagihan bea dan pajak";
        Map<String, Object> s = shipment(c, awb);
        if (s == null || s.get(col + "_VALUE") == null)
            return new String[]{"ErrorVA", "Airwaybill " + awb + " has no " + bill + ".", "Airwaybill " + awb + " tidak memiliki " + tagihan + "."};
        if (s(s, col + "_PAID").equals("Y"))
            return new String[]{"ErrorVA", "The " + bill + " of airwaybill " + awb + " is already paid.", "Lunas: " + tagihan + " airwaybill " + awb + " sudah dibayar."};
        if (one(c, "SELECT 1 FROM users WHERE email=?", email) == null)
            return new String[]{"ErrorVA", "No wallet found for " + email + ".", "Dompet untuk " + email + " tidak ditemukan."};
        long amount = ((Number) s.get(col + "_VALUE")).longValue(), bal = balance(c, email);
        if (bal < amount)
            return new String[]{"ErrorVA", "Insufficient balance: " + rp(bal) + ", bill " + rp(amount) + ".", "Saldo tidak cukup: " + rp(bal) + ", tagihan " + rp(amount) + "."};
        update(c, "UPDATE shipments SET " + col.toLowerCase(Locale.ROOT) + "_paid='Y' WHERE awb=?", awb);
        update(c, "INSERT INTO ledger(email, trx_at, stat, trx_type, code, info, amount, awb, payment_type) VALUES (?, LOCALTIMESTAMP, 'credit', 'PAYMENT', ?, ?, ?, ?, 'Wallet')",
                email, awb, kind, amount, awb);
        return new String[]{"Success", "The " + bill + " of " + rp(amount) + " for airwaybill " + awb + " is paid. Balance: " + rp(bal - amount) + ".",
                "Pembayaran " + tagihan + " " + rp(amount) + " untuk airwaybill " + awb + " berhasil. Saldo: " + rp(bal - amount) + "."};
    }

    private static String getLastTransaction(Connection c, String email) throws SQLException {
        long bal = balance(c, email);
        StringBuilder b = new StringBuilder("<BALANCE>" + x("AMOUNT_ASLI", bal) + x("AMOUNT", rp(bal)) + "</BALANCE>");
        for (Map<String, Object> r : rows(c, "SELECT l.*, s.origin, s.destination, s.shipper, s.consignee, s.weight, s.declared_value, s.commodity,"
                + " v.service_desc FROM ledger l LEFT JOIN shipments s ON s.awb=l.awb LEFT JOIN services v ON v.type_id=s.service_type"
                + " WHERE l.email=? ORDER BY l.trx_at DESC, l.id DESC", email)) {
            boolean out = s(r, "STAT").equals("credit"), fare = r.get("BASE_FARE") != null;
            long base = fare ? ((Number) r.get("BASE_FARE")).longValue() : 0, add = fare ? ((Number) r.get("ADDITIONAL_VALUE")).longValue() : 0;
            b.append("<TRANSACTION_DATA>").append(x("AMOUNT", rp(r.get("AMOUNT")))).append(x("TRANSACTION_STAT", r.get("STAT")))
                    .append(x("TRANSACTION_DATETIME", ((LocalDateTime) r.get("TRX_AT")).format(TRX))).append(x("TRANSACTION_TYPE", r.get("TRX_TYPE")))
                    .append(out ? x("TRANSACTION_CODE", r.get("CODE")) : u("TRANSACTION_CODE", r.get("CODE"))).append(u("INFO_TRANSACTION", r.get("INFO")))
                    .append(x("ORIGIN", r.get("ORIGIN"))).append(x("DESTINATION", r.get("DESTINATION"))).append(x("SHIPPER_NAME", r.get("SHIPPER")))
                    .append(x("CONSIGNEE_NAME", r.get("CONSIGNEE"))).append(x("SERVICE_TYPE_DESC", r.get("SERVICE_DESC")))
                    .append(x("TOT_WEIGHT", kg(r.get("WEIGHT")))).append(x("TOT_DECLARE_VALUE", r.get("DECLARED_VALUE") == null ? "" : rp(r.get("DECLARED_VALUE"))))
                    .append(x("DESC_OF_GOODS", r.get("COMMODITY"))).append(x("BASE_FARE", fare ? rp(base) : ""))
                    .append(x("TOTAL_AMOUNT", fare ? rp(base + add) : "")).append(x("ADDITIONAL", r.get("ADDITIONAL")))
                    .append(x("ADDITIONAL_VALUE", fare ? rp(add) : "")).append(x("PPN", fare ? rp(r.get("PPN")) : ""))
                    .append(x("PAYMENT_TYPE", r.get("PAYMENT_TYPE"))).append("</TRANSACTION_DATA>");
        }
        return rpx(b.toString());
    }

    // ---------------------------------------------------------------- calendar (JSON)

    /** The calendar calls send the API credentials in the "user" and "password" request headers. */
    private boolean apiUser(Headers h) throws SQLException {
        try (Connection c = db.getConnection()) {
            return one(c, "SELECT 1 FROM api_setting WHERE api_user=? AND api_password=?", h.getFirst("user"), h.getFirst("password")) != null;
        }
    }

    private String holidays(Headers h) throws SQLException {
        if (!apiUser(h)) return "{\"success\":false,\"message\":\"Access denied\",\"DATA\":[]}";
        List<String> items = new ArrayList<>();
        try (Connection c = db.getConnection()) {
            for (Map<String, Object> r : rows(c, "SELECT * FROM holidays WHERE tipe_event<>'PERSONAL_EVENT' ORDER BY md"))
                items.add("{\"DATE_HOLIDAY\":" + js(LocalDate.now().getYear() + "-" + r.get("MD")) + ",\"HOLIDAY_DESC\":" + js(r.get("DESCR"))
                        + ",\"TIPE_EVENT\":" + js(r.get("TIPE_EVENT")) + "}");
        }
        return "{\"success\":true,\"DATA\":[" + String.join(",", items) + "]}";
    }

    private String calendarDeco(Headers h) throws SQLException {
        if (!apiUser(h)) return "{\"success\":false,\"message\":\"Access denied\",\"DATA\":[]}";
        List<String> items = new ArrayList<>();
        try (Connection c = db.getConnection()) {
            for (Map<String, Object> r : rows(c, "SELECT * FROM calendar_deco ORDER BY the_month"))
                items.add("{\"the_year\":" + js(String.valueOf(LocalDate.now().getYear())) + ",\"the_month\":" + js(r.get("THE_MONTH"))
                        + ",\"message\":" + js(r.get("MESSAGE")) + ",\"message2\":" + js(r.get("MESSAGE2")) + ",\"url\":"
                        + js(Base64.getEncoder().encodeToString(png(320, 120, Integer.parseInt(s(r, "COLOR"), 16)))) + "}");
        }
        return "{\"success\":true,\"DATA\":[" + String.join(",", items) + "]}";
    }

    // ---------------------------------------------------------------- directions and images

    /** An L-shaped route: along the origin's latitude half-way, on to the corner, then to the destination. */
    private static String directions(Map<String, String> q) {
        double[] o = latLng(q.get("origin")), d = latLng(q.get("destination"));
        if (o == null || d == null) return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        double[][] pts = {o, {o[0], (o[1] + d[1]) / 2}, {o[0], d[1]}, d};
        StringBuilder b = new StringBuilder("<DirectionsResponse><status>OK</status><route><leg>");
        long total = 0;
        for (int i = 0; i + 1 < pts.length; i++) {
            long m = Math.round(meters(pts[i], pts[i + 1]));
            total += m;
            b.append("<step><start_location><lat>").append(pts[i][0]).append("</lat><lng>").append(pts[i][1]).append("</lng></start_location>")
                    .append("<end_location><lat>").append(pts[i + 1][0]).append("</lat><lng>").append(pts[i + 1][1]).append("</lng></end_location>")
                    .append("<distance><value>").append(m).append("</value><text>").append(km(m)).append("</text></distance></step>");
        }
        return b.append("<distance><value>").append(total).append("</value><text>").append(km(total))
                .append("</text></distance></leg></route></DirectionsResponse>").toString();
    }

    private static double[] latLng(String s) {
        try {
            String[] a = s.split(",");
            return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double meters(double[] a, double[] b) {
        double r = Math.PI / 180, dLat = (b[0] - a[0]) * r, dLng = (b[1] - a[1]) * r;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static String km(long m) {
        return String.format(Locale.ROOT, "%.1f km", m / 1000.0);
    }

    /** A plain PNG of one colour (RGB, 8 bit), written by hand so that no AWT is needed. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] line = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    line[1 + 3 * x] = (byte) (rgb >> 16);
                    line[2 + 3 * x] = (byte) (rgb >> 8);
                    line[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(line);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(UTF_8));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- helpers

    private static List<Map<String, Object>> rows(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            List<Map<String, Object>> out = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> r = new HashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object o = rs.getObject(i);
                        if (o instanceof Timestamp t) o = t.toLocalDateTime();
                        else if (o instanceof java.sql.Date d) o = d.toLocalDate();
                        else if (o instanceof Clob) o = rs.getString(i);
                        r.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), o);
                    }
                    out.add(r);
                }
            }
            return out;
        }
    }

    private static Map<String, Object> one(Connection c, String sql, Object... args) throws SQLException {
        List<Map<String, Object>> r = rows(c, sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    private static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            return st.executeUpdate();
        }
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String s(Map<String, Object> r, String k) { return r.get(k) == null ? "" : r.get(k).toString(); }

    private static int intOr(String s, int d) {
        try {
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    /** Rupiah as the app shows it, e.g. "Rp 150.000". */
    private static String rp(Object v) { return "Rp " + String.format(ID, "%,d", ((Number) v).longValue()); }

    private static String kg(Object v) { return v == null ? "" : ((BigDecimal) v).stripTrailingZeros().toPlainString() + " Kg"; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** An element with a raw value. */
    private static String x(String tag, Object v) { return "<" + tag + ">" + esc(v == null ? "" : v.toString()) + "</" + tag + ">"; }

    /** An element whose value is URL-encoded (the app reads it through StringDecode). */
    private static String u(String tag, Object v) { return x(tag, URLEncoder.encode(v == null ? "" : v.toString(), UTF_8)); }

    private static String rpx(String inner) { return "<RPX>" + inner + "</RPX>"; }

    private static String data(String... fields) { return "<DATA>" + String.join("", fields) + "</DATA>"; }

    private static String result(String result, String msg) { return rpx(data(x("RESULT", result), x("XML_RESULT_MSG", msg))); }

    private static String js(Object v) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(v).toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private static String unescapeJson(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 == s.length()) {
                b.append(ch);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n' -> b.append('\n');
                case 't' -> b.append('\t');
                case 'r' -> b.append('\r');
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                case 'u' -> {
                    b.append((char) Integer.parseInt(s.substring(i + 1, Math.min(i + 5, s.length())), 16));
                    i += 4;
                }
                default -> b.append(e);
            }
        }
        return b.toString();
    }
}
