/*
 * Only declares a callback for sending a hex string over a socket to an address, port and MAC.
 */
package cn.renleno.www.player.components.component.government.util;

import java.net.InetAddress;

public class TellerView_Government{
    public interface ITellerLoginCallBack {
        void sendSocket(String mac,InetAddress inetAddress,int port,String hexString);//发送socket请求
    }
}
