// Stand-in for the backend's policy side: seeded policies per agent, their lists, detail and configs,
// the agent identity check (session, SMS code) and the agent's certificates.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

public final class Policies {

    public static final class Policy {
        public String busiNum, prtNo, policyNo, posNo, posDateTime, recordType = "NB", recordStatus, scanDateTime,
                recordDateTime, uploadDateTime, finishDateTime, agentCode, deviceId, zipUrl;
        public Map<String, Object> appnt;
        public List<Map<String, Object>> risk = new ArrayList<>();
        public boolean remote;           // may be recorded in a remote meeting
    }

    /** An identity-check session: who is checked, how, and the SMS code last sent for it. */
    public static final class Session { public String agentCode, code; public int checkType; public boolean passed; }

    static final List<String> PENDING = List.of("W", "L", "K", "J"), INSPECTING = List.of("D", "X", "M", "B");

    private final Store store;
    public final Map<String, Policy> policies = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, Integer> checkTypes = new LinkedHashMap<>();   // agentCode -> 0 none, 1 face, 2 SMS, 3 both
    public final Map<String, String> licenceEnd = new LinkedHashMap<>();   // agentCode -> licence valid until
    static final String LICENCE_END = "2028-12-31";
    private final SecureRandom rnd = new SecureRandom();
    private int seq, uploads;   // uploads: the last certificate upload's number, so that each upload's files have their own URLs

    Policies(Store store) {
        this.store = store;
        Map<String, Object> chen = person("陈晓", "1", "19800101", 1, "110101198001010011"),
                lin = person("林芳", "2", "19880512", 1, "110101198805120022"),
                zhou = person("周杰", "1", "19751130", 1, "310101197511300033"),
                kid = person("陈小米", "2", "20150601", 1, "110101201506010044");
        String agent1 = "8611000001", agent2 = "8611000002";
        checkTypes.put(agent1, 2);
        checkTypes.put(agent2, 0);
        policy(agent1, "W", chen, "2026-12-10 09:30:00", true, risk("安远终身寿险", "AY2001", "N", chen));
        policy(agent1, "W", chen, "2026-12-12 14:00:00", false, risk("安远少儿重疾", "AY3001", "N", kid));
        policy(agent1, "W", chen, "2026-12-13 10:20:00", false, risk("安远万能账户", "AY1001", "Y", chen));
        policy(agent1, "W", lin, "2026-12-14 16:45:00", true, risk("安远医疗险", "AY4001", "N", lin));
        policy(agent1, "L", zhou, "2026-11-20 11:00:00", false, risk("安远年金", "AY5001", "N", zhou));
        policy(agent1, "K", lin, "2026-11-28 09:00:00", false, risk("安远意外险", "AY6001", "N", lin)).recordDateTime = "2026-11-29 10:00:00";
        Policy cs = policy(agent1, "W", zhou, "2026-12-01 08:00:00", false, risk("安远年金", "AY5001", "N", zhou));
        cs.recordType = "POS-PS"; cs.policyNo = "P" + cs.prtNo; cs.posNo = "BQ" + cs.busiNum; cs.posDateTime = "2026-12-02 09:00:00";
        policy(agent1, "D", chen, "2026-10-10 09:00:00", false, risk("安远终身寿险", "AY2001", "N", chen)).uploadDateTime = "2026-10-11 09:00:00";
        policy(agent1, "M", lin, "2026-10-12 09:00:00", false, risk("安远医疗险", "AY4001", "N", lin)).uploadDateTime = "2026-10-13 09:00:00";
        policy(agent1, "S", zhou, "2026-09-01 09:00:00", false, risk("安远年金", "AY5001", "N", zhou)).finishDateTime = "2026-09-05 09:00:00";
        policy(agent1, "s", chen, "2026-09-02 09:00:00", false, risk("安远意外险", "AY6001", "N", chen)).finishDateTime = "2026-09-06 09:00:00";
        policy(agent1, "T", person("试录投保人", "1", "19900101", 1, "110101199001010055"), "2026-12-01 09:00:00", true,
                risk("试录产品甲", "TR0001", "N", person("试录被保人", "2", "19920202", 1, "110101199202020066")));
        policy(agent1, "T", person("试录客户", "2", "19850303", 1, "110101198503030077"), "2026-12-02 09:00:00", false,
                risk("试录产品乙", "TR0002", "N", person("试录客户", "2", "19850303", 1, "110101198503030077")));
        policy(agent2, "W", zhou, "2026-12-11 09:00:00", false, risk("安远年金", "AY5001", "N", zhou));
    }

