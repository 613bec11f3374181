/*
 * Carries one event-bus message: an integer id chosen from the constants below, plus a
 * string-keyed bag of values. A sender sets the id with setEventId and fills values with set. A
 * receiver reads them with get, which returns null for both absent and null-valued keys. The id is
 * 0 until it is set, so isGovernmentQueue is false for a fresh event.
 */
package cn.renleno.www.player.services.eventbus;

import java.util.HashMap;
import java.util.Map;

public class MessageEvent {

    //政务排队
    public static final int EVENT_GOVERNMENT_QUEUE = 300;
    public static final String GOVERNMENTQUEUE_CLEAR =  "clear";
    public static final String GOVERNMENTQUEUE_LCD =  "lcd";
    public static final String GOVERNMENTQUEUE_SYNC =  "sync";
    public static final String GOVERNMENTQUEUE_THROUGH =  "through";
    public static final String GOVERNMENTQUEUE_EVALUATE =  "evaluate";
    public static final String GOVERNMENTQUEUE_CALL =  "call";
    public static final String GOVERNMENTQUEUE_APPRAISE =  "appraise";
    public static final String GOVERNMENTQUEUE_APPRAISE_END =  "appraiseEnd";
    public static final String GOVERNMENTQUEUE_WORK =  "work";
    public static final String GOVERNMENTQUEUE_LOGIN =  "login";
    public static final String GOVERNMENTQUEUE_LOGOUT =  "logout";
    public static final String GOVERNMENTQUEUE_PAUSE =  "pause";

    //医院排队
    public static final int EVENT_HOSPITAL_QUEUE = 400;
    /**
     * Offsets from EVENT_HOSPITAL_QUEUE: this one is 401 and the next is 402, so changing the base
     * moves both.
     */
    public static final int EVENT_TABLE_CONTAINER_GET_DATA = EVENT_HOSPITAL_QUEUE +1;
    public static final int EVENT_CALL_ROOM_CONTAINER_LRU_DATA = EVENT_HOSPITAL_QUEUE +2;

    /**
     * Created with each instance and never replaced, so get and set never see a null map; calling
     * set on an existing key overwrites its value.
     */
    private Map<String, Object> eventData = new HashMap<String, Object>();
    public int getEventId() {
        return eventId;
    }
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
    private int eventId;



    public Object get(String key){
        if(eventData.containsKey(key)){
            if(eventData.get(key)!=null){
                return eventData.get(key);
            }
        }
        return null;
    }

    public void set(String key,Object value) {
        eventData.put(key,value);
    }

    /**
     * 是否为政务排队的事件
     */
    public boolean isGovernmentQueue(){
        return eventId==EVENT_GOVERNMENT_QUEUE;
    }
}
