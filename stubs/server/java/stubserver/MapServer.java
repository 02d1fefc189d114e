// Stands in for the insurer's MAP server (HTTPS POST /cp_map/servlet/MAPServlet, XML in and out) that the app talks to.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The server stand-in. State lives in tables of rows (column → value), seeded from the
 * data files; every reply is computed from those tables and the request.
 */
public class MapServer implements HttpHandler {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final long TIME_SLACK = 10 * 60 * 1000L;
    static final String[] DICS = {"reply", "claimType", "LossType", "damageType", "damageCase", "solutionUnit", "damage",
            "carLicenseType", "licenseColor", "carKind", "gearboxType", "carColorCode", "insureComCode",
            "commerceInsureComCode", "comminterInsureComCode", "commComCode", "interweaveInsureComCode",
            "intercommInsureComCode", "lossLevel", "peopleIdType", "setLossCarKind"};
    static final String[] PRICE_TABLES = {"Assist_Local_Fee", "Repair_Local_Hour_Grade", "Jy_Repair_Local_Hour_Vehicle",
            "Ds_Repair_Local_Hour_Vehicle", "Man_Hour_Ratio_Fact", "Man_Hour_Ratio_Org", "Man_Hour_State_Cz",
            "Man_Hour_Ratio_Org_Adjust", "Man_Hour_Ratio_Lock"};
    /** Login fields taken from the user's row, or else from the settings table. */
    static final String[] LOGIN_FIELDS = {"comCode", "ocrFlag", "priceSourceCom", "provinceCom", "parentCom", "erroflag",
            "gis_broud_flag", "txdx_flag", "mRepairPlantType", "mRepairBrand", "autoGpsTime", "reGpsTime", "ocrCon",
            "callPhone", "readOrNot", "checklosscarprop", "freeuse1", "freeuse2", "carsVersion", "apkVersion",
            "updPswDate", "limitDate", "version", "callBlankTime", "autoUpdateBankDBFlag"};
    /** Task-list methodIds and the task group each one lists; the request's taskState picks the state. */
    static final Map<String, String> TASK_LISTS = new HashMap<String, String>();
    static {
        String[] m = {"0102046", "1", "0102047", "2", "0102048", "3", "0102042", "1", "0102043", "2", "0102044", "1", "0102045", "2"};
        for (int i = 0; i < m.length; i += 2) TASK_LISTS.put(m[i], m[i + 1]);
    }
    public static final String ERR_SESSION = "9100", ERR_LOGIN = "9101", ERR_PWD_EXPIRED = "9117", ERR_PWD_CHANGE = "9102",
            ERR_METHOD = "9001", ERR_REQUEST = "9002", ERR_INTERNAL = "9999";

    private final Map<String, List<Map<String, String>>> tables;
    private final Map<String, String> sessions = new HashMap<String, String>(); // tokenId -> userId
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private HttpsServer server;
    private String base = "";
    static boolean verbose;
    private static SSLContext ssl; // made once per JVM: keytool takes a few seconds

    MapServer(File dataDir) throws IOException {
        tables = load(dataDir);
    }

    public static synchronized MapServer start(int port) throws Exception {
        MapServer s = new MapServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        s.server = HttpsServer.create(new InetSocketAddress(port), 0);
        if (ssl == null) ssl = selfSignedContext();
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/cp_map/servlet/MAPServlet", s);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Flat field maps of the requests received so far with this methodId, oldest first. */
    public synchronized List<Map<String, String>> received(String methodId) {
        List<Map<String, String>> l = received.get(methodId);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
    }

    /** The live rows of a table (users, tasks, losses, settings, dic, download, defRepairPlant, price tables). */
    public synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> l = tables.get(name);
        if (l == null) tables.put(name, l = new ArrayList<Map<String, String>>());
        return l;
    }

    /** The live row of a user (pwd, expired, workFlag, longitude, latitude...), or null. */
    public synchronized Map<String, String> user(String userId) {
        return find("users", "userId", userId);
    }

    public synchronized String setting(String key) {
        Map<String, String> r = find("settings", "key", key);
        return r == null ? "" : r.get("value");
    }

