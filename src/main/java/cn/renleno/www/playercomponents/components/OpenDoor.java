/*
 * Checks door-opening permission for a card number received as an action, and reports door states
 * back to the server. doAction stores the card as studentId and sends a GET with action
 * iscanopenddoor. updateOpenState sends adddooropendetails with a state of 1 or 2. Both requests
 * share one callback, which tells the replies apart by the action name in the request URL and
 * posts to a handler on the constructing thread. A granted permission makes that handler call the
 * data provider's initOpenDoor with studentId and openTime, and each failure shows its text as a
 * short toast.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.renleno.www.models.opendoor.OpenDoorModel;
import cn.renleno.www.models.opendoor.UpdateOpenStatusModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 开关门组件
 */

public class OpenDoor extends BaseElementView{

    private String deviceId;
    private String serverWebUri;
    private IDataProvider dataProvider;

    /**
     * Handler codes: RESULT_ERROR carries text for a toast, and UPDATA_SUCCESS means the
     * permission check passed.
     */
    private static final int HANDLER_RESULT_ERROR = 1;
    private static final int HANDLER_UPDATA_SUCCESS = 2;

    /**
     * Passed to initOpenDoor. setElement reads it from the openTime entry in element data and
     * keeps it only from 10 to 50, otherwise 1.
     */
    private int openTime =1;

    /** 播放器状态 */
    State state = State.NONE;

    /**
     * Card number from the latest doAction, read by the handler when permission is granted. A
     * second card that arrives before the reply replaces it.
     */
    private String studentId;

    private Handler handler;
    private BaseCallback<String> callback;

