// Stand-in for the backend's rectify side: quality-check results of policies, the re-record notice and the agent's
// face check, which compares the uploaded clip with the agent's registered face data.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

public final class Rectify {

    private final Policies policies;
    /** Failed quality-check points by contNo (prtNo). */
    public final Map<String, List<Map<String, Object>>> checks = new LinkedHashMap<>();
    /** Registered face data by agentCode; a clip shows the agent when it carries most of it. */
    public final Map<String, String> faces = new LinkedHashMap<>();

    Rectify(Store store, Policies policies) {
        this.policies = policies;
        // ---- seed: every policy in status L failed two points of its quality check ----
        for (Policies.Policy p : policies.policies.values())
            if (p.recordStatus.equals("L"))
                checks.put(p.prtNo, List.of(point("P2", "人脸比对", "投保人未正对镜头，人脸比对不通过", 35),
                        point("P5", "确认投保", "投保人未明确回答是否确认投保", 92)));
        for (Store.Agent a : store.agents.values()) {
            if (!a.face) continue;
            StringBuilder f = new StringBuilder(Store.sha1("face:" + a.idNo));
            while (f.length() < 160) f.append(Store.sha1(f.toString()));
            faces.put(a.agentCode, f.toString());
        }
    }

    private static Map<String, Object> point(String id, String name, String desc, int start) {
        return obj("pointID", id, "pointName", name, "pointCheck", "N", "pointCheckDesc", desc, "startTime", start);
    }

    private Policies.Policy own(Store.Agent a, String contNo) {
        for (Policies.Policy p : policies.policies.values())
            if (p.prtNo.equals(contNo) && p.agentCode.equals(a.agentCode)) return p;
        throw refuse("保单不存在：" + contNo);
    }

    /** The failed points of a policy's quality check and the checked video, served from this server. */
    public synchronized Map<String, Object> checkResult(Store.Agent a, String contNo, String host) {
        Policies.Policy p = own(a, contNo);
        List<Map<String, Object>> points = checks.get(p.prtNo);
        if (!p.recordStatus.equals("L") || points == null) throw refuse("保单无质检不通过记录");
        return obj("contNo", p.prtNo, "stateFlag", "L", "stateDesc", points.size() + "项不通过", "qcPoint", points,
                "videoUrl", "http://" + host + "/qc/" + p.prtNo + ".mp4", "thumbnailUrl", "http://" + host + "/qc/" + p.prtNo + ".jpg");
    }

    /** A recorded, not yet uploaded recording is dropped: the policy waits for a new one. */
    public synchronized Map<String, Object> rerecord(Store.Agent a, String contNo) {
        Policies.Policy p = own(a, contNo);
        if (!p.recordStatus.equals("K") && !p.recordStatus.equals("J")) throw refuse("保单当前状态不能重新录制");
        p.recordStatus = "W";
        p.recordDateTime = null;
        return obj("contNo", p.prtNo);
    }

    /** The face check of a session: the clip (multipart part "video") must carry 80% of the agent's face data. */
    public synchronized Map<String, Object> verifyFace(String sessionId, String contentType, String body) {
        Policies.Session s = sessionId == null ? null : policies.sessions.get(sessionId);
        if (s == null) throw refuse("校验会话不存在");
        if (s.checkType != 1 && s.checkType != 3) throw refuse("无需人脸校验");
        String clip = null, boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=", "");
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary)))
            if (part.contains("name=\"video\"")) clip = part.substring(part.indexOf("\r\n\r\n") + 4);
        if (clip == null || clip.isBlank()) throw refuse("视频为空，请重新录制");
        String face = faces.get(s.agentCode);
        int found = 0;
        for (int i = 0; face != null && i < face.length(); i += 16) if (clip.contains(face.substring(i, i + 16))) found++;
        return obj("pass", face != null && found * 16 * 10 >= face.length() * 8);
    }
}