    public synchronized void setSetting(String key, String value) {
        Map<String, String> r = find("settings", "key", key);
        if (r == null) {
            table("settings").add(r = new LinkedHashMap<String, String>());
            r.put("key", key);
        }
        r.put("value", value);
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        MapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stub server on https://0.0.0.0:" + s.getPort() + "/cp_map/servlet/MAPServlet");
        Thread.currentThread().join();
    }

    // ---- transport ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] in = readAll(ex.getRequestBody());
        byte[] out;
        synchronized (this) {
            base = "https://" + ex.getRequestHeaders().getFirst("Host");
            out = reply(in);
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private byte[] reply(byte[] in) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element res = doc.createElement("res");
            doc.appendChild(res);
            Element result = child(res, "result", null);
            String code = "0", msg;
            try {
                msg = call(parse(in), res);
            } catch (RuntimeException e) {
                if (!(e instanceof Fail)) e.printStackTrace();
                code = e instanceof Fail ? ((Fail) e).code : ERR_INTERNAL;
                msg = e instanceof Fail ? e.getMessage() : "服务器内部错误：" + e;
                while (res.getLastChild() != result) res.removeChild(res.getLastChild());
            }
            child(result, "respNo", code);
            child(result, "respMsg", msg == null ? "成功" : msg);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(bs));
            if (verbose) System.out.println("<< " + bs.toString("UTF-8"));
            return bs.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Map<String, String> parse(byte[] in) {
        Map<String, String> req = new LinkedHashMap<String, String>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(in)).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) req.put(n.getNodeName(), n.getTextContent());
        } catch (Exception e) {
            throw new Fail(ERR_REQUEST, "请求报文格式错误");
        }
        if (verbose) System.out.println(">> " + req);
        String m = get(req, "methodId");
        List<Map<String, String>> l = received.get(m);
        if (l == null) received.put(m, l = new ArrayList<Map<String, String>>());
        l.add(req);
        return req;
    }

    // ---- methods ----

    /** Fills res with the reply fields and returns respMsg (null = plain success). */
    private String call(Map<String, String> req, Element res) {
        String m = get(req, "methodId"), userId = get(req, "userId");
        if (!m.equals("0102022") && !m.equals("0102056")) {
            String token = get(req, "tokenId");
            if (token.isEmpty() || !userId.equals(sessions.get(token))) throw new Fail(ERR_SESSION, "登录已失效，请重新登录");
        }
        if (TASK_LISTS.containsKey(m)) return tasks(TASK_LISTS.get(m), req, res);
        Map<String, String> user = user(userId);
        long now = System.currentTimeMillis();
        switch (m) {
            case "0102022":
                return login(req, res, now);
            case "0102096":
                return dictionaries(req, res);
            case "0102093":
                return prices(req, res);
            case "0102065": {
                String flag = get(req, "workFlag");
                boolean ok = flag.equals("0") || flag.equals("1");
                if (ok) user.put("workFlag", flag);
                String msg = !ok ? "上下班标志错误" : flag.equals("1") ? "上班成功" : "下班成功";
                child(res, "retMsg", msg);
                child(res, "respFlag", ok ? "0" : "-1");
                return msg;
            }
            case "0102054": {
                StringBuilder sb = new StringBuilder();
                for (Iterator<Map<String, String>> it = table("losses").iterator(); it.hasNext(); ) {
                    Map<String, String> r = it.next();
                    if (!r.get("userId").equals(userId)) continue;
                    sb.append(sb.length() > 0 ? "&" : "").append(r.get("msg"));
                    it.remove();
                }
                child(res, "errMsg", sb.toString());
                return null;
            }
            case "0102060":
                for (String k : new String[]{"longitude", "latitude", "coordType", "mobileNo"}) user.put(k, get(req, k));
                return null;
            case "0102090":
                timeCheck(req, res, now);
                return null;
            case "0102056":
                return changePassword(req, res, user);
            default:
                throw new Fail(ERR_METHOD, "未知的交易代码：" + m);
        }
    }

    private String login(Map<String, String> req, Element res, long now) {
        String userId = get(req, "userId");
        Map<String, String> user = user(userId);
        if (user == null || !user.get("pwd").equals(decode(get(req, "pwd")))) throw new Fail(ERR_LOGIN, "用户名或密码错误");
        if ("1".equals(user.get("expired"))) throw new Fail(ERR_PWD_EXPIRED, "密码已过期，请修改密码后重新登录");
        Element vo = child(res, "returnVo", null);
        if (timeCheck(req, vo, now)) return "本机时间与服务器时间不一致，请校准时间";
        for (Iterator<String> it = sessions.values().iterator(); it.hasNext(); ) if (it.next().equals(userId)) it.remove();
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        child(vo, "tokenId", token);
        for (String f : LOGIN_FIELDS) {
            String v = user.get(f);
            child(vo, f, v == null || v.isEmpty() ? setting(f) : v);
        }
        for (String f : new String[]{"apk_url", "car_url"}) child(vo, f, base + setting(f));
        int current = toInt(get(req, "currentVersion"), 0);
        int flag = current < toInt(setting("minApkVersion"), 0) ? 2 : current < toInt(setting("apkVersion"), 0) ? 1 : 0;
        child(vo, "apkFlag", flag);
        Element dl = child(vo, "downloadList", null);
        for (Map<String, String> r : table("download")) {
            Element d = child(dl, "download", null);
            child(d, "code", r.get("code"));
            child(d, "flag", r.get("flag"));
        }
        Element plant = child(vo, "defRepairPlant", null);
        Map<String, String> p = find("defRepairPlant", "userId", userId);
        if (p != null) for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getKey().equals("userId")) child(plant, e.getKey(), e.getValue());
        return null;
    }

    /** Writes timeFlag/serverTime; true when the client clock is more than 10 minutes off. */
    private boolean timeCheck(Map<String, String> req, Element parent, long now) {
        boolean off = Math.abs(now - toLong(get(req, "clienttTime"), 0)) > TIME_SLACK;
        child(parent, "timeFlag", off ? "1" : "0");
        child(parent, "serverTime", now);
        return off;
    }

    private String dictionaries(Map<String, String> req, Element res) {
        String version = setting("dataVersion");
        Element bd = child(res, "basicData", null);
        child(bd, "dataVersion", version);
        if (toInt(get(req, "dataVersion"), 0) == toInt(version, 0)) return "字典已是最新";
        for (String name : DICS) {
            Map<String, String> r = find("dic", "name", name);
            if (r == null) continue;
            Element d = child(bd, name, null);
            child(d, "basicDataName", r.get("title"));
            child(d, "basicDateList", r.get("entries"));
        }
        return null;
    }

    /** Labour-price rows with a dataDate after GetsDate ("yyyy-MM-dd HH:mm:ss", compared as text). */
    private String prices(Map<String, String> req, Element res) {
        String since = get(req, "GetsDate"), latest = "";
        Element comp = child(res, "returnResultComponent", null);
        Element item = comp.getOwnerDocument().createElement("Item");
        Element date = child(item, "dataDate", null);
        for (String t : PRICE_TABLES) {
            Element list = child(item, t, null);
            for (Map<String, String> r : table(t)) {
                String d = r.get("dataDate");
                if (d.compareTo(since) <= 0) continue;
                if (d.compareTo(latest) > 0) latest = d;
                Element row = child(list, "Item", null);
                for (Map.Entry<String, String> e : r.entrySet())
                    if (!e.getKey().equals("dataDate")) child(row, e.getKey(), e.getValue());
            }
        }
        if (latest.isEmpty()) return "工时辅料数据已是最新";
        date.setTextContent(latest);
        comp.appendChild(item);
        return null;
    }

    private String changePassword(Map<String, String> req, Element res, Map<String, String> user) {
        String old = decode(get(req, "oldPwd")), pwd = decode(get(req, "newPwd"));
        if (user == null || !user.get("pwd").equals(old)) throw new Fail(ERR_PWD_CHANGE, "原密码错误");
        if (!pwd.equals(decode(get(req, "checkNewPwd")))) throw new Fail(ERR_PWD_CHANGE, "两次输入的新密码不一致");
        if (pwd.length() < 6) throw new Fail(ERR_PWD_CHANGE, "新密码长度不能小于6位");
        if (pwd.equals(old)) throw new Fail(ERR_PWD_CHANGE, "新密码不能与原密码相同");
        user.put("pwd", pwd);
        user.put("expired", "0");
        user.put("updPswDate", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        child(res, "retMsg", "密码修改成功");
        return "密码修改成功";
    }

    /** The user's tasks of one group whose taskState is the requested one; optional registNo/LicenseNo filters. */
    private String tasks(String group, Map<String, String> req, Element res) {
        String state = get(req, "taskState"), userId = get(req, "userId");
        String regist = get(req, "registNo"), license = get(req, "LicenseNo");
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : table("tasks"))
            if (t.get("group").equals(group) && t.get("userId").equals(userId) && t.get("taskState").equals(state)
                    && t.get("registNo").contains(regist) && t.get("licenseNo").contains(license)) hits.add(t);
        child(res, "taskCount", hits.size());
        Element list = child(res, "taskList", null);
        int start = Math.max(0, toInt(get(req, "start"), 0)), end = Math.min(hits.size(), start + toInt(get(req, "limit"), 100));
        for (int i = start; i < end; i++) {
            Element task = child(list, "task", null);
            for (Map.Entry<String, String> e : hits.get(i).entrySet()) {
                String k = e.getKey(), v = e.getValue();
                if (k.equals("group") || k.equals("userId")) continue;
                child(task, k, k.equals("time") ? millis(v) : v);
                if (k.equals("taskId")) child(task, "defLossBaseVoId", v);
            }
        }
        return null;
    }

    // ---- helpers ----

    /**
     * Reads every *.txt in dir. A line "@name<TAB>col1<TAB>col2..." starts table name; each following
     * line is a row of tab-separated values; blank lines and lines starting with # are skipped.
     */
    static Map<String, List<Map<String, String>>> load(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("no seed data in " + dir.getAbsolutePath());
        java.util.Arrays.sort(files);
        Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
        for (File f : files) {
            if (!f.getName().endsWith(".txt")) continue;
            String[] cols = null;
            List<Map<String, String>> rows = null;
            for (String line : java.nio.file.Files.readAllLines(f.toPath(), UTF8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] v = line.split("\t", -1);
                if (line.startsWith("@")) {
                    cols = v;
                    tables.put(v[0].substring(1), rows = new ArrayList<Map<String, String>>());
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 1; i < cols.length; i++) row.put(cols[i].trim(), i - 1 < v.length ? v[i - 1].trim() : "");
                rows.add(row);
            }
        }
        return tables;
    }

    private Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> r : table(table)) if (value != null && value.equals(r.get(column))) return r;
        return null;
    }

    static Element child(Element parent, String name, Object text) {
        Element e = parent.getOwnerDocument().createElement(name);
        if (text != null) e.setTextContent(text.toString());
        parent.appendChild(e);
        return e;
    }

    static String get(Map<String, String> m, String k) {
        String v = m.get(k);
        return v == null ? "" : v.trim();
    }

    static String decode(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), UTF8);
        } catch (IllegalArgumentException e) {
            return "\u0000";
        }
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** "yyyy-MM-dd HH:mm" in the seed → epoch ms, as the app reads task times. */
    static String millis(String v) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(v).getTime());
        } catch (Exception e) {
            return v;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bs.write(buf, 0, n);
        return bs.toByteArray();
    }

    /** A fresh self-signed key made with the JDK's keytool into a temp file, loaded and deleted. */
    public static SSLContext selfSignedContext() throws Exception {
        File ks = File.createTempFile("stubserver", ".p12");
        ks.delete();
        char[] pass = Long.toHexString(new SecureRandom().nextLong() | 1L << 62).toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        String log = new String(readAll(p.getInputStream()), UTF8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + log);
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(ks);
        try {
            store.load(in, pass);
        } finally {
            in.close();
            ks.delete();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE"); // the JDK's own TLS, also under Robolectric (which installs Conscrypt)
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** A refused request: respNo code, respMsg message. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
