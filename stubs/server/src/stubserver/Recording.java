// Stand-in for the backend's local-recording side: the talk script built from the policies, server time, city of a
// location, the record-start check, and the e-sign of the policy's documents (documents as PDFs, QR code, sign result).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

public final class Recording {

    /** Seeded cities: name, latitude, longitude; a location gets the nearest. */
    static final Object[][] CITIES = {{"上海市", 31.23, 121.47}, {"北京市", 39.90, 116.40}, {"广州市", 23.13, 113.26}, {"成都市", 30.57, 104.07}};
    static final List<String> RECORDABLE = List.of("W", "L", "K", "J", "T");

    private final Policies policies;
    private int seq;

    Recording(Policies policies) { this.policies = policies; }

    private List<Policies.Policy> own(Store.Agent a, String busiNums) {
        List<Policies.Policy> out = new ArrayList<>();
        for (String n : (busiNums == null ? "" : busiNums).split("[,|]")) {
            Policies.Policy p = policies.policies.get(n.trim());
            if (p == null || !p.agentCode.equals(a.agentCode)) throw refuse("保单不存在：" + n);
            out.add(p);
        }
        return out;
    }

    private static Map<String, Object> person(int role, Map<?, ?> m) {
        return obj("role", role, "name", m.get("name"), "gender", m.get("gender"), "birthday", m.get("birthday"),
                "certiType", m.get("certiType"), "certiCode", m.get("certiCode"), "idType", m.get("certiType"), "idNo", m.get("certiCode"));
    }

    private static Map<String, Object> step(int n, String name, String talk, String question, Map<String, Object> check) {
        return obj("pointID", "P" + n, "pointName", name, "talkContent", talk, "orderNum", String.valueOf(n), "isRead", "Y",
                "question", question, "pointTips", null, "postCheck", check == null ? List.of() : List.of(check), "docShow", null,
                "blockOnFailure", "N");
    }

    private static Map<String, Object> check(int type, String tips, Object... kv) {
        Map<String, Object> c = obj("checkType", type, "screenTips", tips, "jumpOnSuccess", false);
        c.putAll(obj(kv));
        return c;
    }

    /** The script of one recording: introduction, face, ID card, title and a spoken answer of the applicant, closing. */
    public synchronized Map<String, Object> steps(Store.Agent a, String busiNums) {
        List<Policies.Policy> ps = own(a, busiNums);
        Map<?, ?> appnt = ps.get(0).appnt;
        Map<String, Object> holder = person(2, appnt);
        List<Object> persons = new ArrayList<>(List.of(obj("role", 1, "name", a.name, "gender", "2", "birthday", a.birth,
                "certiType", a.idType, "certiCode", a.idNo, "idType", a.idType, "idNo", a.idNo), holder));
        List<Object> titles = new ArrayList<>();
        StringBuilder products = new StringBuilder();
        for (Policies.Policy p : ps)
            for (Map<String, Object> r : p.risk) {
                Map<String, Object> insured = person(3, (Map<?, ?>) r.get("insured"));
                if (!insured.get("certiCode").equals(holder.get("certiCode")) && !persons.contains(insured)) persons.add(insured);
                titles.add(obj("riskName", r.get("riskName"), "expectedTitle", r.get("riskName")));
                products.append(products.length() == 0 ? "" : "、").append(r.get("riskName"));
            }
        List<Object> steps = new ArrayList<>(List.of(
                step(1, "身份介绍", "您好，我是" + a.name + "，工号" + a.agentCode + "，今天为" + appnt.get("name") + "办理" + products + "的投保。", "", null),
                step(2, "人脸比对", "请投保人" + appnt.get("name") + "正对镜头。", "", check(7, "请正对镜头", "faceV", obj("persons", List.of(holder)))),
                step(3, "出示证件", "请投保人出示身份证件正面。", "", check(4, "请将证件放入框内", "idR", obj("side", 1, "person", holder))),
                step(4, "出示保单", "请出示投保单首页标题。", "", check(8, "请将标题放入框内", "ptR", obj("policyTitles", titles))),
                step(5, "确认投保", "以上内容您是否已了解并确认投保？", "请回答：是的",
                        check(2, "请投保人回答", "vaR", obj("answerer", holder, "expectedAnswer", "YES"))),
                step(6, "结束语", "感谢您的配合，本次录制到此结束。", "", null)));
        // the clauses of new products are read and signed on screen (docShow), after the title is shown
        List<String> docs = new ArrayList<>();
        for (Policies.Policy p : ps) docs.addAll(documents(p).keySet());
        if (!docs.isEmpty()) {
            Map<String, Object> sign = step(7, "签署文件", "请投保人" + appnt.get("name") + "阅读以下保险条款，阅读完成后扫码签字确认。", "", null);
            Map<String, Object> signer = obj("role", 1, "name", appnt.get("name"), "gender", appnt.get("gender"), "birthday",
                    appnt.get("birthday"), "idType", appnt.get("certiType"), "idNo", appnt.get("certiCode"));
            sign.put("docShow", obj("docCategory", "INSUR_CLAUSE", "docNums", docs, "needSign", true,
                    "signers", List.of(obj("person", signer, "comment", false, "signature", true))));
            steps.add(4, sign);
        }
        return obj("recordingNo", "YX" + String.format("%08d", ++seq), "points", steps, "aiCheck", obj("personsOnScreen", persons),
                "isBroadcast", "Y");
    }

