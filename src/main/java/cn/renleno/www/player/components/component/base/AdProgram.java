/*
 * Plays a rotating list of advertisements inside one frame, showing a picture, video or flash
 * child view for whichever item is currently due. A scheduler thread polls once a second. While no
 * list model is held it asks the element's data provider for one; once onFinished has stored it,
 * it picks a suitable item and posts to the handler when that item's path differs from playUrl.
 * The handler swaps or reuses the child view, counts plays and reports completion to the element.
 * A second timer thread adds one play each time the item's length in seconds passes.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.util.AdFlashView;
import cn.renleno.www.player.components.component.base.util.AdImageView;
import cn.renleno.www.player.components.component.base.util.AdVideoView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IAdView;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.base.AdProgramHelper;

import java.io.File;

/**
 * The handler ignores every message unless state is PLAYING, so pause and stop silence it without
 * ending the scheduler's posting.
 */
public class AdProgram extends BaseElementView implements IDataProvider.onFinishListener<AdvertisementListModel> {

    private Context context;
    private State state = State.NONE;
    /**
     * Child view currently shown. It is replaced when the type changes but reused when a picture
     * follows a picture.
     */
    private IAdView curView;
    private AdProgramTaskThread adTaskThread;
    private FrameLayout.LayoutParams lparams;
    private AdvertisementListModel model;
    /**
     * Path of the item last started. The scheduler compares against it to decide whether to post,
     * and stop() or an empty pick resets it to "" so the next pick is posted.
     */
    private String playUrl = "";
    /**
     * Timer that counts plays of a timed item. Only the latest is kept, and the previous one is
     * asked to stop before a new one is started.
     */
    private AddTimesThr addTimes;
    /**
     * Item picked on the scheduler's last pass. It is written on the scheduler thread and read by
     * the handler and the timer thread.
     */
    private AdvertisementModel adModel;
    /**
     * Type of the item last started, or null after the child view is torn down. It decides whether
     * a picture can reuse the current image view.
     */
    private String active_type;

