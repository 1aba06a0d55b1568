package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the case server (routerConstant.SERVERS_URL), which can't be reached from here: a
 * small working replacement written from the app's calls. On 127.0.0.1 it answers ApiConnection's
 * calls (POST api/app/NAME with form values), api/app/file/GetFile and api/AndroidFile/Download
 * from the seed data of stubs/cases.json, kept in memory: receive, return, handle, memo and upload
 * change what later calls answer. Dates are ROC (yyy/MM/dd); the seed gives them as days from
 * today. A wrong password is refused with a 200 plain-text answer, the server's own words.
 */
public class CaseServer {
    public JSONObject data;
    /** Files uploaded under a MasterGuid, waiting for the reply (CaseHandle) with that MasterGuid. */
    private final Map<String, JSONArray> uploads = new HashMap<>();
    private final HttpServer http;

    public CaseServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Loads the seed data, dropping every change made since. */
    public synchronized void load() throws IOException {
        try {
            data = new JSONObject(Files.readString(Paths.get("stubs/cases.json")));
            for (JSONObject c : list(data.getJSONArray("Cases"))) {
                c.put("Date", roc(c.getInt("Date"))).put("EDate", roc(c.getInt("EDate")));
            }
            for (JSONObject b : list(data.getJSONArray("Bulletins"))) {
                b.put("DateS", roc(b.getInt("DateS"))).put("DateE", roc(b.getInt("DateE")));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        uploads.clear();
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), p);
        form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), p);
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (answer instanceof byte[]) {
            type = "application/octet-stream";
            body = (byte[]) answer;
        } else if (answer instanceof JSONObject) {
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            type = "text/plain; charset=utf-8";
            status = answer == null ? 404 : 200;
            body = (answer == null ? "查無資料" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSONObject, a String (plain text), bytes (a file) or null (404). */
    private Object answer(String path, Map<String, String> p) throws JSONException {
        String today = roc(0);
        switch (path) {
            case "/api/app/Version":
                return result(new JSONObject().put("AndriodVersion", data.getString("AndriodVersion")));
            case "/api/app/Login": {
                JSONObject account = account(p.get("Account"));
                if (account == null || !account.getString("Password").equals(p.get("Password"))) {
                    return "帳號或密碼錯誤，請重新輸入。";
                }
                JSONObject profile = new JSONObject(account.toString());
                profile.remove("Password");
                profile.remove("State");
                return new JSONObject().put("State", account.getString("State")).put("Result", profile);
            }
            case "/api/app/NewHome": {
                int upcoming = 0, expired = 0;
                for (JSONObject c : unitCases(p.get("Account"))) {
                    if (open(c)) {
                        upcoming++;
                        if (day(c.getString("EDate")) <= day(today)) expired++;
                    }
                }
                return result(new JSONObject().put("Upcoming", upcoming).put("Expired", expired));
            }
            case "/api/app/EmcBulletin": {
                JSONObject newest = null;
                for (JSONObject b : bulletinsOn(today)) {
                    if (b.getBoolean("Urgent") && (newest == null || day(b.getString("DateS")) > day(newest.getString("DateS")))) newest = b;
                }
                if (newest == null) return null;
                return result(new JSONObject().put("Data", pick(newest, "BulletinBGuid", "UnitNameT", "DateS", "Title"))
                        .put("Detail", pick(newest, "Content")));
            }
            case "/api/app/Bulletin": {
                JSONArray out = new JSONArray();
                for (JSONObject b : bulletinsOn(p.get("Date"))) out.put(pick(b, "BulletinBGuid", "Title", "UnitNameT", "DateS"));
                return result(new JSONObject().put("Data", out));
            }
            case "/api/app/BulletinData": {
                JSONObject b = find(data.getJSONArray("Bulletins"), "BulletinBGuid", p.get("BulletinBGuid"));
                return b == null ? null : result(new JSONObject().put("Data", new JSONArray().put(pick(b, "UnitNameT", "Content", "Title", "DateS")))
                        .put("FileCount", String.valueOf(b.getJSONArray("Files").length())));
            }
            case "/api/app/BulletinFile": {
                JSONObject b = find(data.getJSONArray("Bulletins"), "BulletinBGuid", p.get("BulletinBGuid"));
                return b == null ? null : result(new JSONObject().put("Data", b.getJSONArray("Files")));
            }
            case "/api/app/CaseList": {
                JSONArray open = new JSONArray(), closed = new JSONArray();
                for (JSONObject c : unitCases(p.get("Account"))) {
                    (open(c) ? open : closed).put(pick(c, "Date", "PlaceType", "CaseStatus", "PCGuid", "PetitionName", "ExpContractorName",
                            "AllContractorGuid", "No", "IsRead").put("Address", address(c)).put("AutoSubTypeSet", subType(c)).put("ExpEndDate", c.get("EDate")));
                }
                return result(new JSONObject().put("List", open).put("CloseList", closed));
            }
            case "/api/app/CaseInfo": {
                JSONObject c = findCase(p);
                return c == null ? null : result(new JSONObject(c.toString()).put("SDate", c.get("Date")).put("AutoSubTypeSet", subType(c)));
            }
            case "/api/app/CaseComplain": {
                JSONObject c = findCase(p);
                return c == null ? null : result(c.getJSONObject("Complainant"));
            }
            case "/api/app/CaseTemplate": {
                JSONArray out = new JSONArray();
                JSONArray templates = data.getJSONObject("Templates").optJSONArray(String.valueOf(p.get("AutoSubTypeGuid")));
                for (int i = 0; templates != null && i < templates.length(); i++) out.put(new JSONObject().put("Template", templates.getString(i)));
                return result(out);
            }
            case "/api/app/CaseReceive":
            case "/api/app/CaseReturn": {
                JSONObject c = findCase(p);
                if (c == null) return null;
                if (!"Flow_B30".equals(c.getString("CaseUnitProcess")) || "Y".equals(c.getString("IsRead"))) {
                    return message("此案件目前無法收件或退件");
                }
                if (path.endsWith("Receive")) {
                    c.put("IsRead", "Y").put("CaseUnitProcess", "Flow_B40");
                    return message("成功收件");
                }
                c.put("CaseStatus", "已退回").put("CaseUnitProcess", "Flow_R10");
                return message("成功退件");
            }
            case "/api/app/SearchCase": {
                JSONArray out = new JSONArray();
                String status = null;
                for (JSONObject s : list(data.getJSONArray("CaseStatus"))) {
                    if (s.getString("ParameterGuid").equals(p.get("CaseStatusGuid"))) status = s.getString("Name");
                }
                for (JSONObject c : unitCases(p.get("Account"))) {
                    int date = day(c.getString("Date"));
                    if ((empty(p.get("StartDate")) || date >= day(p.get("StartDate"))) && (empty(p.get("EndDate")) || date <= day(p.get("EndDate")))
                            && matches(p.get("AutoSubTypeGuid"), c.getString("AutoSubTypeGuid")) && (empty(p.get("CaseStatusGuid")) || c.getString("CaseStatus").equals(status))
                            && matches(p.get("No"), c.getString("No")) && matches(p.get("AreaName"), c.getString("Area"))) {
                        out.put(new JSONObject().put("CreateDate", c.get("Date")).put("PetitionAddress", address(c)).put("AreaZone", c.get("Area"))
                                .put("AutoSubType", subType(c)).put("CaseType", c.get("CaseStatus")).put("PetitionCaseGuid", c.get("PCGuid")).put("No", c.get("No")));
                    }
                }
                return result(out);
            }
            case "/api/app/FileUpload": {
                if (findCase(p) == null) return null;
                byte[] file = Base64.getMimeDecoder().decode(p.get("File"));
                String guid = UUID.randomUUID().toString();
                data.getJSONObject("Files").put(guid, Base64.getEncoder().encodeToString(file));
                JSONArray files = uploads.get(p.get("MasterGuid"));
                if (files == null) uploads.put(p.get("MasterGuid"), files = new JSONArray());
                files.put(new JSONObject().put("RealNameGuid", guid));
                return message("上傳成功");
            }
            case "/api/app/CaseHandle": {
                JSONObject c = findCase(p);
                if (c == null) return null;
                if (!open(c) || "Flow_C11".equals(c.getString("CaseUnitProcess"))) return message("此案件目前無法存檔");
                c.put("ReplyContent", p.get("ReplyContent")).put("Place", new JSONArray(p.get("Place")))
                        .put("CaseStatus", "已辦理待結案").put("CaseUnitProcess", "Flow_B50").put("IsRead", "Y");
                JSONArray files = uploads.remove(p.get("MasterGuid"));
                for (int i = 0; files != null && i < files.length(); i++) c.getJSONArray("File").put(files.get(i));
                return message("案件處理存檔成功");
            }
            case "/api/app/CaseMemo": {
                JSONObject c = findCase(p);
                if (c == null) return null;
                c.getJSONArray("Memo").put(new JSONObject().put("Memo", p.get("Memo")));
                return message("備註儲存成功");
            }
            case "/api/app/SearchOption": {
                JSONArray subTypes = new JSONArray(), personSubTypes = new JSONArray();
                List<String> used = new ArrayList<>();
                for (JSONObject c : list(data.getJSONArray("Cases"))) {
                    if (c.getString("Unit").equals(p.get("MainUnitGuid"))) used.add(c.getString("AutoSubTypeGuid"));
                }
                for (JSONObject s : list(data.getJSONArray("SubTypes"))) {
                    JSONObject option = pick(s, "MainName", "Name", "AutoSubTypeGuid");
                    if (s.getString("Unit").equals(p.get("MainUnitGuid"))) subTypes.put(option);
                    if (used.contains(s.getString("AutoSubTypeGuid"))) personSubTypes.put(option);
                }
                return result(new JSONObject().put("CaseStatus", data.getJSONArray("CaseStatus")).put("Area", data.optJSONArray("Areas"))
                        .put("SubTypeSet", subTypes).put("SubTypePersonSet", personSubTypes));
            }
            case "/api/app/file/GetFile": {
                String file = data.getJSONObject("Files").optString(String.valueOf(p.get("RealNameGuid")), null);
                return file == null ? null : Base64.getDecoder().decode(file);
            }
            case "/api/AndroidFile/Download":
                return ("NTaichung " + data.getString("AndriodVersion") + " (stand-in package)").getBytes(StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    private static JSONObject result(Object result) throws JSONException {
        return new JSONObject().put("Result", result);
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("Message", message);
    }

    /** The given keys of from; a key that from lacks is left out. */
    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, from.opt(key));
        return out;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject o : list(array)) {
            if (o.getString(key).equals(value)) return o;
        }
        return null;
    }

    private JSONObject account(String accountId) throws JSONException {
        return find(data.getJSONArray("Accounts"), "AccountId", accountId);
    }

    private JSONObject findCase(Map<String, String> p) throws JSONException {
        return find(data.getJSONArray("Cases"), "PCGuid", p.get("PCGuid"));
    }

    /** The cases of the account's unit. */
    private List<JSONObject> unitCases(String accountId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONObject account = account(accountId);
        for (JSONObject c : list(data.getJSONArray("Cases"))) {
            if (account != null && c.getString("Unit").equals(account.getString("MainUnitGuid"))) out.add(c);
        }
        return out;
    }

    private List<JSONObject> bulletinsOn(String date) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : list(data.getJSONArray("Bulletins"))) {
            if (day(b.getString("DateS")) <= day(date) && day(date) <= day(b.getString("DateE"))) out.add(b);
        }
        return out;
    }

    private static boolean open(JSONObject c) throws JSONException {
        return "待辦中".equals(c.getString("CaseStatus")) || "已辦理待結案".equals(c.getString("CaseStatus"));
    }

    private static String address(JSONObject c) throws JSONException {
        return c.getJSONArray("Address").getJSONObject(0).getString("Address");
    }

    private String subType(JSONObject c) throws JSONException {
        return find(data.getJSONArray("SubTypes"), "AutoSubTypeGuid", c.getString("AutoSubTypeGuid")).getString("Name");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** An empty filter matches everything; otherwise the value must equal the expected one. */
    private static boolean matches(String filter, String value) {
        return empty(filter) || filter.equals(value);
    }

    /** Today plus offset days, as ROC yyy/MM/dd. */
    private static String roc(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return String.format("%d/%02d/%02d", c.get(Calendar.YEAR) - 1911, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** A ROC date yyy/MM/dd as a number that orders like the date. */
    private static int day(String roc) {
        String[] parts = roc.trim().split("/");
        return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
    }

    private static void form(String encoded, Map<String, String> into) throws IOException {
        if (empty(encoded)) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
