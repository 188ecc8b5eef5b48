// Stand-in for the backend's upload side and its object store: temporary store credentials for one archive, the
// record status "uploading", the commitment, and the OSS PUT of an object (signed with those credentials), kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

public final class Uploads {

    /** The one bucket of the store; objects are addressed path-style: /<bucket>/<key>. */
    public static final String BUCKET = "tpsl-demo";

    /** Credentials handed out: access key id -> secret, token, the one object key they may write. */
    record Grant(String secret, String token, String key) {}

    private final Policies policies;
    private final Map<String, Grant> grants = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    Uploads(Policies policies) { this.policies = policies; }

    /** The objects in the store by key, as they arrived. */
    public synchronized Map<String, byte[]> objects() { return new LinkedHashMap<>(objects); }

    private Policies.Policy recorded(Store.Agent a, String contNo) {
        for (Policies.Policy p : policies.policies.values())
            if (p.prtNo.equals(contNo) && p.agentCode.equals(a.agentCode)) {
                if (!p.recordStatus.equals("K") && !p.recordStatus.equals("J")) throw refuse("保单" + contNo + "没有待上传的录像");
                return p;
            }
        throw refuse("保单不存在：" + contNo);
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** credentialToOss: credentials valid for one hour that allow writing records/<contNo>/<fileName> only. */
    public synchronized Map<String, Object> credential(Store.Agent a, String contNo, String fileName) {
        recorded(a, contNo);
        if (fileName == null || fileName.isEmpty() || fileName.contains("/")) throw refuse("文件名不正确");
        String id = "STS." + random(8), secret = random(16), token = random(24), dir = "/records/" + contNo;
        grants.put(id, new Grant(secret, token, dir.substring(1) + "/" + fileName));
        return obj("tmpAccessKeyId", id, "tmpAccessKeySecret", secret, "securityToken", token,
                "expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString(),
                "bucket", BUCKET, "dir", dir, "fileName", fileName, "contNo", contNo, "region", "local");
    }

    /** setRecordStatusUploading: the recording of this contract is being sent. */
    public synchronized Map<String, Object> uploading(Store.Agent a, String contNo) {
        recorded(a, contNo).recordStatus = "J";
        return obj("contNo", contNo);
    }

    /** recordCommitment: the archive named by zipUrl is in the store, so the record goes to inspection. */
    public synchronized Map<String, Object> commit(Store.Agent a, String contNo, String zipUrl) {
        Policies.Policy p = recorded(a, contNo);
        if (zipUrl == null || !objects.containsKey(zipUrl.replaceFirst("^/", ""))) throw refuse("录像文件未上传：" + zipUrl);
        p.recordStatus = "D";
        p.zipUrl = zipUrl;
        p.uploadDateTime = Recording.time().get("time").toString();
        return obj("contNo", contNo);
    }

    /** The store: PUT /<bucket>/<key>, OSS V1 signature by a granted key, for the key it was granted. */
    public void store(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(BUCKET.length() + 2), StandardCharsets.UTF_8);
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            Grant g;
            synchronized (this) { g = auth.startsWith("OSS ") ? grants.get(auth.substring(4, Math.max(4, auth.indexOf(':')))) : null; }
            int status = !ex.getRequestMethod().equals("PUT") ? 405
                    : g == null || !g.key.equals(key) || !g.token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))
                    || !auth.endsWith(":" + sign(ex, g.secret, key)) ? 403 : 200;
            String etag = "\"" + HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(body)) + "\"";
            if (status == 200) synchronized (this) { objects.put(key, body); }
            ex.getResponseHeaders().set("x-oss-request-id", random(12));
            if (status == 200) ex.getResponseHeaders().set("ETag", etag);
            ex.sendResponseHeaders(status, -1);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /shdr/video/<prtNo>.mp4: the video in the archive committed for the policy. */
    public void video(HttpExchange ex) throws IOException {
        try (ex) {
            String prtNo = ex.getRequestURI().getRawPath().substring("/shdr/video/".length()).replaceFirst("\\.mp4$", "");
            byte[] archive = null, video = null;
            synchronized (this) {
                for (Policies.Policy p : policies.policies.values())
                    if (p.prtNo.equals(prtNo) && p.zipUrl != null) archive = objects.get(p.zipUrl.replaceFirst("^/", ""));
            }
            if (archive != null) try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(archive))) {
                for (ZipEntry e; video == null && (e = z.getNextEntry()) != null; ) if (e.getName().endsWith(".mp4")) video = z.readAllBytes();
            }
            StubServer.sendFile(ex, "video/mp4", video);
        }
    }

    /** VERB, Content-MD5, Content-Type, Date, the x-oss- headers sorted, /bucket/key: HMAC-SHA1, Base64. */
    private static String sign(HttpExchange ex, String secret, String key) throws java.security.GeneralSecurityException {
        TreeMap<String, String> oss = new TreeMap<>();
        ex.getRequestHeaders().forEach((k, v) -> { if (k.toLowerCase().startsWith("x-oss-")) oss.put(k.toLowerCase(), v.get(0).trim()); });
        StringBuilder s = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"})
            s.append(ex.getRequestHeaders().getFirst(h) == null ? "" : ex.getRequestHeaders().getFirst(h)).append('\n');
        oss.forEach((k, v) -> s.append(k).append(':').append(v).append('\n'));
        s.append('/').append(BUCKET).append('/').append(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
