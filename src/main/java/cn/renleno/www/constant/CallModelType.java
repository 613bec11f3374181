/*
 * Holds one process-wide mode value, read and written through a static getter and setter, plus the
 * int codes it is meant to take.
 */
package cn.renleno.www.constant;

public class CallModelType {
    public final static int MODEL_BED_MAC = 2;

    public final static int MODEL_NULL = 0;

    public final static int MODEL_PLAYERINFO = 3;

    public final static int MODEL_ROOM_MAC = 1;

    /**
     * Starts at 0, which is MODEL_NULL; the setter stores any int without checking it against
     * these codes.
     */
    private static int currentModelType = 0;

    public static int getCurrentModelType() {
        return currentModelType;
    }

    public static void setCurrentModelType(int currentModelType) {
        CallModelType.currentModelType = currentModelType;
    }
}