    static Map<String, Object> person(String name, String gender, String birthday, int certiType, String certiCode) {
        return obj("name", name, "gender", gender, "birthday", birthday, "certiType", certiType, "certiCode", certiCode, "address", null);
    }

    static Map<String, Object> risk(String name, String type, String isNewRisk, Map<String, Object> insured) {
        return obj("riskName", name, "riskType", type, "isNewRisk", isNewRisk, "insured", insured);
    }

    @SafeVarargs
    private Policy policy(String agentCode, String status, Map<String, Object> appnt, String scan, boolean remote, Map<String, Object>... risks) {
        Policy p = new Policy();
        p.busiNum = "B" + String.format("%08d", ++seq);
        p.prtNo = "TB2026" + String.format("%06d", seq);
        p.agentCode = agentCode; p.recordStatus = status; p.appnt = appnt; p.scanDateTime = scan; p.remote = remote;
        p.risk.addAll(Arrays.asList(risks));
        policies.put(p.busiNum, p);
        return p;
    }

    private static boolean inList(Policy p, String listType) {
        return switch (listType == null ? "" : listType) {
            case "0" -> PENDING.contains(p.recordStatus);
            case "1" -> INSPECTING.contains(p.recordStatus);
            case "2" -> !PENDING.contains(p.recordStatus) && !INSPECTING.contains(p.recordStatus) && !p.recordStatus.equals("T");
            default -> throw refuse("列表类型不正确");
        };
    }

    private static Map<String, Object> listItem(Policy p) {
        List<Object> insureds = new ArrayList<>();
        for (Map<String, Object> r : p.risk) if (!insureds.contains(r.get("insured"))) insureds.add(r.get("insured"));
        return obj("contNo", p.prtNo, "busiNum", p.busiNum, "busiNums", p.busiNum, "prtNo", p.prtNo, "posNo", p.posNo,
                "policyNo", p.policyNo, "posDateTime", p.posDateTime, "recordType", p.recordType, "appnt", p.appnt,
                "insureds", insureds, "recordStatus", p.recordStatus, "scanDateTime", p.scanDateTime,
                "uploadDateTime", p.uploadDateTime, "finishDateTime", p.finishDateTime, "recordDateTime", p.recordDateTime,
                "deviceId", p.deviceId);
    }

