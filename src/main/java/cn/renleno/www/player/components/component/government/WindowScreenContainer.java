/*
 * Looks up which service window this device belongs to and fills the child info items with that
 * window's data. prepare clears released and calls getQueueWin, which requests the window list for
 * the device id. An empty result or a failure schedules another attempt through mHandler after 10
 * s, until a usable answer arrives or release sets released. On success, the first window fills
 * each WindowScreenInfoItem child by its bind key, and its winId goes to the enclosing
 * ProgramPlayer. doDraw renders the container into an offscreen bitmap and copies it onto the
 * given canvas at the view's window position.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.government.softlog.WindowScreenInfoModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IElementView;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BaseUtils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WindowScreenContainer extends BaseContainer {
    private ProgramPlayer programPlayer;

    private static final int GET_WIN = 1;
    /**
     * Set by release and cleared by prepare; both the response callback and reGetWin check it, so
     * answers that arrive after release are dropped.
     */
    private boolean released;
    /**
     * Runs the delayed retries on the looper of the constructing thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_WIN){
                getQueueWin();
            }
        }
    };

    public WindowScreenContainer(Context context) {
        super(context);
    }

    public void getQueueWin() {

        String url =   Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/win/getbydevice?deviceId=" + SystemService.getDeviceId(getContext());

        OkHttpHelper.getInstance().get(url, new SimpleCallBack<List<WindowScreenInfoModel>>() {
            @Override
            public void onSuccess(Request request, Response response, List<WindowScreenInfoModel> windowScreenInfoModels, String msg, String md5) {
                if (released) {
                    return;
                }
                // A null or empty list counts as a failure and schedules a retry.
                if (windowScreenInfoModels == null || windowScreenInfoModels.isEmpty()){
                    reGetWin();
                    return;
                }

                // A usable answer arrived, so any queued retry is cancelled.
                if (mHandler != null){
                    mHandler.removeMessages(GET_WIN);
                }

                // Only the first window is used; with two windows returned, the second is ignored.
                WindowScreenInfoModel windowScreenInfoModel = windowScreenInfoModels.get(0);
                setItemContent(windowScreenInfoModel);

                // Finds the player from the parent element's view and passes the window id as
                // text, e.g. winId 5 becomes "5".
                programPlayer = (ProgramPlayer)BaseUtils.findProgramPlayerByView(element.getParent().getView());
                programPlayer.setWindowNumber("" + windowScreenInfoModel.getWinId());
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                reGetWin();
            }

            @Override
            public void onError(Response response, int errorCode, Exception ex) {
                super.onError(response, errorCode, ex);
                reGetWin();
            }
        });

    }

    /**
     * Removing before sending keeps at most one retry queued; repeated failures retry once every
     * 10000 ms.
     */
    private void reGetWin() {
        if (mHandler != null && !released){
            mHandler.removeMessages(GET_WIN);
            mHandler.sendEmptyMessageDelayed(GET_WIN, 10000);
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        setTellerBackground();
    }

    @Override
    public void prepare() {
        super.prepare();
        released = false;
        getQueueWin();
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        mState = State.PLAYING;
    }

    /**
     * Only children whose view is a WindowScreenInfoItem with a non-null bind key are updated; a
     * null tellerItem passes null content to each of them.
     */
    private void setItemContent(WindowScreenInfoModel tellerItem) {
        if (element == null) {
            return;
        }
        List<Element> elements = this.element.getChildren();
        if (elements == null || elements.size() == 0) {
            return;
        }
        for (Element e : elements) { //循环布局列表
            View v = e.getView();
            if (v instanceof IElementView) {
                if (v instanceof WindowScreenInfoItem) {
                    WindowScreenInfoItem tellerInfoItem = (WindowScreenInfoItem) v;
                    String itemType = tellerInfoItem.getBindContent();
                    if (itemType != null) {
                        Container2Item item = null;
                        if (tellerItem != null) {
                            item = tellerItem.getContainer2Item(itemType);
                        }
                        tellerInfoItem.setItemContent(item);
                    }
                }
            }
        }
    }

    /**
     * Resolves the first item's src against the data provider's file prefix; an empty src or a
     * missing file leaves the background unchanged.
     */
    private void setTellerBackground() {
        if (this.element.getElementData().getItems().size() > 0) {
            ItemData itemData = this.element.getElementData().getItems().get(0);
            String src = itemData.get("src");
            if (TextUtils.isEmpty(src)) {
                return;
            }
            String fullPath = (this.element.getDataProvider()).getFilePrefix() + src;
            File file = new File(fullPath);
            if (!file.exists()) {
                return;
            }
            Picasso.get().load(file).into(mBackground);
        }
    }

    @Override
    public void pause() {
        mState = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        mState = State.STOPED;
    }

    @Override
    public void release() {
        released = true;
        mHandler.removeMessages(GET_WIN);
        try {
            removeAllViews();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {

            if (mState == State.STOPED) {
                return;// 如果已经停止播放
            }
            ViewGroup.LayoutParams lp = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height,
                    Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            this.draw(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            // Example: a 400x300 view at window position (100,50) is copied to the rect
            // (100,50,500,350).
            Rect destRect = new Rect(location[0], location[1], location[0] + lp.width,
                    location[1] + lp.height);
            Rect srcRect = new Rect(0, 0, lp.width, lp.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // A new bitmap is allocated on every call, so it is recycled right after being copied.
            bmp.recycle();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }
}
