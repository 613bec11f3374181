/*
 * Dispatches a named event on an element to the actions configured for it. The element's first
 * event whose type matches the name, ignoring case, supplies the action list. Each action is
 * marked with the owning program player's insert-program flag and passed to the element's data
 * provider.
 */
package cn.renleno.www.player.global;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.EventData;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.base.ElementHelper;

import java.util.ArrayList;
import java.util.List;

public class EventsHandler {
    /**
     * Returns true whenever matching actions exist, even if no data provider is set and nothing is
     * sent. The element's view must already sit under a ProgramPlayer, because the lookup result
     * is cast and read before the actions are searched.
     */
    public static boolean handle(Element ele,String event){
        if(ele == null) return false;

        boolean isInsertProgram = ((ProgramPlayer) ElementHelper.findProgramPlayerByView(ele.getView())).isInsertProgram();
        boolean result = false;
        List<ActionData> list = findActionByEvent(ele,event);
        if(list.size() > 0){
            result = true;
            for(ActionData actionData : list){
                IDataProvider idp = ele.getDataProvider();
                if(idp != null){
                    actionData.setInsertProgram(isInsertProgram);
                    idp.onAction(actionData);
                }
            }
        }

        return result;
    }

    public static EventData findEventDataByEvent(Element ele,String event){
        List<EventData> events = ele.getElementData().getEvents();
        for(int i=0; i<events.size(); i++){
            EventData eventdata = events.get(i);
            String type = eventdata.get("type");
            if(type != null && type.equalsIgnoreCase(event)){
               return eventdata;
            }
        }
        return null;
    }

    private static List<ActionData> findActionByEvent(Element ele,String event){
        List<ActionData> list = new ArrayList<>();
        EventData eventdata = findEventDataByEvent(ele,event);

        if(eventdata != null){
            list = eventdata.getActions();
        }
        return list;
    }
}
