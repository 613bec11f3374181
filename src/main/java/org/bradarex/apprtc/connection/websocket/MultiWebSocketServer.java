/*
 * Runs a single WebSocket signaling relay that keeps chat rooms keyed by room id, where each room
 * maps connected sockets to client ids and forwards JSON commands between members. getInstance
 * creates the instance and starts the channel server on a fixed port, and the channel server calls
 * back into onMessage, onWebSocketPong and onCheckUserTimeout. onMessage reads cmd, roomId,
 * clientId, callType and clientInfo. A room that does not exist yet is created only when clientId
 * equals this device's id, and register, relay, bye and shutdown commands then act on it.
 * Heartbeat counts rise on each pong and drop to zero at each timeout check, so a socket with no
 * pong between two checks is evicted.
 */
package org.bradarex.apprtc.connection.websocket;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.constant.PortInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.services.rtc.model.WebSocketCommand;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bradarex.apprtc.MultiWebSocketChannelServer;
import org.bradarex.apprtc.connection.Client;
import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;


public class MultiWebSocketServer implements MultiWebSocketChannelServer.CallBack {
    /**
     * Used only by the log line for unhandled commands.
     */
    public final String TAG = "sigsrv" + MultiWebSocketServer.class.getSimpleName();
    /**
     * Room capacities, compared against the member count in ChatRoom.isRoomFull: an ordinary call
     * holds 2 sockets and a visit call holds 3.
     */
    public static final int LIMIT_NUM_CALL_TYPE_AVC = 2;
    public static final int LIMIT_NUM_CALL_TYPE_VISIT = 3;
    /**
     * Shared instance, created and cleared under the class lock in getInstance and release.
     */
    private static MultiWebSocketServer multiWebSocketServer = null;

    /**
     * Null until start succeeds, and null again after stop.
     */
    private MultiWebSocketChannelServer serverSocket = null;
    /**
     * Entries are added by createRoom and removed when a room empties or AllUserLeave runs.
     */
    private Map<String, ChatRoom> rooms = new HashMap<String, ChatRoom>();

    private MultiWebSocketServer() {
        super();
    }

    /**
     * On the first call this sets the shared port field, stores the new instance and starts the
     * server. The instance is returned whatever start reports, and later calls return it unchanged
     * until release clears it.
     */
    public static MultiWebSocketServer getInstance() {
        synchronized (MultiWebSocketServer.class) {
            if (multiWebSocketServer == null) {
                PortInfo.WEBRTC_SOCKET_PORT = 6168;
                multiWebSocketServer = new MultiWebSocketServer();
                multiWebSocketServer.start(PortInfo.WEBRTC_SOCKET_PORT);
            }
        }
        return multiWebSocketServer;
    }

    /**
     * Stops the server held by the shared instance and clears it, so the next getInstance builds
     * and starts a fresh one. Any exception from stop is swallowed.
     */
    public void release() {
        synchronized (MultiWebSocketServer.class) {
            try {
                if (multiWebSocketServer != null) {
                    multiWebSocketServer.stop();
                    multiWebSocketServer = null;
                }
            } catch (Exception e) {
            }
        }
    }

    //要加锁
    public synchronized boolean createRoom(String roomId, String hostId, int callType) {
        // Returns false when the id already exists, so an existing room's host and limit are never
        // overwritten. For example, callType 6 gives a limit of 3, while 0 (what a message without
        // callType yields) gives 2.
        Log.d("sigsrvans", "createRoom:" + roomId);
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            return false;
        }
        room = new ChatRoom();
        room.roomId = roomId;
        room.hostId = hostId;
        // call type 6 allows a third participant
        if (callType == 6) {
            room.limitNum = MultiWebSocketServer.LIMIT_NUM_CALL_TYPE_VISIT;
        } else {
            room.limitNum = MultiWebSocketServer.LIMIT_NUM_CALL_TYPE_AVC;
        }

        rooms.put(roomId, room);

