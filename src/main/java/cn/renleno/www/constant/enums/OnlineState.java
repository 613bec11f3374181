/*
 * Online status codes; getValue yields 0 offline, 1 online, 2 unregistered, 99 unknown.
 */
package cn.renleno.www.constant.enums;

public enum OnlineState {
    OFFLINE(0),
    ONLINE(1),
    NO_REGISTER(2),
    UNKNOWN(99);

    private int value;

    public int getValue() {
        return value;
    }

    OnlineState(int val) {
        this.value = val;
    }
}
