/*
 * A full-size container that stacks a background image under an AttentionView and pops up
 * evaluation prompts. doAction with action "setdata" posts the model to mHandler. The handler
 * shows the container, forwards the model to AttentionView and schedules an automatic hide;
 * closeAttention hides it at once. The first play after any state other than PLAYING starts the
 * evaluation service and the shared WebSocket server on port 9001, and release stops that server.
 * doDraw copies this container's cache onto the given canvas and then lets AttentionView draw
 * itself on top.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.player.components.component.government.websocket.WebSocketServerManager;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

/*
 * 关注控件
 * */
public class Attention_Government extends BaseElementView {
    /**
     * Action of the implicit intent that play sends with startService; setPackage limits the
     * intent to this app's own package.
     */
    private static final String SERVICE_EVALUATE = "cn.renleno.www.player.evaluate.EvaluateServer_Government";
    private Context mContext;
    private ImageView mBackground;
    private AttentionView mAttentionView;
    /**
     * Only AUTO_GONE_VIEW calls it, so a manual closeAttention does not resume playback.
     */
    private IAttentionCallBack mAttentionCallBack;
    private WebSocketServerManager webSocketServerManager;

    private Bitmap bitmap = null;
    State state = State.NONE;
    /**
     * Message codes for mHandler: show a model, hide on request, and hide when the show time runs
     * out.
     */
    private final int SHOW_VIEW = 1;
    private final int GONE_VIEW = 2;
    private final int AUTO_GONE_VIEW = 3;

    //关注框自动关闭时的回调
    public interface IAttentionCallBack {
        /**
         * Runs just before the container hides itself because its show time ended.
         */
        void attentionResumeVideo();
    }

    public Attention_Government(Context context) {
        super(context);
        mContext = context;
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(0);

        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        // Added after the background, so the FrameLayout draws it on top.
        mAttentionView = new AttentionView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mAttentionView, params);
    }

    public void setAttentionCallBack(IAttentionCallBack callback) {
        mAttentionCallBack = callback;
    }

    //region 主线程消息判断为更换页面内容，将得到的消息实体类赋值
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that constructed this view; doAction and closeAttention
        // only post here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_VIEW: {
                    setVisibility(View.VISIBLE);
                    EvaluateModel_Government model = (EvaluateModel_Government) msg.obj;
                    // Clearing pending hides lets a new model restart the timer instead of being
                    // cut short by the previous model's countdown.
                    mHandler.removeMessages(GONE_VIEW);
                    mHandler.removeMessages(AUTO_GONE_VIEW);
                    // Value is in seconds, and 30 is kept if reading the model throws. A value of
                    // 15 schedules AUTO_GONE_VIEW after 15000 ms, while 0 schedules nothing, so
                    // the prompt stays until closeAttention.
                    int showtime = 30;
                    try {
                        showtime = model.getShowtime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //定时关闭关注
                    if (showtime != 0)
                        mHandler.sendEmptyMessageDelayed(AUTO_GONE_VIEW, showtime * 1000);
                    // AttentionView posts again to its own handler, so the new text appears one
                    // message after the visibility change.
                    mAttentionView.changeAttention(model);
                }
                break;
                case GONE_VIEW: {
                    if (getVisibility() == View.VISIBLE) {
                        setVisibility(View.GONE);
                    }
                }
                break;
                case AUTO_GONE_VIEW: {
                    // If the container is already hidden, closeAttention got there first, and no
                    // resume callback fires.
                    if (getVisibility() == View.VISIBLE) {
                        //恢复页面
                        if (mAttentionCallBack != null)
                            mAttentionCallBack.attentionResumeVideo();
                        setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    };
    //endregion

    //验证是否对关注进行action
    public boolean doAction(ActionData action) {
        // Returns true only for setdata with a non-null model; any other action is left to the
        // caller.
        if (action.get("action").equals("setdata")) {
            EvaluateModel_Government model = action.getEvaluateModel_Government();
            if (model == null)
                return false;
            final Message message = mHandler.obtainMessage(SHOW_VIEW, model);
            message.sendToTarget();
            return true;
        }
        return false;
    }


    //获取关注数据赋值
    public void setElement(Element element) {
        super.setElement(element);

        mAttentionView.setElement(element);
        // Starts hidden and only appears when a setdata action arrives.
        setVisibility(View.GONE);
        //设置关注框背景图片
        setAttentionBackground(element);
    }

    //设置关注框背景图片
    private void setAttentionBackground(Element element) {
        // The background comes from the first item's src, and only if that names an existing file
        // under the provider's prefix. Otherwise the ImageView keeps its transparent background.
        if (element.getElementData().getItems().size() > 0) {
            String src = element.getElementData().getItems().get(0).get("src");
            if (TextUtils.isEmpty(src))
                return;

            String url = "";
            url = this.element.getDataProvider().getFilePrefix() + src;

            File file = new File(url);
            if (!file.exists())
                return;


            Picasso.get().load(file).into(mBackground);
            mBackground.setVisibility(View.VISIBLE);
        }
    }

    //关闭关注
    public void closeAttention() {
        // Drops any scheduled hide so no resume callback fires later. A queued SHOW_VIEW is not
        // removed and can still show the container afterwards.
        mHandler.removeMessages(GONE_VIEW);
        mHandler.removeMessages(AUTO_GONE_VIEW);
        mHandler.sendEmptyMessage(GONE_VIEW);
    }

    //播放方法
    @Override
    public void play() {
        //设置关注内容的布局大小
        ViewGroup.LayoutParams params = getLayoutParams();
        // AttentionView gets this view's own width and height on every call, replacing the
        // MATCH_PARENT params it was added with.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        mAttentionView.setLayoutParams(lparams);

        // Skipped when already PLAYING, so a repeated play only refreshes the child's size.
        if (state != State.PLAYING) {
            //开启评价服务
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            //开启socket
            webSocketServerManager = WebSocketServerManager.getInstance();
            // WebSocketServerManager hands out a shared instance, so the server is started once
            // and reused across plays.
            if (!webSocketServerManager.isStarted()) {
                webSocketServerManager.Start(9001);
            }
            //设置关注框背景图为显示
            mBackground.setVisibility(View.VISIBLE);

            mAttentionView.play();
            mAttentionView.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    //暂停
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    //停止
    @Override
    public void stop() {
        //设置不可见
        mBackground.setVisibility(View.GONE);
        // The container's own visibility is not changed here; doDraw stops drawing because of the
        // STOPED state.
        mAttentionView.stop();
        mAttentionView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    //释放资源
    @Override
    public void release() {
        if (mAttentionView != null) {
            mAttentionView.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The server reference is set only in play, so a view that never played leaves the server
        // alone.
        if (webSocketServerManager != null) {
            webSocketServerManager.Stop();
        }
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    //region 视图绘制方法
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;

            // The container's cache includes its children, and AttentionView.doDraw then draws its
            // own cache over the same spot. AttentionView skips that second copy when it is
            // stopped.
            setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == View.VISIBLE)
                mBackground.setDrawingCacheEnabled(true);
            bitmap = getDrawingCache();
            if (bitmap != null) {
                ViewGroup.LayoutParams params = getLayoutParams();
                int[] l = new int[2];
                getLocationInWindow(l);
                Rect destRc = new Rect(l[0], l[1],
                        l[0] + params.width,
                        l[1] + params.height);
                Rect srcRc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRc, destRc, new Paint());
                mAttentionView.doDraw(canvas);
                setDrawingCacheEnabled(false);
                if (mBackground.getVisibility() == View.VISIBLE)
                    mBackground.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
    //endregion
}
