/*
 * A button element that, while playing, opens a dialog for typing a card ID and passes the
 * trimmed, upper-cased ID to the element's data provider. The constructor builds the button and
 * the dialog once; play then loads the pressed and released backgrounds, which the touch listener
 * swaps. The backgrounds come from the element's "up" and "down" items, or from drawn gradient
 * shapes when no image loads. A Handler closes the dialog after 15 seconds; showing the dialog and
 * every text change restart that count. Clicks act only in the PLAYING state, so setElement and
 * play must run before the button does anything.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;

import java.util.List;

public class ButtonCardInput extends BaseElementView {
    private String playerLocalName = "";

    /**
     * Gates the click: only PLAYING opens the dialog; play, pause, stop and release move it
     * between states.
     */
    State state = State.NONE;

    private AlertDialog cardInputDialog;

    /**
     * Milliseconds, so the dialog closes after 15 s with no new typing.
     */
    private static final int DIALOG_SHOW_TIME = 15000;

    private String sendContent;
    private static final String RESPOND = "received";
    private static final int RECEIVE_SUCCESS = 1;
    private static final int RECEIVE_FIAL = 2;
    private static final int CANCEL_DIALOG = 3;

    private Drawable down_d;

    private int width;
    private int height;
    private Context context;

    private android.widget.Button button;

    private EditText editText;

    private Drawable up_d;

    /**
     * Only CANCEL_DIALOG is acted on; other message codes fall through and are ignored.
     */
    private Handler receiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_DIALOG:
                    hideDialog();
                    break;

                default:
                    break;
            }

        }
    };

    public ButtonCardInput(Context context) {
        super(context);
        this.context = context;
        button = new android.widget.Button(context);

        // A click while paused, stopped or before the first play does nothing, so no dialog
        // appears.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == State.PLAYING) {
                    click();
                }
            }
        });

        // Returning false leaves the event unconsumed, so the click listener above still fires
        // after the background swap.
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackgroundDrawable(down_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button.setBackgroundDrawable(up_d);
                }
                return false;
            }
        });
        addView(button);
        // The dialog is built once here and reused for every click, so its text field and listener
        // persist across shows.
        initDialog();
    }

    // Restarts the timer that closes the card input dialog
    private void cancelDialogDelay() {
        // Removing the pending message first keeps at most one close queued, so the 15 s always
        // count from the latest call.
        receiveHandler.removeMessages(CANCEL_DIALOG);
        receiveHandler.sendEmptyMessageDelayed(CANCEL_DIALOG, DIALOG_SHOW_TIME);
    }

    private void click() {
        showInputView();
    }

    private void initDialog() {
        // Empty input is ignored; otherwise " ab12 " becomes "AB12". The field is cleared before
        // the provider call so the next show starts blank, and any exception from the provider is
        // caught and dropped.
        DialogInterface.OnClickListener sureOnclickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (editText.getText().toString() != null
                            && !editText.getText().toString().equals("")) {
                        String cardId = editText.getText().toString().trim().toUpperCase();
                        editText.getText().clear();
                        element.getDataProvider().inputCard(cardId);
                    }
                } catch (Exception ex) {
                }
            }
        };
        // The layout is inflated with no root, and the dialog's view holds it.
        LinearLayout linear = (LinearLayout) inflate(context, R.layout.cardinput_dialog_view, null);
        editText = (EditText) linear.findViewById(R.id.edit_cardinput);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit pushes the auto-close back, so the dialog stays open while the user is
                // still typing.
                cancelDialogDelay();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("请输入卡号")
                .setView(linear)
                .setPositiveButton("确定", sureOnclickListener);
        cardInputDialog = builder.create();
    }

    private void showInputView() {
        // Skipping an already showing dialog avoids a second show and leaves its running timer
        // alone.
        if (cardInputDialog != null && !cardInputDialog.isShowing()) {
            cardInputDialog.show();
            cancelDialogDelay();
        }
    }


    private void hideDialog() {
        if (cardInputDialog != null && cardInputDialog.isShowing()) {
            cardInputDialog.cancel();
        }
    }

    private void parseElementData() {

    }

    /**
     * Reads the stored name from the "player" preferences and falls back to a fixed default when
     * the key is absent; the result is also cached in the field.
     */
    public synchronized String getPlayerLocalName() {
        SharedPreferences sp = context.getSharedPreferences("player",
                Context.MODE_PRIVATE);
        playerLocalName = sp.getString("player_local_name", "未知终端");
        return playerLocalName;

    }

    @Override
    public void stop() {
        // Stopping keeps the drawables and dialog; because the state leaves PLAYING, the next play
        // reloads the backgrounds.
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        setVisibility(GONE);
        state = State.STOPED;
        // Pending close messages are removed before the handler reference is dropped, so no close
        // runs after release.
        down_d = null;
        up_d = null;
        hideDialog();
        receiveHandler.removeCallbacksAndMessages(null);
        receiveHandler = null;
        setVisibility(GONE);

    }

    @Override
    public void doDraw(Canvas canvas) {

    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void pause() {
        state = State.PAUSED;

    }

    @Override
    public void play() {
        // Backgrounds are rebuilt only on entering PLAYING, so a repeated play does not reload
        // bitmaps, while play after pause or stop does.
        if (state != State.PLAYING) {
            initD();
            setVisibility(VISIBLE);
            // up_d stays null when there is no element or data provider, and then the button keeps
            // its current background.
            if (up_d != null) {
                button.setBackgroundDrawable(up_d);
            }
        }
        state = State.PLAYING;
    }

    @Override
    public void setElement(Element element) {
        this.element = element;

        try {
            parseElementData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first item whose "state" value matches case-insensitively (for example "UP"
     * matches "up"), or null when the list is null or nothing matches.
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> items = element.getElementData().getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData data = items.get(i);
                String state = data.get("state");
                if (state != null && state.equalsIgnoreCase(state_v)) {
                    return data;
                }
            }
            return null;
        }
        return null;
    }

    private void setDefaultBackgroud() {
        // The two shapes differ only in the gradient's bottom colour, grey when released and light
        // blue when pressed. Each draws a 2 px blue outline with radius 5 over the full size, then
        // a white-topped vertical gradient inset by 2 px with radius 3. Sizes come from this
        // element view's getWidth and getHeight, not from the drawable bounds.
        ShapeDrawable up_sd = new ShapeDrawable(new Shape() {

            public void draw(Canvas canvas, Paint paint) {

                if (paint == null) {
                    paint = new Paint();
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5, 5, paint);

                LinearGradient lg = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.rgb(210, 210, 210), Shader.TileMode.CLAMP);
                Paint paint1 = new Paint();
                paint1.setStyle(Paint.Style.FILL);
                paint1.setShader(lg);
                canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2, getHeight() - 2), 3, 3, paint1);
            }

        });

        up_d = up_sd;
        ShapeDrawable down_sd = new ShapeDrawable(new Shape() {

            public void draw(Canvas canvas, Paint paint) {

                if (paint == null) {
                    paint = new Paint();
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5, 5, paint);

                LinearGradient lg = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.rgb(172, 220, 247), Shader.TileMode.CLAMP);
                Paint paint1 = new Paint();
                paint1.setStyle(Paint.Style.FILL);
                paint1.setShader(lg);
                canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2, getHeight() - 2), 3, 3, paint1);
            }

        });
        down_d = down_sd;
    }

    /**
     * Does nothing without an element and data provider. Otherwise the drawn shapes are set first,
     * so they remain whenever an image is missing or fails to load.
     */
    private void initD() {
        if (element != null && element.getDataProvider() != null) {
            setDefaultBackgroud();
            // The layout parameter sizes are passed to getBitmap as the requested bitmap size.
            width = this.getLayoutParams().width;
            height = this.getLayoutParams().height;
            ItemData item = findItemData("up");
            if (item != null) {
                String src = item.get("src");
                Bitmap bmp;
                // The URL is the provider's file prefix followed by src; it is built before src is
                // checked, but it is used only when src is non-empty.
                String url = element.getDataProvider().getFilePrefix() + src;
                if (src != null && !src.equals("")) {
                    bmp = element.getDataProvider().getBitmap(url, width, height);
                    if (bmp != null) {
                        up_d = new BitmapDrawable(bmp);
                        // One "up" image serves both states unless a "down" image loads below.
                        down_d = up_d;
                    }
                }
                // The "down" item is looked up only when an "up" item exists, so a lone "down"
                // item keeps the drawn shapes.
                item = findItemData("down");
                if (item != null) {
                    src = item.get("src");
                    url = element.getDataProvider().getFilePrefix() + src;
                    if (src != null && !src.equals("")) {
                        bmp = element.getDataProvider().getBitmap(url, width, height);
                        if (bmp != null) {
                            down_d = new BitmapDrawable(bmp);
                        }
                    }
                }
            }
        }

    }
}