    /**
     * The default Handler constructor binds to the Looper of the constructing thread, so view
     * changes run there rather than on the scheduler thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (state != State.PLAYING)
                return;
            AdvertisementModel adModel = AdProgram.this.adModel;
            // Nothing is suitable: tear down the child and clear active_type so the next item
            // builds a fresh view.
            if (adModel == null) {
                if (curView != null) {
                    curView.stop();
                    curView.release();
                    try {
                        removeAllViews();
                    } catch (Exception ex) {

                    }
                    active_type = null;
                }
                return;
            }
            String type = adModel.getType();
            // This alone is true unless the previous type was a picture; with the next line it is
            // false only when a picture follows a picture. For example, PICTURE then PICTURE gives
            // false, and PICTURE then VIDEO gives true.
            boolean isActivetype = !(active_type != null && (active_type == null || ElementType.equals(active_type, ElementType.PICTURE)));
            isActivetype = isActivetype || !ElementType.equals(type, ElementType.PICTURE);
            if (curView != null && isActivetype) {
                curView.stop();
                curView.release();
                try {
                    removeAllViews();
                } catch (Exception ex) {

                }
            }

            // When isActivetype is false, curView stays as the existing image view and only
            // receives the new model.
            if (ElementType.equals(type, ElementType.PICTURE) && isActivetype) {
                curView = new AdImageView(context);
            } else if (ElementType.equals(type, ElementType.VIDEO)) {
                curView = new AdVideoView(context);
            } else if (ElementType.equals(type, ElementType.FLASH)) {
                curView = new AdFlashView(context);
            }
            if (curView == null) {
                return;
            }
            curView.setElement(element);
            curView.setModel(adModel);
            // The child gets this view's own layout width and height, so getLayoutParams must be
            // non-null here.
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height);
            lp.setMargins(0, 0, 0, 0);
            if (isActivetype) {
                addView((View) curView, lp);
            }
            String src = element.getDataProvider().getAdFilePrefix() + adModel.getPath();
            File file = new File(src);
            // A missing file is not shown but still counts as a play. When addTimes returns false,
            // every item's count is cleared.
            if (!file.exists()) {
                if (!adModel.addTimes()) {
                    for (AdvertisementModel admodeltemp : model.getLists()) {
                        admodeltemp.clearTimes();
                    }
                }
            } else {
                // Once every enabled item has a count above zero, the element is told the round is
                // complete and all counts are cleared.
                if (isPlayItemsComplate(model)) {
                    int len = model.getLists().length;
                    boolean isEmpty = len == 0;
                    element.onComplete(element.getElementData().get("id"), isEmpty);
                    for (AdvertisementModel temp : model.getLists()) {
                        temp.clearTimes();
                    }
                }
                playUrl = adModel.getPath();
                if (isActivetype) {
                    curView.play();
                } else {
                    ActionData data = new ActionData();
                    data.set("action", "setdata");
                    data.set("type", "forward");
                    curView.doAction(data);
                }
                active_type = type;
                if (addTimes != null) {
                    addTimes.requestStop();
                }
                // Timed items get a timer of length*1000 ms, so length 15 gives 15000 ms. Untimed
                // videos are not counted here, and other untimed items are counted once right
                // away.
                if (adModel.getLength() != 0) {
                    addTimes = new AddTimesThr(Long.valueOf((long) (adModel.getLength() * 1000)));
                    addTimes.start();
                } else if (!ElementType.equals(type, ElementType.VIDEO) && !adModel.addTimes()) {
                    for (AdvertisementModel admodeltemp : model.getLists()) {
                        admodeltemp.clearTimes();
                    }
                }
            }
        }
    };

    public AdProgram(Context context) {
        super(context);
        this.context = context;
        lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
    }

    /**
     * Returns true for a null model. Otherwise it returns true only when at least one enabled item
     * exists and every enabled item has a count above zero. Disabled items are skipped, so a list
     * with no enabled items returns false.
     */
    private boolean isPlayItemsComplate(AdvertisementListModel model) {
        boolean isComplate = false;
        if (model == null) {
            isComplate = true;
        } else {
            for (AdvertisementModel tmp : model.getLists()
                    ) {
                if (AdProgramHelper.isEnable(tmp)) {
                    if (tmp.getTimes() <= 0) {
                        isComplate = false;
                        break;
                    } else {
                        isComplate = true;
                    }
                }
            }
        }
        return isComplate;
    }

