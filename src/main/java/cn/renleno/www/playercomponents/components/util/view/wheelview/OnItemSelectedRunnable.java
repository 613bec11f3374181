/*
 * Reports the wheel view's selected position and item to its listener, but only when the position
 * is non-negative and differs from the last one reported.
 */
package cn.renleno.www.playercomponents.components.util.view.wheelview;

final class OnItemSelectedRunnable implements Runnable {
    public int oldIndex;
    final WheelView wheelView;

    OnItemSelectedRunnable(WheelView wheelview) {
        this.wheelView = wheelview;
        // -1 means nothing has been reported yet, so the first valid position fires.
        this.oldIndex = -1;
    }

    @Override
    public final void run() {
        if (this.wheelView.getSelectedPosition() >= 0 && this.wheelView.getSelectedPosition() != this.oldIndex) {
            this.oldIndex = this.wheelView.getSelectedPosition();
            this.wheelView.onItemSelectedListener.onItemSelected(this.wheelView.getSelectedPosition(), this.wheelView.getSelectedItem());
        }
    }
}
