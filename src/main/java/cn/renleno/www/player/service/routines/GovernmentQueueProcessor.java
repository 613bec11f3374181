/*
 * Parses one JSON queue instruction with a type, an action and a content object, applies the few
 * actions that change local state, then posts the instruction on the default EventBus as event 300
 * for subscribers. Only evaluate/login, evaluate/logout and evaluate/appraise change state here:
 * login stores the content object through WindowManager, logout passes null instead, and appraise
 * saves the content's queue string in GovernmentPreferences. Any exception, such as malformed JSON
 * or a missing key, is logged, and then no event is posted.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.government.WindowManager;
import cn.renleno.www.player.services.eventbus.MessageEvent;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.preferences.government.GovernmentPreferences;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GovernmentQueueProcessor {
    public static void process(Context context, IPlayerWindow window, String content) {
        try {
//      type=evaluate,action=appraise/login/logout/work/pause
//              type=lcd,action=call/pause/clear/work
//              type=through,action=call/pause/clear/work
//              type=sync,action=call/clear
            System.out.println("governmentQueue=>" + content);
            // getString and getJSONObject throw when a key is missing or has the wrong type, so
            // type, action and content are all required; the catch below then logs the error and
            // skips the post.
            JSONObject subInstruct = new JSONObject(content);
            String type = subInstruct.getString("type");
            String action = subInstruct.getString("action");
            JSONObject contentObject = subInstruct.getJSONObject("content");
            if (StringUtil.equals(type, "evaluate")) {
                if (StringUtil.equals(action, "login")) {
                    WindowManager.setLogin(context, contentObject);
                } else if (StringUtil.equals(action, "logout")) {
                    WindowManager.setLogin(context, null);
                } else if (StringUtil.equals(action, "appraise")) {
                    // Appraise also needs a queue string inside content; without it the exception
                    // path runs and no event is sent.
                    String queue = contentObject.getString("queue");
                    GovernmentPreferences.setQueue(context, queue);
                } else if (StringUtil.equals(action, "work")) {
                } else if (StringUtil.equals(action, "pause")) {
                }
            } else if (StringUtil.equals(type, "lcd")) {
                if (StringUtil.equals(action, "call")) {
                } else if (StringUtil.equals(action, "pause")) {
                } else if (StringUtil.equals(action, "clear")) {
                } else if (StringUtil.equals(action, "work")) {
                }
            } else if (StringUtil.equals(type, "through")) {
                if (StringUtil.equals(action, "call")) {
                } else if (StringUtil.equals(action, "pause")) {
                } else if (StringUtil.equals(action, "clear")) {
                } else if (StringUtil.equals(action, "work")) {
                }
            } else if (StringUtil.equals(type, "sync")) {
                if (StringUtil.equals(action, "call")) {
                } else if (StringUtil.equals(action, "clear")) {
                }
            }
            // The event carries the raw action and type values and the content object under the
            // key contents, not content. It is posted for every type and action that parsed,
            // including those with no work above.
            MessageEvent event = new MessageEvent();
            event.setEventId(300);
            event.set("action", subInstruct.get("action"));
            event.set("type", subInstruct.get("type"));
            event.set("contents", subInstruct.getJSONObject("content"));
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
