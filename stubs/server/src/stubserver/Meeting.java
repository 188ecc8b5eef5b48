// Stand-in for the backend's meeting rooms (remote recording): rooms, their members, messages, locations and identity checks.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        public String agentCode, busiNums, recordType;
        public JsonElement participants, talkInfos;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Map<String, Object>> messages = new ArrayList<>();
    }

    public static final int SDK_APP_ID = 1400000001;
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoom = 8000, nextMsg;

    public synchronized Map<String, Object> createRoom(Store.Agent a, String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        Room room = new Room();
        room.roomId = ++nextRoom;
        room.agentCode = a.agentCode;
        room.busiNums = in.get("busiNums").getAsString();
        room.recordType = in.get("recordType").getAsString();
        room.participants = in.get("participants");
        Member agent = new Member();
        agent.userId = a.agentCode; agent.name = a.name; agent.idNo = a.idNo; agent.role = 1; agent.verified = true;
        room.members.put(agent.userId, agent);
        rooms.put(room.roomId, room);
        return obj("needIdentityCheck", false, "userDocSliding", true, "roomId", room.roomId, "sdkAppId", SDK_APP_ID,
                "userId", a.agentCode, "userSign", userSig(a.agentCode), "identityCheckSession", null, "checkType", 0,
                "agentInfo", obj("role", 1, "name", a.name, "gender", gender(a.idNo), "birthday", a.birth,
                        "idType", a.idType, "idNo", a.idNo, "cellphone", a.mobile));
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
        Map<String, Object> m = obj("from", in.get("from").getAsString(), "to", in.get("to").getAsString(), "roomId", room.roomId,
                "msgId", ++nextMsg, "msgType", in.get("msgType").getAsString(), "msgBody", msgBody);
        room.messages.add(m);
        JsonElement point = msgBody != null && msgBody.isJsonObject() ? msgBody.getAsJsonObject().get("pointID") : null;
        return obj("msgId", m.get("msgId"), "msgType", m.get("msgType"), "pointId", point == null ? null : point.getAsString(),
                "audioUrls", new ArrayList<String>());
    }

    /** Messages after lastMsgId sent to this user (or to all) by someone else. */
    public synchronized Map<String, Object> messages(int roomId, int lastMsgId, String userId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> m : room(roomId).messages)
            if ((int) m.get("msgId") > lastMsgId && !userId.equals(m.get("from")) && ("*".equals(m.get("to")) || userId.equals(m.get("to"))))
                items.add(m);
        return obj("dataItems", items);
    }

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

    /** Recording may start once a customer is in the room and every customer passed the identity check. */
    public synchronized Map<String, Object> recordable(int roomId) {
        Map<String, Object> ready = ready(roomId);
        String reason = customers(room(roomId)).isEmpty() ? "客户尚未进入房间" : (boolean) ready.get("pass") ? null : "客户身份核验未通过";
        return obj("recordable", reason == null, "reason", reason, "identityChecks", ready.get("details"));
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
