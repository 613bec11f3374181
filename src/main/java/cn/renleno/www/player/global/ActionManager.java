/*
 * Routes an incoming action to the player window held by the application state manager, which is
 * looked up once at construction; without that manager every action is dropped.
 */
package cn.renleno.www.player.global;

import android.os.Bundle;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.manager.ApplicationStateManager;

class ActionManager
{
  private ApplicationStateManager manager;

  ActionManager()
  {
    manager = (ApplicationStateManager) ManagerProvider
        .getManager(ManagerProvider.APPMANAGER);
  }

  public void onAction(ActionData data)
  {
    if (manager == null)
      return;
    // A setdata action with an empty target passes only its data string. Any other action with a
    // target passes the whole action, and one with only tvModularToActivity opens that module with
    // the title in a bundle.
    if ("setdata".equals(data.get("action")) && "".equals(data.get("targetId"))){
    	manager.getPlayerWindow().changeData(data.get("data"));
    }else{
    	if(data.get("targetId") != null){
    		manager.getPlayerWindow().changeData(data);
    	}else if(data.get("tvModularToActivity") != null){
    		Bundle bundle = new Bundle();
    		bundle.putString("title", data.get("title"));
    		manager.getPlayerWindow().tvModularToActivity(data.get("tvModularToActivity"), bundle);
        }
    }
  }
}