        return true;
    }

    public synchronized ChatRoom getRoom(String roomId) {
        return rooms.get(roomId);
    }

    /**
     * An unknown room counts as not full.
     */
    public boolean isRoomFull(String roomId, String clientId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isRoomFull()) {
            return true;
        }
        return false;
    }

    public boolean isRoomFull(String roomId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isRoomFull()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the stored Client values into a new array, so the fixed-size list does not change
     * when the room changes. Returns null when the room does not exist.
     */
    public List<Client> getRoomClients(String roomId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            return Arrays.asList(room.getClients().values().toArray(new Client[0]));
        }
        return null;
    }

    /**
     * Adds the member only when the room exists, both ids are non-null, and neither the socket nor
     * the client id is already present. A client id is therefore bound to at most one socket, and
     * a repeated register is silently ignored. put also starts the socket's heartbeat count at 1.
     */
    public void UserLogin(String roomId, String clientId, WebSocket socket, Client client) {
        ChatRoom room = rooms.get(roomId);
        if (clientId != null && socket != null && room != null) {
            if (!room.isInRoom(socket)) {
                if (!room.isInRoom(clientId)) {
                    room.put(socket, clientId);
                    if (client != null) {
                        room.clientMap.put(clientId, client);
                    }
                }
            }
        }
    }

    /**
     * When the socket leaves and the room becomes empty, the room is dropped from the map. If the
     * room still has fewer than 2 members, AllUserLeave closes the rest. Example: with 2 members,
     * one leaves, the size becomes 1, and the remaining socket is closed and the room removed.
     */
    public void UserLeave(String roomId, String clientId, WebSocket socket) {
        ChatRoom room = rooms.get(roomId);
        if ((room != null) && room.isInRoom(socket)) {
            Log.i("webSocket", "Leave:" + clientId);
            room.remove(socket);
            if (room.isEmpty()) {
                rooms.remove(roomId);
            }
        }
        if (room != null && room.size() < 2) {
            this.AllUserLeave(roomId);
        }
    }

    /**
     * Searches every room for the socket. The labeled break leaves both loops at the first match,
     * so room still points at the room that held it.
     */
    public void UserLeave(WebSocket socket) {
        ChatRoom room = null;
        Set<String> ketSetRooms = rooms.keySet();
        if (ketSetRooms != null) {
            roomLoop:
            for (String roomId : ketSetRooms) {
                room = rooms.get(roomId);

                Set<WebSocket> ketSet = room.map.keySet();
                if (ketSet != null) {
                    for (WebSocket roomSocket : ketSet) {
                        if (socket.equals(roomSocket)) {
                            room.remove(socket);
                            break roomLoop;
                        }
                    }
                }
                // Reset on each room without a match, so the check after the loop acts only when
                // the socket was found.
                room = null;
            }
        }


        if ((room != null) && room.size() < 2) {
            this.AllUserLeave(room.roomId);
        }
    }

    /**
     * Raises the heartbeat count only in the first room that holds the socket, then stops.
     */
    public void UserPong(WebSocket socket) {
        Set<String> ketSetRooms = rooms.keySet();
        if (ketSetRooms != null) {
            for (String roomId : ketSetRooms) {
                ChatRoom room = rooms.get(roomId);
                Set<WebSocket> ketSet = room.map.keySet();
                if (ketSet != null) {
                    for (WebSocket roomSocket : ketSet) {
                        if (socket.equals(roomSocket)) {
                            Log.d("TimeOut", roomSocket.getRemoteSocketAddress() + "心跳到达");
                            room.increaseTime(socket);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the sockets whose count is missing or at most 0, then sets every count to 0.
     * Example: a socket registers with count 1, survives the first check and is reset to 0. With
     * one pong it reaches 1 and survives the next check; with no pong it is collected.
     */
    public List<WebSocket> CheckUserTimeout() {
        List<WebSocket> webSocketList = new ArrayList<>();
        Set<String> ketSetRooms = rooms.keySet();
        if (ketSetRooms != null) {
            for (String roomId : ketSetRooms) {
                ChatRoom room = rooms.get(roomId);
                Set<WebSocket> ketSet = room.map.keySet();
                if (ketSet != null) {
                    for (WebSocket roomSocket : ketSet) {
                        Integer times = room.mapTimes.get(roomSocket);
                        if (times == null || times <= 0) {
                            Log.d("TimeOut", roomSocket.getRemoteSocketAddress() + "心跳为0");
                            webSocketList.add(roomSocket);
                        }
                        // The reset follows the read, so a pong counts only for the window before
                        // the next check.
                        room.mapTimes.put(roomSocket, 0);
                    }
                }
            }
        }

        return webSocketList;
    }

    /**
     * Returns null for an unknown room or for a socket that is not a member.
     */
    public String getUser(String roomId, WebSocket socket) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isInRoom(socket)) {
            return room.get(socket);
        }
        return null;
    }

    /**
     * Closes every member socket first, then clears the room's socket and heartbeat maps and
     * removes the room.
     */
    public void AllUserLeave(String roomId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isEmpty() == false) {
            Set<WebSocket> ketSet = room.map.keySet();
            for (WebSocket socket : ketSet) {
                socket.close();
            }
        }

        if (room != null) {
            room.clear();
            Log.d("sigsrvans", "destroyRoom:" + roomId);
            rooms.remove(roomId);
        }
    }

    public void SendMessageToUser(WebSocket socket, String message) {
        if (socket != null) {
            socket.send(message);
        }
    }

    /**
     * Sends to the first socket whose client id equals to, and returns whether anything was sent.
     * Because UserLogin keeps client ids unique, at most one socket matches.
     */
    public boolean SendMessageToUser(String roomId, String to, String message) {
        boolean result = false;
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<WebSocket> ketSet = room.map.keySet();
            for (WebSocket socket : ketSet) {
                String clientId = room.get(socket);
                if (clientId != null && clientId.equals(to)) {
                    socket.send(message);
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Sends to every member socket that has a non-null client id, the sender included.
     */
    public void SendMessageToAll(String roomId, String message) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<WebSocket> ketSet = room.map.keySet();
            for (WebSocket socket : ketSet) {
                String clientId = room.get(socket);
                if (clientId != null) {
                    socket.send(message);
                }
            }
        }
    }

    /**
     * Skips the sender and returns true if at least one other member got the message. Registration
     * uses the result to find a remote client that is alone in the room.
     */
    public boolean SendMessageToOthers(String roomId, WebSocket webSocket, String message) {
        Log.d("sigsrvans", "SendMessageToOthers:start" + roomId);
        boolean result = false;
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<WebSocket> ketSet = room.map.keySet();
            Log.d("sigsrvans", "room.map:start" + roomId);

            for (WebSocket socket : ketSet) {
                if (socket.equals(webSocket)) {
                    continue;
                }
                String clientId = room.get(socket);
                if (clientId != null) {
                    Log.d("sigsrvans", "socket.send:start" + roomId);
                    socket.send(message);
                    result = true;
                }
            }
        }

        Log.d("sigsrvans", "SendMessageToOthers:end" + roomId);
        return result;

    }

    /**
     * Looks up the socket registered under the room's hostId. Nothing is sent if the host is not
     * connected.
     */
    public void SendMessageToHost(String roomId, WebSocket webSocket, String message) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            WebSocket hostWebSocket = room.getHostWebSocket();
            if (hostWebSocket != null) {
                hostWebSocket.send(message);
            }
        }
    }

    /**
     * A negative port is rejected without creating a server. A failure while creating or starting
     * the server is logged and reported as false.
     */
    public boolean start(int port) {
        if (port < 0) {
            Log.i("webSocket", "Port error...");
            return false;
        }
        Log.i("webSocket", "Start ServerSocket...");
        try {
            serverSocket = new MultiWebSocketChannelServer(this, port, this);
            serverSocket.setReuseAddr(true);
            serverSocket.start();
            Log.i("webSocket", "Start ServerSocket Success...");
            return true;
        } catch (Exception e) {
            Log.i("webSocket", "Start Failed...");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes 2000 to the channel server's stop and clears the field. Returns false if stopping
     * throws.
     */
    public boolean stop() {
        try {
            if (serverSocket != null) {
                serverSocket.stop(2000);
                serverSocket = null;
            }
            Log.i("webSocket", "Stop ServerSocket Success...");
            return true;
        } catch (Exception e) {
            Log.i("webSocket", "Stop ServerSocket Failed...");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // 接收来自客户端的消息
        Log.i("webSocket", message);

        // Missing string fields become null and a missing callType becomes 0 through the helpers
        // below. Malformed JSON is caught at the end and the message is dropped without a reply.
        JSONObject jsonRequest = null;
        try {
            jsonRequest = new JSONObject(message);
            String cmd = getJsonString(jsonRequest, "cmd");
            String roomId = getJsonString(jsonRequest, "roomId");
            String clientId = getJsonString(jsonRequest, "clientId");
            int callType = getJsonInt(jsonRequest, "callType");
            String clientInfo = getJsonString(jsonRequest, "clientInfo");
            // For a room that does not exist, only this device's own client id may create it. Any
            // other sender, or a message without clientId, has its connection closed.
            ChatRoom room = rooms.get(roomId);
            if (room == null) {
                //创建房间，然后创建本地用户
                if (!DataProvider.getInstance().getDeviceId().equals(clientId)) {
                    conn.close();
                    return;
                }
                // When creation succeeds, the timeout checker is started and SW_ROOM_CREATED is
                // sent to the creator. room is then reloaded, so the same message can continue
                // into registration. If creation returns false, room stays null and the sender
                // gets SW_ROOM_MISMATCH.
                boolean flag = createRoom(roomId, clientId, callType);
                if (flag) {
                    if (serverSocket != null) {
                        serverSocket.startCheckUserTimeout();
                    }
                    //通知房间创建
                    {
                        JSONObject jsonResponseRoomCreated = new JSONObject();
                        jsonResponseRoomCreated.put("cmd", WebSocketCommand.SW_ROOM_CREATED.toString());
                        jsonResponseRoomCreated.put("roomId", roomId);
                        jsonResponseRoomCreated.put("clientId", clientId);
                        this.SendMessageToUser(conn, jsonResponseRoomCreated.toString());

                        room = getRoom(roomId);
                    }

                }
            }
            if (room != null) {
                if (WebSocketCommand.SW_REGISTER.toString().equals(cmd)) {
                    //判断是否已经满房


                    if (isRoomFull(roomId, clientId)) {
                        // The full reply lists the host id and the client ids now in the room, and
                        // the sender does not join.
                        JSONObject jsonResponseRoomFull = new JSONObject();
                        jsonResponseRoomFull.put("cmd", WebSocketCommand.SW_ROOM_FULL.toString());
                        jsonResponseRoomFull.put("roomId", roomId);
                        jsonResponseRoomFull.put("clientId", clientId);
                        jsonResponseRoomFull.put("hostId", room.hostId);
                        jsonResponseRoomFull.put("clientsInRoom", room.getAllUser());
                        this.SendMessageToUser(conn, jsonResponseRoomFull.toString());
                        return;
                    }
                    // clientInfo is parsed with Gson into a Client. UserLogin stores it only when
                    // it is non-null.
                    Client client = GSONHelper.getInstance().fromJson(clientInfo, Client.class);
                    this.UserLogin(roomId, clientId, conn, client);

                    //1.通知有人来了
                    {
                        // The join is broadcast to the other members. If none of them received it
                        // and the registrant is not this device, the connection is closed, so a
                        // remote client cannot wait alone in a room.
                        JSONObject jsonResponsePeerJoin = new JSONObject();
                        jsonResponsePeerJoin.put("cmd", WebSocketCommand.SW_PEER_JOIN.toString());
                        jsonResponsePeerJoin.put("roomId", roomId);
                        jsonResponsePeerJoin.put("clientId", clientId);

                        boolean isSend = this.SendMessageToOthers(roomId, conn, jsonResponsePeerJoin.toString());
                        if (!isSend && !DataProvider.getInstance().getDeviceId().equals(clientId)) {
                            conn.close();
                            Log.d("sigsrvans", "conn.close1():end" + roomId);
                            return;
                        }
                    }
                    //告知进入房间
                    {
                        // roomClients is added as a Gson-produced JSON string nested inside this
                        // JSON reply.
                        Log.d("sigsrvans", "SW_SELF_JOINED:start" + roomId);

                        JSONObject jsonResponseSelfJoined = new JSONObject();
                        jsonResponseSelfJoined.put("cmd", WebSocketCommand.SW_SELF_JOINED.toString());
                        jsonResponseSelfJoined.put("roomId", roomId);
                        jsonResponseSelfJoined.put("clientId", clientId);

                        List<Client> roomClients = getRoomClients(roomId);
                        if (roomClients != null) {
                            jsonResponseSelfJoined.put("roomClients", GSONHelper.getInstance().toJson(roomClients));
                        }
                        this.SendMessageToUser(conn, jsonResponseSelfJoined.toString());
                    }
                } else if (WebSocketCommand.SW_MESSAGE.toString().equals(cmd)) {
                    // a message without a sender is rejected by the exception
                    jsonRequest.getString("from");
                    // getString throws when to is missing, and the catch below drops the message.
                    // The message is relayed unchanged, and only when the sender is a member. If
                    // no member has the target id, the others get SW_BYE for that id.
                    String to = jsonRequest.getString("to");
                    if (!TextUtils.isEmpty(to) && room.isInRoom(conn)) {
                        boolean isSend = this.SendMessageToUser(roomId, to, message);
                        if (!isSend) {
                            //通知有人bye
                            JSONObject jsonResponseBye = new JSONObject();
                            jsonResponseBye.put("cmd", WebSocketCommand.SW_BYE.toString());
                            jsonResponseBye.put("roomId", roomId);
                            jsonResponseBye.put("clientId", to);
                            this.SendMessageToOthers(roomId, conn, jsonResponseBye.toString());
                        }
                    }


                } else if (WebSocketCommand.SW_BYE.toString().equals(cmd)) {
                    // Only a member socket can say bye. Example with 2 members: UserLeave leaves 1
                    // member, so AllUserLeave closes that socket and removes the room, and the
                    // broadcast below then finds no room and sends nothing. With 3 members, the
                    // other two receive the bye.
                    String memberId = this.getUser(roomId, conn);
                    if (memberId == null) {
                        return;
                    }
                    this.UserLeave(roomId, memberId, conn);
                    //通知有人bye
                    {
                        JSONObject jsonResponseBye = new JSONObject();
                        jsonResponseBye.put("cmd", WebSocketCommand.SW_BYE.toString());
                        jsonResponseBye.put("roomId", roomId);
                        jsonResponseBye.put("clientId", memberId);
                        this.SendMessageToOthers(roomId, conn, jsonResponseBye.toString());
                    }

                } else if (WebSocketCommand.SW_SHUTDOWN.toString().equals(cmd)) {
                    // Only a member socket can close the whole room.
                    if (room.isInRoom(conn)) {
                        this.AllUserLeave(roomId);
                    }

                } else if (WebSocketCommand.SW_VIDEO_ENABLE.toString().equals(cmd)) {
                    // Forwarded unchanged to every other member.
                    this.SendMessageToOthers(roomId, conn, message);
                } else if (WebSocketCommand.SW_VISIT_CALL.toString().equals(cmd)) {
                    // Forwarded unchanged to the host's socket only.
                    this.SendMessageToHost(roomId, conn, message);
                } else if (WebSocketCommand.SW_VISIT_CALL_PARA.toString().equals(cmd)) {
                    this.SendMessageToOthers(roomId, conn, message);
                } else if (WebSocketCommand.SW_FORWARD_CALL.toString().equals(cmd) && room.isInRoom(conn)) {
                    this.SendMessageToHost(roomId, conn, message);
                } else {
                    Log.e(TAG, "接收d到无法处理的消息");
                }
            } else {
                // Reached when the room is still missing after the creation attempt above.
                JSONObject jsonResponseRoomMismatch = new JSONObject();
                jsonResponseRoomMismatch.put("cmd", WebSocketCommand.SW_ROOM_MISMATCH.toString());
                jsonResponseRoomMismatch.put("roomId", roomId);
                jsonResponseRoomMismatch.put("clientId", clientId);
                this.SendMessageToUser(conn, jsonResponseRoomMismatch.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Each pong from the channel server counts as one heartbeat for that socket.
     */
    @Override
    public void onWebSocketPong(WebSocket conn) {
        this.UserPong(conn);
    }

    /**
     * Evicts each timed-out socket through UserLeave(socket), which can close whole rooms. Returns
     * true when no rooms remain, whether or not anything timed out.
     */
    @Override
    public boolean onCheckUserTimeout() {
        List<WebSocket> webSocketList = CheckUserTimeout();
        if (webSocketList != null && !webSocketList.isEmpty()) {
            for (WebSocket webSocket : webSocketList) {
                this.UserLeave(webSocket);
            }
            return rooms.isEmpty();
        } else {
            if (rooms == null || rooms.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns null when the key is missing or its value cannot be read as a string.
     */
    private String getJsonString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns 0 when the key is missing or not an integer. For callType, 0 selects the ordinary
     * two-member limit.
     */
    private int getJsonInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The socket-to-client-id map defines membership. mapTimes holds heartbeat counts kept in step
     * with it by put, remove and clear. clientMap holds Client details by client id. limitNum
     * stays at 2 until createRoom sets it.
     */
    public static class ChatRoom {
        String roomId;
        String hostId;
        int limitNum = LIMIT_NUM_CALL_TYPE_AVC;
        Map<WebSocket, String> map = new HashMap<WebSocket, String>();
        Map<WebSocket, Integer> mapTimes = new HashMap<WebSocket, Integer>();//心跳次数
        Map<String, Client> clientMap = new HashMap<String, Client>();

        public int size() {
            return map.size();
        }

        /**
         * Example: an ordinary room with 2 sockets is full, so a third register gets SW_ROOM_FULL.
         */
        public boolean isRoomFull() {
            return map.size() >= limitNum;
        }


        /**
         * Scans the values one by one, because client ids are stored as values, not keys.
         */
        public boolean isInRoom(String clientId) {
            return map.containsValue(clientId);
        }

        public boolean isInRoom(WebSocket socket) {
            return map.containsKey(socket);
        }


        /**
         * The count starts at 1 so a new socket survives the first timeout check even before any
         * pong.
         */
        public void put(WebSocket socket, String clientId) {
            map.put(socket, clientId);
            mapTimes.put(socket, 1);
        }

        public void remove(WebSocket socket) {
            map.remove(socket);
            mapTimes.remove(socket);
        }

        public boolean isEmpty() {
            return map.isEmpty();
        }

        public String get(WebSocket socket) {
            return map.get(socket);
        }

        public void clear() {
            map.clear();
            mapTimes.clear();
        }

        /**
         * Returns the map's live view of client ids, not a copy.
         */
        public Collection<String> getAllUser() {
            return map.values();
        }

        /**
         * Scans the members for hostId and returns null when the host has not registered.
         */
        public WebSocket getHostWebSocket() {
            Set<WebSocket> ketSet = map.keySet();
            for (WebSocket socket : ketSet) {
                String clientId = map.get(socket);
                if (clientId != null && clientId.equals(hostId)) {
                    return socket;
                }
            }
            return null;
        }

        /**
         * Only counts that already exist are raised, so a pong from a removed socket adds no
         * entry.
         */
        public void increaseTime(WebSocket conn) {
            Integer times = mapTimes.get(conn);
            if (times != null) {
                times++;
                mapTimes.put(conn, times);
            }
        }

        /**
         * Returns the stored map itself, which UserLogin writes into directly.
         */
        public Map<String, Client> getClients() {
            return clientMap;
        }
    }

}