    /** An agent's policies of one list (0 pending, 1 under inspection, 2 finished); posFlag false leaves out customer service. */
    public synchronized List<Map<String, Object>> list(Store.Agent a, String listType, String posFlag) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Policy p : policies.values())
            if (p.agentCode.equals(a.agentCode) && inList(p, listType) && (!"false".equals(posFlag) || !p.recordType.equals("POS-PS")))
                out.add(listItem(p));
        return out;
    }

    /** 扫码入件: a paper application becomes a policy of the agent who entered it, waiting for its recording. */
    synchronized void enter(Store.Agent a, String prtNo, Map<String, Object> appnt, Map<String, Object> risk) {
        policy(a.agentCode, "W", appnt, Recording.time().get("time").toString(), false, risk).prtNo = prtNo;
    }

    /** The home tiles' lists (0 待录制 1 待上传 2 待质检 3 被驳回 4 已完成) as the SDK lists them, with the products and
     *  the video of an uploaded archive; prtNo names one policy instead. */
    public synchronized List<Map<String, Object>> tile(Store.Agent a, String listType, String prtNo, String base) {
        java.util.function.Predicate<Policy> pick = prtNo != null ? p -> p.prtNo.equals(prtNo) : switch (String.valueOf(listType)) {
            case "0" -> p -> p.recordStatus.equals("W");
            case "1" -> p -> p.recordStatus.equals("K") || p.recordStatus.equals("J");
            case "2" -> p -> INSPECTING.contains(p.recordStatus);
            case "3" -> p -> p.recordStatus.equals("L");
            case "4" -> p -> inList(p, "2");
            default -> throw refuse("列表类型不正确");
        };
        List<Map<String, Object>> out = new ArrayList<>();
        for (Policy p : policies.values())
            if (p.agentCode.equals(a.agentCode) && pick.test(p)) {
                Map<String, Object> item = listItem(p);
                item.put("productName", String.join("、", p.risk.stream().map(r -> (String) r.get("riskName")).toList()));
                if (p.zipUrl != null) item.put("videoUrl", base + "shdr/video/" + p.prtNo + ".mp4");
                out.add(item);
            }
        if (prtNo != null && out.isEmpty()) throw refuse("投保单不存在");
        return out;
    }

    public synchronized List<Map<String, Object>> trialList(Store.Agent a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Policy p : policies.values()) if (p.agentCode.equals(a.agentCode) && p.recordStatus.equals("T")) out.add(listItem(p));
        return out;
    }

    /** The agent's own policies named by a comma-separated busiNums. */
    private List<Policy> own(Store.Agent a, String busiNums) {
        List<Policy> out = new ArrayList<>();
        for (String n : (busiNums == null ? "" : busiNums).split(",")) {
            Policy p = policies.get(n.trim());
            if (p == null || !p.agentCode.equals(a.agentCode)) throw refuse("保单不存在：" + n);
            out.add(p);
        }
        return out;
    }

    public synchronized List<Map<String, Object>> detail(Store.Agent a, String busiNums) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Policy p : own(a, busiNums))
            out.add(obj("cont", obj("busiNum", p.busiNum, "prtNo", p.prtNo, "posNo", p.posNo, "policyNo", p.policyNo,
                    "posDateTime", p.posDateTime, "aptDateTime", p.scanDateTime, "recordType", p.recordType,
                    "selfPolicy", p.appnt.get("certiCode").equals(((Map<?, ?>) p.risk.get(0).get("insured")).get("certiCode")),
                    "scanDateTime", p.scanDateTime, "risk", p.risk, "appnt", p.appnt),
                    "agent", obj("birthday", a.birth, "agentCode", a.agentCode, "orgCode", a.orgCode, "gender", "2",
                            "channel", a.channel, "name", a.name, "phoneNo", a.mobile)));
        return out;
    }

    /** Recording configs for a set of policies (prtNo or busiNum): remote only when every one allows it. */
    public synchronized Map<String, Object> config(Store.Agent a, String prtNos) {
        boolean remote = true, self = true;
        for (String n : (prtNos == null ? "" : prtNos).split(",")) {
            Policy p = policies.values().stream().filter(x -> x.prtNo.equals(n.trim()) || x.busiNum.equals(n.trim())).findFirst().orElse(null);
            if (p == null || !p.agentCode.equals(a.agentCode)) throw refuse("保单不存在：" + n);
            remote &= p.remote;
            for (Map<String, Object> r : p.risk) self &= p.appnt.get("certiCode").equals(((Map<?, ?>) r.get("insured")).get("certiCode"));
        }
        // the scenes by where the customers are: the applicant as the insured, or each of them with the agent or away
        String scenes = self ? "\"投保人与被保人为同一人，业务员与投保人异地\"" : "\"业务员、投保人、被保人三人异地\",\"业务员在一地，被保人和投保人在另一地\","
                + "\"业务员和投保人一地，被保人异地\",\"业务员和被保人在一地，投保人异地\"";
        List<Map<String, Object>> items = List.of(
                obj("configValueType", "JSON", "configCode", "RTC", "configValue", "{\"on\":" + remote
                        + ",\"agent\":true,\"holder\":true,\"insured\":true,\"guardian\":false,\"holderguardian\":false,\"scenes\":[" + scenes + "]}"),
                obj("configValueType", "JSON", "configCode", "FORCEREAD", "configValue", "{\"on\":true}"),
                // the notice screen's remote button and the place watermarks of a remote recording
                obj("configValueType", "JSON", "configCode", "AGENTVIEDO", "configValue", "{\"on\":\"" + remote + "\"}"),
                obj("configValueType", "JSON", "configCode", "AGENTPLACEWATERMARK", "configValue", "{\"on\":\"all\"}"),
                obj("configValueType", "JSON", "configCode", "HOLDERPLACEWATERMARK", "configValue", "{\"on\":\"all\"}"),
                obj("configValueType", "JSON", "configCode", "INSUREDPLACEWATERMARK", "configValue", "{\"on\":\"all\"}"),
                // documents shown and signed by QR code in a recording's docShow steps (ElectronicSignView)
                obj("configValueType", "JSON", "configCode", "DOCSHOW", "configValue", "{\"on\":true,\"signOnShow\":{\"local\":false,\"rtc\":false}}"));
        return obj("dataItems", items);
    }

    /** Starts an identity check for recording the given policies; the agent's check type says whether one is needed. */
    public synchronized Map<String, Object> session(Store.Agent a, String busiNums) {
        own(a, busiNums);
        int type = checkTypes.getOrDefault(a.agentCode, 0);
        Session s = new Session();
        s.agentCode = a.agentCode; s.checkType = type;
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, s);
        Map<String, Object> agent = obj("role", 1, "name", a.name, "gender", 2, "birthday", a.birth, "idType", a.idType,
                "idNo", a.idNo, "cellphone", a.mobile);
        return obj("agentCheckStatus", type == 0 ? "0" : "1", "appntInsuredCheckStatus", "0", "identityCheckSession", id,
                "agentCheckInfo", obj("checkPerson", agent, "checkType", type), "appntInsuredCheckQrcodeInfo", null);
    }

    private Session session(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null) throw refuse("校验会话不存在");
        return s;
    }

    public synchronized Object sendSms(String sessionId) {
        Session s = session(sessionId);
        if (s.checkType < 2) throw refuse("无需短信校验");
        s.code = String.format("%06d", rnd.nextInt(1_000_000));
        return true;
    }

    public synchronized Map<String, Object> verifySms(String sessionId, String code) {
        Session s = session(sessionId);
        if (s.code == null) throw refuse("请先获取验证码");
        boolean pass = s.code.equals(code);
        if (pass) { s.code = null; s.passed = true; }
        return obj("pass", pass);
    }

    /** One certificate of an agent as the user centre keeps it, with its pictures (or PDF) as uploaded, side 1 first, and the number of that upload. */
    public static final class Cert { public String end = LICENCE_END; public boolean longEffective; public List<byte[]> photos = new ArrayList<>(); public int upload; }

    public final Map<String, Cert> certs = new LinkedHashMap<>();      // agentCode + "/" + certiType

    private Cert cert(Store.Agent a, int type) {
        return certs.computeIfAbsent(a.agentCode + "/" + type, k -> {
            Cert c = new Cert();
            if (type == 1) { c.end = ""; c.longEffective = true; }
            c.end = licenceEnd.getOrDefault(a.agentCode, c.end);
            return c;
        });
    }

    private Store.Agent agent(String agentCode) {
        Store.Agent a = agentCode == null ? null : store.agents.get(agentCode);
        if (a == null) throw refuse("业务员不存在");
        return a;
    }

    private static boolean pdf(byte[] file) { return new String(file, 0, Math.min(4, file.length), StandardCharsets.ISO_8859_1).equals("%PDF"); }

    /** The certificate's files at this server's address (base), each served by {@link #picture}. */
    private Map<String, Object> certInfo(Store.Agent a, int type, Cert c, boolean enable, String base) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (int i = 1; i <= c.photos.size(); i++) {
            String ext = pdf(c.photos.get(i - 1)) ? "pdf" : "jpg";
            files.add(obj("fileUrl", base + "shdr/certi/" + a.agentCode + "/" + type + "/" + c.upload + "/" + i + "." + ext, "sideType", i,
                    "sideTypeDescr", type == 1 ? (i == 1 ? "人像面" : "国徽面") : "正面", "fileType", ext));
        }
        boolean expired = !c.longEffective && c.end.compareTo(java.time.LocalDate.now().toString()) < 0;
        return obj("certiCode", type == 1 ? a.idNo : "ZY" + a.agentCode, "certiType", type, "certiName", type == 1 ? "身份证" : "展业证",
                "effectiveEndDate", c.end, "longEffective", c.longEffective, "enable", enable, "expired", expired, "fileInfos", files);
    }

    /** The agent's certificates: the business licence (909) and the identity card (1, only for identity-card holders). */
    public synchronized Map<String, Object> certificates(String agentCode, String base) {
        Store.Agent a = agent(agentCode);
        return obj("agentCode", a.agentCode, "agentName", a.name, "certiInfos",
                List.of(certInfo(a, 909, cert(a, 909), true, base), certInfo(a, 1, cert(a, 1), a.idType == 1, base)));
    }

    /** GET /shdr/certi/{agentCode}/{certiType}/{upload}/{side}.jpg (or .pdf): a file of the certificate's last upload. */
    void picture(HttpExchange ex) throws IOException {
        try (ex) {
            String[] at = ex.getRequestURI().getPath().replaceFirst("\\.\\w+$", "").split("/");   // "", shdr, certi, agent, type, upload, side
            byte[] file = null;
            synchronized (this) {
                Cert c = at.length == 7 && at[6].matches("\\d+") ? certs.get(at[3] + "/" + at[4]) : null;
                int side = c == null || !at[5].equals(String.valueOf(c.upload)) ? 0 : Integer.parseInt(at[6]);
                if (side >= 1 && side <= c.photos.size()) file = c.photos.get(side - 1);
            }
            StubServer.sendFile(ex, file != null && pdf(file) ? "application/pdf" : "image/jpeg", file);
        }
    }

    /** What the personnel system holds: the same certificates without pictures. */
    public synchronized Map<String, Object> certificatesFromHm(String agentCode, String certiTypes) {
        Store.Agent a = agent(agentCode);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int type : new int[]{909, 1})
            if (certiTypes == null || Arrays.asList(certiTypes.split("[,|]")).contains(String.valueOf(type))) {
                Cert c = new Cert();
                c.end = cert(a, type).end; c.longEffective = cert(a, type).longEffective;
                out.add(certInfo(a, type, c, true, null));
            }
        return obj("agentCode", a.agentCode, "agentName", a.name, "certiInfos", out);
    }

    /** The multipart form of the update (AiCheck.parts): its fields, and the files of the parts named photos. */
    public Boolean updateCertificate(Map<String, byte[]> parts) {
        Map<String, String> f = new LinkedHashMap<>();
        List<byte[]> photos = new ArrayList<>();
        parts.forEach((name, v) -> { if (name.matches("photos\\d*")) photos.add(v); else f.put(name, new String(v, StandardCharsets.UTF_8)); });
        return updateCertificate(f.get("agentCode"), f.get("certiType"), f.get("effectiveEndDate"), f.get("longEffective"), photos);
    }

    /** Replaces a certificate's validity and pictures: the licence needs one picture or file, the identity card both sides. */
    public synchronized Boolean updateCertificate(String agentCode, String certiType, String end, String longEffective, List<byte[]> photos) {
        Store.Agent a = agent(agentCode);
        int type;
        try { type = Integer.parseInt(certiType); } catch (RuntimeException e) { throw refuse("证件类型不正确"); }
        if (type != 1 && type != 909) throw refuse("证件类型不正确");
        boolean forever = "true".equals(longEffective);
        if (!forever && (end == null || !end.matches("\\d{4}-\\d{2}-\\d{2}"))) throw refuse("请选择证件有效期");
        if (photos.size() < (type == 1 ? 2 : 1)) throw refuse(type == 1 ? "请上传身份证正反面照片" : "请上传展业证照片");
        Cert c = cert(a, type);
        c.longEffective = forever; c.end = forever ? "" : end; c.photos = photos; c.upload = ++uploads;
        if (type == 909) licenceEnd.put(a.agentCode, forever ? "9999-12-31" : end);
        return true;
    }

    /** Status 1 (photo to update) when the licence has expired, else 0. */
    public synchronized Map<String, Object> certificateStatus(String agentCode) {
        Cert c = cert(agent(agentCode), 909);
        boolean expired = !c.longEffective && c.end.compareTo(java.time.LocalDate.now().toString()) < 0;
        return obj("agentCode", agentCode, "status", expired ? 1 : 0, "message", expired ? "您的展业证已过期，请更新" : "",
                "certis", expired ? List.of(obj("certiType", 909, "certiName", "展业证")) : List.of());
    }
}