    public OpenDoor(Context context) {
        super(context);
        deviceId = Utils.getDeviceId(context);
        serverWebUri = Utils.getDownloadServerWebUri(context);

        // Built without a Looper argument, so messages are handled on the thread that constructs
        // the component. Returning false lets the handler's own handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_RESULT_ERROR:
                        try {
                            String test = (String) msg.obj;
                            // Shows the error text. Exceptions from the cast or the toast are
                            // ignored.
                            Toast.makeText(context, test, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                        break;
                    case HANDLER_UPDATA_SUCCESS:
                        try {
                            if (dataProvider != null) {
                                // Passes three empty strings and openTime as given. Nothing
                                // happens if setElement found no data provider.
                                dataProvider.initOpenDoor(studentId, "", "", "", openTime);
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // One callback serves both requests, so onSuccess works out which reply it has from the
        // action name in the URL.
        callback = new BaseCallback<String>() {
            @Override
            public void onBeforeRequest(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                // Pending error messages are removed before posting. When several failures come
                // close together, only the newest text is shown, as long as the older ones were
                // not yet handled.
                handler.removeMessages(HANDLER_RESULT_ERROR);
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, String result, String md5) {

                HttpUrl uri = response.request().url();
                //验证权限接口
                if (uri.toString().contains("iscanopenddoor")){
                    if (TextUtils.isEmpty(result)) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR,"返回数据为空");
                        return;
                    }

                    OpenDoorModel openDoorModel = null;
                    try {
                        openDoorModel = GSONHelper.getInstance().fromJson(result, OpenDoorModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR,e.getMessage());
                        return;
                    }
                    if (openDoorModel == null) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR,"返回数据为空");
                        return;
                    } else {
                        if (openDoorModel.isFirst()) {

                            if (openDoorModel.isSecond()) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATA_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR,"无开门权限");
                                return;
                            }
                        } else {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR,"无开门权限");
                            return;
                        }
                    }

                }else if (uri.toString().contains("adddooropendetails")){
                    if (TextUtils.isEmpty(result)) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR,"返回数据为空");
                        return;
                    }

                    UpdateOpenStatusModel updateOpenStatusModel = null;
                    try {
                        updateOpenStatusModel = GSONHelper.getInstance().fromJson(result, UpdateOpenStatusModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ComponentLogWriter.getLogWriter().log(e);
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR,e.getMessage());
                        return;
                    }
                    if (updateOpenStatusModel == null) {
                        handler.removeMessages(HANDLER_RESULT_ERROR);
                        sendMessage(HANDLER_RESULT_ERROR,"返回数据为空");
                        return;
                    } else {
                        if (!updateOpenStatusModel.isFirst()) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR,"上传开门状态失败");
                        }
                    }
                }

            }

            @Override
            public void onResponse(Response response) {

            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // Logs the exception and shows its message. errorCode is not used.
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                sendMessage(HANDLER_RESULT_ERROR,e.getMessage());
            }
        };

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            super.setElement(element);
            this.setBackgroundColor(Color.TRANSPARENT);
            try {
                // Each lookup has its own catch, so a failure in one does not stop the other.
                this.dataProvider = element.getDataProvider();
            } catch (Exception e) {

            }
            try {
                this.openTime = Integer.parseInt(element.getElementData().get("openTime"));
            } catch (Exception e) {
                this.openTime = 1;
            }
            // Example: "30" is kept, while "5", "60" or a missing value all end as 1.
            if (openTime < 10 || openTime > 50) {
                openTime = 1;
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        //收到卡号后校验开门权限
        String actionType = action.get("action");
        // Reacts only to action setdata with type doorControlModuleId and a non-empty data value.
        // Always returns false.
        String type = action.get("type");

        if ("setdata".equals(actionType) && "doorControlModuleId".equals(type)) {
            String cardId = action.get("data");
            // 请求数据
            if (!TextUtils.isEmpty(cardId)) {
                studentId = cardId;
                StringBuilder uri = new StringBuilder();
                // Builds
                // serverWebUri?responderID=ClassPlayerResponder&action=iscanopenddoor&deviceId=…&cardId=….
                // The callback depends on the action name being in this URL.
                uri.append(serverWebUri).append("?")
                        .append("responderID=ClassPlayerResponder").append("&")
                        .append("action=").append("iscanopenddoor").append("&")
                        .append("deviceId=").append(deviceId).append("&")
                        .append("cardId=").append(cardId);

                OkHttpHelper.getInstance().get(uri.toString(), callback);
            }
        }
        return false;
    }

    /**
     * 更新开门状态
     * @param studentId
     * @param openStatus 只接受 1 或 2
     */
    public void updateOpenState(String studentId,int openStatus) {
        // An empty card number, or a state other than 1 or 2, sends nothing.
        if (TextUtils.isEmpty(studentId)) {
            return;
        }

        if (openStatus != 1 && openStatus != 2) {
            return;
        }

        StringBuilder uri = new StringBuilder();
        uri.append(serverWebUri).append("?")
                .append("responderID=ClassPlayerResponder").append("&")
                .append("action=").append("adddooropendetails").append("&")
                .append("deviceId=").append(deviceId).append("&")
                .append("cardId=").append(studentId).append("&")
                .append("openState=").append(openStatus);
        // The shared callback recognises this reply by adddooropendetails in the URL.
        OkHttpHelper.getInstance().get(uri.toString(), callback);
    }

    @Override
    public void play() {
        // Play, pause and stop only set state and visibility. doAction sends requests whatever the
        // state.
        this.state=State.PLAYING;
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
        this.setVisibility(View.GONE);

    }

    @Override
    public void release() {
        try {
            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {

        // Draws a new blank ARGB_8888 bitmap of the layout size at the view's window position,
        // then recycles it. A zero or negative width or height in the params makes createBitmap
        // throw, and the catch prints the exception.
        super.doDraw(canvas);
        Bitmap bitmap;
        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            bitmap = Bitmap.createBitmap(params.width, params.height,
                    Bitmap.Config.ARGB_8888);
            int[] viewLocationInWindow = new int[2];
            this.getLocationInWindow(viewLocationInWindow);
            Rect rect = new Rect(viewLocationInWindow[0], viewLocationInWindow[1],
                    viewLocationInWindow[0] + params.width,
                    viewLocationInWindow[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width,
                    params.height);
            canvas.drawBitmap(bitmap, srcRect, rect, new Paint());
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendMessage(int what ,Object obj){
        // obtainMessage takes a Message from the shared pool and targets it at handler.
        Message message = handler.obtainMessage(what, obj);
        message.sendToTarget();
    }

}
