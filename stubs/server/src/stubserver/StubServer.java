// Stand-in for the app's REST backend: JDK HttpServer on 127.0.0.1 routing the SDK and app endpoints to a Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** What a handler sees of a request; p(name) reads a query, form or top-level JSON field. */
    public static final class Req {
        public final String body;
        public final byte[] raw;            // the body as sent (multipart uploads)
        public final Map<String, String> params = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public Store.Agent agent;           // set on routes that need a token

        Req(HttpExchange ex, byte[] raw) {
            exchange = ex;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parse(body);
            else if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        public String p(String name) { return params.get(name); }

        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }
    }

    interface Handler { Object handle(Req r); }

    record Route(boolean auth, Handler handler) {}

    /** An answer (code 0) with its own message, null for the usual one, where the app shows the message. */
    record Said(String message, Object data) {}

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final Policies policies = new Policies(store);
    private final AiCheck aiCheck = new AiCheck(policies);
    private final Meeting meeting = new Meeting(policies);
    private final Recording recording = new Recording(policies);
    private final Uploads uploads = new Uploads(policies);
    private final Rectify rectify = new Rectify(store, policies);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new HashMap<>();
    private final SpeechSocket speech;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.createContext("/" + Uploads.BUCKET + "/", uploads::store);   // the object store (Uploads)
        http.createContext("/shdr/video/", uploads::video);               // the videos of committed archives (Uploads)
        speech = new SpeechSocket(pool);
        http.createContext("/ws/asr", this::speechSocket);   // the speech websocket (SpeechSocket)
        http.createContext("/shdr/rtc/share/", meeting::card);            // room invitation pictures (Meeting)
        http.createContext("/shdr/doc/", recording::document);   // e-sign documents as PDFs (Recording)
        http.createContext("/shdr/certi/", policies::picture);   // the agents' certificate pictures (Policies)
        routes();
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on port " + port, e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        speech.stop();
        pool.shutdownNow();
    }

    public Store store() { return store; }

    public Policies policies() { return policies; }
    public AiCheck aiCheck() { return aiCheck; }
    public Meeting meeting() { return meeting; }
    public Uploads uploads() { return uploads; }
    public Rectify rectify() { return rectify; }
    public Recording recording() { return recording; }
    public SpeechSocket speech() { return speech; }

    /** "METHOD /path?query body" of every request so far, in order of arrival. */
    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server at " + s.url());
    }

    private void routes() {
        String uc = "/shdr/api/usercenter/v1/";
        // app LoginApi
        route("POST", uc + "sms/sendCode", false, r -> {   // the "SMS" goes to stdout
            Boolean sent = store.sendCode(r.p("mobile"), r.p("type"));
            System.out.println("SMS to " + r.p("mobile") + ": " + store.smsCode(r.p("mobile")));
            return sent;
        });
        route("POST", uc + "userInfo/validCode", false, r -> store.validCode(r.p("agentCom"), r.p("mobile"), r.p("code")));
        route("POST", uc + "userInfo/validPassword", false,
                r -> store.validPassword(r.p("agentCom"), r.p("idType"), r.p("idNo"), r.p("password")));
        route("POST", uc + "sms/update", false, r -> store.update(r.p("osType"), r.p("version"), r.p("deviceId")));
        route("POST", uc + "userInfo/checkChangePwd", false, r -> store.checkChangePwd(r.p("agentCom"), r.p("idType"),
                r.p("idNo"), r.p("realName"), r.p("mobile"), r.p("code")));
        route("POST", uc + "userInfo/changePwd", false, r -> store.changePwd(r.p("session"), r.p("password")));
        route("POST", uc + "userInfo/register", false, r -> register(r, true));
        route("POST", uc + "userInfo/registerCheck", false, r -> register(r, false));
        route("POST", uc + "userInfo/registerV2", false, r -> store.registerV2(r.p("agentCode")));
        route("GET", "/shdr/api/v1/aicheck/getSDKInfo", false, r -> store.faceSdkInfo(r.p("name"), r.p("idNo"), r.p("agentCode")));
        // SDK LoginService / ConfigService
        route("POST", "/sys/interface/BbLoginController/login", false, r -> store.login(r.p("authCode"), r.p("source")));
        route("GET", "/shdr/api/v1/configs/byorgcode", true, r -> store.configs(r.p("orgCode"), r.p("configType"), r.p("configCodes")));
        // SDK policy lists, detail, configs, identity check, certificates (Policies)
        route("POST", "/api/interface/QueryProcessController/getProcessList", true, r -> policies.list(r.agent, r.p("listType"), r.p("posFlag")));
        route("POST", "/api/interface/AppRecordController/getExercizeInsureList", true, r -> policies.trialList(r.agent));
        route("POST", "/api/interface/AccessDetailsController/returnMessage", true, r -> policies.detail(r.agent, r.p("busiNums")));
        route("GET", "/shdr/api/v1/configs/getConfig", true, r -> policies.config(r.agent, r.p("prtNo")));
        route("POST", "/api/interface/identitycheck/session", true, r -> policies.session(r.agent, r.p("busiNums")));
        route("POST", "/shdr/api/v2/identityCheck/sms/send", true, r -> policies.sendSms(r.header("session")));
        route("POST", "/shdr/api/v2/identityCheck/sms/verify", true, r -> policies.verifySms(r.header("session"), r.p("code")));
        route("GET", "/shdr/api/usercenter/v1/certi", true, r -> policies.certificates(r.p("agentCode"), base(r)));
        route("GET", "/shdr/api/usercenter/v1/certi/status", true, r -> policies.certificateStatus(r.p("agentCode")));
        route("GET", "/shdr/api/usercenter/v1/certi/hm", true, r -> policies.certificatesFromHm(r.p("agentCode"), r.p("certiTypes")));
        route("POST", "/shdr/api/usercenter/v1/certi", true, r -> policies.updateCertificate(AiCheck.parts(r.header("Content-Type"), r.raw)));
        // local recording: Recording.java
        route("POST", "/api/interface/AppTalkController/showTalkContent", true, r -> recording.steps(r.agent, r.p("busiNums")));
        route("GET", "/api/interface/BbTimeController/time", true, r -> Recording.time());
        route("GET", "/shdr/api/v1/geolocation/cityinfo", true, r -> Recording.cityInfo(r.p("longitude"), r.p("latitude")));
        route("POST", "/api/interface/AppRecordController/canrecord", true, r -> recording.canRecord(r.agent, r.p("busiNums")));
        // upload of a recording: Uploads.java
        route("POST", "/api/interface/AliyunController/credentialToOss", true, r -> uploads.credential(r.agent, r.p("contNo"), r.p("fileName")));
        route("POST", "/api/interface/AppRecordController/setRecordStatusUploading", true, r -> uploads.uploading(r.agent, r.p("contNo")));
        route("POST", "/api/interface/AppRecordController/recordCommitment", true, r -> uploads.commit(r.agent, r.p("contNo"), r.p("zipUrl")));
        // rectify: quality-check result, re-record notice, agent face check (Rectify.java)
        route("POST", "/api/interface/AppRecordController/getCheckResult", true, r -> rectify.checkResult(r.agent, r.p("contNo"), r.header("Host")));
        route("POST", "/api/interface/AppRecordController/rerecord", true, r -> rectify.rerecord(r.agent, r.p("contNo")));
        route("POST", "/shdr/api/v2/identityCheck/face/verify", true, r -> rectify.verifyFace(r.header("session"), r.header("Content-Type"), r.body));
        String rtc = "/shdr/api/v1/rtc/app/";   // meeting rooms: Meeting.java
        route("POST", rtc + "room", true, r -> meeting.createRoom(r.agent, r.body));
        route("POST", rtc + "message", true, r -> meeting.message(r.body));
        route("POST", rtc + "msg", true, r -> meeting.messages(num(r, "roomId"), num(r, "lastMsgId"), r.p("userId")));
        route("POST", rtc + "talk", true, r -> meeting.talk(r.body));
        route("POST", rtc + "geo", true, r -> meeting.setGeo(num(r, "roomId"), r.agent.agentCode,
                Double.parseDouble(r.p("latitude")), Double.parseDouble(r.p("longitude"))));
        route("GET", rtc + "geo", true, r -> meeting.geos(num(r, "roomId"), r.p("userIds")));
        route("GET", rtc + "ready", true, r -> new Said(meeting.notReady(num(r, "roomId")), meeting.ready(num(r, "roomId"))));
        route("POST", rtc + "recordable", true, r -> meeting.recordable(num(r, "roomId")));
        route("POST", rtc + "share", true, r -> meeting.share(r.body, "http://" + r.header("Host") + "/"));
        // end of a local recording (Recording.java)
        route("POST", "/api/interface/AppRecordController/recordCompletion", true,
                r -> recording.finish(r.agent, r.p("busiNums"), r.p("recordDateTime"), r.p("deviceId")));
        route("POST", uc + "policy/savePreCheck", true,
                r -> recording.savePreCheck(r.agent, r.p("prtNo"), r.p("recordNo"), r.p("result"), r.p("desc")));
        route("POST", "/api/interface/AppRecordController/trialRunInfo", true,
                r -> recording.trialRun(r.agent, r.p("busiNums"), r.p("trialDateTime")));
        route("GET", "/api/interface/identitycheck/session/status", true, r -> recording.sessionStatus(r.p("identityCheckSession")));
        route("POST", uc + "policy/sign", true, r -> recording.sign(r.agent, r.p("prtNo"), r.p("type"), r.p("base64Str")));
        route("POST", "/api/interface/ApplogController/applogs", true, r -> recording.appLog(r.header("Content-Type"), r.body));
        // e-sign of a recording step's documents (Recording.java)
        route("GET", "/shdr/api/v1/docsign/doc", true, r -> recording.docs(r.agent, r.p("busiNums"), r.p("docCategory"), r.p("docNum"), base(r)));
        route("POST", "/shdr/api/v1/docsign/doc/sign", true, r -> recording.signRequest(r.agent, r.body, base(r)));
        route("GET", "/shdr/api/v1/docsign/doc/signresult", true, r -> recording.signResult(r.p("docsignId"), base(r)));
        route("GET", "/shdr/api/v1/qrcode/state", true, r -> recording.qrState(r.p("qrcodeId")));
        // app HomeService, and the data of the home tiles' H5 pages (AppShell)
        route("POST", uc + "policy/recordByQrCode", true, r -> store.shell.recordByQrCode(r.p("qrContent"), r.p("agentCode"), r.agent, policies));
        route("GET", "/app/api/records", true, r -> policies.tile(r.agent, r.p("listType"), null, base(r)));
        route("GET", "/app/api/application", true, r -> policies.tile(r.agent, null, r.p("prtNo"), base(r)).get(0));
        // AI checks of a recording's pictures, multipart uploads (AiCheck)
        for (String kind : new String[]{"face", "idcard", "policytitle"})
            route("POST", "/shdr/api/v1/aicheck/" + kind, true, r -> aiCheck.check(r.agent, kind, r.params, AiCheck.parts(r.header("Content-Type"), r.raw)));
    }

    /** The speech websocket lives on its own port: a client with the SDK's credentials is sent there. */
    private void speechSocket(HttpExchange ex) throws IOException {
        try (ex) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath());
            String to = speech.redirect(ex.getRequestHeaders().getFirst("Authorization"));
            if (to != null) ex.getResponseHeaders().set("Location", to);
            ex.sendResponseHeaders(to == null ? 401 : 307, -1);
        }
    }

    private static int num(Req r, String name) { return Integer.parseInt(r.p(name)); }

    /** This server's address as the client reached it, for the links it hands out. */
    private static String base(Req r) { return "http://" + r.header("Host") + "/"; }

    private Object register(Req r, boolean activate) {
        return store.register(r.p("agentCom"), r.p("realName"), r.p("idType"), r.p("idNo"), r.p("mobile"),
                r.p("password"), r.p("birth"), r.p("code"), activate);
    }

    private void route(String method, String path, boolean auth, Handler h) {
        routes.put(method + " " + path, new Route(auth, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getRawPath();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            String page = ex.getRequestMethod().equals("GET") ? store.shell.page(path, new Req(ex, raw).params) : null;
            if (page != null) { sendFile(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)); return; }
            Route route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) { reply(ex, 404, envelope(404, "接口不存在", null)); return; }
            JsonObject out;
            try {
                Req r = new Req(ex, raw);
                if (route.auth()) {
                    String token = r.header("app-token") != null ? r.header("app-token") : r.header("sino-token");
                    r.agent = store.agentForToken(token);
                    if (r.agent == null) throw new Store.Refused(Store.EXPIRED, "登录已过期，请重新登录");
                }
                Object data = route.handler().handle(r);
                out = data instanceof Said said ? envelope(0, said.message() == null ? "成功" : said.message(), said.data())
                        : envelope(0, "成功", data);
            } catch (Store.Refused e) {
                out = envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = envelope(Store.FAILED, "请求参数错误", null);
            }
            reply(ex, 200, out);
        }
    }

    /** Answers a GET of a file: its bytes as the given type, or 404 when there are none. */
    static void sendFile(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) { ex.sendResponseHeaders(404, -1); return; }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return o;
    }

    private static void reply(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
