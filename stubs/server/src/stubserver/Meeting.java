// Stand-in for the backend's meeting rooms (remote recording): rooms, their members, messages, locations and identity checks.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.obj;

public final class Meeting {

    /** Someone in a room: the agent, or a customer who joined from the mini program (a test plays that side). */
    public static final class Member {
        public String userId, name, idNo, locationName;
        public int role;
        public Double longitude, latitude;
        public Boolean verified;     // null: no identity check yet
    }

    public static final class Room {
        public int roomId;
        public String agentCode, agentName, busiNums, recordType;
        public JsonElement participants, talkInfos;
        public String slideUser;     // the customer who scrolls the documents, null: the agent
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Map<String, Object>> messages = new ArrayList<>();
    }

    public static final int SDK_APP_ID = 1400000001;
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoom = 8000, nextMsg;
    private final Policies policies;

    Meeting(Policies policies) { this.policies = policies; }

    public synchronized Map<String, Object> createRoom(Store.Agent a, String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        Room room = new Room();
        room.roomId = ++nextRoom;
        room.agentCode = a.agentCode;
        room.agentName = a.name;
        room.busiNums = in.get("busiNums").getAsString();
        room.recordType = in.get("recordType").getAsString();
        room.participants = in.get("participants");
        Member agent = new Member();
        agent.userId = a.agentCode; agent.name = a.name; agent.idNo = a.idNo; agent.role = 1; agent.verified = true;
        room.members.put(agent.userId, agent);
        // the agent's own check before the room opens, as identitycheck/session opens it for a local recording
        Map<String, Object> session = policies.session(a, room.busiNums);
        int checkType = (Integer) ((Map<?, ?>) session.get("agentCheckInfo")).get("checkType");
        rooms.put(room.roomId, room);
        return obj("needIdentityCheck", checkType != 0, "userDocSliding", true, "roomId", room.roomId, "sdkAppId", SDK_APP_ID,
                "userId", a.agentCode, "userSign", userSig(a.agentCode), "identityCheckSession", session.get("identityCheckSession"), "checkType", checkType,
                "agentInfo", obj("role", 1, "name", a.name, "gender", gender(a.idNo), "birthday", a.birth,
                        "idType", a.idType, "idNo", a.idNo, "cellphone", a.mobile));
    }

    public static final String MINI_PROGRAM = "gh_0a1b2c3d4e5f";   // the mini program's original id

