// Stand-in for the backend's data and rules: an in-memory store seeded with demo companies, agents and configs.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** A refusal: the server answers it as {code, message} without data. */
    public static final class Refused extends RuntimeException {
        public final int code;
        Refused(int code, String message) { super(message); this.code = code; }
    }

    public record Company(String orgCode, String name) {}
    public record Expiring(String value, long expiresAt) {}
    public record Grant(String agentCode, String loginMode, long expiresAt) {}
    public record Config(String orgCode, String configType, String configCode, String configValueType, String configValue) {}

    public static final class Agent {
        public String agentCode, name, mobile, idNo, password, orgCode, channel, birth, headImage = "", faceOrder;
        public int idType, uid;
        public boolean face, active = true;
    }

    static final long SMS_TTL = 300_000, GRANT_TTL = 300_000, SESSION_TTL = 600_000, TOKEN_TTL = 7_200_000;
    public static final int EXPIRED = 10006, FAILED = 1;

    public final Map<String, Company> companies = new LinkedHashMap<>();
    public final Map<String, Agent> agents = new LinkedHashMap<>();            // by agentCode, pending registrations included
    public final Map<String, Expiring> smsCodes = new LinkedHashMap<>();       // by phone
    public final Map<String, Grant> authCodes = new LinkedHashMap<>();         // one-time codes for the SDK login
    public final Map<String, Grant> pwdSessions = new LinkedHashMap<>();       // checkChangePwd -> changePwd
    public final Map<String, Grant> tokens = new LinkedHashMap<>();            // access tokens
    public final Map<String, String> devices = new LinkedHashMap<>();          // deviceId -> "osType version"
    public final List<Config> configs = new ArrayList<>();
    public String latestVersion = "2.1.0", minVersion = "2.0.0", updateDetail = "1. 优化登录流程\n2. 修复已知问题";
    public String faceAppId = "IDA0STUB", faceLicence = "stub-face-licence";

    // ---- app shell: paper applications entered by QR code, home tile pages (AppShell.java) ----
    public final AppShell shell = new AppShell();

    private final SecureRandom rnd = new SecureRandom();
    private int seq, uid;

    Store() {
        companies.put("8611", new Company("8611", "安远人寿"));
        companies.put("0", new Company("0", "中介公司"));
        agent("张敏", "13800138001", 1, "110105198503120020", "Abc12345", "8611", "1985-03-12", true);
        agent("李娜", "13900139002", 3, "E12345678", "Pass1234", "8611", "1992-07-08", false);
        agent("王强", "13700137003", 1, "31010419900615003X", "Wq123456", "0", "1990-06-15", true);
        for (String org : companies.keySet()) {
            boolean main = org.equals("8611");
            config(org, "RECORD", "{\"video\":{\"vResolutionWidth\":" + (main ? "1280,\"vResolutionHeight\":720" : "960,\"vResolutionHeight\":540")
                    + ",\"vFrameNum\":" + (main ? 25 : 20) + ",\"vBitrate\":" + (main ? 2000000 : 1200000)
                    + "},\"watermark\":{\"location\":{\"on\":true},\"time\":{\"on\":" + main + "}}}");
            config(org, "AICHECK", "{\"vaR\":{\"on\":true},\"ptR\":{\"on\":" + main + ",\"detectQualityLowLimit\":60},"
                    + "\"idR\":{\"on\":true,\"detectQualityLowLimit\":60},"
                    + "\"faceV\":{\"on\":true,\"detectQualityLowLimit\":70,\"detectTime\":" + (main ? 3 : 5) + ",\"blocking\":" + main + "}}");
            config(org, "MULTIINONE", "{\"on\":" + main + ",\"allProducts\":" + main + ",\"exceptProducts\":" + (main ? "[\"AY1001\"]" : "[]") + "}");
        }
    }

    private void agent(String name, String mobile, int idType, String idNo, String password, String org, String birth, boolean face) {
        Agent a = newAgent(name, mobile, idType, idNo, password, org, birth);
        a.face = face;
        agents.put(a.agentCode, a);
    }

    private Agent newAgent(String name, String mobile, int idType, String idNo, String password, String org, String birth) {
        Agent a = new Agent();
        a.agentCode = org + String.format("%06d", ++seq);
        a.uid = 1000 + ++uid;
        a.name = name; a.mobile = mobile; a.idType = idType; a.idNo = idNo; a.password = password;
        a.orgCode = org; a.birth = birth; a.channel = org.equals("0") ? "中介" : "个险";
        return a;
    }

    private void config(String org, String code, String json) {
        configs.add(new Config(org, "APP_CONFIG", code, "JSON", json));
    }

    static Refused refuse(String message) { return new Refused(FAILED, message); }

    static long now() { return System.currentTimeMillis(); }

    private String random() { return UUID.randomUUID().toString().replace("-", ""); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    // ---- lookups ----

    /** The code last issued to a phone, or null. */
    public synchronized String smsCode(String phone) {
        Expiring e = smsCodes.get(phone);
        return e == null ? null : e.value();
    }

    public synchronized Agent agentByMobile(String mobile) {
        return agents.values().stream().filter(a -> a.active && a.mobile.equals(mobile)).findFirst().orElse(null);
    }

    /** The agent a token belongs to; null when the token is missing, unknown or expired. */
    public synchronized Agent agentForToken(String token) {
        Grant g = token == null ? null : tokens.get(token);
        if (g == null) return null;
        if (g.expiresAt() < now()) { tokens.remove(token); return null; }
        return agents.get(g.agentCode());
    }

    private Company company(String orgCode) {
        Company c = blank(orgCode) ? null : companies.get(orgCode);
        if (c == null) throw refuse("所属公司不存在");
        return c;
    }

    private static int idType(String idType) {
        try { return Integer.parseInt(idType.trim()); } catch (RuntimeException e) { throw refuse("证件类型不正确"); }
    }

    private Agent agentByCert(String org, int idType, String idNo) {
        return agents.values().stream().filter(a -> a.active && a.orgCode.equals(org) && a.idType == idType
                && a.idNo.equalsIgnoreCase(idNo.trim())).findFirst().orElse(null);
    }

    /** Checks the code sent to a phone and uses it up. */
    private void useSmsCode(String mobile, String code) {
        Expiring e = blank(mobile) ? null : smsCodes.get(mobile);
        if (e == null || blank(code)) throw refuse("请先获取验证码");
        if (e.expiresAt() < now()) { smsCodes.remove(mobile); throw refuse("验证码已过期，请重新获取"); }
        if (!e.value().equals(code.trim())) throw refuse("验证码错误");
        smsCodes.remove(mobile);
    }

    private String grant(Map<String, Grant> into, Agent a, String mode, long ttl) {
        String key = random();
        into.put(key, new Grant(a.agentCode, mode, now() + ttl));
        return key;
    }

    // ---- login area ----

    public synchronized Boolean sendCode(String mobile, String type) {
        if (blank(mobile) || !mobile.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        smsCodes.put(mobile, new Expiring(String.format("%06d", rnd.nextInt(1_000_000)), now() + SMS_TTL));
        return true;
    }

    /** SMS login: returns a one-time auth code for the SDK login. */
    public synchronized String validCode(String agentCom, String mobile, String code) {
        Company c = company(agentCom);
        Agent a = agentByMobile(mobile);
        if (a == null) throw refuse("该手机号未注册");
        if (!a.orgCode.equals(c.orgCode())) throw refuse("该手机号不属于" + c.name());
        useSmsCode(mobile, code);
        return grant(authCodes, a, "1", GRANT_TTL);
    }

    /** Certificate + password login: returns a one-time auth code for the SDK login. */
    public synchronized String validPassword(String agentCom, String idType, String idNo, String password) {
        Company c = company(agentCom);
        if (blank(idNo)) throw refuse("证件号码不能为空");
        Agent a = agentByCert(c.orgCode(), idType(idType), idNo);
        if (a == null) throw refuse("账号不存在，请先注册");
        if (!a.password.equals(password)) throw refuse("密码错误");
        return grant(authCodes, a, "2", GRANT_TTL);
    }

    public synchronized Map<String, Object> update(String osType, String version, String deviceId) {
        if (blank(version)) throw refuse("版本号不能为空");
        if (!blank(deviceId)) devices.put(deviceId, osType + " " + version);
        boolean pop = compareVersions(version, latestVersion) < 0;
        return obj("pop", pop, "type", !pop ? "0" : compareVersions(version, minVersion) < 0 ? "2" : "1",
                "version", latestVersion, "detail", pop ? updateDetail : null);
    }

    static int compareVersions(String a, String b) {
        int[] x = Arrays.stream(a.split("\\D+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
        int[] y = Arrays.stream(b.split("\\D+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** Forgotten password, step 1: checks who the user is and returns a session for changePwd. */
    public synchronized String checkChangePwd(String agentCom, String idType, String idNo, String realName, String mobile, String code) {
        Company c = company(agentCom);
        Agent a = blank(idNo) ? null : agentByCert(c.orgCode(), idType(idType), idNo);
        if (a == null) throw refuse("账号不存在");
        if (!a.name.equals(realName == null ? null : realName.trim())) throw refuse("姓名与证件信息不一致");
        if (!a.mobile.equals(mobile)) throw refuse("手机号与注册手机号不一致");
        useSmsCode(mobile, code);
        return grant(pwdSessions, a, null, SESSION_TTL);
    }

    /** Forgotten password, step 2. */
    public synchronized Boolean changePwd(String session, String password) {
        Grant g = blank(session) ? null : pwdSessions.remove(session);
        if (g == null || g.expiresAt() < now()) throw refuse("会话已失效，请重新验证");
        if (blank(password)) throw refuse("密码不能为空");
        agents.get(g.agentCode()).password = password;
        return true;
    }

    /**
     * Registration. With activate the agent is created at once (register); otherwise it is kept
     * pending until registerV2, and face tells whether a face check must come first (registerCheck).
     */
    public synchronized Object register(String agentCom, String realName, String idType, String idNo, String mobile,
                                        String password, String birth, String code, boolean activate) {
        Company c = company(agentCom);
        int type = idType(idType);
        if (blank(realName) || blank(idNo) || blank(password)) throw refuse("注册信息不完整");
        if (agentByCert(c.orgCode(), type, idNo) != null) throw refuse("该证件号码已注册");
        if (agentByMobile(mobile) != null) throw refuse("该手机号已注册");
        useSmsCode(mobile, code);
        agents.values().removeIf(p -> !p.active && p.idType == type && p.idNo.equalsIgnoreCase(idNo.trim()));
        Agent a = newAgent(realName.trim(), mobile, type, idNo.trim(), password, c.orgCode(), birth);
        a.face = type == 1;          // the face check compares against the identity card record
        a.active = activate;
        agents.put(a.agentCode, a);
        return activate ? (Object) true : obj("agentCode", a.agentCode, "face", a.face);
    }

    /** Completes a pending registration; one that needs a face check must have fetched its face-verify params. */
    public synchronized Boolean registerV2(String agentCode) {
        Agent a = blank(agentCode) ? null : agents.get(agentCode);
        if (a == null) throw refuse("注册信息不存在，请重新注册");
        if (a.active) throw refuse("该账号已注册");
        if (a.face && a.faceOrder == null) throw refuse("请先完成人脸识别");
        if (agentByMobile(a.mobile) != null) throw refuse("该手机号已注册");
        a.active = true;
        return true;
    }

    /** Face-verify session parameters for an agent (pending or registered), signed per request. */
    public synchronized Map<String, Object> faceSdkInfo(String name, String idNo, String agentCode) {
        Agent a = blank(agentCode) ? null : agents.get(agentCode);
        if (a == null) throw refuse("业务员不存在");
        if (!a.name.equals(name) || !a.idNo.equalsIgnoreCase(String.valueOf(idNo))) throw refuse("姓名或证件号码与注册信息不一致");
        String nonce = random(), orderNo = "FV" + now() + String.format("%04d", rnd.nextInt(10_000));
        String apiVersion = "1.0.0", faceId = random();
        String[] parts = {faceAppId, orderNo, faceId, a.agentCode, apiVersion, nonce};
        Arrays.sort(parts);
        a.faceOrder = orderNo;
        return obj("apiVersion", apiVersion, "appid", faceAppId, "faceId", faceId, "licence", faceLicence,
                "nonce", nonce, "orderNo", orderNo, "sign", sha1(String.join("", parts)), "userid", a.agentCode);
    }

    /** SDK login: exchanges a one-time auth code for an access token and the agent's info. */
    public synchronized Map<String, Object> login(String authCode, String source) {
        Grant g = blank(authCode) ? null : authCodes.remove(authCode);
        if (g == null || g.expiresAt() < now()) throw refuse("授权码无效或已过期，请重新登录");
        Agent a = agents.get(g.agentCode());
        String token = grant(tokens, a, g.loginMode(), TOKEN_TTL);
        return obj("access_token", token, "expires_in", (int) (TOKEN_TTL / 1000), "refresh_token", random(),
                "loginMode", g.loginMode(), "userInfo", agentInfo(a));
    }

    public Map<String, Object> agentInfo(Agent a) {
        return obj("agentCode", a.agentCode, "name", a.name, "orgCode", a.orgCode, "channel", a.channel, "idNo", a.idNo,
                "uid", a.uid, "headImage", a.headImage, "orgName", companies.get(a.orgCode).name(), "idType", a.idType,
                "mobile", a.mobile);
    }

    /** An org's config items of one type, optionally only the comma-separated codes asked for. */
    public synchronized Map<String, Object> configs(String orgCode, String configType, String configCodes) {
        company(orgCode);
        List<String> codes = blank(configCodes) ? null : Arrays.asList(configCodes.split(","));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Config c : configs)
            if (c.orgCode().equals(orgCode) && c.configType().equals(configType) && (codes == null || codes.contains(c.configCode())))
                items.add(obj("configValueType", c.configValueType(), "configCode", c.configCode(), "configValue", c.configValue()));
        return obj("dataItems", items);
    }

    // ---- helpers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
