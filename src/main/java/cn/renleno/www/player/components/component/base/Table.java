/*
 * Displays table content through a TableView child that fills this view and stays hidden until
 * play. setElement hands the element to the TableView. play sizes and starts it and registers this
 * view as its change callback. change then receives the index of each shown item, marks that item
 * current, sends a play log and reports completion. doDraw renders the table into a bitmap at this
 * view's window position.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.TableView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;

public class Table extends BaseElementView implements TableView.IChangeCallback {

    TableView tableView;
    /**
     * Guards play against restarting a running table and doDraw against drawing once stopped.
     */
    State state = State.NONE;

    public Table(Context context) {
        super(context);
        tableView = new TableView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        tableView.setLayoutParams(lparams);
        addView(tableView);
        tableView.setVisibility(GONE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        tableView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        // play and pause act directly; previous and next are accepted but do nothing, and
        // backward, forward and any other action return false.
        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        } else if (action.get("action").equals("backward")
                || action.get("action").equals("forward")) {
            // seeking is not supported
        } else if (action.get("action").equals("previous")) {
            result = true;
        } else if (action.get("action").equals("next")) {
            result = true;
        }
        return result;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // Only entering PLAYING resizes and restarts the table, so play is not idempotent across
        // pause; the TableView gets this view's exact layout size.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                    params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            tableView.setLayoutParams(lparams);
            tableView.setChangeCallback(this);
            tableView.setVisibility(VISIBLE);
            tableView.start();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        tableView.pause();
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        tableView.stop();
        tableView.setVisibility(GONE);
        state = State.STOPED;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        try {
            tableView.removeAllViews();
        } catch (Exception e) {
        }
        try {
            tableView.release();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            // The table is rendered at its own size into an opaque RGB_565 bitmap and copied 1:1
            // to the window position; any failure is logged and nothing is drawn.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                    Bitmap.Config.RGB_565);
            Canvas tempC = new Canvas(bmp);
            tableView.doScreenPrt(tempC);
            int x, y;
            int[] location = new int[2];
            this.getLocationInWindow(location);
            x = location[0];
            y = location[1];
            Rect destRect = new Rect(x, y, x + params.width, y + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);

            Paint paint = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, paint);
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * A table reports its "topmost" setting; it counts as topmost only when reading it fails.
     */
    @Override
    public boolean topMost() {
        try {
            // parseBoolean treats only "true", in any letter case, as true; null or other text
            // gives false.
            String topmost = element.getElementData().get("topmost");
            return Boolean.parseBoolean(topmost);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return true;
    }

    @Override
    public void change(int index) {
        try {
            List<ItemData> itemdatas = element.getElementData().getItems();
            // Completion is reported for index -1, the last index or an empty list; with 4 items,
            // index 3 completes.
            if (index == -1 || index == itemdatas.size() - 1
                    || itemdatas.isEmpty()) {
                element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
            }
            // For index -1 or an empty list this lookup throws and the outer catch logs it, so
            // only the completion takes effect.
            ItemData item = itemdatas.get(index);
            setCusPlayStatus(itemdatas, item.get("id"));
            String url = item.get("dataSource");
            String len = item.get("len");
            // "len" is seconds converted to milliseconds, "3" giving 3000; it defaults to 5000 and
            // is used only in the log.
            int length = 5 * 1000;
            if (len != null && !TextUtils.isEmpty(len)) {
                try {
                    length = (int) (Double.parseDouble(len) * 1000);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            // Changes reported while not playing are not logged.
            if (state == State.PLAYING) {
                super.sendLog(ElementType.TABLE.toString(), element.getElementData().get("id"), url,
                        length);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

}
