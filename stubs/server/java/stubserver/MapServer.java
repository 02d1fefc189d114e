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
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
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
import org.w3c.dom.NodeList;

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
    /** Seed fields written as 'yyyy-MM-dd[ HH:mm]' that the app reads as epoch ms. */
    static final Set<String> MS_FIELDS = new HashSet<String>(Arrays.asList("reportTime", "damageTime", "startTime", "endTime",
            "enrollDate"));
    /** Kinds of history loss items: list, item tag, name field, count field, fee field (0102085). */
    static final String[][] LOSS_KINDS = {{"component", "componentVoList", "ComponentVo", "compName", "quantity", "sumPrice"},
            {"repair", "repairVoList", "RepairVo", "compName", null, "manHourFee"},
            {"material", "materialVoList", "MaterialVo", "materialName", "count", "materialFee"}};
    public static final String ERR_SESSION = "9100", ERR_LOGIN = "9101", ERR_PWD_EXPIRED = "9117", ERR_PWD_CHANGE = "9102",
            ERR_METHOD = "9001", ERR_REQUEST = "9002", ERR_DATA = "9003", ERR_INTERNAL = "9999";

    private final Map<String, List<Map<String, String>>> tables;
    private final Map<String, String> sessions = new HashMap<String, String>(); // tokenId -> userId
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private HttpsServer server;
    private Element request; // the request being answered, for methods that read its nested items
    private String base = "";
    static boolean verbose;
    private static SSLContext ssl; // made once per JVM: keytool takes a few seconds

    MapServer(File dataDir) throws IOException {
        tables = load(dataDir);
    }

    public static synchronized MapServer start(int port) throws Exception {
        final MapServer s = new MapServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        s.server = HttpsServer.create(new InetSocketAddress(port), 0);
        if (ssl == null) ssl = selfSignedContext();
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/cp_map/servlet/MAPServlet", s);
        s.server.createContext("/cp_map/download/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.download(ex);
            }
        });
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

    /** The live rows of a table (users, tasks, losses, settings, dic, download, defRepairPlant, price tables, regists,
     *  policies, insured, flows, lossItems, messages, codeCases, codeTasks, changeDetails, bank tables, interests...). */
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
            Element root = request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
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
                child(res, "icustomerClaimTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
                return null;
            case "0102056":
                return changePassword(req, res, user);
            case "0102081":
                return bankData(req, res);
            case "0102086":
                return changeDetails(req, res, user);
            case "0102024":
                return interest(req, res, userId);
            case "0102007":
            case "0102040":
                return taskDetail(m.equals("0102007") ? "1" : "2", req, res, userId);
            case "0102098":
                return insured(req, res);
            case "0102085":
                return historyLoss(req, res);
            case "0102019":
                return reject(req, res, userId);
            case "0103005":
                return claims(req, res);
            case "0103006":
                return flows(req, res);
            case "0102066":
            case "0102068":
                return codeTask(m, req, res, user);
            case "0102078":
                return partPrices(res);
            case "0102073":
                return messages(req, res, user);
            case "0102033": // set-loss (定损) and print (核报), see setLoss
            case "0102049":
            case "0102050":
            case "0102051":
            case "0102025":
            case "0102064":
            case "0102075":
            case "0102091":
            case "0102092":
                return setLoss(m, req, res, user.get("userId"));
            case "0102074": // document types / photos, as 0102020 (the verification stage's list)
                return survey("0102020", req, res, user);
            case "0103007":
            case "0102059":
            case "0103012":
            case "0103014":
                return photoList(m, req, res);
            case "0103013":
                return payees(req, res);
            case "0102027": // repair factories (check and set-loss), "0102097" fast-processing points
            case "0102097":
            case "0102023":
            case "0102077":
            case "0102020":
            case "0102087":
            case "0102099":
            case "0102100":
            case "0102011":
            case "0103001":
                return survey(m, req, res, user);
            default:
                throw new Fail(ERR_METHOD, "未知的交易代码：" + m);
        }
    }

    // ---- survey (查勘): searches, target groups, document types and photos, policies, submission ----

    /** Survey methods; rows in survey.txt (factories, fastPoints, bpmGroups, toCompanies, docTypes) and what the
     *  app uploads (albums, photos, surveys). */
    private String survey(String m, Map<String, String> req, Element res, Map<String, String> user) {
        String com = user.get("comCode"), no = get(req, "registNo");
        switch (m) {
            case "0102027": { // factories whose name holds factoryName, of the user's company
                Element list = child(res, "factoryVoList", null);
                for (Map<String, String> f : table("factories"))
                    if (f.get("factoryName").contains(get(req, "factoryName")) && com.startsWith(f.get("comCode"))) factory(list, f);
                return null;
            }
            case "0102097": {
                Element list = child(res, "fastProcessingVoList", null);
                for (Map<String, String> f : table("fastPoints"))
                    if (f.get("processName").contains(get(req, "processName")) && com.startsWith(f.get("comCode")))
                        row(list, "fastProcessingVo", f, "comCode");
                return null;
            }
            case "0102023": { // groups that take the task's next node (LossAsseCar / LossAsseProp)
                task("1", get(req, "taskId"), user.get("userId"));
                Element vo = child(res, "returnVo", null);
                for (Map<String, String> g : rows("bpmGroups", "nextNode", get(req, "nextNode")))
                    if (com.startsWith(g.get("comCode"))) row(vo, "bpmGroup", g, "comCode", "nextNode");
                return null;
            }
            case "0102077": {
                Element list = child(res, "toCompanyList", null);
                for (Map<String, String> c : table("toCompanies"))
                    if (c.get("comName").contains(get(req, "comName"))) row(list, "toCompany", c);
                return null;
            }
            case "0102020": { // requestType 1: the photos uploaded for a document type; else the case's document types
                if (get(req, "requestType").equals("1")) return photos(res, no, get(req, "fileTypeCode"), null);
                Element list = child(child(res, "returnVo", null), "fileTypeSetList", null);
                for (Map<String, String> d : table("docTypes")) {
                    if (!d.get("damageCaseCode").isEmpty() && !get(req, "damageCaseCode").isEmpty() // blank: every type
                            && !d.get("damageCaseCode").equals(get(req, "damageCaseCode"))) continue;
                    Element e = row(list, "fileTypeSetVo", d, "damageCaseCode");
                    child(e, "hasPhoto", photoRows(no, d.get("fileTypeCode"), null).isEmpty() ? "0" : "1");
                }
                return null;
            }
            case "0102087": // collected photos of a document type (and car, certifyId)
                return photos(res, no, get(req, "filetypecode"), get(req, "certifyId"));
            case "0102011": { // a new album for the case's photos
                regist(get(req, "caption"));
                String id = String.valueOf(table("albums").size() + 1);
                table("albums").add(map("albumId", id, "registNo", get(req, "caption")));
                child(res, "albumId", id);
                return null;
            }
            case "0103001": { // one photo into an album
                Map<String, String> p = new LinkedHashMap<String, String>();
                for (Node n = request.getElementsByTagName("Photo").item(0).getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) p.put(n.getNodeName(), n.getTextContent().trim());
                Map<String, String> album = find("albums", "albumId", get(p, "albumId"));
                if (album == null) throw new Fail(ERR_DATA, "相册不存在：" + get(p, "albumId"));
                if (get(p, "photoData").isEmpty()) throw new Fail(ERR_REQUEST, "照片数据为空");
                p.put("registNo", album.get("registNo"));
                for (String t : new String[]{"surveys", "lossSheets"}) { // the task whose submission named this album
                    Map<String, String> sub = find(t, "albumId", get(p, "albumId"));
                    if (sub != null) p.put("taskId", sub.get("taskId"));
                }
                p.put("id", String.valueOf(table("photos").size() + 1));
                table("photos").add(p);
                return retMsg(res, "照片上传成功");
            }
            case "0102100": { // the case car's policies, policyState and isCancledFlag as the case has them (policy relevance screen)
                Map<String, String> reg = regist(no);
                Element list = child(res, "policyList", null);
                Map<String, String> done = find("surveys", "registNo", no);
                for (Map<String, String> p : rows("policies", "licenseNo", reg.get("licenseNo"))) {
                    Element e = row(list, "policy", policy(done, p));
                    child(e, "registNo", no);
                    child(e, "bzFlag", p.get("policyType")); // 2 compulsory (交强险), 1 commercial
                    child(e, "comCodeCname", p.get("comName"));
                }
                return null;
            }
            default: { // 0102099: the survey (kept whole for its properties); the task leaves the new list (taskState 5)
                Map<String, String> task = task("1", get(req, "taskId"), user.get("userId"));
                if (!task.get("taskState").equals("1")) throw new Fail(ERR_DATA, "该任务已提交，不能重复提交");
                Element check = (Element) request.getElementsByTagName("check").item(0);
                String context = check == null ? "" : text(check, "context");
                if (context.isEmpty()) throw new Fail(ERR_REQUEST, "出险经过不能为空");
                StringBuilder cars = new StringBuilder();
                NodeList l = request.getElementsByTagName("checkCar");
                for (int i = 0; i < l.getLength(); i++) cars.append(i > 0 ? "," : "").append(text((Element) l.item(i), "licenseNo"));
                table("surveys").add(map("taskId", task.get("taskId"), "registNo", task.get("registNo"), "userId", user.get("userId"),
                        "context", context, "checker2code", text(check, "checker2code"), "claimType", text(check, "claimType"),
                        "albumId", text(check, "albumId"), "cars", cars.toString(),
                        "mainCarPeopleHurt", text(check, "mainCarPeopleHurt"), "otherPeopleHurt", text(check, "otherPeopleHurt"),
                        "relationPolicy", text(check, "relationPolicy"), "xml", xml(request)));
                task.put("taskState", "5");
                return retMsg(res, "查勘信息提交成功");
            }
        }
    }

    /** A factory as FactoryVo, with its brands (factoryBrands) as FactoryBrandVo. */
    private void factory(Element parent, Map<String, String> f) {
        Element e = row(parent, "cn.com.picc.claim.interf.mobilecheck.model.FactoryVo", f, "comCode");
        for (Map<String, String> b : rows("factoryBrands", "factoryCode", f.get("factoryCode")))
            row(e, "cn.com.picc.claim.interf.mobilecheck.model.FactoryBrandVo", b, "factoryCode");
    }

    private List<Map<String, String>> photoRows(String registNo, String fileType, String certifyId) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> p : rows("photos", "registNo", registNo))
            if (fileType.equals(p.get("filetypecode")) && (certifyId == null || certifyId.isEmpty() || certifyId.equals("-1")
                    || certifyId.equals(p.get("certifyId")))) l.add(p); // -1: not a car's document
        return l;
    }

    private String photos(Element res, String registNo, String fileType, String certifyId) {
        Element list = child(res, "photoList", null);
        for (Map<String, String> p : photoRows(registNo, fileType, certifyId)) {
            Element e = child(list, "photo", null);
            child(e, "id", p.get("id"));
            child(e, "checkPhotoOrder", p.get("id"));
            for (String k : new String[]{"licenseNo", "filetypecode", "certifyId"}) child(e, k, get(p, k));
            child(e, "imageDataBase64", p.get("photoData"));
        }
        return null;
    }

    private static String text(Element parent, String name) {
        NodeList l = parent.getElementsByTagName(name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /** Localised part prices: each requested Item gets the RefPrice of its part number (Ycljh) for the price-source
     *  company (PriceSource) and price plan (ChgCompSet); a part without such a row answers ReturnNo 1 and price 0. */
    private String partPrices(Element res) {
        Element out = child(res, "returnResultComponent", null);
        NodeList items = request.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Map<String, String> in = new HashMap<String, String>(), price = null;
            for (Node n = items.item(i).getFirstChild(); n != null; n = n.getNextSibling()) in.put(n.getNodeName(), n.getTextContent().trim());
            for (Map<String, String> r : rows("partPrices", "Ycljh", get(in, "Ycljh")))
                if (r.get("comCode").equals(get(in, "PriceSource")) && r.get("ChgCompSet").equals(get(in, "ChgCompSet"))) price = r;
            Element o = child(out, "Item", null);
            child(o, "Ycljh", get(in, "Ycljh"));
            child(o, "LjbzbId", get(in, "LjbzbId"));
            child(o, "RefPrice", price == null ? "0" : price.get("RefPrice"));
            child(o, "PriceUpdatedType", price == null ? "N" : "L");
            child(o, "ReturnNo", price == null ? "1" : "0");
            child(o, "ReturnErrorMessage", price == null ? "无本地化价格" : "");
        }
        return null;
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

    /** The user's tasks of one group whose taskState is the requested one; optional registNo/LicenseNo filters and a
     *  yyyy-MM-dd range on the task's time (returned: startTime..backTime, finished: acceptTimeStart..End). */
    private String tasks(String group, Map<String, String> req, Element res) {
        String state = get(req, "taskState"), userId = get(req, "userId");
        String regist = get(req, "registNo"), license = get(req, "LicenseNo");
        String from = get(req, "startTime") + get(req, "acceptTimeStart"), to = get(req, "backTime") + get(req, "acceptTimeEnd");
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : table("tasks")) {
            String day = t.get("time").substring(0, 10);
            if (t.get("group").equals(group) && t.get("userId").equals(userId) && t.get("taskState").equals(state)
                    && t.get("registNo").contains(regist) && t.get("licenseNo").contains(license)
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) hits.add(t);
        }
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

    /** Bank rows newer than the client's bankDBVersion; a table the client holds fewer rows of than the server had
     *  at that version is sent whole. bankDBVersion is the newest row version. */
    private String bankData(Map<String, String> req, Element res) {
        long have = toLong(get(req, "bankDBVersion"), 0), latest = 0;
        String[][] lists = {{"bankAreas", "bankAreaDataList", "bankAreaData", "tsBankarea_account"},
                {"banks", "bankDataList", "bankData", "tsBanknew_account"},
                {"bankAccounts", "bankAccountDataList", "bankAccountData", "tsBankaccount_account"}};
        Element version = child(res, "bankDBVersion", null);
        int sent = 0;
        for (String[] l : lists) {
            int base = 0;
            for (Map<String, String> r : table(l[0])) {
                long v = toLong(r.get("ver"), 0);
                latest = Math.max(latest, v);
                if (v <= have) base++;
            }
            boolean all = toLong(get(req, l[3]), 0) < base;
            Element list = child(res, l[1], null);
            for (Map<String, String> r : table(l[0]))
                if (all || toLong(r.get("ver"), 0) > have) {
                    row(list, l[2], r, "ver");
                    sent++;
                }
        }
        version.setTextContent(String.valueOf(latest));
        return sent == 0 ? "银行信息已是最新" : null;
    }

    /** Change notices of the chosen level (1 总公司, 2 分公司 matching the user's comCode) with download addresses. */
    private String changeDetails(Map<String, String> req, Element res, Map<String, String> user) {
        Element list = child(res, "changeDetailList", null);
        int n = 0;
        for (Map<String, String> r : table("changeDetails")) {
            if (!r.get("code").equals(get(req, "code")) || !user.get("comCode").startsWith(r.get("comCode"))) continue;
            Element d = row(list, "changeDetail", r, "code", "comCode", "docId", "text");
            child(d, "address", base + "/cp_map/download/doc/" + r.get("docId"));
            child(d, "fileSize", doc(r).length);
            n++;
        }
        return retMsg(res, n == 0 ? "暂无变更详情" : "共" + n + "条变更详情");
    }

    /** A point of interest: stored (one per name and type; a repeat updates it). */
    private String interest(Map<String, String> req, Element res, String userId) {
        String name = get(req, "name"), type = get(req, "type");
        if (name.isEmpty()) throw new Fail(ERR_REQUEST, "兴趣点名称不能为空");
        if (toInt(type, 0) < 1 || toInt(type, 0) > 9) throw new Fail(ERR_REQUEST, "兴趣点类型错误：" + type);
        Map<String, String> r = null;
        for (Map<String, String> x : rows("interests", "name", name)) if (x.get("type").equals(type)) r = x;
        boolean update = r != null;
        if (!update) table("interests").add(r = new LinkedHashMap<String, String>());
        r.put("userId", userId);
        for (String k : new String[]{"name", "type", "address", "contactPerson", "contactPhone", "longitude", "latitude"})
            r.put(k, get(req, k));
        r.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return retMsg(res, update ? "兴趣点已存在，信息已更新" : "兴趣点上报成功");
    }

    /** A survey (group 1) or set-loss (group 2) task's report, policies and the car's earlier cases; marks it viewed. */
    private String taskDetail(String group, Map<String, String> req, Element res, String userId) {
        Map<String, String> task = task(group, get(req, "taskId"), userId), reg = regist(task.get("registNo"));
        if ("1".equals(task.get("callState"))) task.put("callState", "2");
        String[] top = {"repairShopInfo", "clauseName", "claimType", "userFlag"};
        child(row(res, "regist", reg, top), "lossItemTypeCode", task.get("lossItemTypeCode"));
        for (String f : top) child(res, f, reg.get(f));
        Element policies = child(res, "policyList", null), history = child(policies, "historyCaseInfoList", null);
        for (Map<String, String> h : rows("regists", "licenseNo", reg.get("licenseNo"))) {
            if (h.get("damageTime").compareTo(reg.get("damageTime")) >= 0) continue;
            String no = h.get("registNo"), fee = String.format("%.2f", lossFee(no));
            boolean closed = closed(no);
            Element e = child(history, "historyCaseInfo", null);
            child(e, "damageStartDate", (h.get("damageTime").replaceAll("\\D", "") + "000000").substring(0, 14));
            for (String f : new String[]{"damageAddress", "lossPart", "damageNameReason", "registNo"}) child(e, f, h.get(f));
            child(e, "freeuse2", closed ? fee : "0.00");
            child(e, "freeuse3", closed ? "0.00" : fee);
            child(e, "damageProcess", closed ? "已结案" : "处理中");
        }
        // the survey: new, or as submitted (0102099); its first car is the main car (050), the report's car at first
        Map<String, String> done = find("surveys", "registNo", reg.get("registNo")), check = new LinkedHashMap<String, String>(table("checkDefaults").get(0));
        for (Map<String, String> p : rows("policies", "licenseNo", reg.get("licenseNo"))) {
            Map<String, String> q = policy(done, p);
            if (!"0".equals(q.get("policyState"))) row(policies, "policy", q); // the policies the case is linked to
        }
        check.put("damageCaseCode", reg.get("damageCaseCode"));
        String plates = reg.get("licenseNo");
        Node props = null;
        if (done != null) {
            for (String f : new String[]{"context", "checker2code", "claimType", "albumId", "mainCarPeopleHurt", "otherPeopleHurt"})
                if (!get(done, f).isEmpty()) check.put(f, done.get(f));
            if (!done.get("cars").isEmpty()) plates = done.get("cars");
            if (!get(done, "xml").isEmpty()) props = parseXml(done.get("xml")).getElementsByTagName("checkPropList").item(0);
        }
        row(res, "check", check);
        for (String list : new String[]{"checkDutyList", "damageCausedPartyVo"}) child(res, list, null);
        if (props != null) res.appendChild(res.getOwnerDocument().importNode(props, true));
        else child(res, "checkPropList", null);
        Element cars = child(res, "checkCarList", null);
        String[] plate = plates.split(",");
        for (int i = 0; i < plate.length; i++) {
            Element car = child(cars, "checkCar", null);
            child(car, "ThirdPartyId", i);
            child(car, "lossItemType", i == 0 ? "050" : "010");
            child(car, "licenseNo", plate[i]);
            if (i == 0) child(car, "driverName", reg.get("driversName"));
            Map<String, String> p = find("policies", "licenseNo", plate[i]);
            if (p != null) for (String f : new String[]{"frameNo", "engineNo", "modelName", "enrollDate", "carOwner"}) child(car, f, p.get(f));
        }
        return null;
    }

    /** A car's policy as a case has it: linked (policyState 1) as the case's submitted survey (done) named them in
     *  relationPolicy, a link dropped there counting as cancelled (isCancledFlag 1); as seeded before that. */
    private static Map<String, String> policy(Map<String, String> done, Map<String, String> p) {
        Map<String, String> q = new LinkedHashMap<String, String>(p);
        String rel = done == null ? "" : get(done, "relationPolicy");
        if (rel.isEmpty()) return q;
        boolean linked = Arrays.asList(rel.split(",")).contains(p.get("policyNo"));
        if (!linked && "1".equals(p.get("policyState"))) q.put("isCancledFlag", "1");
        q.put("policyState", linked ? "1" : "0");
        return q;
    }

    /** The insured people collected for a case; telOrNot is 1 when one of them has no phone. */
    private String insured(Map<String, String> req, Element res) {
        String no = regist(get(req, "registNo")).get("registNo"), tel = "0";
        Element list = child(res, "insuredVoList", null);
        for (Map<String, String> r : rows("insured", "registNo", no)) {
            row(list, "insuredVo", r);
            if (r.get("mobile").isEmpty()) tel = "1";
        }
        child(res, "telOrNot", tel);
        return null;
    }

    /** A case's loss sheets, one per loss item type, with the item lists and their computed sum. */
    private String historyLoss(Map<String, String> req, Element res) {
        List<Map<String, String>> items = rows("lossItems", "registNo", regist(get(req, "registNo")).get("registNo"));
        Set<String> types = new LinkedHashSet<String>();
        for (Map<String, String> r : items) types.add(r.get("lossItemType"));
        Element list = child(res, "defLossInfoVoList", null);
        for (String type : types) {
            Element vo = child(list, "DefLossInfoVo", null);
            child(vo, "lossItemType", type);
            Element sum = child(vo, "sumLossFee", null);
            double total = 0;
            for (String[] k : LOSS_KINDS) {
                Element l = child(vo, k[1], null);
                for (Map<String, String> r : items) {
                    if (!r.get("lossItemType").equals(type) || !r.get("kind").equals(k[0])) continue;
                    Element e = child(l, k[2], null);
                    child(e, k[3], r.get("name"));
                    if (k[4] != null) child(e, k[4], r.get("count"));
                    child(e, k[5], r.get("fee"));
                    total += Double.parseDouble(r.get("fee"));
                }
            }
            sum.setTextContent(String.format("%.2f", total));
        }
        return types.isEmpty() ? "该案件暂无定损信息" : null;
    }

    /** Rejects one of the user's new tasks: it leaves their lists (taskState 29) with the reason kept as backRsn. */
    private String reject(Map<String, String> req, Element res, String userId) {
        Map<String, String> task = task(get(req, "taskFlag"), get(req, "taskId"), userId);
        String reason = get(req, "backRsn"), desc = get(req, "backRsnDes");
        if (!task.get("taskState").equals("1")) throw new Fail(ERR_DATA, "该任务已处理，不能拒绝");
        if (reason.isEmpty()) throw new Fail(ERR_REQUEST, "拒绝原因不能为空");
        task.put("taskState", "29");
        task.put("backRsn", desc.isEmpty() ? reason : reason + "：" + desc);
        return retMsg(res, "任务已拒绝");
    }

    /** Cases by policyNo (pflag 1), plate (2, report date within reportDateBegin..End) or registNo (0). */
    private String claims(Map<String, String> req, Element res) {
        String flag = get(req, "pflag"), key = get(req, flag.equals("1") ? "policyNo" : flag.equals("2") ? "licenseNo" : "registNo");
        String from = get(req, "reportDateBegin"), to = get(req, "reportDateEnd");
        Element list = child(res, "customerRegistInfoList", null);
        for (Map<String, String> r : table("regists")) {
            String report = r.get("reportTime"), damage = r.get("damageTime"), day = report.substring(0, 10);
            boolean hit = false;
            if (flag.equals("1")) {
                for (Map<String, String> p : rows("policies", "policyNo", key)) // the car's cases within the policy's period
                    hit |= p.get("licenseNo").equals(r.get("licenseNo")) && damage.compareTo(p.get("startTime")) >= 0
                            && damage.substring(0, 10).compareTo(p.get("endTime")) <= 0;
            } else hit = r.get(flag.equals("2") ? "licenseNo" : "registNo").equals(key);
            if (!hit || !from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            String no = r.get("registNo"), node = "", open = "";
            for (Map<String, String> f : rows("flows", "registNo", no)) {
                node = f.get("nodeid");
                if (open.isEmpty() && !nodeState(f).equals("1")) open = node;
            }
            Element c = child(list, "customerRegistInfo", null);
            child(c, "registNo", no);
            child(c, "claimProgress", closed(no) ? "已结案" : "处理中");
            child(c, "reportDate", day);
            child(c, "reportHour", report.substring(11));
            child(c, "insurancedDate", damage.substring(0, 10));
            child(c, "insurancedTime", damage.substring(11));
            child(c, "currWorkNode", open.isEmpty() ? node : open);
        }
        if (list.getFirstChild() == null) throw new Fail(ERR_DATA, "未查询到相关案件");
        return null;
    }

    /** A case's claim flow: one defLossBpmVo per uuid with its process nodes (states follow linked tasks). */
    private String flows(Map<String, String> req, Element res) {
        Element list = child(res, "defLossBpmVoList", null);
        Map<String, Element> vos = new HashMap<String, Element>();
        for (Map<String, String> r : rows("flows", "registNo", get(req, "registNo"))) {
            Element vo = vos.get(r.get("uuid"));
            if (vo == null) {
                vos.put(r.get("uuid"), vo = child(list, "defLossBpmVo", null));
                for (String f : new String[]{"bpmType", "keyInfo", "uuid"}) child(vo, f, r.get(f));
            }
            Map<String, String> n = new LinkedHashMap<String, String>(r);
            n.put("state", nodeState(r));
            row(vo, "processNode", n, "registNo", "uuid", "bpmType", "keyInfo");
        }
        return null;
    }

    /** 一码通: getDefTask lists the case's set-loss tasks for its auth code and plate; reqSendDefTask takes one
     *  (0102066 from state 0, 0102068 from state 3) or starts a property task (taskType 2), as a new task of the user. */
    private String codeTask(String m, Map<String, String> req, Element res, Map<String, String> user) {
        Map<String, String> cs = null;
        for (Map<String, String> c : rows("codeCases", "code", get(req, "code")))
            if (c.get("licenseNo").equalsIgnoreCase(get(req, "licenseNo"))) cs = c;
        if (cs == null) throw new Fail(ERR_DATA, "认证码或标的车车牌号不正确");
        String no = cs.get("registNo"), now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (get(req, "mState").equals("getDefTask")) {
            child(res, "registNo", no);
            Element list = child(res, "defTaskList", null);
            for (Map<String, String> t : rows("codeTasks", "registNo", no)) row(list, "defTask", t);
            return null;
        }
        boolean prop = get(req, "taskType").equals("2");
        Map<String, String> t = null;
        if (prop) {
            if (!m.equals("0102068") || get(req, "lossContent").isEmpty()) throw new Fail(ERR_REQUEST, "请输入财产名称");
            t = new LinkedHashMap<String, String>();
            for (String k : table("codeTasks").get(0).keySet()) t.put(k, "");
            t.putAll(map("registNo", no, "taskId", String.valueOf(newTaskId()), "lossItemType", "", "licenseNo", get(req, "lossContent"),
                    "comCode", user.get("comCode")));
            table("codeTasks").add(t);
        } else {
            for (Map<String, String> x : rows("codeTasks", "registNo", no)) if (x.get("taskId").equals(get(req, "taskId"))) t = x;
            if (t == null || !t.get("taskState").equals(m.equals("0102066") ? "0" : "3"))
                throw new Fail(ERR_DATA, "该任务状态已变化，请重新查询");
        }
        String mobile = user.get("mobileNo");
        t.putAll(map("taskState", "2", "userCode", user.get("userId"), "userName", user.get("userName"), "userTel",
                mobile == null ? "" : mobile, "time", now));
        Map<String, String> survey = null;
        for (Map<String, String> x : rows("tasks", "registNo", no)) if (x.get("group").equals("1")) survey = x;
        Map<String, String> task = new LinkedHashMap<String, String>();
        for (String k : table("tasks").get(0).keySet()) task.put(k, "");
        task.putAll(map("group", "2", "userId", user.get("userId"), "taskId", t.get("taskId"), "taskState", "1", "registNo", no,
                "licenseNo", prop ? "" : t.get("licenseNo"), "lossItemTypeCode", prop ? "1" : "2", "lossItemTypeName",
                prop ? t.get("licenseNo") : "010".equals(t.get("lossItemType")) ? "三者车" : "标的车", "callState", "1", "time", now,
                "checkId", survey == null ? "0" : survey.get("taskId"), "integratedFlag", "0", "lflag", "L", "riskLevel", "0"));
        table("tasks").add(task);
        return retMsg(res, prop ? "财产定损任务发起成功" : "任务获取成功");
    }

    /** The message board of a case: add stores a message from the user; find pages newest first (down: older than inputTime). */
    private String messages(Map<String, String> req, Element res, Map<String, String> user) {
        String no = get(req, "registNo");
        if (no.isEmpty()) throw new Fail(ERR_REQUEST, "报案号不能为空");
        if (get(req, "taskType").equals("add")) {
            if (get(req, "context").isEmpty()) throw new Fail(ERR_REQUEST, "留言内容不能为空");
            Map<String, String> r = map("registNo", no, "operatorCode", user.get("userId"), "operatorName", user.get("userName"),
                    "inputTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            for (String k : new String[]{"nodeType", "context", "messageType", "taskId", "nameType", "carOrMoney"}) r.put(k, get(req, k));
            table("messages").add(r);
            return retMsg(res, "留言成功");
        }
        List<Map<String, String>> all = rows("messages", "registNo", no);
        Collections.sort(all, new java.util.Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("inputTime").compareTo(a.get("inputTime"));
            }
        });
        boolean down = get(req, "derect").equals("down");
        String cursor = get(req, "inputTime");
        int max = toInt(get(req, down ? "downNum" : "curruntNum"), 5), n = 0;
        Element list = child(res, "leaveMessageVoList", null);
        for (Map<String, String> r : all) {
            if (down && !cursor.isEmpty() && r.get("inputTime").compareTo(cursor) >= 0) continue;
            if (n++ == max) break;
            row(list, "leaveMessageVo", r, "registNo", "taskId", "nameType", "carOrMoney");
        }
        return n == 0 ? "暂无更多留言" : null;
    }

    /** Photos held for a case (casePhotos seeded in photos.txt, photos uploaded by 0103001): 0103007 the survey photos (lossPhoto 1:
     *  the loss photos, photoType 7...), 0102059 a loss task's photos, 0103012 the document photos (6x survey, 8x loss,
     *  9x verification); a non-empty taskId keeps that task's photos. 0103014 one photo's picture by photoId. */
    private String photoList(String m, Map<String, String> req, Element res) {
        if (m.equals("0103014")) {
            Map<String, String> p = find("casePhotos", "id", get(req, "photoId"));
            if (p == null) p = find("photos", "id", get(req, "photoId"));
            if (p == null) throw new Fail(ERR_DATA, "照片不存在：" + get(req, "photoId"));
            Element e = child(res, "photo", null);
            child(e, "photoId", p.get("id"));
            child(e, "imageDataBase64", p.get("photoData"));
            return null;
        }
        String taskId = get(req, "taskId");
        if (m.equals("0102059") && taskId.isEmpty()) throw new Fail(ERR_REQUEST, "定损任务号不能为空");
        Element list = child(res, "photoList", null);
        String no = get(regist(get(req, "registNo")), "registNo");
        List<Map<String, String>> all = rows("casePhotos", "registNo", no);
        all.addAll(rows("photos", "registNo", no));
        for (Map<String, String> p : all) {
            String type = get(p, "photoType"), kind = type.isEmpty() ? "" : type.substring(0, 1);
            boolean doc = type.length() == 2 && "689".contains(kind), loss = kind.equals("7");
            if (m.equals("0103012") != doc || !doc && loss != (m.equals("0102059") || get(req, "lossPhoto").equals("1"))
                    || !taskId.isEmpty() && !taskId.equals(get(p, "taskId"))) continue;
            Element e = child(list, "photo", null);
            child(e, "photoId", p.get("id"));
            child(e, "checkPhotoOrder", get(p, "photoNum"));
            for (String k : new String[]{"photoType", "licenseNo", "propId", "filetypecode"}) child(e, k, get(p, k));
        }
        return null;
    }

    /** The payees held for a case (0103013). */
    private String payees(Map<String, String> req, Element res) {
        Element list = child(res, "payPersonVoList", null);
        for (Map<String, String> r : rows("payees", "registNo", get(regist(get(req, "registNo")), "registNo"))) row(list, "payPersonVo", r, "registNo");
        return null;
    }

    // ---- set-loss (定损) and print (核报): loss sheets, task submission, print info, opinions, photos, loaders ----

    /** Set-loss methods. 0102033 stores a task's loss sheet (lossSheets: the request XML and its totals; a car sheet's
     *  items also go to lossItems, which 0102085 sums); 0102049 moves a new task to taskState 5 (submitted: needs its
     *  sheet, or for 核报 the print info of 0102050) or 29 (cancelled); 0102051 an opinion (submits the 核报 task);
     *  0102025 the insured's details and payees; 0102064 the case's survey photos by serial, 0102075 a part's photo
     *  (photoType 71, photoNum = part id); 0102091/0102092 the 核报 task's car/property sheet (the case's latest sheet
     *  for that plate, else its lossItems, the car's model as its policy has it and the case's repair factory) with
     *  the print data. */
    private String setLoss(String m, Map<String, String> req, Element res, String userId) {
        switch (m) {
            case "0102033": {
                Map<String, String> task = anyTask(get(req, "defLossBaseVoId"), userId);
                boolean car = text(request, "taskType").equals("02");
                double sum = toDouble(text(request, car ? "sumLossFee" : "sumDefLoss"));
                if (sum <= 0) throw new Fail(ERR_REQUEST, "定损金额必须大于0");
                String id = task.get("taskId"), no = task.get("registNo");
                for (Iterator<Map<String, String>> it = table("lossSheets").iterator(); it.hasNext(); )
                    if (it.next().get("taskId").equals(id)) it.remove();
                table("lossSheets").add(map("taskId", id, "registNo", no, "taskType", text(request, "taskType"), "licenseNo",
                        car ? text(request, "licenseNo") : task.get("licenseNo"), "operationTaskId", text(request, "operationTaskId"),
                        "albumId", text(request, "albumid"), "sumLossFee", String.format("%.2f", sum), "xml", xml(request)));
                for (Iterator<Map<String, String>> it = table("lossItems").iterator(); it.hasNext(); )
                    if (id.equals(it.next().get("taskId"))) it.remove();
                String type = "三者车".equals(task.get("lossItemTypeName")) ? "010" : "050";
                String[][] kinds = {{"toComponent", "component", "originalName", "lossCount", "lossFee"},
                        {"toDeterminerepair", "repair", "repairTypeName", null, "repairFee"}, {"toMaterial", "material", "assistName", "assistCount", "sumFitItem"}};
                for (String[] k : car ? kinds : new String[0][]) {
                    NodeList l = request.getElementsByTagName(k[0]);
                    for (int i = 0; i < l.getLength(); i++) {
                        Element e = (Element) l.item(i);
                        double fee = toDouble(text(e, k[4])) * (k[0].equals("toComponent") ? toDouble(text(e, k[3])) : 1);
                        table("lossItems").add(map("registNo", no, "lossItemType", type, "kind", k[1], "name", text(e, k[2]),
                                "count", k[3] == null ? "" : text(e, k[3]), "fee", String.format("%.2f", fee), "taskId", id));
                    }
                }
                return retMsg(res, "定损信息上传成功");
            }
            case "0102049": {
                Map<String, String> task = anyTask(get(req, "lossTaskId"), userId);
                String state = get(req, "taskState"), id = task.get("taskId");
                if (!task.get("taskState").equals("1")) throw new Fail(ERR_DATA, "该任务已处理，不能重复提交");
                if (!state.equals("5") && !state.equals("29")) throw new Fail(ERR_REQUEST, "任务状态错误：" + state);
                boolean print = task.get("group").equals("3");
                if (state.equals("5") && find("lossSheets", "taskId", id) == null && !(print && find("printInfos", "taskId", id) != null))
                    throw new Fail(ERR_DATA, print ? "请先提交事故处理单" : "请先上传定损信息");
                task.put("taskState", state);
                return retMsg(res, state.equals("5") ? "任务提交成功" : "任务已注销");
            }
            case "0102050":
            case "0102051": {
                Map<String, String> task = task("3", get(req, "taskId"), userId);
                if (!task.get("registNo").equals(get(req, "registNo"))) throw new Fail(ERR_REQUEST, "报案号与任务不符");
                if (m.equals("0102050")) {
                    table("printInfos").add(map("taskId", task.get("taskId"), "docCollectFlag", get(req, "docCollectFlag"),
                            "startDBCflag", get(req, "startDBCflag")));
                    return retMsg(res, "事故处理单已提交");
                }
                String[] o = (get(req, "opinion") + " ").split(",", 2);
                if (!o[0].equals("同意") && !o[0].equals("不同意") || o[0].equals("不同意") && o[1].trim().isEmpty())
                    throw new Fail(ERR_REQUEST, "定损意见不能为空");
                if (!task.get("taskState").equals("1")) throw new Fail(ERR_DATA, "该任务已处理，不能重复提交");
                table("opinions").add(map("taskId", task.get("taskId"), "agree", o[0], "opinion", o[1].trim()));
                task.put("taskState", "5");
                return retMsg(res, "定损意见提交成功");
            }
            case "0102025": { // the insured's details update the case's insured row; payees are kept per account
                Element in = (Element) request.getElementsByTagName("insuredVo").item(0);
                Map<String, String> task = anyTask(text(in, "taskId"), userId);
                for (Map<String, String> r : rows("insured", "registNo", task.get("registNo")))
                    if (r.get("insuredName").equals(text(in, "insuredName")))
                        for (String k : new String[]{"address", "identifyNumber", "issuingAuthority", "nationality"}) r.put(k, text(in, k));
                NodeList l = request.getElementsByTagName("payPersonVo");
                for (int i = 0; i < l.getLength(); i++) {
                    Element e = (Element) l.item(i);
                    if (text(e, "bankAccount").isEmpty()) throw new Fail(ERR_REQUEST, "领款人银行账号不能为空");
                    Map<String, String> r = null;
                    for (Map<String, String> x : rows("payees", "registNo", task.get("registNo")))
                        if (x.get("bankAccount").equals(text(e, "bankAccount"))) r = x;
                    if (r == null) table("payees").add(r = map("registNo", task.get("registNo"), "id", "P" + (table("payees").size() + 1)));
                    for (String k : new String[]{"identifyType", "customerTypeCode", "isPrivate", "payeeName", "recBankAreaCode", "bankCode",
                            "openBankCode", "bankAccount", "identifyNumber", "telephone"}) r.put(k, text(e, k));
                    r.put("isReadOnly", "0");
                }
                return retMsg(res, "事故处理信息提交成功");
            }
            case "0102064": { // serialNo-th survey photo (photoType 1x..5x) of the case, seeded or uploaded; flag -1 past the last
                String no = regist(get(req, "registNo")).get("registNo");
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> p : rows("casePhotos", "registNo", no)) if (get(p, "photoType").matches("[1-5].*")) l.add(p);
                for (Map<String, String> p : rows("photos", "registNo", no)) if (get(p, "photoType").matches("[1-5].*")) l.add(p);
                int n = toInt(get(req, "serialNo"), -1);
                Element e = child(res, "photo", null);
                child(e, "flag", n >= 0 && n < l.size() ? "0" : "-1");
                if (n >= 0 && n < l.size()) child(e, "imageDataBase64", l.get(n).get("photoData"));
                return null;
            }
            case "0102075": { // seeded or uploaded
                Map<String, String> photo = null;
                List<Map<String, String>> l = rows("casePhotos", "photoNum", get(req, "partId"));
                l.addAll(rows("photos", "photoNum", get(req, "partId")));
                for (Map<String, String> p : l) if ("71".equals(p.get("photoType"))) photo = p;
                if (photo == null) throw new Fail(ERR_DATA, "该零件没有照片");
                child(child(res, "photo", null), "photoData", photo.get("photoData"));
                return null;
            }
            default: { // 0102091 car, 0102092 property
                Map<String, String> task = task("3", get(req, "taskId"), userId), reg = regist(task.get("registNo"));
                for (String k : new String[]{"registNo", "linkerMobile", "driversName", "damageAddress", "remark"}) child(res, k, reg.get(k));
                child(res, "licenseNo", task.get("licenseNo"));
                child(res, "damageCaseCode", reg.get("damageCaseCode"));
                child(res, "damageTime", millis(reg.get("damageTime")));
                child(res, "checkDate", reg.get("reportTime").substring(0, 10));
                child(res, "context", reg.get("remark"));
                Element pl = child(res, "policyVoList", null);
                for (Map<String, String> p : rows("policies", "licenseNo", reg.get("licenseNo"))) {
                    if (res.getElementsByTagName("insuredName").getLength() == 0) child(res, "insuredName", p.get("insuredName"));
                    Element vo = child(pl, "policyVo", null);
                    child(vo, "policyFlag", p.get("policyType"));
                    child(vo, "responsType", reg.get("responsType"));
                }
                boolean car = m.equals("0102091");
                String type = "三者车".equals(task.get("lossItemTypeName")) ? "010" : "050";
                Element sheet = null;
                for (Map<String, String> r : rows("lossSheets", "registNo", task.get("registNo")))
                    if (r.get("taskType").equals(car ? "02" : "04") && r.get("licenseNo").equals(task.get("licenseNo"))) sheet = parseXml(r.get("xml"));
                String[][] names = {{"toDeflossbaseVo", null}, {"toDefLossThirdPartyVo", null}, {"toDefLossMainVo", null},
                        {"toComponentList", "componentList"}, {"toDeterminerepairList", "determinerepairList"},
                        {"toMaterialList", "materialList"}, {"toPropMainVo", null}, {"toPropFeeVoList", null}};
                if (sheet != null) {
                    for (String[] n : names) {
                        Node e = sheet.getElementsByTagName(n[0]).item(0);
                        if (e != null) res.getOwnerDocument().renameNode(res.appendChild(res.getOwnerDocument().importNode(e, true)), null,
                                n[1] == null ? n[0] : n[1]);
                    }
                    if (car) child((Element) res.getElementsByTagName("toDefLossMainVo").item(0), "repairFactoryName", text(sheet, "factoryName"));
                } else if (car) { // the case's loss items of the task's loss item type, as custom items
                    Element main = child(res, "toDefLossMainVo", null), parts = child(res, "componentList", null),
                            repairs = child(res, "determinerepairList", null), mats = child(res, "materialList", null);
                    double[] sums = new double[3];
                    for (Map<String, String> r : rows("lossItems", "registNo", task.get("registNo"))) {
                        if (!r.get("lossItemType").equals(type)) continue;
                        int k = r.get("kind").equals("component") ? 0 : r.get("kind").equals("repair") ? 1 : 2;
                        double fee = toDouble(r.get("fee")), count = Math.max(1, toDouble(r.get("count")));
                        sums[k] += fee;
                        Element e = child(k == 0 ? parts : k == 1 ? repairs : mats, k == 0 ? "toComponent" : k == 1 ? "toDeterminerepair" : "toMaterial", null);
                        child(e, k == 0 ? "originalName" : k == 1 ? "repairTypeName" : "assistName", r.get("name"));
                        if (k == 0) {
                            child(e, "systemCompCode", get(r, "partId"));
                            child(e, "chgCompSet", get(r, "chgCompSet")); // its price source (Dic.chgCompSet)
                        }
                        if (k != 1) child(e, k == 0 ? "lossCount" : "assistCount", (int) count);
                        child(e, k == 1 ? "repairFee" : "lossFee", fee / (k == 1 ? 1 : count));
                        if (k == 2) child(e, "sumFitItem", fee);
                        child(e, "selfConfigFlag", "0");
                    }
                    child(main, "sumChgCompFee", sums[0]);
                    child(main, "sumRepairFee", sums[1]);
                    child(main, "sumMaterialFee", sums[2]);
                    child(main, "sumLossFee", sums[0] + sums[1] + sums[2]);
                    child(main, "defSite", reg.get("checkAddress"));
                    Map<String, String> f = find("factories", "factoryName", reg.get("factoryName")); // the case's repair factory
                    if (f != null) {
                        child(main, "repairFactoryCode", f.get("factoryCode"));
                        child(main, "repairFactoryName", f.get("factoryName"));
                        factory(main, f);
                    }
                } else child(res, "toPropFeeVoList", null);
                if (car) {
                    Element third = (Element) res.getElementsByTagName("toDefLossThirdPartyVo").item(0);
                    if (third == null) { // the car and its model as its policy has them
                        child(third = child(res, "toDefLossThirdPartyVo", null), "licenseNo", task.get("licenseNo"));
                        Map<String, String> p = find("policies", "licenseNo", task.get("licenseNo"));
                        if (p != null) {
                            child(third, "modelCode", p.get("modelCode"));
                            child(third, "brandName", p.get("modelName"));
                        }
                    }
                    child(third, "lossItemType", type);
                    if (res.getElementsByTagName("toDeflossbaseVo").getLength() == 0) child(res, "toDeflossbaseVo", null);
                    child(child(res, "toCmainVo", null), "canDBCFlag", "0");
                }
                return null;
            }
        }
    }

    /** The user's task of any group, or a refusal. */
    private Map<String, String> anyTask(String taskId, String userId) {
        for (Map<String, String> t : rows("tasks", "taskId", taskId)) if (t.get("userId").equals(userId)) return t;
        throw new Fail(ERR_DATA, "任务不存在：" + taskId);
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String xml(Element e) {
        try {
            java.io.StringWriter w = new java.io.StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e), new StreamResult(w));
            return w.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static Element parseXml(String s) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(UTF8))).getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's task of a group, or a refusal. */
    private Map<String, String> task(String group, String taskId, String userId) {
        for (Map<String, String> t : rows("tasks", "taskId", taskId))
            if (t.get("group").equals(group) && t.get("userId").equals(userId)) return t;
        throw new Fail(ERR_DATA, "任务不存在：" + taskId);
    }

    private Map<String, String> regist(String registNo) {
        Map<String, String> r = find("regists", "registNo", registNo);
        if (r == null) throw new Fail(ERR_DATA, "未找到报案信息：" + registNo);
        return r;
    }

    /** A flow node's state: that of its task when it names one (finished 1, new 2, else 0), else the seed's. */
    private String nodeState(Map<String, String> node) {
        Map<String, String> t = find("tasks", "taskId", node.get("taskid"));
        return t == null ? node.get("state") : t.get("taskState").equals("5") ? "1" : t.get("taskState").equals("1") ? "2" : "0";
    }

    private boolean closed(String registNo) {
        for (Map<String, String> f : rows("flows", "registNo", registNo))
            if (f.get("nodeid").equals("18") && nodeState(f).equals("1")) return true;
        return false;
    }

    private double lossFee(String registNo) {
        double sum = 0;
        for (Map<String, String> r : rows("lossItems", "registNo", registNo)) sum += Double.parseDouble(r.get("fee"));
        return sum;
    }

    private long newTaskId() {
        long max = 0;
        for (String t : new String[]{"tasks", "codeTasks"})
            for (Map<String, String> r : table(t)) max = Math.max(max, toLong(r.get("taskId"), 0));
        return max + 1;
    }

    // ---- downloads: the car library, the client, change-notice files ----

    private void download(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        int code = 200;
        synchronized (this) {
            try {
                Map<String, String> d = find("changeDetails", "docId", path.substring(path.lastIndexOf('/') + 1));
                if (path.equals(setting("car_url"))) out = carLibrary();
                else if (path.equals(setting("apk_url")))
                    out = zip(Collections.singletonMap("assets/version.txt", ("apkVersion=" + setting("apkVersion") + "\n").getBytes(UTF8)));
                else if (path.startsWith("/cp_map/download/doc/") && d != null) out = doc(d);
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
            }
        }
        if (verbose) System.out.println("GET " + path + " -> " + (out == null ? code == 200 ? 404 : code : out.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(out == null ? code == 200 ? 404 : code : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    /** A change notice's file: its text, wrapped in a small document when it is an .xml file. */
    static byte[] doc(Map<String, String> r) {
        String t = r.get("text");
        if (r.get("fileName").endsWith(".xml"))
            t = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc><title>" + r.get("changename") + "</title><date>" + r.get("changedate")
                    + "</date><body>" + t + "</body></doc>";
        return (t + "\n").getBytes(UTF8);
    }

    /** Builds the car library's SQLite files from the '@files:table' seed tables and the price tables (@pricedb),
     *  every file with user_version carsVersion, and zips them under their paths below <SD>/msurvey/. */
    private byte[] carLibrary() throws Exception {
        Class.forName("org.sqlite.JDBC"); // registers the driver with this class loader (test scope: org.xerial:sqlite-jdbc)
        File dir = Files.createTempDirectory("cardb").toFile();
        Map<String, Connection> dbs = new TreeMap<String, Connection>();
        try {
            db(dbs, dir, "db/version");
            for (String key : new java.util.TreeSet<String>(tables.keySet())) {
                int i = key.indexOf(':');
                if (i > 0) fill(dbs, dir, key.substring(0, i), key.substring(i + 1), table(key));
            }
            for (Map<String, String> m : table("pricedb")) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> r : table(m.get("from"))) {
                    Map<String, String> o = new LinkedHashMap<String, String>();
                    for (String c : m.get("columns").split(",")) o.put(c.split("=")[0], r.get(c.split("=")[1]));
                    rows.add(o);
                }
                String to = m.get("to");
                fill(dbs, dir, to.substring(0, to.indexOf(':')), to.substring(to.indexOf(':') + 1), rows);
            }
            Map<String, byte[]> files = new TreeMap<String, byte[]>();
            for (Map.Entry<String, Connection> e : dbs.entrySet()) {
                e.getValue().createStatement().execute("PRAGMA user_version = " + toInt(setting("carsVersion"), 0));
                e.getValue().commit();
                e.getValue().close();
                files.put(e.getKey() + ".db", Files.readAllBytes(new File(dir, e.getKey() + ".db").toPath()));
            }
            return zip(files);
        } finally {
            for (Connection c : dbs.values()) c.close();
            for (File f : new File[]{new File(dir, "db"), dir}) {
                File[] l = f.listFiles();
                if (l != null) for (File x : l) x.delete();
                f.delete();
            }
        }
    }

    /** Creates the table (TEXT columns, '*' dropped) in each of the files and inserts the rows, encrypting '*' columns. */
    private void fill(Map<String, Connection> dbs, File dir, String files, String table, List<Map<String, String>> rows) throws SQLException {
        if (rows.isEmpty()) return;
        List<String> cols = new ArrayList<String>(rows.get(0).keySet());
        StringBuilder ddl = new StringBuilder(), marks = new StringBuilder();
        for (String c : cols) {
            ddl.append(ddl.length() > 0 ? ", " : "").append(c.replace("*", "")).append(" TEXT");
            marks.append(marks.length() > 0 ? ",?" : "?");
        }
        for (String f : files.split("\\|")) {
            Connection c = db(dbs, dir, f);
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS " + table + " (" + ddl + ")");
            PreparedStatement p = c.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")");
            for (Map<String, String> r : rows) {
                for (int i = 0; i < cols.size(); i++)
                    p.setString(i + 1, cols.get(i).endsWith("*") ? encrypt(r.get(cols.get(i))) : r.get(cols.get(i)));
                p.executeUpdate();
            }
            p.close();
        }
    }

    private static Connection db(Map<String, Connection> dbs, File dir, String name) throws SQLException {
        Connection c = dbs.get(name);
        if (c == null) {
            File f = new File(dir, name + ".db");
            f.getParentFile().mkdirs();
            dbs.put(name, c = DriverManager.getConnection("jdbc:sqlite:" + f.getPath()));
            c.setAutoCommit(false);
            c.createStatement().execute("CREATE TABLE android_metadata (locale TEXT)");
            c.createStatement().execute("INSERT INTO android_metadata VALUES ('zh_CN')");
        }
        return c;
    }

    /** A car-library value as data/vehicle/Vehicle encrypts it with the login key (freeuse1) and cipher (freeuse2). */
    String encrypt(String v) {
        String key = setting("freeuse1");
        if (key.isEmpty()) return v;
        if (toInt(setting("freeuse2"), 0) != 0) {
            int h = key.hashCode();
            char[] d = v.toCharArray();
            for (int i = 0; i < d.length; i++) d[i] = d[i] < 128 ? (char) ((d[i] ^ h) & 127) : (char) (d[i] ^ h);
            return new String(d);
        }
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8))));
            return Base64.getEncoder().encodeToString(c.doFinal(v.getBytes(UTF8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bs);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            z.putNextEntry(new ZipEntry(e.getKey()));
            z.write(e.getValue());
            z.closeEntry();
        }
        z.close();
        return bs.toByteArray();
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

    private List<Map<String, String>> rows(String table, String column, String value) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table(table)) if (value.equals(r.get(column))) l.add(r);
        return l;
    }

    /** An element holding a row's columns (but skip) as children; MS_FIELDS go as epoch ms. */
    static Element row(Element parent, String name, Map<String, String> r, String... skip) {
        Element e = child(parent, name, null);
        for (Map.Entry<String, String> c : r.entrySet())
            if (!Arrays.asList(skip).contains(c.getKey()))
                child(e, c.getKey(), MS_FIELDS.contains(c.getKey()) ? millis(c.getValue()) : c.getValue());
        return e;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The message as retMsg and as respMsg. */
    static String retMsg(Element res, String msg) {
        child(res, "retMsg", msg);
        return msg;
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

    /** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" in the seed → epoch ms, as the app reads task and case times. */
    static String millis(String v) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
            try {
                return String.valueOf(new SimpleDateFormat(f).parse(v).getTime());
            } catch (Exception e) {
            }
        return v;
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
