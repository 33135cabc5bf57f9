/*
 * Stands in for the internet provider's web service (used by the app's tests and start).
 *
 * The app calls https://<host>/ws/... on five host names (app.isp-portal.example,
 * app.isp-service.example, api.provider.example, app.example, app.provider.example); they all
 * point here, so requests are routed on the path only. Every request is a POST with a JSON body,
 * every answer is HTTP 200 with a JSON body; an unknown path gets 404.
 *
 * The state (accounts, subscribers, packages, points of sale) is seeded from a JSON file and
 * changed by the requests; sign-in tokens live only in memory.
 *
 * System properties: webservice.port (443), webservice.keystore (PKCS12 file),
 * webservice.keystorePassword, webservice.data (stubs/webservice.json).
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceStub {

    private static final String EXPIRED = "انتهت صلاحية الجلسة، يرجى تسجيل الدخول من جديد";

    private static HttpsServer server;
    private static JSONObject db;                                      // the state, as in the seed file
    private static final Map<String, String> tokens = new HashMap<>(); // token_key -> account_id

    /** Starts the server once; if the port is taken, another copy is serving and this returns quietly. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            if (db == null) {
                reset();
            }
            char[] password = System.getProperty("webservice.keystorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("webservice.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("webservice.port", 443)), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/ws/", WebServiceStub::exchange);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
            server = s;
        } catch (BindException e) {
            // The port is taken: assume another copy of this stub is already serving.
        } catch (Exception e) {
            throw new RuntimeException("web service stub failed to start", e);
        }
    }

    /** Reloads the state from the seed file and forgets all sign-ins. */
    public static synchronized void reset() {
        String path = System.getProperty("webservice.data", "stubs/webservice.json");
        try {
            db = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            tokens.clear();
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + path, e);
        }
    }

    /** Sets the version that getaccountinfo reports. */
    public static synchronized void setVersion(int version) {
        try {
            if (db == null) {
                reset();
            }
            db.put("version", version);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        int code;
        String out = null;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                InputStream in = ex.getRequestBody();
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                String text = body.toString("UTF-8").trim();
                JSONObject request = new JSONObject(text.isEmpty() ? "{}" : text);
                synchronized (WebServiceStub.class) {
                    JSONObject answer = answer(ex.getRequestURI().getPath(), request);
                    out = answer == null ? null : answer.toString();
                }
                code = out == null ? 404 : 200;
            }
        } catch (Exception e) {
            System.err.println("webservice: " + ex.getRequestURI() + ": " + e);
            code = 400;
        }
        byte[] bytes = (out != null ? out : "{\"status\":\"failed\",\"msg\":\"HTTP " + code + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    /** The answer to one request, or null for an unknown path. Called with the class lock held. */
    private static JSONObject answer(String path, JSONObject q) throws Exception {
        String me = tokens.get(q.optString("token_key", q.optString("token"))); // the signed-in account_id
        boolean myAccount = me != null && me.equals(q.optString("account_id"));
        JSONObject sub = find("subscribers", "id", q.optString("user_id"));        // by link id
        boolean mySub = me != null && sub != null && me.equals(sub.optString("account_id"));

        switch (path) {
            case "/ws/account/login": {
                JSONObject a = find("accounts", "username", q.optString("username"));
                if (a == null || !a.optString("password").equals(q.optString("password"))) {
                    return result("failed", "اسم المستخدم أو كلمة المرور غير صحيحة");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, a.optString("account_id"));
                return result("success", "تم تسجيل الدخول بنجاح")
                        .put("account_id", a.optString("account_id")).put("token_key", token);
            }
            case "/ws/account/getaccountinfo": {
                if (!myAccount) {
                    return result("failed", EXPIRED);
                }
                JSONObject a = find("accounts", "account_id", me);
                JSONObject info = new JSONObject();
                for (String k : new String[] {"fullname", "username", "phone", "mobile", "email", "balance", "secret_code"}) {
                    info.put(k, a.optString(k));
                }
                JSONObject users = new JSONObject();
                for (JSONObject s : list(db.getJSONArray("subscribers"))) {
                    if (me.equals(s.optString("account_id"))) {
                        users.put(s.optString("id"), userInfo(s).put("id", s.optString("id")).put("user_id", s.optString("user_id")));
                    }
                }
                return new JSONObject().put("version", db.getInt("version"))
                        .put("payment", a.getJSONArray("payments")).put("invoice", a.getJSONArray("invoices"))
                        .put("account_info", info).put("zad_users", users);
            }
            case "/ws/account/addZadUser": {
                if (!myAccount) {
                    return result("failed", EXPIRED);
                }
                JSONObject s = find("subscribers", "username", q.optString("username"));
                if (s == null || !s.optString("password").equals(q.optString("password"))) {
                    return result("failed", "اسم المستخدم أو كلمة المرور للمشترك غير صحيحة");
                }
                if (s.has("account_id")) {
                    return result("failed", "هذا المشترك مضاف إلى حساب مسبقاً");
                }
                s.put("account_id", me).put("id", next("id", list(db.getJSONArray("subscribers"))));
                return result("success", "تمت إضافة المشترك " + s.optString("username") + " إلى حسابك");
            }
            case "/ws/account/deleteZadUser": {
                if (!myAccount) {
                    return result("failed", EXPIRED);
                }
                JSONObject s = find("subscribers", "user_id", q.optString("zad_user_id"));
                if (s == null || !me.equals(s.optString("account_id"))) {
                    return result("failed", "هذا المشترك غير موجود في حسابك");
                }
                s.remove("account_id");
                s.remove("id");
                return result("success", "تم حذف المشترك " + s.optString("username") + " من حسابك");
            }
            case "/ws/user/GetUserInfo":
                return mySub ? userInfo(sub) : result("failed", EXPIRED);
            case "/ws/user/ExtendUserAccount":
                if (!mySub) {
                    return result("failed", EXPIRED);
                }
                if (num(sub, "usageQuota") < num(sub, "addedQuota")) {
                    return new JSONObject().put("msg", "account is normal!");
                }
                if ("1".equals(sub.optString("is_extend"))) {
                    return new JSONObject().put("msg", "account already extended");
                }
                sub.put("is_extend", "1");
                return new JSONObject().put("msg", JSONObject.NULL);
            case "/ws/user/SendUserInfo":
                return mySub ? result("success", "تم إرسال معلومات الدخول الخاصة بالحساب " + sub.optString("username")
                        + " إلى الرقم " + sub.optString("mobile_no")) : result("failed", EXPIRED);
            case "/ws/Ticket/GetAllTicketsWithResponsesJson":
                return mySub ? new JSONObject().put("result", sub.getJSONArray("tickets").toString()) : result("failed", EXPIRED);
            case "/ws/Ticket/OpenTicket": {
                if (!mySub) {
                    return result("failed", EXPIRED);
                }
                String subject = q.optString("subject").trim();
                String text = q.optString("text").trim();
                if (subject.isEmpty() || text.isEmpty()) {
                    return result("failed", "يرجى كتابة عنوان التذكرة ونصها");
                }
                String id = next("ticketId", nested("subscribers", "tickets"));
                String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                JSONObject reply = new JSONObject().put("from_zad_server", false).put("response", text).put("date", now);
                sub.getJSONArray("tickets").put(new JSONObject().put("ticketId", id).put("subject", subject)
                        .put("created", now).put("status", "open").put("responses", new JSONArray().put(reply)));
                return result("success", "تم فتح التذكرة رقم " + id).put("ticketId", id);
            }
            case "/ws/pos/GetAllPos":
                return me != null ? new JSONObject().put("status", "success").put("result", db.getJSONArray("pos")) : result("failed", EXPIRED);
            case "/ws/bank/getPackagePrice": {
                JSONObject p = db.getJSONObject("packages").optJSONObject(q.optString("pkg_id"));
                return new JSONObject().put("price", p == null ? "" : p.optString("price"));
            }
            case "/ws/account/buyServices": {
                JSONObject a = find("accounts", "account_id", q.optString("account_id"));
                JSONArray users = new JSONArray(String.valueOf(q.opt("users"))); // a nested array (or its text)
                if (a == null || users.length() == 0) {
                    return result("failed", "لم يتم اختيار أي مشترك");
                }
                long total = 0;
                for (JSONObject u : list(users)) {
                    JSONObject s = find("subscribers", "user_id", u.optString("id"));
                    if (s == null || !a.optString("account_id").equals(s.optString("account_id")) || num(u, "month") < 1) {
                        return result("failed", "طلب شراء غير صالح: المشترك غير موجود في حسابك أو عدد الأشهر غير صحيح");
                    }
                    total += num(pkg(s), "price") * num(u, "month");
                }
                if (num(a, "balance") < total) {
                    return result("failed", "الرصيد غير كافٍ: المطلوب " + total + " والرصيد " + num(a, "balance"));
                }
                a.put("balance", num(a, "balance") - total);
                LocalDate today = LocalDate.now();
                for (JSONObject u : list(users)) {
                    JSONObject s = find("subscribers", "user_id", u.optString("id"));
                    long months = num(u, "month");
                    LocalDate end = LocalDate.parse(s.optString("end_date"));
                    s.put("end_date", (end.isAfter(today) ? end : today).plusMonths(months).toString()).put("acct_state", "1");
                    String id = next("id", nested("accounts", "invoices"));
                    a.getJSONArray("invoices").put(new JSONObject().put("id", id).put("account_id", a.optString("account_id"))
                            .put("service_id", s.optString("pkg_id")).put("order_id", id)
                            .put("description", "تجديد اشتراك " + s.optString("username") + " - باقة " + pkg(s).optString("name") + " لمدة " + months + " شهر")
                            .put("entry_date", today.toString()).put("price", String.valueOf(num(pkg(s), "price") * months)).put("fee", "0"));
                }
                return result("success", "تمت عملية الشراء بنجاح، تم خصم " + total + " من رصيدك");
            }
            default:
                return null;
        }
    }

    /** A subscriber as the app shows it; bandwidthInfo is wrapped twice, as the app unwraps it twice. */
    private static JSONObject userInfo(JSONObject s) throws Exception {
        JSONObject info = new JSONObject();
        for (String k : new String[] {"fullname", "phone_no", "username", "end_date", "mobile_no", "pkg_id", "acct_state"}) {
            info.put(k, s.optString(k));
        }
        long added = num(s, "addedQuota");
        long used = num(s, "usageQuota");
        JSONObject quota = new JSONObject().put("addedQuota", String.valueOf(added)).put("usageQuota", String.valueOf(used))
                .put("balance", String.valueOf(Math.max(0, added - used))).put("is_extend", s.optString("is_extend"));
        return info.put("current_pkg", pkg(s).optString("name"))
                .put("bandwidthInfo", new JSONObject().put("bandwidthInfo", quota));
    }

    private static JSONObject pkg(JSONObject s) throws Exception {
        JSONObject p = db.getJSONObject("packages").optJSONObject(s.optString("pkg_id"));
        return p == null ? new JSONObject() : p;
    }

    /** The first item of the top-level list whose key has this (non-empty) value, or null. */
    private static JSONObject find(String listName, String key, String value) throws Exception {
        for (JSONObject o : list(db.getJSONArray(listName))) {
            if (!value.isEmpty() && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    /** The items of every inner list of a top-level list, e.g. all tickets of all subscribers. */
    private static List<JSONObject> nested(String listName, String inner) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : list(db.getJSONArray(listName))) {
            l.addAll(list(o.getJSONArray(inner)));
        }
        return l;
    }

    /** One more than the highest numeric id under key, as a string. */
    private static String next(String key, List<JSONObject> items) {
        long max = 0;
        for (JSONObject o : items) {
            max = Math.max(max, Long.parseLong(o.optString(key, "0")));
        }
        return String.valueOf(max + 1);
    }

    private static long num(JSONObject o, String key) {
        return Long.parseLong(o.optString(key, "0"));
    }

    private static JSONObject result(String status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
