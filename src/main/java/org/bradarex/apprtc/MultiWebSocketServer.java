/*
 * Holds the chat rooms of a signalling server as a lazily created singleton. The singleton starts
 * a MultiWebSocketChannelServer on port 6168 and acts as its callback. Each text message is JSON
 * naming a command, a room and a client. onMessage creates the room when the device's own id asks
 * for it, registers peers up to the room's limit, and forwards signalling messages to one member,
 * to the host or to everyone else. Each room maps sockets to client ids and keeps a pong counter
 * per socket. The periodic check evicts sockets that sent no pong since the previous check, and
 * any room left with fewer than two members is closed and removed.
 */
package org.bradarex.apprtc;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.playercomponents.rtc.model.WebSocketCommand;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket管理类
 */
public class MultiWebSocketServer implements MultiWebSocketChannelServer.CallBack {
    public final String TAG = "sigsrv" + MultiWebSocketServer.class.getSimpleName();

    private static MultiWebSocketServer multiWebSocketServer;
    private MultiWebSocketChannelServer serverSocket = null;

    /**
     * Maps room id to room. It is a plain HashMap, and only createRoom and getRoom are
     * synchronized.
     */
    private Map<String, ChatRoom> rooms = new HashMap<>();

    private MultiWebSocketServer() {

    }

    /**
     * The first call both builds the instance and starts the server. If start fails, the instance
     * is still kept and returned, with no server running.
     */
    public static MultiWebSocketServer getInstance() {
        synchronized (MultiWebSocketServer.class) {
            if (multiWebSocketServer == null) {
                multiWebSocketServer = new MultiWebSocketServer();
                multiWebSocketServer.start(6168);
            }
        }
        return multiWebSocketServer;
    }

    /**
     * Stops the singleton's server and clears it, so the next getInstance builds a new one.
     * Exceptions are swallowed.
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

    /**
     * Fails when a room with this id already exists. The caller becomes the host. Example:
     * callType 6 sets limitNum to LIMIT_NUM_CALL_TYPE_VISIT (3), so the room is full at 3 members;
     * any other value, including the 0 from a missing field, sets a limit of 2.
     */
    public synchronized boolean createRoom(String roomId, String clientId, int callType) {
        Log.d("sigsrvans", "createRoom:" + roomId);
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            //房间已存在，无法创建
            return false;
        }