    public static Map<String, Object> time() {
        return obj("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    public static Map<String, Object> cityInfo(String longitude, String latitude) {
        double lon = Double.parseDouble(longitude), lat = Double.parseDouble(latitude);
        Object[] best = CITIES[0];
        for (Object[] c : CITIES)
            if (Math.hypot((double) c[1] - lat, (double) c[2] - lon) < Math.hypot((double) best[1] - lat, (double) best[2] - lon)) best = c;
        return obj("cityName", best[0], "adInfo", null, "location", obj("latitude", lat, "longitude", lon));
    }

    /** A recording may start while every policy waits for one (or is a trial). */
    public synchronized Map<String, Object> canRecord(Store.Agent a, String busiNums) {
        for (Policies.Policy p : own(a, busiNums))
            if (!RECORDABLE.contains(p.recordStatus))
                return obj("recordable", false, "reason", "保单" + p.prtNo + "已录制，不能重复录制", "identityChecks", List.of());
        return obj("recordable", true, "reason", null, "identityChecks", List.of());
    }

    /** Pre-check results by recording number: result "Y"/"N" and the failed reasons. */
    public final Map<String, Map<String, Object>> preChecks = new java.util.LinkedHashMap<>();

    /** recordCompletion: the policies wait for their upload ("K") from the device that recorded them; the recording is
     *  filed under the first one's prtNo. */
    public synchronized Map<String, Object> finish(Store.Agent a, String busiNums, String recordDateTime, String deviceId) {
        List<Policies.Policy> ps = own(a, busiNums);
        for (Policies.Policy p : ps)
            if (!RECORDABLE.contains(p.recordStatus)) throw refuse("保单" + p.prtNo + "已录制，不能重复录制");
        for (Policies.Policy p : ps) {
            p.recordStatus = "K";
            p.deviceId = deviceId;
            p.recordDateTime = recordDateTime == null || recordDateTime.isEmpty() ? time().get("time").toString() : recordDateTime;
        }
        return obj("contNo", ps.get(0).prtNo);
    }

    /** savePreCheck: the app's own check of a finished recording, kept for the quality check. */
    public synchronized Boolean savePreCheck(Store.Agent a, String busiNums, String recordNo, String result, String desc) {
        own(a, busiNums);
        if (!"Y".equals(result) && !"N".equals(result)) throw refuse("预审结果不正确");
        preChecks.put(recordNo, obj("result", result, "desc", desc));
        return true;
    }

    /** Trial runs reported: busiNum and when. */
    public final List<String> trials = new ArrayList<>();

    /** trialRunInfo: a practice recording of trial policies ran; they stay open for more practice. */
    public synchronized Boolean trialRun(Store.Agent a, String busiNums, String trialDateTime) {
        for (Policies.Policy p : own(a, busiNums)) {
            if (!p.recordStatus.equals("T")) throw refuse("保单" + p.prtNo + "不是试录保单");
            trials.add(p.busiNum + " " + trialDateTime);
        }
        return true;
    }

    /** identitycheck/session/status: "0" once the agent's check (none, SMS or face) passed, "1" while it is open. */
    public synchronized Map<String, Object> sessionStatus(String sessionId) {
        Policies.Session s = sessionId == null ? null : policies.sessions.get(sessionId);
        if (s == null) throw refuse("校验会话不存在");
        return obj("agentCheckStatus", s.checkType == 0 || s.passed ? "0" : "1", "appntInsuredCheckStatus", "0");
    }

    /** Signature images sent for a policy (policy/sign): prtNo -> type -> the Base64 image. */
    public final Map<String, Map<String, String>> signs = new java.util.LinkedHashMap<>();

    public synchronized Boolean sign(Store.Agent a, String prtNo, String type, String base64) {
        Policies.Policy p = policies.policies.values().stream().filter(x -> x.prtNo.equals(prtNo) && x.agentCode.equals(a.agentCode))
                .findFirst().orElseThrow(() -> refuse("保单不存在：" + prtNo));
        if (base64 == null || base64.isEmpty()) throw refuse("签名为空");
        java.util.Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""));
        signs.computeIfAbsent(p.prtNo, k -> new java.util.LinkedHashMap<>()).put(type, base64);
        return true;
    }

    /** App logs received (applogs): "applyCodes bytes" of each multipart upload. */
    public final List<String> logs = new ArrayList<>();

    public synchronized Object appLog(String contentType, String body) {
        String boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=", ""), codes = null;
        int size = -1;
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int at = part.indexOf("\r\n\r\n");
            if (at < 0) continue;
            String value = part.substring(at + 4).replaceFirst("\r\n$", "");
            if (part.contains("name=\"applyCodes\"")) codes = value;
            if (part.contains("name=\"logFile\"")) size = value.length();
        }
        if (size < 0) throw refuse("日志文件为空");
        logs.add(codes + " " + size);
        return true;
    }

    /** The documents a policy's customer reads and signs: the clauses of each new product, docNum -> name. */
    static Map<String, String> documents(Policies.Policy p) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map<String, Object> r : p.risk)
            if ("Y".equals(r.get("isNewRisk"))) out.put(r.get("riskType") + "-TK", r.get("riskName") + "保险条款");
        return out;
    }

    /** docsign/doc: the asked documents ("a|b") of the recorded policies, each a PDF to download under base. */
    public synchronized Map<String, Object> docs(Store.Agent a, String busiNums, String category, String docNums, String base) {
        Map<String, String> all = new LinkedHashMap<>();
        for (Policies.Policy p : own(a, busiNums)) all.putAll(documents(p));
        List<Object> items = new ArrayList<>();
        for (String n : docNums.split("\\|")) {
            if (!all.containsKey(n)) throw refuse("文件不存在：" + n);
            items.add(obj("docCategory", category, "docNum", n, "docName", all.get(n), "docType", "PDF", "docUrl", base + "shdr/doc/" + n + ".pdf"));
        }
        return obj("dataItems", items);
    }

    /** One sign request: its documents, signers (signerId, name, role) and QR code; signedAt once the customer signed. */
    public static final class ESign {
        public String docsignId, qrcodeId, category, recordingNo, signedAt;
        public final Map<String, String> docs = new LinkedHashMap<>();
        public final List<String[]> signers = new ArrayList<>();
        long issued = System.currentTimeMillis();
    }

    static final long QR_VALID_MS = 10 * 60 * 1000;
    public final Map<String, ESign> esigns = new LinkedHashMap<>();

    /** docsign/doc/sign: a sign request for documents of the agent's policies; the customer signs through the QR code. */
    public synchronized Map<String, Object> signRequest(Store.Agent a, String body, String base) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject(), policy = o.getAsJsonObject("policy");
        Map<String, String> all = new LinkedHashMap<>();
        for (Policies.Policy p : own(a, policy.get("busiNums").getAsString())) all.putAll(documents(p));
        ESign s = new ESign();
        s.docsignId = "DS" + String.format("%08d", esigns.size() + 1);
        s.qrcodeId = "QR" + String.format("%08d", esigns.size() + 1);
        s.category = o.get("docCategory").getAsString();
        s.recordingNo = o.get("recordingNo").getAsString();
        for (JsonElement n : o.getAsJsonArray("docNums")) {
            if (!all.containsKey(n.getAsString())) throw refuse("文件不存在：" + n.getAsString());
            s.docs.put(n.getAsString(), all.get(n.getAsString()));
        }
        List<Object> signers = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("signers")) {
            JsonObject person = e.getAsJsonObject().getAsJsonObject("person");
            String[] signer = {"SG" + person.get("idNo").getAsString(), person.get("name").getAsString(), person.get("role").getAsString()};
            s.signers.add(signer);
            signers.add(obj("signedRoles", List.of(signer[2]), "signerId", signer[0], "signedName", signer[1]));
        }
        if (s.docs.isEmpty() || s.signers.isEmpty()) throw refuse("签署文件或签署人为空");
        esigns.put(s.docsignId, s);
        return obj("docsignId", s.docsignId, "qrcode", obj("qrcodeId", s.qrcodeId, "qrcodeContent", base + "shdr/esign?qrcodeId=" + s.qrcodeId),
                "signers", signers);
    }

    private ESign byQrCode(String qrcodeId) {
        return esigns.values().stream().filter(x -> x.qrcodeId.equals(qrcodeId)).findFirst().orElseThrow(() -> refuse("二维码不存在"));
    }

    /** qrcode/state: 1 waiting, 2 scanned (the customer signed), 3 expired unsigned. */
    public synchronized Map<String, Object> qrState(String qrcodeId) {
        ESign s = byQrCode(qrcodeId);
        return obj("qrcodeState", s.signedAt != null ? 2 : System.currentTimeMillis() - s.issued > QR_VALID_MS ? 3 : 1);
    }

    /** The customer scans the QR code on the phone and signs every document of the request. */
    public synchronized void customerSigns(String qrcodeId) {
        ESign s = byQrCode(qrcodeId);
        if (s.signedAt == null && System.currentTimeMillis() - s.issued > QR_VALID_MS) throw refuse("二维码已过期");
        if (s.signedAt == null) s.signedAt = time().get("time").toString();
    }

    /** docsign/doc/signresult: status 5 and the signed copies once signed, else 1. */
    public synchronized Map<String, Object> signResult(String docsignId, String base) {
        ESign s = esigns.get(docsignId);
        if (s == null) throw refuse("签署记录不存在");
        List<Object> docs = s.signedAt == null ? null : new ArrayList<>(), signers = new ArrayList<>();
        if (docs != null)
            for (Map.Entry<String, String> d : s.docs.entrySet())
                docs.add(obj("docCategory", s.category, "docNum", d.getKey(), "docName", d.getValue(), "docType", "PDF",
                        "docUrl", base + "shdr/doc/" + d.getKey() + ".pdf?docsignId=" + s.docsignId, "genDateTime", s.signedAt, "tiffs", List.of()));
        for (String[] g : s.signers)
            signers.add(obj("signer", obj("roles", List.of(Integer.parseInt(g[2])), "signerId", g[0], "signerName", g[1], "desc", ""),
                    "signed", s.signedAt != null, "signTime", s.signedAt == null ? "" : s.signedAt));
        return obj("docsignId", s.docsignId, "status", s.signedAt == null ? 1 : 5, "signedDocs", docs, "signers", signers);
    }

    /** GET /shdr/doc/{docNum}.pdf[?docsignId=]: a document of a policy, or its signed copy. */
    void document(HttpExchange ex) throws IOException {
        try (ex) {
            String num = ex.getRequestURI().getPath().replaceFirst(".*/", "").replaceFirst("\\.pdf$", "");
            String query = ex.getRequestURI().getQuery();
            byte[] pdf = null;
            synchronized (this) {
                ESign s = query == null ? null : esigns.get(query.replaceFirst(".*docsignId=", ""));
                if (query == null && policies.policies.values().stream().anyMatch(p -> documents(p).containsKey(num)))
                    pdf = pdf(num, "Insurance clause of product " + num.replaceFirst("-.*", ""));
                else if (s != null && s.signedAt != null && s.docs.containsKey(num))
                    pdf = pdf(num, "Insurance clause of product " + num.replaceFirst("-.*", ""),
                            "Signed by " + s.signers.stream().map(g -> g[0]).toList() + " at " + s.signedAt, "Sign request " + s.docsignId);
            }
            StubServer.sendFile(ex, "application/pdf", pdf);
        }
    }

    /** A one-page PDF with the given lines of (ASCII) text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 20 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[()\\\\]", "")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            at.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : at) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
