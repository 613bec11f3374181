/*
 * Runs a TCP signaling server for call rooms: the channel server delivers each text line, pong and
 * timeout tick through the CallBack methods, and this class keeps rooms keyed by room ID, each
 * mapping sockets to client IDs. onMessage parses JSON commands, lets only the local device open a
 * room, registers joining peers up to the room's limit, and relays signaling messages to one peer,
 * to all other peers or to the host. Pongs raise a per-socket counter that each timeout check
 * reads and then resets, so a socket silent between two checks is dropped. When a room falls below
 * two members, every remaining socket is closed and the room is deleted.
 */
package org.bradarex.apprtc.connection.tcp;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bradarex.apprtc.connection.Client;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiTcpSocketServer implements MultiTcpSocketChannelServer.CallBack {

    /**
     * Member limits per room: a visit call (callType 6) allows three sockets, any other call type
     * two.
     */
    public static final int LIMIT_NUM_CALL_TYPE_AVC = 2;
    public static final int LIMIT_NUM_CALL_TYPE_VISIT = 3;
    public final String TAG = "devlog" + MultiTcpSocketServer.class.getSimpleName();

    /**
     * Singleton created and started by getInstance and cleared by release, both under the class
     * lock.
     */
    private static MultiTcpSocketServer multiSocketWrapServer;
    private MultiTcpSocketChannelServer serverSocket = null;
    /**
     * Rooms by room ID; an entry lives from createRoom until AllUserLeave removes it.
     */
    private Map<String, ChatRoom> rooms = new HashMap<>();

    /**
     * Lazily creates the singleton, setting the shared port to 6169 on first creation, and starts
     * the listener whenever none is running. A failed start leaves serverSocket null and is only
     * logged, so the next call tries again.
     */
    public static MultiTcpSocketServer getInstance() {
        synchronized (MultiTcpSocketServer.class) {
            if (multiSocketWrapServer == null) {
                PortInfo.WEBRTC_SOCKET_PORT = 6169;
                multiSocketWrapServer = new MultiTcpSocketServer();
            }
            if (multiSocketWrapServer.serverSocket == null) {
                multiSocketWrapServer.start(PortInfo.WEBRTC_SOCKET_PORT);
            }
            return multiSocketWrapServer;
        }
    }

    private MultiTcpSocketServer() {
    }

    /**
     * Stops and drops the singleton whichever instance this is called on, so the next getInstance
     * builds a fresh server with no rooms; exceptions from stopping are swallowed.
     */
    public void release() {
        synchronized (MultiTcpSocketServer.class) {
            try {
                if (multiSocketWrapServer != null) {
                    multiSocketWrapServer.stop();
                    multiSocketWrapServer = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns false without changes when the ID is taken, so the first creator's host and limit
     * stick. callType 6 gets limit 3; anything else, including the 0 that a missing field yields,
     * gets 2.
     */
    public synchronized boolean createRoom(String roomId, String clientId, int callType) {
        Log.d("devlogroom", "createRoom:" + roomId);
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            return false;
        } else {
            room = new ChatRoom();
            room.roomId = roomId;
            room.hostId = clientId;
            // Call type 6 is a visit call
            if (callType == 6) {
                room.limitNum = LIMIT_NUM_CALL_TYPE_VISIT;
            } else {
                room.limitNum = LIMIT_NUM_CALL_TYPE_AVC;
            }
            rooms.put(roomId, room);
            return true;
        }
    }


    public synchronized ChatRoom getRoom(String roomId) {
        return rooms.get(roomId);
    }

    /**
     * clientId is not consulted, so the result matches the one-argument form; an unknown room
     * counts as not full.
     */
    public boolean isRoomFull(String roomId, String clientId) {
        ChatRoom room = rooms.get(roomId);
        return (room != null) && room.isRoomFull();
    }

    public boolean isRoomFull(String roomId) {
        ChatRoom room = rooms.get(roomId);
        return (room != null) && room.isRoomFull();
    }

    /**
     * Returns a fixed-size snapshot of the Client descriptors stored at login (only for clients
     * that sent clientInfo), or null for an unknown room.
     */
    public List<Client> getRoomClients(String roomId) {
        ChatRoom room = rooms.get(roomId);
        List<Client> clients = null;
        if (room != null) {
            clients = Arrays.asList(room.getClients().values().toArray(new Client[0]));
        }
        return clients;
    }

    /**
     * Ignores the login when the room is unknown or when the socket or the client ID is already
     * present, which keeps client IDs unique per room and makes a repeated register a no-op. put
     * starts the socket's pong count at 1.
     */
    public void UserLogin(String roomId, String clientId, SocketWrap socket, Client clientInfo) {
        ChatRoom room = rooms.get(roomId);
        if (clientId != null && socket != null && room != null) {
            if (!room.isInRoom(socket) && !room.isInRoom(clientId)) {
                room.put(socket, clientId);
                if (clientInfo != null) {
                    room.clientMap.put(clientId, clientInfo);
                }
            }
        }
    }

    /**
     * After removing the socket, any room left with fewer than two members is torn down: a
     * two-member room losing one closes the other socket and is deleted. The teardown check runs
     * even when the socket was not in the room.
     */
    public void UserLeave(String roomId, String clientId, SocketWrap socket) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isInRoom(socket)) {
            Log.i("tcpSocket", "Leave:" + clientId);
            room.remove(socket);
            if (room.isEmpty()) {
                rooms.remove(room);
            }
        }
        if (room != null && room.size() < 2) {
            AllUserLeave(roomId);
        }
    }

    /**
     * Scans every room for the socket, removes it from the first room holding it, and tears that
     * room down if fewer than two members remain.
     */
    public void UserLeave(SocketWrap socket) {
        String roomId;
        ChatRoom room = null;
        Set<String> ketSetRooms = rooms.keySet();
        if (ketSetRooms != null) {
            roomLoop:
            for (Iterator<String> iterator = ketSetRooms.iterator(); iterator.hasNext();) {
                roomId = iterator.next();
                room = rooms.get(roomId);
                Set<SocketWrap> ketSet = room.map.keySet();
                if (ketSet != null) {
                    for (Iterator<SocketWrap> it = ketSet.iterator(); it.hasNext();) {
                        SocketWrap roomSocket = it.next();
                        if (socket.equals(roomSocket)) {
                            room.remove(socket);
                            break roomLoop;
                        }
                    }
                }
                // Skipped by the labelled break on a match, so room keeps a value after the loop
                // only when the socket was found.
                room = null;
            }
        }
        if (room != null && room.size() < 2) {
            AllUserLeave(room.roomId);
        }
    }

    /**
     * Credits a pong to the first room holding the socket; a socket in no room is ignored.
     */
    public void UserPong(SocketWrap socket) {
        Set<String> ketSetRooms = rooms.keySet();
        if (ketSetRooms != null) {
            String roomId;
            for (Iterator<String> iterator = ketSetRooms.iterator(); iterator.hasNext();) {
                roomId = iterator.next();
                ChatRoom room = rooms.get(roomId);
                Set<SocketWrap> ketSet = room.map.keySet();
                if (ketSet != null) {
                    for (Iterator<SocketWrap> it = ketSet.iterator(); it.hasNext();) {
                        SocketWrap roomSocket = it.next();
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
     * Lists every socket whose counter is missing or not above zero, then zeroes all counters, so
     * each socket needs a pong between two checks. Example: a socket joins with 1 and never pongs;
     * the first check sees 1 and resets it to 0, the second sees 0 and lists it. Sockets are only
     * listed here, not removed.
     */
    public List<SocketWrap> CheckUserTimeout() {
        List<SocketWrap> webSocketList = new ArrayList<SocketWrap>();
        Set<String> ketSetRooms = rooms.keySet();
        if (ketSetRooms != null) {
            String roomId;
            for (Iterator<String> iterator = ketSetRooms.iterator(); iterator.hasNext();) {
                roomId = iterator.next();
                ChatRoom room = rooms.get(roomId);
                Set<SocketWrap> ketSet = room.map.keySet();
                if (ketSet != null) {
                    for (Iterator<SocketWrap> it = ketSet.iterator(); it.hasNext();) {
                        SocketWrap roomSocket = it.next();
                        Integer time = room.mapTimes.get(roomSocket);
                        if (time == null || time <= 0) {
                            Log.d("TimeOut", roomSocket.getRemoteSocketAddress() + "心跳为0");
                            webSocketList.add(roomSocket);
                        }
                        // Overwriting an existing key is not a structural change, so the key-set
                        // iteration goes on.
                        room.mapTimes.put(roomSocket, Integer.valueOf(0));
                    }

                }
            }

        }
        return webSocketList;
    }

    public String getUser(String roomId, SocketWrap socket) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && room.isInRoom(socket)) {
            return room.get(socket);
        }
        return null;
    }

    /**
     * Closes every socket in the room, then empties its socket and counter maps and removes the
     * room; an unknown room ID does nothing.
     */
    public void AllUserLeave(String roomId) {
        ChatRoom room = rooms.get(roomId);
        if (room != null && !room.isEmpty()) {
            Set<SocketWrap> ketSet = room.map.keySet();
            if (ketSet != null) {
                for (Iterator<SocketWrap> iterator = ketSet.iterator(); iterator.hasNext();) {
                    SocketWrap socket = iterator.next();
                    socket.close();
                }
            }
        }
        if (room != null) {
            room.clear();
            Log.d("devlogroom", "destroyRoom:" + roomId);
            rooms.remove(room.roomId);
        }
    }

    public void SendMessageToUser(SocketWrap socket, String message) {
        if (socket != null) {
            socket.send(message);
        }
    }

    /**
     * Sends to the first socket registered under client ID to and reports whether one was found;
     * UserLogin keeps IDs unique, so at most one socket matches.
     */
    public boolean SendMessageToUser(String roomId, String to, String message) {
        boolean isSend = false;
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<SocketWrap> ketSet = room.map.keySet();
            if (ketSet != null) {
                for (Iterator<SocketWrap> iterator = ketSet.iterator(); iterator.hasNext();) {
                    SocketWrap socket = iterator.next();
                    String clientId = room.get(socket);
                    if (clientId != null && clientId.equals(to)) {
                        socket.send(message);
                        isSend = true;
                        break;
                    }
                }

            }
        }
        return isSend;
    }

    public void SendMessageToAll(String roomId, String message) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<SocketWrap> ketSet = room.map.keySet();
            if (ketSet != null) {
                for (Iterator<SocketWrap> iterator = ketSet.iterator(); iterator.hasNext();) {
                    SocketWrap socket = iterator.next();
                    String clientId = room.get(socket);
                    if (clientId != null) {
                        socket.send(message);
                    }
                }

            }
        }
    }

    /**
     * Sends to every member socket except the sender and returns true only if at least one
     * received it; the register flow uses this to tell whether anyone else is in the room.
     */
    public boolean SendMessageToOthers(String roomId, SocketWrap webSocket, String message) {
        Log.d("devlogroom", "SendMessageToOthers:start" + roomId);
        boolean isSend = false;
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            Set<SocketWrap> ketSet = room.map.keySet();
            if (ketSet != null) {
                Log.d("devlogroom", "room.map:start" + roomId);
                for (Iterator<SocketWrap> iterator = ketSet.iterator(); iterator.hasNext();) {
                    SocketWrap socket = iterator.next();
                    if (socket.equals(webSocket)) {
                        continue;
                    }
                    String clientId = room.get(socket);
                    if (clientId != null) {
                        Log.d("devlogroom", "socket.send:start" + roomId);
                        socket.send(message);
                        isSend = true;
                    }
                }

            }
        }
        Log.d("devlogroom", "SendMessageToOthers:end" + roomId);
        return isSend;
    }


    /**
     * Delivers to the socket registered under the room's hostId; nothing is sent while the host is
     * not a member.
     */
    public void SendMessageToHost(String roomId, SocketWrap webSocket, String message) {
        ChatRoom room = rooms.get(roomId);
        if (room != null) {
            SocketWrap hostSocket = room.getHostSocketWrap();
            if (hostSocket != null) {
                hostSocket.send(message);
            }
        }
    }

    /**
     * Builds and starts the channel server with this object as callback; a negative port or any
     * exception returns false and leaves serverSocket null.
     */
    public boolean start(int port) {
        if (port < 0) {
            Log.i("tcpSocket", "Port error...");
            return false;
        }
        Log.i("tcpSocket", "Start ServerSocket...");
        try {
            serverSocket = new MultiTcpSocketChannelServer(this, port, this);
            serverSocket.start();
            Log.i("tcpSocket", "Start ServerSocket Success...");
            return true;
        } catch (Exception ex) {
            Log.i("tcpSocket", "Start Failed...");
            serverSocket = null;
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Also returns true when no server was running.
     */
    public boolean stop() {
        try {
            if (serverSocket != null) {
                serverSocket.stop();
                serverSocket = null;
            }
            Log.i("tcpSocket", "Stop ServerSocket Success...");
            return true;
        } catch (Exception ex) {
            Log.i("tcpSocket", "Stop ServerSocket Failed...");
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onMessage(SocketWrap conn, String message) {
        Log.i("tcpSocket", message);
        try {
            JSONObject jsonRequest = new JSONObject(message);
            String cmd = getJsonString(jsonRequest, "cmd");
            String roomId = getJsonString(jsonRequest, "roomId");
            String clientId = getJsonString(jsonRequest, "clientId");
            String clientInfo = getJsonString(jsonRequest, "clientInfo");
            int callType = getJsonInt(jsonRequest, "callType");

            // An unknown room may be created only when the sender's clientId equals this device's
            // ID; the creator gets SW_ROOM_CREATED and timeout checks start. Any other sender,
            // including one without clientId, is disconnected.
            ChatRoom room = rooms.get(roomId);
            if (room == null) {
                if (DataProvider.getInstance().getDeviceId().equals(clientId)) {
                    boolean flag = createRoom(roomId, clientId, callType);
                    if (flag) {
                        if (serverSocket != null) {
                            serverSocket.startCheckUserTimeout();
                        }
                        JSONObject jsonResponseRoomCreated = new JSONObject();
                        jsonResponseRoomCreated.put("cmd", WebSocketCommand.SW_ROOM_CREATED.toString());
                        jsonResponseRoomCreated.put("roomId", roomId);
                        jsonResponseRoomCreated.put("clientId", clientId);
                        SendMessageToUser(conn, jsonResponseRoomCreated.toString());

                        room = getRoom(roomId);
                    }
                } else {
                    // Only the local device may create a room
                    conn.close();
                    return;
                }
            }

            // room can still be null here only when createRoom found the ID already taken, which
            // falls through to SW_ROOM_MISMATCH.
            if (room != null) {
                if (WebSocketCommand.SW_REGISTER.toString().equals(cmd)) {
                    // A full room answers SW_ROOM_FULL with the host ID and the current member
                    // IDs, and the sender does not join.
                    if (isRoomFull(roomId, clientId)) {
                        JSONObject jsonResponseRoomFull = new JSONObject();
                        jsonResponseRoomFull.put("cmd", WebSocketCommand.SW_ROOM_FULL.toString());
                        jsonResponseRoomFull.put("roomId", roomId);
                        jsonResponseRoomFull.put("clientId", clientId);
                        jsonResponseRoomFull.put("hostId", room.hostId);
                        jsonResponseRoomFull.put("clientsInRoom", room.getAllUser());
                        SendMessageToUser(conn, jsonResponseRoomFull.toString());
                    } else {
                        // clientInfo arrives as a JSON string; it is parsed into a Client for the
                        // room and forwarded raw in SW_PEER_JOIN.
                        Client client = GSONHelper.getInstance().fromJson(clientInfo, Client.class);
                        UserLogin(roomId, clientId, conn, client);

                        JSONObject jsonResponsePeerJoin = new JSONObject();
                        jsonResponsePeerJoin.put("cmd", WebSocketCommand.SW_PEER_JOIN.toString());
                        jsonResponsePeerJoin.put("roomId", roomId);
                        jsonResponsePeerJoin.put("clientId", clientId);
                        jsonResponsePeerJoin.put("clientInfo", clientInfo);
                        // The joiner gets SW_SELF_JOINED with the client list only if another
                        // member received the join notice or the joiner is this device; otherwise
                        // the connection is closed. Example: this device registers alone and
                        // joins; a remote peer then registers, the device is notified, and the
                        // peer joins too.
                        if (SendMessageToOthers(roomId, conn, jsonResponsePeerJoin.toString())
                                || DataProvider.getInstance().getDeviceId().equals(clientId)) {
                            Log.d("devlogroom", "SW_SELF_JOINED:start" + roomId);
                            JSONObject jsonResponseSelfJoined = new JSONObject();
                            jsonResponseSelfJoined.put("cmd", WebSocketCommand.SW_SELF_JOINED.toString());
                            jsonResponseSelfJoined.put("roomId", roomId);
                            jsonResponseSelfJoined.put("clientId", clientId);
                            List<Client> roomClients = getRoomClients(roomId);
                            if (roomClients != null) {
                                jsonResponseSelfJoined.put("roomClients", GSONHelper.getInstance().toJson(roomClients));
                            }

                            SendMessageToUser(conn, jsonResponseSelfJoined.toString());
                        } else {
                            conn.close();
                            Log.d("devlogroom", "conn.close1():end" + roomId);
                            return;
                        }
                    }
                } else if (WebSocketCommand.SW_MESSAGE.toString().equals(cmd) && room.isInRoom(conn)) {
                    // Throws if the message has no sender
                    jsonRequest.getString("from");
                    // A missing to field throws and the message is dropped.
                    String to = jsonRequest.getString("to");

                    // An empty to is ignored; otherwise the raw message goes to the addressee, and
                    // if no member has that ID the other members get SW_BYE naming it.
                    if (!TextUtils.isEmpty(to)) {
                        if (!SendMessageToUser(roomId, to, message)) {
                            JSONObject jsonResponseBye = new JSONObject();
                            jsonResponseBye.put("cmd", WebSocketCommand.SW_BYE.toString());
                            jsonResponseBye.put("roomId", roomId);
                            jsonResponseBye.put("clientId", to);
                            SendMessageToOthers(roomId, conn, jsonResponseBye.toString());
                        }
                    }
                } else if (WebSocketCommand.SW_BYE.toString().equals(cmd)) {
                    // UserLeave runs first; when it leaves fewer than two members the room is
                    // already closed and removed, so the SW_BYE below finds no room and is not
                    // sent.
                    UserLeave(roomId, clientId, conn);

                    JSONObject jsonResponseBye = new JSONObject();
                    jsonResponseBye.put("cmd", WebSocketCommand.SW_BYE.toString());
                    jsonResponseBye.put("roomId", roomId);
                    jsonResponseBye.put("clientId", clientId);
                    SendMessageToOthers(roomId, conn, jsonResponseBye.toString());
                } else if (WebSocketCommand.SW_SHUTDOWN.toString().equals(cmd) && room.isInRoom(conn)) {
                    // Only a member socket may shut the room down; all its sockets are closed and
                    // the room is deleted.
                    AllUserLeave(roomId);
                } else if (WebSocketCommand.SW_VIDEO_ENABLE.toString().equals(cmd)) {
                    SendMessageToOthers(roomId, conn, message);
                } else if (WebSocketCommand.SW_VISIT_CALL.toString().equals(cmd)) {
                    SendMessageToHost(roomId, conn, message);
                } else if (WebSocketCommand.SW_VISIT_CALL_PARA.toString().equals(cmd)) {
                    SendMessageToOthers(roomId, conn, message);
                } else if (WebSocketCommand.SW_FORWARD_CALL.toString().equals(cmd) && room.isInRoom(conn)) {
                    SendMessageToHost(roomId, conn, message);
                } else {
                    Log.e(TAG, "接收d到无法处理的消息");
                }
            } else {
                // Reached when the room is still absent after the creation attempt.
                JSONObject jsonResponseRoomMismatch = new JSONObject();
                jsonResponseRoomMismatch.put("cmd", WebSocketCommand.SW_ROOM_MISMATCH.toString());
                jsonResponseRoomMismatch.put("roomId", roomId);
                jsonResponseRoomMismatch.put("clientId", clientId);
                SendMessageToUser(conn, jsonResponseRoomMismatch
                        .toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPong(SocketWrap conn) {
        UserPong(conn);
    }

    @Override
    public boolean onCheckUserTimeout() {
        List<SocketWrap> webSocketList = CheckUserTimeout();
        if (webSocketList != null && !webSocketList.isEmpty()) {
            SocketWrap webSocket;
            for (Iterator<SocketWrap> iterator = webSocketList.iterator(); iterator.hasNext();) {
                webSocket = iterator.next();
                UserLeave(webSocket);
            }
        }
        if (this.rooms == null || this.rooms.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the key is absent or not convertible.
     */
    private String getJsonString(JSONObject json, String name) {
        String value;
        try {
            value = json.getString(name);
        } catch (JSONException e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns 0 when the key is absent or not numeric, which createRoom treats as a non-visit
     * call.
     */
    private int getJsonInt(JSONObject json, String name) {
        int value;
        try {
            value = json.getInt(name);
        } catch (JSONException e) {
            value = 0;
        }
        return value;
    }

    /**
     * Per-room state: map holds membership (socket to client ID) used for sizing and routing,
     * mapTimes each socket's pong count since the last timeout check, and clientMap the client
     * descriptors by ID.
     */
    public static class ChatRoom {
        String roomId;
        String hostId;
        /**
         * Default limit; createRoom overwrites it with 2 or 3.
         */
        int limitNum = 2;
        Map<SocketWrap, String> map = new HashMap<SocketWrap, String>();
        Map<SocketWrap, Integer> mapTimes = new HashMap<SocketWrap, Integer>();
        Map<String, Client> clientMap = new HashMap<>();

        public ChatRoom() {
        }

        public int size() {
            return map.size();
        }

        /**
         * Full once the member count reaches the limit: with limit 3 a third join is accepted at
         * two members and a fourth is refused.
         */
        public boolean isRoomFull() {
            return map.size() >= limitNum;
        }

        public boolean isInRoom(String clientId) {
            return map.containsValue(clientId);
        }

        public boolean isInRoom(SocketWrap id) {
            return map.containsKey(id);
        }

        /**
         * Starts the pong count at 1, so a new socket passes the next timeout check even without a
         * pong.
         */
        public void put(SocketWrap id, String user) {
            map.put(id, user);
            mapTimes.put(id, Integer.valueOf(1));
        }

        public void remove(SocketWrap id) {
            map.remove(id);
            mapTimes.remove(id);
        }

        public boolean isEmpty() {
            return map.isEmpty();
        }

        public String get(SocketWrap id) {
            return map.get(id);
        }

        public void clear() {
            map.clear();
            mapTimes.clear();
        }

        public Collection<String> getAllUser() {
            return map.values();
        }

        /**
         * Linear search for the socket whose client ID equals hostId; null when the host is not a
         * member.
         */
        public SocketWrap getHostSocketWrap() {
            String clientId;
            Set<SocketWrap> ketSet = map.keySet();
            for (Iterator<SocketWrap> it = ketSet.iterator(); it.hasNext();) {
                SocketWrap roomSocket = it.next();
                clientId = map.get(roomSocket);
                if (clientId != null && clientId.equals(hostId)) {
                    return roomSocket;
                }
            }
            return null;
        }

        /**
         * Counts only sockets already tracked; an untracked socket is not added.
         */
        public void increaseTime(SocketWrap conn) {
            Integer time = mapTimes.get(conn);
            if (time != null) {
                time++;
                mapTimes.put(conn, time);
            }
        }

        /**
         * Returns the map itself, so callers see and change the room's entries.
         */
        public Map<String, Client> getClients() {
            return clientMap;
        }
    }
}