    /** The invitation of a room: the mini program page a customer opens to join it, a web page for old clients, a card picture. */
    public synchronized Map<String, Object> share(String body, String baseUrl) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        Room room = room(in.get("roomId").getAsInt());
        if (!room.busiNums.equals(in.get("busiNums").getAsString())) throw new Store.Refused(Store.FAILED, "保单与房间不符");
        String query = "roomId=" + room.roomId + "&busiNums=" + room.busiNums + "&recordType=" + room.recordType;
        return obj("hdImageUrl", baseUrl + "shdr/rtc/share/" + room.roomId + ".png", "path", "pages/room/index?" + query,
                "userName", MINI_PROGRAM, "webpageUrl", baseUrl + "rtc/room?" + query, "withShareTicket", false,
                "title", room.agentName + "邀请您参加远程双录", "desc", "保单" + room.busiNums + "，点击进入房间");
    }

    /** GET /shdr/rtc/share/{roomId}.png: the card picture of a room, a plain green card with a white band (no art here). */
    public void card(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
            boolean known;
            synchronized (this) { known = name.matches("\\d+") && rooms.containsKey(Integer.parseInt(name)); }
            StubServer.sendFile(ex, "image/png", known ? png(300, 240, y -> y >= 160 && y < 200 ? 0xFFFFFF : 0x07C160) : null);
        }
    }

    /** A PNG of one colour a row (RGB, no filter), written by hand: the test JVM has no AWT to spare. */
    static byte[] png(int w, int h, java.util.function.IntUnaryOperator rowColour) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            int c = rowColour.applyAsInt(y);
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(c >> 16); raw.write(c >> 8); raw.write(c); }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The signature the room is entered with, computed from the user id. */
    public static String userSig(String userId) { return Store.sha1(SDK_APP_ID + ":" + userId); }

    /** A customer enters the room (test side). */
    public synchronized Member join(int roomId, String userId, String name, String idNo, int role) {
        Member m = new Member();
        m.userId = userId; m.name = name; m.idNo = idNo; m.role = role;
        room(roomId).members.put(userId, m);
        return m;
    }

    public synchronized void leave(int roomId, String userId) { room(roomId).members.remove(userId); }

    /** A message from the customer's side (test side), or from the app through /rtc/app/message. */
    public synchronized Map<String, Object> message(String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        Room room = room(in.get("roomId").getAsInt());
        JsonElement msgBody = in.get("msgBody");
        if ("control".equals(in.get("msgType").getAsString())) control(room, msgBody.getAsJsonObject());
        Map<String, Object> m = obj("from", in.get("from").getAsString(), "to", in.get("to").getAsString(), "roomId", room.roomId,
                "msgId", ++nextMsg, "msgType", in.get("msgType").getAsString(), "msgBody", msgBody);
        room.messages.add(m);
        notifyAll();
        JsonElement point = msgBody != null && msgBody.isJsonObject() ? msgBody.getAsJsonObject().get("pointID") : null;
        return obj("msgId", m.get("msgId"), "msgType", m.get("msgType"), "pointId", point == null ? null : point.getAsString(),
                "audioUrls", new ArrayList<String>());
    }

    public static final int KICK_OUT = 1, SLIDE_AUTHORIZE = 8;

    /** The agent's commands that change the room: a customer is sent out, or gets the document-scroll authority. */
    private void control(Room room, JsonObject body) {
        int command = body.get("command").getAsInt();
        if (command != KICK_OUT && command != SLIDE_AUTHORIZE) return;
        Member m = body.has("userId") ? room.members.get(body.get("userId").getAsString()) : null;
        if (m == null || m.role == 1) throw new Store.Refused(Store.FAILED, "用户不在房间内");
        if (command == KICK_OUT) room.members.remove(m.userId);
        else room.slideUser = m.userId;
    }

    /** Messages after lastMsgId sent to this user (or to all) by someone else; waits up to POLL_MS for one (long poll). */
    public synchronized Map<String, Object> messages(int roomId, int lastMsgId, String userId) {
        long end = System.currentTimeMillis() + POLL_MS;
        List<Map<String, Object>> items = new ArrayList<>();
        while (true) {
            for (Map<String, Object> m : room(roomId).messages)
                if ((int) m.get("msgId") > lastMsgId && !userId.equals(m.get("from")) && ("*".equals(m.get("to")) || userId.equals(m.get("to"))))
                    items.add(m);
            long left = end - System.currentTimeMillis();
            if (!items.isEmpty() || left <= 0) return obj("dataItems", items);
            try { wait(left); } catch (InterruptedException e) { return obj("dataItems", items); }
        }
    }

    static final long POLL_MS = 3000;

    public synchronized Boolean talk(String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        room(in.get("roomId").getAsInt()).talkInfos = in.get("talkInfos");
        return true;
    }

    /** Stores where the user is; the place name is made from the coordinates (no map service here). */
    public synchronized Map<String, Object> setGeo(int roomId, String userId, double latitude, double longitude) {
        Member m = member(roomId, userId);
        m.latitude = latitude; m.longitude = longitude;
        m.locationName = String.format("%s%.2f,%s%.2f", latitude < 0 ? "南纬" : "北纬", Math.abs(latitude),
                longitude < 0 ? "西经" : "东经", Math.abs(longitude));
        return geo(m);
    }

    public synchronized Map<String, Object> geos(int roomId, String userIds) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Member m : room(roomId).members.values())
            if (m.locationName != null && (userIds == null || List.of(userIds.split(",")).contains(m.userId))) items.add(geo(m));
        return obj("dataItems", items);
    }

    /** The customers' identity checks: passed when every customer in the room has passed one. */
    public synchronized Map<String, Object> ready(int roomId) {
        List<Map<String, Object>> details = new ArrayList<>();
        boolean pass = true;
        for (Member m : customers(room(roomId))) {
            pass &= Boolean.TRUE.equals(m.verified);
            details.add(obj("checkResult", m.verified == null ? "未核验" : m.verified ? "核验通过" : "核验不通过",
                    "checkType", 0, "idNo", m.idNo, "idType", 0, "name", m.name));
        }
        return obj("pass", pass && !details.isEmpty(), "details", details);
    }

    /** Why the room is not ready to record, null when it is: a customer must be in and every customer must have passed. */
    public synchronized String notReady(int roomId) {
        List<Member> customers = customers(room(roomId));
        if (customers.isEmpty()) return "客户尚未进入房间";
        for (Member m : customers)
            if (!Boolean.TRUE.equals(m.verified)) return m.name + (m.verified == null ? "尚未完成身份核验" : "身份核验未通过");
        return null;
    }

    /** Recording may start once a customer is in the room and every customer passed the identity check. */
    public synchronized Map<String, Object> recordable(int roomId) {
        String reason = notReady(roomId);
        if (reason != null && !reason.equals("客户尚未进入房间")) reason = "客户身份核验未通过";
        return obj("recordable", reason == null, "reason", reason, "identityChecks", ready(roomId).get("details"));
    }

    private static List<Member> customers(Room room) {
        List<Member> out = new ArrayList<>();
        for (Member m : room.members.values()) if (m.role != 1) out.add(m);
        return out;
    }

    private static Map<String, Object> geo(Member m) {
        return obj("userId", m.userId, "locationName", m.locationName, "longitude", m.longitude, "latitude", m.latitude,
                "roles", List.of(m.role));
    }

    private Member member(int roomId, String userId) {
        Member m = room(roomId).members.get(userId);
        if (m == null) throw new Store.Refused(Store.FAILED, "用户不在房间内");
        return m;
    }

    private Room room(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) throw new Store.Refused(Store.FAILED, "房间不存在");
        return room;
    }

    private static int gender(String idNo) {
        return idNo != null && idNo.length() == 18 && Character.isDigit(idNo.charAt(16)) ? (idNo.charAt(16) - '0') % 2 : 0;
    }
}