        room = new ChatRoom();
        room.roomId = roomId;
        room.hostId = clientId;
        if(callType== 6)
            room.limitNum=LIMIT_NUM_CALL_TYPE_VISIT;
        else
            room.limitNum=LIMIT_NUM_CALL_TYPE_AVC;
        rooms.put(roomId, room);
        return true;
    }

    public synchronized ChatRoom getRoom(String roomId) {
        return rooms.get(roomId);
    }

    /**
     * The clientId argument is not consulted. Both overloads return false for an unknown room, so
     * that case counts as not full.
     */
    public boolean isRoomFull(String roomId, String clientId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            return  room.isRoomFull();
        }
        return false;
    }

    public boolean isRoomFull(String roomId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            return  room.isRoomFull();
        }
        return false;
    }

    //用户登陆，需要判断socket及用户是否已经存在，如存在则不加入。
    public void UserLogin(String roomId, String clientId, WebSocket socket) {
        ChatRoom room = rooms.get(roomId);
        if(clientId==null|| socket==null){
            return;
        }

        if (room != null) {
            if (room.isInRoom(socket)) {// socket存在，不许再putsocket
                return;
            } else if (room.isInRoom(clientId)) { // 用户存在，不许再put客户。

                return;
            } else {
                room.put(socket, clientId);
            }
        }
    }

    /**
     * Once the socket is removed, an empty room is dropped. If the room still has fewer than two
     * members, AllUserLeave closes the last socket and destroys the room. Example: in a two-person
     * room one member leaves, one remains, so that remaining socket is closed and the room is
     * removed.
     */
    public void UserLeave(String roomId, String clientId, WebSocket socket) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isInRoom(socket)) {
            Log.i("webSocket", "Leave:" + clientId);
            room.remove(socket);
            if (room.isEmpty()) {
                rooms.remove(roomId);
            }
        }
        if (room != null && room.size() < 2) {
            AllUserLeave(roomId);
        }
    }

    /**
     * Looks up the socket across all rooms without knowing the room id, as used for closes and
     * timeouts. The labelled break ends both loops at the first match, so iteration stops right
     * after the removal. A room left with zero or one member is then destroyed through
     * AllUserLeave.
     */
    public void UserLeave(WebSocket socket) {
        Set<String> ketSetRooms = rooms.keySet();
        ChatRoom room = null;
        if (ketSetRooms != null) {
            roomLoop:
            for (String roomId : ketSetRooms) {
                ChatRoom candidate = rooms.get(roomId);
                Set<WebSocket> ketSet = candidate.map.keySet();
                if (ketSet != null) {
                    for (WebSocket roomSocket : ketSet) {
                        if (socket.equals(roomSocket)) {
                            candidate.remove(socket);
                            room = candidate;
                            break roomLoop;
                        }
                    }
                }
            }
        }
        if (room != null && room.size() < 2) {
            AllUserLeave(room.roomId);
        }
    }

    /**
     * Adds one to the pong count of the first room entry that holds this socket. Sockets that are
     * not in any room are ignored.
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
     * Collects every socket whose pong count is missing or not above 0, then resets every count to
     * 0. A socket must therefore answer at least once between two checks. Example: a socket joins
     * (count 1), the first check sees 1 and resets it to 0, and with no pong in the next 10 s the
     * following check returns it for eviction.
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
                        Integer integer = room.mapTimes.get(roomSocket);
                        if (integer == null || integer <= 0) {
                            Log.d("TimeOut", roomSocket.getRemoteSocketAddress() + "心跳为0");
                            webSocketList.add(roomSocket);
                        }
                        room.mapTimes.put(roomSocket, 0);
                    }
                }
            }
        }
        return webSocketList;
    }

    public String getUser(String roomId, WebSocket socket) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isInRoom(socket)) {
            return room.get(socket);
        }
        return null;
    }

    /**
     * Closes each member's socket and then empties the room and removes it. An empty room is
     * removed without closing anything.
     */
    public void AllUserLeave(String roomId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && !room.isEmpty()) {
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
     * Delivers only to the first member whose client id equals to. The boolean reports whether any
     * socket was found, which onMessage uses to answer an unreachable target.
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
     * Members are only ever added with a non-null client id, so this check passes for each of
     * them.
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
     * Sends to every member except webSocket. It returns true when at least one other member got
     * the message, which onMessage reads as "someone else is in the room".
     */
    public boolean SendMessageToOthers(String roomId, WebSocket webSocket, String message) {
        Log.d("sigsrvans", "SendMessageToOthers:start" + roomId);
        boolean result = false;
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<WebSocket> ketSet = room.map.keySet();
            Log.d("sigsrvans", "room.map:start" + roomId);
            for (WebSocket socket : ketSet) {
                if (!socket.equals(webSocket)) {
                    String clientId = room.get(socket);
                    if (clientId != null) {
                        Log.d("sigsrvans", "socket.send:start" + roomId);
                        socket.send(message);
                        result = true;
                    }
                }
            }
        }
        Log.d("sigsrvans", "SendMessageToOthers:end" + roomId);
        return result;
    }

    /**
     * Sends to the socket whose client id equals the room's hostId. Nothing is sent if the host
     * has no socket in the room.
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
     * Rejects negative ports. Address reuse is enabled before starting so the port can be bound
     * again soon after a previous server on it was closed. Any exception from construction or
     * start is caught, and false is returned.
     */
    public boolean start(int port) {
        boolean result = false;
        if (port < 0) {
            Log.i("webSocket", "Port error...");
            return result;
        }
        Log.i("webSocket", "Start ServerSocket...");
        try {
            serverSocket = new MultiWebSocketChannelServer(this, port, this);
            serverSocket.setReuseAddr(true);
            serverSocket.start();
            result = true;
            Log.i("webSocket", "Start ServerSocket Success...");
        } catch (Exception e) {
            Log.i("webSocket", "Start Failed...");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Waits up to 2000 ms for the server to close. Success is reported even when no server was
     * running.
     */
    public boolean stop() {
        boolean result = false;
        try {
            if (serverSocket != null) {
                serverSocket.stop(2000);
                serverSocket = null;
            }

            Log.i("webSocket", "Stop ServerSocket Success...");
            result = true;
        } catch (Exception e) {
            Log.i("webSocket", "Stop ServerSocket Failed...");
            e.printStackTrace();
        }
        return result;
    }

    public static final int LIMIT_NUM_CALL_TYPE_AVC = 2;
    public static final int LIMIT_NUM_CALL_TYPE_VISIT=3;
    /**
     * map and mapTimes share the same socket keys. put, remove and clear update both, and the
     * timeout check relies on every member having a count. limitNum is replaced by createRoom.
     */
    public static class ChatRoom {
        String roomId;
        String hostId;
        int limitNum = 2;
        Map<WebSocket, String> map = new HashMap<>();
        Map<WebSocket, Integer> mapTimes = new HashMap<>();

        public int size() {
            return map.size();
        }

        public boolean isRoomFull() {
            return map.size() >= limitNum;
        }

        public boolean isInRoom(String clientId) {
            return map.containsValue(clientId);
        }

        public boolean isInRoom(WebSocket socket) {
            return map.containsKey(socket);
        }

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

        public String get(WebSocket key) {
            return map.get(key);
        }

        public void clear() {
            map.clear();
            mapTimes.clear();
        }

        /**
         * Returns a live view of the client ids, not a copy. onMessage puts it into the ROOM_FULL
         * reply.
         */
        public Collection<String> getAllUser() {
            return map.values();
        }

        public WebSocket getHostWebSocket() {
            Set<WebSocket> ketSet = map.keySet();
            String clientId;
            for (WebSocket socket : ketSet) {
                clientId = map.get(socket);
                if (clientId != null && clientId.equals(hostId)) {
                    return socket;
                }
            }
            return null;
        }

        /**
         * Only counts sockets that already have an entry, so a pong from a socket that was removed
         * does not re-add it.
         */
        public void increaseTime(WebSocket conn) {
            Integer integer = mapTimes.get(conn);
            if (integer != null) {
                integer++;
                mapTimes.put(conn, integer);
            }
        }
    }

    // MultiWebSocketChannelServer.CallBack
    @Override
    public void onMessage(WebSocket conn, final String message) {
        Log.i("webSocket", message);
        try {
            // Missing fields come back as null or 0 from the helpers below, not as exceptions.
            // Malformed JSON or any other failure is printed, and the message is dropped.
            JSONObject jsonRequest = new JSONObject(message);

            String cmd = getJsonString(jsonRequest, "cmd");
            String roomId = getJsonString(jsonRequest, "roomId");
            String clientId = getJsonString(jsonRequest, "clientId");
            int callType=getJsonInt(jsonRequest, "callType");

            ChatRoom room = rooms.get(roomId);
            if (room == null) {
                // Only the local device's own id may create a missing room. Any other client
                // asking for an unknown room has its connection closed. A null clientId fails this
                // comparison and is closed too.
                if(DataProviderUtil.getInstance().getDataProvider().getDeviceId().equals(clientId)) {
                    boolean flag = createRoom(roomId, clientId,callType);
                    if (flag)// 创建房间成功后，给创建者发送一个房间创建成功的消息。
                    {
                        // A new room arms the first timeout check, 7 s away, and its creator gets
                        // ROOM_CREATED. The same message then goes on to the command handling
                        // below, so a creating REGISTER also registers the creator.
                        if (serverSocket != null)
                            serverSocket.startCheckUserTimeout();
                        JSONObject jsonResponseRoomCreated = new JSONObject();
                        jsonResponseRoomCreated.put("cmd", WebSocketCommand.SW_ROOM_CREATED.toString());
                        jsonResponseRoomCreated.put("roomId", roomId);
                        jsonResponseRoomCreated.put("clientId", clientId);
                        SendMessageToUser(conn, jsonResponseRoomCreated.toString());

                        room = getRoom(roomId);
                    }
                }else{
                    conn.close();
                    return;
                }
            }

            if (room != null) {
                if (WebSocketCommand.SW_REGISTER.toString().equals(cmd)) {
                    // A full room answers ROOM_FULL with the host and current member ids, and the
                    // sender is not added.
                    if (isRoomFull(roomId, clientId)) {
                        JSONObject jsonResponseRoomFull = new JSONObject();
                        jsonResponseRoomFull.put("cmd", WebSocketCommand.SW_ROOM_FULL.toString());
                        jsonResponseRoomFull.put("roomId", roomId);
                        jsonResponseRoomFull.put("clientId", clientId);
                        jsonResponseRoomFull.put("hostId", room.hostId);
                        jsonResponseRoomFull.put("clientsInRoom", room.getAllUser());
                        SendMessageToUser(conn, jsonResponseRoomFull.toString());
                    } else {
                        UserLogin(roomId, clientId, conn);
                        JSONObject jsonResponsePeerJoin = new JSONObject();
                        jsonResponsePeerJoin.put("cmd", WebSocketCommand.SW_PEER_JOIN.toString());
                        jsonResponsePeerJoin.put("roomId", roomId);
                        jsonResponsePeerJoin.put("clientId", clientId);
                        // PEER_JOIN is sent to the other members even if UserLogin skipped a
                        // duplicate. If nobody else received it and the sender is not the device
                        // itself, the connection is closed. Example: the device registering alone
                        // gets SELF_JOINED, while a guest registering into a room with no one else
                        // is disconnected.
                        if (!SendMessageToOthers(roomId, conn, jsonResponsePeerJoin.toString())
                                &&!DataProviderUtil.getInstance().getDataProvider().getDeviceId().equals(clientId)) {//没有人了并且不是自己，则关闭连接
                            conn.close();
                            Log.d("sigsrvans", "conn.close1():end" + roomId);
                        } else{
                            Log.d("sigsrvans", "SW_SELF_JOINED:start" + roomId);
                            JSONObject jsonResponseSelfJoined = new JSONObject();
                            jsonResponseSelfJoined.put("cmd", WebSocketCommand.SW_SELF_JOINED.toString());
                            jsonResponseSelfJoined.put("roomId", roomId);
                            jsonResponseSelfJoined.put("clientId", clientId);
                            SendMessageToUser(conn, jsonResponseSelfJoined.toString());
                        }
                    }
                } else if (WebSocketCommand.SW_MESSAGE.toString().equals(cmd) && room.isInRoom(conn)) {
                    // Forwarding needs membership, and both from and to must be present, or
                    // getString throws and the message is dropped. Example: to names an id with no
                    // socket in the room, so the other members get a BYE carrying that id.
                    String from = jsonRequest.getString("from");
                    String to = jsonRequest.getString("to");
                    if (!TextUtils.isEmpty(to) && !SendMessageToUser(roomId, to, message)) { // 如果有接收方并且消息发送失败则通知发送方消息无法发送。
                        JSONObject jsonResponseBye = new JSONObject();
                        jsonResponseBye.put("cmd", WebSocketCommand.SW_BYE.toString());
                        jsonResponseBye.put("roomId", roomId);
                        jsonResponseBye.put("clientId", to);
                        SendMessageToOthers(roomId, conn, jsonResponseBye.toString());
                    }
                } else if (WebSocketCommand.SW_BYE.toString().equals(cmd)) {
                    // The sender is removed before the BYE is broadcast. If removal left fewer
                    // than two members, the room is already destroyed and the broadcast finds no
                    // room.
                    UserLeave(roomId, clientId, conn);
                    JSONObject jsonResponseBye = new JSONObject();
                    jsonResponseBye.put("cmd", WebSocketCommand.SW_BYE.toString());
                    jsonResponseBye.put("roomId", roomId);
                    jsonResponseBye.put("clientId", clientId);
                    SendMessageToOthers(roomId, conn, jsonResponseBye.toString());
                } else if (WebSocketCommand.SW_SHUTDOWN.toString().equals(cmd)) {
                    // Only a member can close the whole room.
                    if (room.isInRoom(conn)) {
                        AllUserLeave(roomId);
                    }
                } else if (WebSocketCommand.SW_VIDEO_ENABLE.toString().equals(cmd)) {
                    SendMessageToOthers(roomId, conn, message);
                } else if (WebSocketCommand.SW_VISIT_CALL.toString().equals(cmd)) {
                    SendMessageToHost(roomId, conn, message);
                } else if (WebSocketCommand.SW_VISIT_CALL_PARA.toString().equals(cmd)) {
                    SendMessageToOthers(roomId, conn, message);
                } else if (WebSocketCommand.SW_FORWARD_CALL.toString().equals(cmd) && room.isInRoom(conn)) {
                    SendMessageToHost(roomId, conn, message);
                }  else {
                    Log.e(TAG, "接收d到无法处理的消息");
                }
            } else {
                // Reached when no room exists and none could be created for this message.
                JSONObject jsonResponseRoomMismatch = new JSONObject();
                jsonResponseRoomMismatch.put("cmd", WebSocketCommand.SW_ROOM_MISMATCH.toString());
                jsonResponseRoomMismatch.put("roomId", roomId);
                jsonResponseRoomMismatch.put("clientId", clientId);
                SendMessageToUser(conn, jsonResponseRoomMismatch.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onWebSocketPong(WebSocket conn) {
        UserPong(conn);
    }

    @Override
    public boolean onCheckUserTimeout() {
        // Each stale socket is removed from its room, and a room left with fewer than two members
        // is destroyed. Returning true once no rooms remain tells the channel to stop re-arming
        // the check.
        List<WebSocket> webSocketList = CheckUserTimeout();
        if (webSocketList != null && !webSocketList.isEmpty()) {
            for (WebSocket webSocket : webSocketList) {
                UserLeave(webSocket);
            }
        }
        if (rooms == null || rooms.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the key is absent or its value cannot be read as a string, and getJsonInt
     * returns 0 in the same cases, so optional fields never abort parsing.
     */
    private String getJsonString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    private int getJsonInt(JSONObject json, String key) {
        int value = 0;
        try {
            value = json.getInt(key);
        } catch (JSONException e) {
        }
        return value;
    }

}