    public void setElement(Element element) {
        super.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        // action.get("action") must be non-null here. Any action other than play or pause returns
        // false.
        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        }
        return result;
    }

    public void prepare() {
        super.prepare();
    }

    /**
     * Stops the timer so no plays are counted while paused. The scheduler keeps running, but its
     * posts are ignored until play sets PLAYING again.
     */
    public void pause() {
        if (curView != null) {
            curView.pause();
        }
        if (addTimes != null) {
            addTimes.requestStop();
        }
        state = State.PAUSED;
    }

    /**
     * Hides the view and asks both threads to stop. Clearing playUrl makes the first pick after
     * the next play get posted, even if it is the same item.
     */
    public void stop() {
        this.setVisibility(View.GONE);
        if (curView != null) {
            curView.stop();
        }
        state = State.STOPED;
        if (adTaskThread != null) {
            adTaskThread.requestStop();
        }
        if (addTimes != null) {
            addTimes.requestStop();
        }
        playUrl = "";
        state = State.STOPED;
    }

    /**
     * Unregisters with the same adListId that updateData used to register. Each failure is logged
     * rather than thrown.
     */
    public void release() {
        try {
            if (curView != null) {
                curView.release();
            }
        } catch (Exception e1) {
            PlayerLogWriter.getLogWriter().log(e1);
        }
        try {
            String idString = element.getElementData().get("adListId");
            element.getDataProvider().getData("advertisement", this, idString, "removelistener");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception ex) {

        }
    }

    public void play() {
        // The resume path is taken only when paused with a child view. The timer restarts for the
        // full item length, not the time remaining.
        if (curView != null && state == State.PAUSED) {
            curView.play();
            if (addTimes != null) {
                addTimes.requestStop();
            }
            AdvertisementModel current = adModel;
            if (current != null && current.getLength() != 0) {
                addTimes = new AddTimesThr(Long.valueOf((long) (current.getLength() * 1000)));
                addTimes.start();
            }
        } else {
            setVisibility(View.VISIBLE);
            // Otherwise a fresh scheduler replaces the old one, which is asked to stop first.
            if (adTaskThread != null) {
                adTaskThread.requestStop();
            }
            adTaskThread = (new AdProgramTaskThread());
            adTaskThread.start();
        }
        state = State.PLAYING;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (curView != null)
                curView.doDraw(canvas);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Loops until requestStop. Each pass sleeps the item length, then adds one play to the current
     * adModel. The interrupt from requestStop cuts the sleep short; the exception is logged and
     * the flag ends the loop.
     */
    private class AddTimesThr extends Thread {
        private volatile boolean stopRequested = false;
        long time;
        public AddTimesThr(Long time) {
            this.time = time;
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        public void run() {
            super.run();
            while (!stopRequested) {
                try {
                    sleep(time);
                    if (!adModel.addTimes()) {
                        for (AdvertisementModel admodeltemp : model.getLists()) {
                            admodeltemp.clearTimes();
                        }
                    }
                    // With a single-item list, each elapsed period is reported as completion,
                    // since the scheduler will not post the same path again.
                    if (model.getLists().length == 1 && element != null) {
                        element.onComplete(element.getElementData().get("id"), false);
                    }
                } catch (Exception ex) {
                    PlayerLogWriter.getLogWriter().log(ex);
                }
            }
        }
    }

    /**
     * Picks under a lock on the model, so the pick and the post are made against one list.
     */
    private class AdProgramTaskThread extends Thread {
        private volatile boolean stopRequested = false;

        public AdProgramTaskThread() {
            super("PlayerTaskThread");
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!stopRequested) {
                if (model == null) {
                    // This registration repeats on every pass until onFinished sets model.
                    updateData();
                } else {
                    synchronized (model) {
                        adModel = AdProgramHelper.getSuitable(model.getLists());
                        if (compareElement(adModel)) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

        /**
         * Returns true, meaning post, when nothing is suitable, when nothing has been started, or
         * when the pick's path differs from playUrl. The same path returns false, so a running
         * item is not restarted.
         */
        private boolean compareElement(AdvertisementModel adModels) {
            boolean result = true;
            if (adModels == null) {
                playUrl = "";
                return true;
            }
            if (playUrl == "" || !(playUrl == null ? adModels.getPath() == null : playUrl.equals(adModels.getPath()))) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * A null list reports completion as empty. A non-null list is stored for the scheduler's next
     * pass, and its name and paths are logged.
     */
    public void onFinished(AdvertisementListModel model) {
        this.model = model;
        if (model == null)
            element.onComplete(element.getElementData().get("id"), true);

        if (model != null) {
            Log.v("dialog_layout", ElementType.ADVERTISEMENT + ":model:" + model.getName());

            AdvertisementModel[] list = model.getLists();
            if (list != null) {
                for (AdvertisementModel admodel : list
                        ) {
                    Log.v("dialog_layout", ElementType.ADVERTISEMENT + ":model:" + admodel.getPath() + "," + admodel.getPath());
                }
            }
        }
    }

    /**
     * Without an adListId, the element is reported complete and empty. Otherwise this registers as
     * a listener, and the list arrives through onFinished.
     */
    private void updateData() {
        String idString = element.getElementData().get("adListId");
        if (idString == null) {
            element.onComplete(element.getElementData().get("id"), true);
            return;
        }
        element.getDataProvider().getData("advertisement", this, idString, "addlistener");
    }
}
