/*
 * Turns a fling velocity into a series of shrinking scroll steps on a shared WheelView, one step
 * per timer run. Each run moves the view's totalScrollY, holds it inside the item range when
 * isLoop is off, cuts the speed by 20 and posts message 1000 to the view's handler. Once the speed
 * is 20 or less, it calls cancelFuture and posts message 2000 instead.
 */
package cn.renleno.www.playercomponents.components.util.view.wheelview;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {
    float currentVelocityY;
    final float velocityY;
    final WheelView wheelView;

    InertiaTimerTask(WheelView wheelview, float velocityY) {
        this.wheelView = wheelview;
        this.velocityY = velocityY;
        // sentinel: velocity not yet initialized from velocityY
        this.currentVelocityY = 2.1474836E09F;
    }

    @Override
    public final void run() {
        // On the first run only, the start speed is capped at 2000 in either direction, so a fling
        // of -5000 begins at -2000.
        if (this.currentVelocityY == 2.1474836E09F) {
            if (Math.abs(this.velocityY) > 2000.0F) {
                if (this.velocityY > 0.0F) {
                    this.currentVelocityY = 2000.0F;
                } else {
                    this.currentVelocityY = -2000.0F;
                }
            } else {
                this.currentVelocityY = this.velocityY;
            }
        }
        if (Math.abs(this.currentVelocityY) >= 0.0F && Math.abs(this.currentVelocityY) <= 20.0F) {
            this.wheelView.cancelFuture();
            this.wheelView.handler.sendEmptyMessage(2000);
            return;
        }
        // Each step is a hundredth of the speed, truncated: 2000 moves 20 px and 1980 moves 19. A
        // positive speed lowers totalScrollY.
        int i = (int) (this.currentVelocityY * 10.0F / 1000.0F);
        WheelView wheelview = this.wheelView;
        wheelview.totalScrollY = wheelview.totalScrollY - i;
        if (!this.wheelView.isLoop) {
            float itemHeight = this.wheelView.itemHeightOuter;
            // At either end the scroll is pinned to the edge and the speed is reset to 40 or -40.
            // The decay below leaves 20 or -20, so the next run stops without moving.
            if (this.wheelView.totalScrollY <= (int) (-this.wheelView.initPosition * itemHeight)) {
                this.currentVelocityY = 40.0F;
                this.wheelView.totalScrollY = (int) (-this.wheelView.initPosition * itemHeight);
            } else {
                if (this.wheelView.totalScrollY >= (int) ((this.wheelView.items.size() - 1 - this.wheelView.initPosition) * itemHeight)) {
                    this.wheelView.totalScrollY = (int) ((this.wheelView.items.size() - 1 - this.wheelView.initPosition) * itemHeight);
                    this.currentVelocityY = -40.0F;
                }
            }
        }
        if (this.currentVelocityY < 0.0F) {
            this.currentVelocityY = this.currentVelocityY + 20.0F;
        } else {
            this.currentVelocityY = this.currentVelocityY - 20.0F;
        }
        this.wheelView.handler.sendEmptyMessage(1000);
    }
}
