/*
 * Dispatches a named event on a player element to its configured actions. handle finds the first
 * event entry of that type and passes each of its actions, marked with whether the owning program
 * player is in an inserted program, to the element's data provider.
 */
package cn.renleno.www.playercomponents.components.util;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.EventData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Eventshandler {
    public static boolean handle(Element ele, String eventType){
         boolean isAction = false;
          if(ele == null)
              return isAction;
          // The view lookup result is cast to ProgramPlayer, and this runs before any event is
          // matched.
          boolean isInsertProgram = ((ProgramPlayer)Utils.findProgramPlayerByView(ele.getView())).isInsertProgram();
          List<ActionData> list = findActionByEvent(ele,eventType);
          if(list.size()>0) {
              for(ActionData ada : list) {
                  IDataProvider idp =  ele.getDataProvider();
                  if(idp != null){
                      ada.setInsertProgram(isInsertProgram);
                      idp.onAction(ada);
                  }

              }
              // Reported as handled whenever matching actions exist, even if the element has no
              // data provider and nothing ran.
              isAction = true;
          }
        return  isAction;
    }

    private static EventData findEventDataByEvent(Element ele, String type) {
        List<EventData> list = ele.getElementData().getEvents();

        for (int i = 0; i < list.size(); ++i) {
            EventData element = list.get(i);
            String eleType = element.get("type");
            // Types compare case-insensitively and the first match wins; entries without a type
            // are skipped.
            if (eleType != null && eleType.equalsIgnoreCase(type)) {
                return element;
            }
        }

        return null;
    }

    private static List<ActionData> findActionByEvent(Element ele,String eventType) {
        List<ActionData> actions = new ArrayList<ActionData>();
        EventData evdata = findEventDataByEvent(ele, eventType);
        if (evdata != null) {
            // No matching event yields an empty list, so handle returns false.
            actions = evdata.getActions();
        }
        return actions;
    }
}
