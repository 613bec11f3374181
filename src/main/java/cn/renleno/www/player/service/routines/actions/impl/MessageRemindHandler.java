/*
 * Wraps each incoming message payload in a MessageRemindAction and queues it with addIfNonExists,
 * with no throttling.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;

public class MessageRemindHandler extends HandlerBase
{
   public MessageRemindHandler(IActionPool actionPool)
   {
      super(actionPool);
   }

   @Override
   public void handle(boolean immediately, String data)
   {
      // data is the raw JSON that the action later parses into a RemindBean.
      ActionBase actionBase = new MessageRemindAction(data);
      actionPool.addIfNonExists(actionBase);
   }
}
