// Stand-in for the backend's AI checks of a recording's pictures (aicheck/face, idcard, policytitle). It cannot know
// real faces or identities; it looks at the uploaded picture itself: a face is a box of the picture that is mostly
// skin-coloured, and each person asked about needs one of the given face boxes holding a face (persons without name
// or ID number cannot be checked); a card is the edged region filling the focus rect (upright for a work certificate,
// holding a skin-coloured photo on its front, none on its back); a title is the text of the code (QR) in the focus
// rect, which must hold an asked title that is a product of one of the agent's policies.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static stubserver.Store.obj;
import static stubserver.Store.refuse;

public final class AiCheck {

    private final Policies policies;
    /** "kind passed desc" of each check answered, in order. */
    public final List<String> verdicts = new java.util.concurrent.CopyOnWriteArrayList<>();

    AiCheck(Policies policies) { this.policies = policies; }

    /** The parts of a multipart/form-data body: name -> bytes; a repeated name is numbered from its second part (photos, photos2). */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) throw refuse("请求不是表单");
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char a byte
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int at = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (at < 0 || !name.find() || name.start() > at) continue;
            String key = name.group(1);
            for (int i = 2; out.containsKey(key); i++) key = name.group(1) + i;
            out.put(key, part.substring(at + 4).replaceFirst("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    public synchronized Map<String, Object> check(Store.Agent agent, String kind, Map<String, String> query, Map<String, byte[]> parts) {
        BufferedImage image;
        try {
            image = parts.containsKey("imageFile") ? ImageIO.read(new ByteArrayInputStream(parts.get("imageFile"))) : null;
        } catch (IOException e) {
            image = null;
        }
        if (image == null) throw refuse("图片无法识别");
        String seq = text(parts, "sequenceNo");
        Map<String, Object> out = switch (kind) {
            case "face" -> faces(image, JsonParser.parseString(text(parts, "faceRects")).getAsJsonArray(),
                    JsonParser.parseString(text(parts, "persons")).getAsJsonArray());
            case "idcard" -> card(image, rect(image, parts.containsKey("focusRect") ? text(parts, "focusRect") : query.get("focusRect")),
                    JsonParser.parseString(parts.containsKey("person") ? text(parts, "person") : query.get("person")).getAsJsonObject(),
                    Integer.parseInt(parts.containsKey("idSideType") ? text(parts, "idSideType") : query.get("idSideType")));
            case "policytitle" -> title(agent, image, rect(image, text(parts, "focusRect")),
                    JsonParser.parseString(text(parts, "policyTitles")).getAsJsonArray());
            default -> throw refuse("不支持的检测：" + kind);
        };
        out.put("sequenceNo", seq);
        verdicts.add(kind + " " + out.get("success") + " " + out.get("desc"));
        return out;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        if (v == null) throw refuse("缺少参数：" + name);
        return new String(v, StandardCharsets.UTF_8);
    }

    /** A rect {left, top, right, bottom} clipped to the picture. */
    private static Rectangle rect(BufferedImage image, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        int l = o.get("left").getAsInt(), t = o.get("top").getAsInt();
        return new Rectangle(l, t, o.get("right").getAsInt() - l, o.get("bottom").getAsInt() - t)
                .intersection(new Rectangle(image.getWidth(), image.getHeight()));
    }

    private static boolean skin(int rgb) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b;
    }

    /** Share of skin-coloured pixels in the box, sampled every 2 pixels. */
    private static float skinShare(BufferedImage image, Rectangle box) {
        int all = 0, hit = 0;
        for (int y = box.y; y < box.y + box.height; y += 2)
            for (int x = box.x; x < box.x + box.width; x += 2, all++)
                if (skin(image.getRGB(x, y))) hit++;
        return all == 0 ? 0 : (float) hit / all;
    }

    private Map<String, Object> faces(BufferedImage image, JsonArray rects, JsonArray persons) {
        List<Object[]> faces = new ArrayList<>();   // rect, score
        for (JsonElement e : rects) {
            Rectangle box = rect(image, e.toString());
            float share = skinShare(image, box);
            if (!box.isEmpty() && share >= 0.2f) faces.add(new Object[]{box, share});
        }
        List<Object> result = new ArrayList<>();
        String missing = null;
        int next = 0;
        for (JsonElement e : persons) {
            JsonObject p = e.getAsJsonObject();
            String name = p.has("name") ? p.get("name").getAsString() : "";
            boolean known = !name.isEmpty() && p.has("idNo") && !p.get("idNo").getAsString().isEmpty();
            Object[] face = known && next < faces.size() ? faces.get(next++) : null;
            Rectangle box = face == null ? new Rectangle() : (Rectangle) face[0];
            String desc = !known ? "缺少姓名或证件号码" : face == null ? "未检测到" + name + "的人脸" : "检测到人脸";
            if (face == null && missing == null) missing = desc;
            result.add(obj("person", new Gson().fromJson(p, Map.class), "faceFound", face != null,
                    "faceRect", obj("left", box.x, "top", box.y, "right", box.x + box.width, "bottom", box.y + box.height),
                    "faceScore", face == null ? "0" : String.format("%.2f", (float) face[1]), "resultDesc", desc));
        }
        boolean ok = missing == null && !result.isEmpty();
        return obj("success", ok, "desc", ok ? "人脸比对通过" : missing == null ? "没有比对人员" : missing, "result", result);
    }

    /** The bounding box of strong brightness edges in the focus rect, on a grid of 8-pixel cells; null if none. */
    private static Rectangle edged(BufferedImage image, Rectangle focus) {
        int cell = 8, cols = focus.width / cell, rows = focus.height / cell;
        if (cols < 2 || rows < 2) return null;
        int[][] luma = new int[rows][cols];
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < cols; x++) {
                int rgb = image.getRGB(focus.x + x * cell + cell / 2, focus.y + y * cell + cell / 2);
                luma[y][x] = ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000;
            }
        Rectangle box = null;
        for (int y = 0; y < rows - 1; y++)
            for (int x = 0; x < cols - 1; x++)
                if (Math.abs(luma[y][x] - luma[y][x + 1]) + Math.abs(luma[y][x] - luma[y + 1][x]) > 60) {
                    Rectangle c = new Rectangle(focus.x + x * cell, focus.y + y * cell, 2 * cell, 2 * cell);
                    box = box == null ? c : box.union(c);
                }
        return box;
    }

    private Map<String, Object> card(BufferedImage image, Rectangle focus, JsonObject person, int side) {
        Rectangle card = edged(image, focus);
        boolean work = person.has("idType") && person.get("idType").getAsInt() == 909;
        String desc;
        if (card == null || (double) card.width * card.height < 0.4 * focus.width * focus.height) desc = "框内未检测到证件";
        else if (work) desc = card.height > card.width ? null : "证件不是执业证";
        else if (card.height > card.width) desc = "证件不是身份证";
        else desc = (skinShare(image, card) >= 0.02f) == (side == 1) ? null : side == 1 ? "未检测到证件正面" : "未检测到证件反面";
        return obj("success", desc == null, "desc", desc == null ? "证件识别通过" : desc);
    }

    private Map<String, Object> title(Store.Agent agent, BufferedImage image, Rectangle focus, JsonArray titles) {
        String code = focus.isEmpty() ? null
                : Code.text(focus.width, focus.height, image.getRGB(focus.x, focus.y, focus.width, focus.height, null, 0, focus.width));
        List<String> products = new ArrayList<>();
        for (Policies.Policy p : policies.policies.values())
            if (p.agentCode.equals(agent.agentCode)) for (Map<String, Object> r : p.risk) products.add(String.valueOf(r.get("riskName")));
        for (int i = 0; code != null && i < titles.size(); i++) {
            String t = titles.get(i).getAsJsonObject().get("expectedTitle").getAsString();
            if (!t.isEmpty() && code.contains(t) && products.contains(t))
                return obj("success", true, "desc", "标题识别通过", "result", obj("matchedIdx", i, "policyTitle", t));
        }
        return obj("success", false, "desc", code == null ? "框内未检测到标题" : "标题不是所投产品：" + code,
                "result", obj("matchedIdx", -1, "policyTitle", ""));
    }

    /** The text of a code in the pixels, or null; ZXing is loaded only when a title is checked. */
    private static final class Code {
        static String text(int w, int h, int[] px) {
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                        Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            } catch (NotFoundException e) {
                return null;
            }
        }
    }
}
