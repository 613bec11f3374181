/*
 * Holds a client's id and WebRTC version name, and lazily builds one cached local instance from
 * the device id and the running WebRTC version. The two static checks rank the local version
 * against a peer's by its position in WebRtcVersion, and give opposite answers for a null peer:
 * comparePeerJoined returns true and compareSelfJoined returns false.
 */
package org.bradarex.apprtc.connection;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.webrtc.WebrtcInfo;

public class Client {

    private String clientId;
    private String webRtcVersion;
    public Client() {}

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getWebRtcVersion() {
        return webRtcVersion;
    }

    public void setWebRtcVersion(String webRtcVersion) {
        this.webRtcVersion = webRtcVersion;
    }

    /**
     * Cached local client, created on the first getLocalClient() call and never reset, so later
     * device id or version changes are not picked up.
     */
    private static Client client;

    public static Client getLocalClient() {
        if (null != client) return client;

        client = new Client();
        client.clientId = DataProvider.getInstance().getDeviceId();
        // fromCanonicalForm upper-cases the version string before Enum.valueOf, which throws
        // IllegalArgumentException when no constant matches.
        client.webRtcVersion = WebRtcVersion.fromCanonicalForm(WebrtcInfo.getVersion()).name();

        return client;
    }

    public static boolean comparePeerJoined(Client peerClient){
        Client selfClient = Client.getLocalClient();
        if (null == peerClient) return true;

        int selfVersionIndex = WebRtcVersion.getIndexByName(selfClient.getWebRtcVersion());
        int peerVersionIndex = WebRtcVersion.getIndexByName(peerClient.getWebRtcVersion());
        // Equal versions pass here. For example, self ANDROID_WEBRTC_1_0_0 has index 0 and an
        // unknown peer version has index 1, so this returns true.
        return selfVersionIndex <= peerVersionIndex;
    }

    public static boolean compareSelfJoined(Client peerClient){
        Client selfClient = Client.getLocalClient();
        if (null == peerClient) return false;

        int selfVersionIndex = WebRtcVersion.getIndexByName(selfClient.getWebRtcVersion());
        int peerVersionIndex = WebRtcVersion.getIndexByName(peerClient.getWebRtcVersion());
        // Strict comparison, so equal versions give false, unlike comparePeerJoined.
        return selfVersionIndex < peerVersionIndex;
    }

}
