/*
 * Checks whether a message begins with an ASCII string, optionally preceded by a one-byte length.
 */
package zmq.io;

import zmq.Msg;

public class Msgs
{
    private Msgs()
    {
    }

    public static boolean startsWith(Msg msg, String data, boolean includeLength)
    {
        
        boolean res = false;
        int len = data.length();
        assert (len < 256);
        int start = includeLength ? 1 : 0;
        if (msg.size() >= (len + start)) {

            if (includeLength) {
                // The mask reads byte 0 as 0 to 255. For "READY" with the length flag set, the
                // size must be at least 6, byte 0 must be 5, and bytes 1 to 5 must match.
                res = (0xff & msg.get(0)) == len;
            }
            else {
                res = true;
            }

            // the data begins after the optional length byte
            for (int idx = start; idx < len + start && res; ++idx) {
                res = msg.get(idx) == data.charAt(idx - start);
            }
        }
        return res;
    }
}
