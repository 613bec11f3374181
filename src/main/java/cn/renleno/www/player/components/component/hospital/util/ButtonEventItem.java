/*
 * Base for panels opened by buttons, which start hidden (GONE). showItem reports false to
 * ButtonEventManager, and hide reports true, before the visibility changes. play brings the panel
 * to the front in its hidden state. Subclasses fill the panel in show, which runs only when the
 * panel turns visible.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;

import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.manager.hospital.ButtonEventManager;

public abstract class ButtonEventItem extends BaseElementView {
      protected Context context;

      public ButtonEventItem(Context context) {
            super(context);
            this.context=context;
            setVisibility(GONE);
      }

      @Override
      public void play() {
            /**
             * 播放前首先：隐藏所有，只显示一种界面
             */
            super.play();
            hide();
            bringToFront();
      }
      /*公共显示界面和隐藏片界面*/

      /**
       * 显示界面
       */
      public void showItem() {
            // Manager failures are printed and ignored, so the panel still changes visibility.
            try {
                  ButtonEventManager.getInstance().play(false);
            } catch (Exception e) {
                  e.printStackTrace();
            }
            // show() runs only on the switch from hidden to visible, so repeated showItem calls do
            // not reload the panel.
            if (getVisibility() != VISIBLE) {
                  setVisibility(VISIBLE);
                  show();
            }


      }

      /**
       * 隐藏界面
       */
      protected void hide() {
            try {
                  ButtonEventManager.getInstance().play(true);
            } catch (Exception e) {
                  e.printStackTrace();
            }
            if (getVisibility() != GONE) {
                  setVisibility(GONE);
            }
      }
      /*ButtonEventItem执行抽象方法*/
      /**
       * 强制执行某种功能，子类完成具体功能
       */
      public abstract void show();
}
