/*
 * Implements a queue-ticket button for one service type: pressing it takes a ticket from a queue
 * server and prints it on a USB printer. setElement reads the configuration, play loads the
 * background images, and releasing a touch (setOnTouch(false)) posts START_TAKETICKET to the
 * handler. From there a press goes one of three ways: it starts the ID-card reader, whose
 * IdCardUtil callbacks come back here; it opens ProgramPlayer's keyboard, whose input can arrive
 * through setPhoneTakeTicket; or it prints directly. Each way reaches getPrintState, which checks
 * the printer on a pool thread and then calls getTakeTicket, whose reply drives
 * GENERATE_PRINT_VIEW, SAVE, PRINT or CUSTOM_PRINT on the handler. The handler and the single
 * printDialog are shared by all paths; dialogs are closed by delayed CLOSE_DIALOG messages, and
 * release empties and nulls the handler and shuts down the pool.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.models.government.print.CustomTextModel;
import cn.renleno.www.models.government.print.IdCardModel;
import cn.renleno.www.models.government.print.PrintModel;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;
import cn.renleno.www.models.government.print.WaitCountModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.government.printview.FaceValidationDialog;
import cn.renleno.www.player.components.component.government.printview.PrintDialog;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.PrintFactory;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.IdCardUtil;
import cn.renleno.www.serialization.GSONHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tx.printlib.UsbPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as an IdCardUtil listener; each reader callback carries a service type ID and is ignored
 * unless it equals this button's serverTypeID, so buttons for other service types drop readings
 * that are not theirs.
 */
public class TakeTicketButtonView extends RelativeLayout implements IdCardUtil.IdCardListener {
    /**
     * Message codes for the handler below; the only requirement is that they are distinct, since
     * each code selects one case and removeMessages targets them by value.
     */
    private final int GENERATE_PRINT_VIEW = 1;
    private final int PRINT = 2;
    private final int CLOSE_DIALOG = 3;
    private final int CUSTOM_PRINT = 4;
    private final int START_TAKETICKET = 5;
    private final int IDCARD_TAKETICKET = 6;
    private final int IDCARD_DIALOG = 7;
    private final int IDCARD_AND_PHONE = 8;
    private final int WAIT_COUNT = 9;
    private final int SETUP_DIALOG = 16;
    private final int IDCARD_CLOSE_DIALOG = 17;
    private final int FACE_VALIDATION_DIALOG = 18;
    private final int FACE_VALIDATION_SUCCESS = 19;
    private final int SAVE = 99;
    private TextView textView;
    private int width;
    private int height;
    private Drawable down_d;
    private Drawable up_d;
    private PrintDialog printDialog;
    private View view;
    private String serverTypeID;
    private String serverTypeName = "";
    private String aliasName = "";
    private Context context;
    private String background_up;
    private String background_down;
    private int textColor = Color.WHITE;
    private int fontSize = 30;
    private UsbPrinter mUsbPrinter;
    private String Typeofprinter;
    private ProgramPlayer programPlayer;
    /**
     * Time in milliseconds of the last accepted START_TAKETICKET; with takeTicketInterval it
     * debounces repeated presses.
     */
    private long lastTime = 0;
    private Element element;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String url;
    String value;
    private String mUploadFormat = "http://%s";
    /**
     * Base of every request URL when no "url" key is configured; %s is filled with
     * BaseUtils.getDownloadServer(context).
     */
    private String mUploadFormats = "http://%s/sw.aspx";
    private String dataUrl;
    /**
     * The "printcustomtext" element found in the print template by GENERATE_PRINT_VIEW; it is read
     * by CUSTOM_PRINT 800 ms later, so it must stay set between the two messages.
     */
    private ElementData customTextElementData = null;
    private boolean isIdentityCardValidation = false;
    /**
     * Sent to the server as limitNumber together with the card data; it stays 0 unless ID
     * validation is on and the key parses.
     */
    private int limitNumber = 0;
    private boolean isphone = false;
    private boolean isIdCard = false;
    private PrintModel printModel;
    /**
     * Set on a press when ID validation and ID-card typing are both configured; it makes
     * createDialog show and handle the manual-input button. The shown code never sets it back to
     * false.
     */
    private boolean isIdcardAndManualinput = false;
    private boolean isWaitingPersons = false;
    /**
     * Wait-count polling period in seconds; setElement raises any configured value below 30 to 30.
     */
    private int refreshTime = 60;
    private TextView countTextView;
    private boolean wbold = false;
    private boolean witalic = false;
    private boolean wunderline = false;
    private boolean wstrikeout = false;
    private int wFontSize = 18;
    private int wTextColor = Color.WHITE;
    /**
     * Minimum gap in milliseconds between accepted presses.
     */
    private long takeTicketInterval = 1000;
    /**
     * Runs the printer status check off the handler's thread: 3 core and 5 maximum threads with a
     * queue of 10. With the executor's default policy, a task beyond 5 running plus 10 queued is
     * rejected with an exception.
     */
    private ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(10));
    private int waitCountPaddingBottom = 40;
    private boolean faceValidation = false;
    /**
     * Selects the printing path: 1 uses the UsbPrinter directly; 0, which only mesung sets, binds
     * to an external service instead.
     */
    int type = 1;
    private FaceValidationDialog faceValidationDialog;
    /**
     * The card that opened the face-validation dialog, kept until FACE_VALIDATION_SUCCESS sends it
     * on to take the ticket.
     */
    private IdCardModel faceIdCardModel;

    /**
     * Inflates a layout holding the title and wait-count TextViews. The grey background stays
     * until play loads the configured images.
     */
    public TakeTicketButtonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setBackgroundColor(Color.parseColor("#DCDCDC"));
        View view = LayoutInflater.from(context).inflate(R.layout.taketicket_text_layout, null);
        textView = (TextView) view.findViewById(R.id.id_title);
        countTextView = (TextView) view.findViewById(R.id.id_content);
        addView(view);
        this.context = context;

    }

    /**
     * Reads each key in its own try block, so a missing or malformed value falls back to a default
     * without disturbing the others. For example, fontSize "abc" throws NumberFormatException and
     * leaves 30, while Boolean.parseBoolean returns false for null without throwing.
     */
    public void setElement(Element element) {
        // The ProgramPlayer that contains this element, used later to open and close the on-screen
        // keyboard.
        programPlayer = (ProgramPlayer) BaseUtils.findProgramPlayerByView(element.getParent().getView());
        this.element = element;
        try {
            serverTypeID = element.getElementData().get("serverTypeID");
        } catch (Exception e) {
        }
        try {
            takeTicketInterval = Long.parseLong(element.getElementData().get("takeTicketInterval"));
        } catch (Exception e) {
            takeTicketInterval = 1000;
        }
        try {
            serverTypeName = element.getElementData().get("serverTypeName");
        } catch (Exception e) {
            serverTypeName = "";
        }
        try {
            aliasName = element.getElementData().get("aliasName");
        } catch (Exception e) {
            aliasName = "";
        }
        try {
            textColor = Color.parseColor(element.getElementData().get("textColor"));
        } catch (Exception e) {
            textColor = Color.WHITE;
        }
        try {
            fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
        } catch (Exception e) {
            fontSize = 30;
        }
        try {
            dataUrl = element.getElementData().get("url");
        } catch (Exception e) {
        }

        setTypeFace(element);
        // The configured text holds a literal backslash followed by n. The regex matches those two
        // characters and puts a real newline in their place, so "Window\nOne" shows on two lines.
        if (aliasName.contains("\\n")) {
            aliasName = aliasName.replaceAll("\\\\n", "\n");
        }
        textView.setText(aliasName);
        textView.setTextSize(fontSize);
        textView.setTextColor(textColor);
        // Without a service type ID the button only shows its label: no printer, input flags or
        // wait-count polling are set up, and START_TAKETICKET also returns at once.
        if (TextUtils.isEmpty(serverTypeID)) {
            return;
        }
        try {
            isphone = Boolean.parseBoolean(element.getElementData().get("isphone"));
        } catch (Exception e) {
            isphone = false;
        }
        try {
            isIdCard = Boolean.parseBoolean(element.getElementData().get("isidCard"));
        } catch (Exception e) {
            isIdCard = false;
        }
        try {
            isIdentityCardValidation = Boolean.parseBoolean(element.getElementData().get("identityCardValidation"));
        } catch (Exception e) {
            isIdentityCardValidation = false;
        }
        // limitNumber and faceValidation are read only under ID validation, so otherwise they keep
        // 0 and false.
        if (isIdentityCardValidation) {
            try {
                limitNumber = Integer.parseInt(element.getElementData().get("limitNumber"));
            } catch (Exception e) {
                limitNumber = 0;
            }
            try {
                faceValidation = Boolean.parseBoolean(element.getElementData().get("faceValidation"));
            } catch (Exception e) {
                faceValidation = false;
            }
        }
        // The printer object used by every print path; getPrintState replaces it after a failed
        // status check.
        mUsbPrinter = new UsbPrinter(context);
        try {
            isWaitingPersons = Boolean.parseBoolean(element.getElementData().get("waitingPersons"));
        } catch (Exception e) {
            isWaitingPersons = false;
        }
        if (isWaitingPersons) {
            try {
                refreshTime = Integer.parseInt(element.getElementData().get("refreshTime"));
                // Example: refreshTime "10" becomes 30, while a missing or non-numeric value gives
                // 60.
                if (refreshTime < 30) {
                    refreshTime = 30;
                }
            } catch (Exception e) {
                refreshTime = 60;
            }
            try {
                wFontSize = Integer.parseInt(element.getElementData().get("wFontSize"));
            } catch (Exception e) {
                // On a parse failure this falls back to 30, not to the field's initial 18.
                wFontSize = 30;
            }
            try {
                wTextColor = Color.parseColor(element.getElementData().get("wTextColor"));
            } catch (Exception e) {
                wTextColor = Color.WHITE;
            }
            try {
                waitCountPaddingBottom = Integer.parseInt(element.getElementData().get("waitCountPaddingBottom"));
            } catch (Exception e) {
                waitCountPaddingBottom = 40;
            }

            try {
                countTextView.setPadding(0, 0, 0, waitCountPaddingBottom);
            } catch (Exception e) {
            }

            // Only one style word applies, compared without case, so "Bold" sets wbold; the flags
            // are only ever set to true here.
            try {
                String wFont = element.getElementData().get("wStyle");
                if (wFont.equalsIgnoreCase("bold")) {
                    wbold = true;
                } else if (wFont.equalsIgnoreCase("italic")) {
                    witalic = true;
                } else if (wFont.equalsIgnoreCase("underline")) {
                    wunderline = true;
                } else if (wFont.equalsIgnoreCase("strikeout")) {
                    wstrikeout = true;
                }
            } catch (Exception e) {
            }
            countTextView.setTextColor(wTextColor);
            countTextView.setTextSize(wFontSize);
            try {
                Typeface typeface_w = Typeface.SANS_SERIF;
                // Starts from SANS_SERIF's own style bits and ORs in bold and italic. Underline
                // and strike-through go on the paint instead, because a Typeface has no such
                // styles.
                int i = typeface_w.getStyle();
                if (wbold) {
                    i |= Typeface.BOLD;
                }
                if (witalic) {
                    i |= Typeface.ITALIC;
                }
                countTextView.setTypeface(Typeface.create(typeface_w, i));
                countTextView.getPaint().setUnderlineText(wunderline);
                countTextView.getPaint().setStrikeThruText(wstrikeout);
            } catch (Exception e) {
            }

            // The first wait-count request goes out 2 seconds after setup; the WAIT_COUNT case
            // then schedules each next one refreshTime seconds later.
            handler.sendEmptyMessageDelayed(WAIT_COUNT, 2000);
        }
    }

    /**
     * Must follow setElement, because initDrawable returns at once while element is null.
     */
    public void play() {
        initDrawable();
    }

    /**
     * Same style scheme as the wait-count text, applied to the title; an unrecognised or missing
     * style leaves plain text.
     */
    public void setTypeFace(Element element) {
        try {
            String font = element.getElementData().get("style");
            if (font.equalsIgnoreCase("bold")) {
                bold = true;
            } else if (font.equalsIgnoreCase("italic")) {
                italic = true;
            } else if (font.equalsIgnoreCase("underline")) {
                underline = true;
            } else if (font.equalsIgnoreCase("strikeout")) {
                strikeout = true;
            }
        } catch (Exception e) {
        }
        try {
            Typeface typeface = Typeface.SANS_SERIF;
            int i = typeface.getStyle();
            if (bold) {
                i |= Typeface.BOLD;
            }
            if (italic) {
                i |= Typeface.ITALIC;
            }
            textView.setTypeface(Typeface.create(typeface, i));
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);
        } catch (Exception e) {
        }
    }

    /**
     * Items 0 and 1 of the element data are the up and down images, resolved against the data
     * provider's file prefix. Glide decodes them asynchronously, so up_d and down_d stay null
     * until the callbacks run, and setOnTouch skips a null drawable. A missing up image returns
     * before the down image is loaded.
     */
    private void initDrawable() {
        if (element == null) {
            return;
        }
        if (element.getDataProvider() == null) {
            return;
        }
        width = element.width;
        height = element.height;

        element.getElementData().get("backgroundItem");
        String src_up = element.getElementData().getItems().get(0).get("src");
        String src_down = element.getElementData().getItems().get(1).get("src");
        if (TextUtils.isEmpty(src_up)) {
            return;
        }
        String url_up = element.getDataProvider().getFilePrefix() + src_up;
        File file_up = new File(url_up);
        if (!file_up.exists()) {
            return;
        }
        // The up image becomes the background as soon as it is decoded.
        Glide.with(context).load(file_up).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                up_d = new BitmapDrawable(resource);
                if (up_d != null) {
                    TakeTicketButtonView.this.setBackgroundDrawable(up_d);
                }
            }
        });

        if (TextUtils.isEmpty(src_down)) {
            return;
        }
        String url_down = element.getDataProvider().getFilePrefix() + src_down;
        File file_down = new File(url_down);
        if (!file_down.exists()) {
            return;
        }
        // The down image is only stored; setOnTouch(true) shows it while the button is pressed.
        Glide.with(context).load(file_down).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                down_d = new BitmapDrawable(resource);
            }
        });


    }

    /**
     * Press shows the down image; release restores the up image and starts ticket taking.
     */
    public void setOnTouch(boolean touch) {
        if (touch) {
            if (down_d != null) {
                this.setBackgroundDrawable(down_d);
            }
        } else {
            if (up_d != null) {
                this.setBackgroundDrawable(up_d);
            }
            // On each release, registers this view with IdCardUtil as its listener, passing the
            // face-validation flag, before the reader is started.
            if (isIdentityCardValidation) {
                IdCardUtil.getIdCardUtil(context).setIdCardListener(this, faceValidation);
            }
            // Removing any queued START_TAKETICKET before sending keeps at most one pending.
            handler.removeMessages(START_TAKETICKET);
            handler.sendEmptyMessage(START_TAKETICKET);
        }
    }

    public void getTakeTicket(String serverTypeID, final IdCardModel idCardModel) {
        if (TextUtils.isEmpty(dataUrl)) {
            url = String.format(mUploadFormats, BaseUtils.getDownloadServer(context));
        } else {
            url = dataUrl + "/sw.aspx";
        }

        if (!TextUtils.isEmpty(url)) {

            String path = url + "?responderId=queuerecord&action=taketicketapi&typeID=" + serverTypeID;
            String del_url = "";
            if (idCardModel == null) {
                del_url = path + "&idCardNo=&cardName=&limitNumber=";
                path = del_url;
            } else {
                del_url = path + "&idCardNo=" + idCardModel.getIdCard() + "&cardName=" + idCardModel.getName() + "&limitNumber=" + limitNumber + "&phone=" + idCardModel.getPhone();
                path = del_url;
            }
            OkHttpHelper.getInstance().get(path, new BaseCallback<String>() {
                @Override
                public void onBeforeRequest(Request request) {

                }


                // A transport failure shows the exception text in the small dialog and closes it
                // after 5 seconds.
                @Override
                public void onFailure(Request request, Exception e) {
                    createDialog(e + "", false);
                    handler.sendEmptyMessageDelayed(CLOSE_DIALOG, 5000);
                }


                @Override
                public void onResponse(Response response) {

                }

                // Newlines are stripped before JSON parsing. An empty or unparsable reply returns
                // without posting any message.
                @Override
                public void onSuccess(Request request, Response response, String resultString, String headerKey, String headerValue) {
                    if (TextUtils.isEmpty(resultString)) {
                        return;
                    }
                    resultString = resultString.replaceAll("\n", "");
                    resultString = resultString.replaceAll("\n\r", "");
                    Log.d("55555", "取票==" + resultString);
                    TakeTicketModel_Government takeTicketModel = null;
                    try {
                        takeTicketModel = GSONHelper.getInstance().fromJson(resultString, TakeTicketModel_Government.class);
                    } catch (Exception e) {

                    }
                    if (takeTicketModel == null) {
                        return;
                    }
                    // A true first field means success, and the ticket model goes on to build the
                    // printout. Otherwise the fourth field is shown as dialog text through
                    // SETUP_DIALOG.
                    if (takeTicketModel.isFirst()) {
                        Message message = new Message();
                        message.what = GENERATE_PRINT_VIEW;
                        message.obj = takeTicketModel;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = SETUP_DIALOG;
                        message.obj = takeTicketModel.getFourth();
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    createDialog(e + "", false);
                    handler.sendEmptyMessageDelayed(CLOSE_DIALOG, 5000);
                }


            });
        }
    }


    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the view; every dialog and printing step below runs there in message order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Parses the print template from printModel's second field. If it contains a
                // printcustomtext element, the ticket is printed line by line through CUSTOM_PRINT
                // after 800 ms and nothing else in the template is used; if several exist, the
                // last one is kept. Otherwise PrintFactory renders a view from the template and
                // ticket. Without setPrintModel, nothing prints.
                case GENERATE_PRINT_VIEW:
                    TakeTicketModel_Government takeTicketModel = (TakeTicketModel_Government) msg.obj;
                    if (printModel == null || TextUtils.isEmpty(printModel.getSecond())) {
                        return;
                    }
                    ElementData elementData = ElementDataHelper.parse(printModel.getSecond());
                    boolean isPrintCustomText = false;
                    boolean isORCODE = false;
                    for (int i = 0; i < elementData.getElements().size(); i++) {
                        if ("printcustomtext".equals(elementData.getElements().get(i).get("type"))) {
                            isPrintCustomText = true;
                            customTextElementData = elementData.getElements().get(i);
                        }
                        if ("orcode".equals(elementData.getElements().get(i).get("type"))) {
                            isORCODE = true;
                        }
                    }
                    if (isPrintCustomText) {
                        handler.sendEmptyMessageDelayed(CUSTOM_PRINT, 800);
                        return;
                    }
                    view = PrintFactory.initPrintFactoty().createView(context, elementData, takeTicketModel);
                    if (view == null) {
                        return;
                    }
                    // Templates with a QR code wait 2 seconds before SAVE; others are saved at
                    // once and PRINT follows after 1 second.
                    if (isORCODE) {
                        handler.sendEmptyMessageDelayed(SAVE, 2000);
                        return;
                    }
                    PrintFactory.initPrintFactoty().saveBitmap(context, view);
                    handler.sendEmptyMessageDelayed(PRINT, 1000);
                    return;
                case SAVE:
                    PrintFactory.initPrintFactoty().saveBitmap(context, view);
                    handler.sendEmptyMessage(PRINT);
                    return;
                // Opens the first printer found and prints the image file print.png from the app's
                // external files directory, then runs the device function calls and closes. If no
                // printer is found or it fails to open, the dialog asks for the USB port to be
                // checked and closes after 5 seconds.
                case PRINT:
                    if (type == 1) {
                        UsbDevice dev = getCorrectDevice();
                        if (dev != null) {
                            if (mUsbPrinter.open(dev)) {
                                mUsbPrinter.init();
                                mUsbPrinter.printImage(context.getExternalFilesDir(null).getPath() + "/print.png");
                                mUsbPrinter.doFunction(11, 0, 0);
                                mUsbPrinter.doFunction(10, 140, 0);
                                mUsbPrinter.doFunction(12, 0, 0);
                                mUsbPrinter.close();
                                handler.sendEmptyMessage(CLOSE_DIALOG);
                                return;
                            }
                        }
                        if (printDialog != null) {
                            printDialog.setContent("请联系管理员,检查打印机USB接口!");
                            handler.sendEmptyMessageDelayed(CLOSE_DIALOG, 5000);
                        }
                    }
                    return;
                case CUSTOM_PRINT:
                    printCustomText(customTextElementData);
                    return;
                // Proceeds only while the face dialog is still showing, so a success that arrives
                // after its countdown has dismissed it is ignored. The ticket is then taken with the
                // card that opened the face dialog.
                case FACE_VALIDATION_SUCCESS:
                    if (faceValidationDialog != null && faceValidationDialog.isShowing()) {
                        faceValidationDialog.dismiss();
                        faceValidationDialog = null;
                        Message message = new Message();
                        message.what = IDCARD_TAKETICKET;
                        message.obj = faceIdCardModel;
                        handler.sendMessage(message);
                    }
                    return;
                // Debounce example: with an interval of 1000 and an accepted press at t=5000, a
                // press at 5600 is ignored and one at 6000 is accepted. Under ID validation the
                // card reader starts; with only phone or ID typing configured, the keyboard opens
                // with a model carrying the type ID; otherwise printing starts with no card.
                // lastTime is updated only on accepted presses.
                case START_TAKETICKET:
                    if (TextUtils.isEmpty(serverTypeID)) {
                        return;
                    }
                    long currentTime = System.currentTimeMillis();
                    if (!(currentTime - lastTime >= takeTicketInterval)) {
                        return;
                    }
                    if (isIdentityCardValidation) {
                        if (isIdCard) {
                            isIdcardAndManualinput = true;
                        }
                        IdCardUtil.getIdCardUtil(context).startReadId(context, serverTypeID);
                    } else if ((isphone || isIdCard) && !isIdentityCardValidation) {
                        IdCardModel idCardModel = new IdCardModel();
                        idCardModel.setServerTypeID(serverTypeID);
                        programPlayer.setKeyboard(idCardModel, isphone, isIdCard);

                    } else {
                        getPrintState(null);
                    }
                    lastTime = currentTime;
                    return;
                case IDCARD_TAKETICKET:
                    getPrintState((IdCardModel) msg.obj);
                    return;
                // Shows the reader's prompt in the large dialog and replaces any pending close, so
                // the dialog closes 6 seconds after the latest prompt and the reader is then
                // stopped.
                case IDCARD_DIALOG:
                    createDialog((String) msg.obj, true);
                    handler.removeMessages(IDCARD_CLOSE_DIALOG);
                    handler.sendEmptyMessageDelayed(IDCARD_CLOSE_DIALOG, 6000);
                    return;
                // The reader is stopped only when a dialog is still open at this point.
                case IDCARD_CLOSE_DIALOG:
                    if (printDialog != null) {
                        closeDialog();
                        IdCardUtil.getIdCardUtil(context).stopIdCard();
                    }
                    return;
                case CLOSE_DIALOG:
                    if (printDialog != null) {
                        closeDialog();
                    }
                    return;
                // After a card read under ID validation with phone input, opens the keyboard with
                // the card model so a phone number can be added, and closes the reader prompt.
                case IDCARD_AND_PHONE:
                    if (isIdentityCardValidation) {
                        if (!(isphone || isIdCard)) {
                            return;
                        }
                        programPlayer.setKeyboard((IdCardModel) msg.obj, isphone, isIdCard);
                        closeDialog();
                    }
                    return;
                // Reschedules even when getWaitCount throws, so polling keeps going; with
                // refreshTime 60 the next request comes 60000 ms later.
                case WAIT_COUNT:
                    try {
                        getWaitCount();
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    handler.sendEmptyMessageDelayed(WAIT_COUNT, refreshTime * 1000);
                    return;
                // Closing first forces createDialog to build a new dialog at the size matching the
                // mode, because an existing dialog would be reused at its old size.
                case SETUP_DIALOG:
                    closeDialog();
                    if (isIdentityCardValidation) {
                        createDialog((String) msg.obj, true);
                    } else {
                        createDialog((String) msg.obj, false);
                    }
                    handler.sendEmptyMessageDelayed(CLOSE_DIALOG, 6000);
                    return;

                // Replaces any open face dialog with a new one and keeps the card for the success
                // case. The dialog's countdown listener dismisses it and clears the field.
                case FACE_VALIDATION_DIALOG:
                    if (faceValidationDialog != null) {
                        faceValidationDialog.dismiss();
                        faceValidationDialog = null;
                    }
                    faceValidationDialog = new FaceValidationDialog(context, 700, 450);
                    faceIdCardModel = (IdCardModel) msg.obj;
                    faceValidationDialog.setCanceledOnTouchOutside(false);
                    faceValidationDialog.setCountDownListener(new FaceValidationDialog.CountDownListener() {
                        @Override
                        public void dismiss() {
                            if (faceValidationDialog != null) {
                                faceValidationDialog.dismiss();
                                faceValidationDialog = null;
                            }
                        }
                    });
                    faceValidationDialog.show();
                    return;
            }
        }
    };

    /**
     * Supplies the template that GENERATE_PRINT_VIEW renders.
     */
    public void setPrintModel(PrintModel printModel) {
        this.printModel = printModel;
    }

    /**
     * Returns the first attached USB device that UsbPrinter.checkPrinter accepts, in the device
     * map's iteration order, or null if there is none.
     */
    private UsbDevice getCorrectDevice() {
        UsbManager usbMgr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> devMap = usbMgr.getDeviceList();
        for (Iterator<String> iter = devMap.keySet().iterator(); iter.hasNext(); ) {
            String name = iter.next();
            if (UsbPrinter.checkPrinter(devMap.get(name))) {
                return devMap.get(name);
            }
        }
        return null;
    }

    /**
     * Cancels pending close messages so a delayed close cannot dismiss a dialog opened later. Does
     * nothing when no dialog is open or after release has cleared the handler.
     */
    public void closeDialog() {
        if (printDialog != null && handler != null) {
            handler.removeMessages(IDCARD_CLOSE_DIALOG);
            handler.removeMessages(CLOSE_DIALOG);
            printDialog.dismiss();
            printDialog = null;
        }
    }

    /**
     * Shows a prompt in the small dialog, which closes after 5 seconds.
     */
    public void showDialog(String promptText) {
        createDialog(promptText, false);
        handler.sendEmptyMessageDelayed(CLOSE_DIALOG, 5000);
    }

    /**
     * Reuses an open dialog, so its size is fixed when it is created: 700×450 in ID mode, 600×300
     * otherwise. Layout style and text are updated on every call. In ID or manual-input mode the
     * buttons are wired so that manual input opens the keyboard and cancel closes the dialog at
     * once and stops the reader.
     */
    public void createDialog(String promptText, boolean isIdcard) {
        if (printDialog == null) {
            if (isIdcard) {
                printDialog = new PrintDialog(context, 700, 450);
            } else {
                printDialog = new PrintDialog(context, 600, 300);
            }
            printDialog.setCanceledOnTouchOutside(false);
        }
        printDialog.show();
        printDialog.setDialogLayoutStyle(isIdcard);
        printDialog.setContent(promptText);
        if (isIdcardAndManualinput || isIdcard) {
            if (isIdcardAndManualinput) {
                printDialog.setIdcardAndManualinput(true);
            }
            printDialog.setButtonClick(new PrintDialog.ButtonClick() {
                @Override
                public void Manualinput() {
                    if (isIdcardAndManualinput) {
                        IdCardModel idCardModel = new IdCardModel();
                        idCardModel.setServerTypeID(serverTypeID);
                        programPlayer.setKeyboard(idCardModel, isphone, isIdCard);
                        closeDialog();
                    }
                }

                @Override
                public void cancelButton() {
                    handler.removeMessages(IDCARD_CLOSE_DIALOG);
                    handler.sendEmptyMessage(IDCARD_CLOSE_DIALOG);
                }
            });
        }
    }

    /**
     * styleData is a JSON array of line models. With the USB printer, each line is printed in
     * order as text or a QR code rather than as an image, and the dialog is closed once printing
     * finishes.
     */
    public void printCustomText(ElementData elementData) {
        ArrayList<CustomTextModel> customTextList;
        String styleData = "";
        try {
            styleData = elementData.get("styleData");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(styleData)) {
            return;
        }
        customTextList = parseNoHeaderJArray(styleData);
        if (type == 1) {
            if (customTextList.size() == 0) {
                return;
            }
            UsbDevice dev = getCorrectDevice();
            if (dev != null) {
                if (mUsbPrinter.open(dev)) {
                    mUsbPrinter.init();
                    mUsbPrinter.doFunction(7, 1, 0);
                    for (Iterator iterator = customTextList.iterator(); iterator.hasNext(); ) {
                        CustomTextModel customTextModel = (CustomTextModel) iterator.next();
                        startPrint(customTextModel);
                    }
                    mUsbPrinter.doFunction(12, 1, 0);
                    mUsbPrinter.close();
                    closeDialog();
                    return;
                }
            }
        } else if (type == 0) {
            if (customTextList.size() == 0) {
                return;
            }
            for (Iterator iterator = customTextList.iterator(); iterator.hasNext(); ) {
                CustomTextModel customTextModel = (CustomTextModel) iterator.next();
                if (customTextModel.getLineType().equals("text")) {
                    String LineType = "";
                    LineType = customTextModel.getLineType();
                    int FontSize = 0;
                    FontSize = customTextModel.getLineFontScale();
                    int Align = 0;
                    Align = customTextModel.getLineAlign();
                    int Space = 0;
                    Space = customTextModel.getLineSpace();
                    int Bold = 0;
                    if (customTextModel.getLineFontStyle().equals("bold")) {
                        Bold = 1;
                    }
                    String Text = "";
                    Text = customTextModel.getLineContent();

                    Log.e("customTextModel", "Bold = " + Bold);
                    Log.e("customTextModel", "Text = " + Text);

                } else if (customTextModel.getLineType().equals("feedLine")) {
                    int Spacefeed = 0;
                    String LineTypefeed = customTextModel.getLineType();
                    Spacefeed = customTextModel.getLineSpace();

                } else if (customTextModel.getLineType().equals("ewm")) {
                    String LineTypeewm = customTextModel.getLineType();
                    int Alignewm = customTextModel.getLineAlign();
                    int Spaceewm = customTextModel.getLineSpace();

                    String TextInt = "";
                    TextInt = customTextModel.getLineContent();

                }
            }

        }
    }

    //    解析jsonArray无header
    private ArrayList<CustomTextModel> parseNoHeaderJArray(String jsonData) {
        // Parses the top-level array and maps each element to a CustomTextModel, keeping their
        // order. Input that is not a JSON array makes getAsJsonArray throw, and the exception
        // reaches the caller.
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(jsonData).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<CustomTextModel> customTextList = new ArrayList<>();
        for (JsonElement user : jsonArray) {
            CustomTextModel customTextModel = gson.fromJson(user, CustomTextModel.class);
            customTextList.add(customTextModel);
        }
        return customTextList;
    }


    /**
     * Must run between open/init and close of mUsbPrinter. A "text" line sets scale, alignment,
     * spacing and bold, then prints its content; "feedLine" feeds by lineSpace; "ewm" prints its
     * content as an aligned QR code and then feeds. Each branch resets the font, and any other
     * type prints nothing.
     */
    public void startPrint(CustomTextModel customTextModel) {
        if (customTextModel.getLineType().equals("text")) {
            mUsbPrinter.doFunction(1, customTextModel.getLineFontScale(), customTextModel.getLineFontScale());
            mUsbPrinter.doFunction(6, customTextModel.getLineAlign(), 0);
            mUsbPrinter.doFunction(14, customTextModel.getLineSpace(), 0);
            if (customTextModel.getLineFontStyle().equals("bold")) {
                mUsbPrinter.doFunction(3, 1, 0);
            } else {
                mUsbPrinter.doFunction(3, 0, 0);
            }
            mUsbPrinter.outputStringLn(customTextModel.getLineContent());
            mUsbPrinter.resetFont();
        } else if (customTextModel.getLineType().equals("feedLine")) {
            mUsbPrinter.doFunction(10, customTextModel.getLineSpace(), 0);
            mUsbPrinter.outputStringLn("");
            mUsbPrinter.resetFont();
        } else if (customTextModel.getLineType().equals("ewm")) {
            mUsbPrinter.doFunction(6, customTextModel.getLineAlign(), 0);
            mUsbPrinter.doFunction(27, 6, 0);
            mUsbPrinter.doFunction(28, 50, 0);
            mUsbPrinter.printQRcode(customTextModel.getLineContent());
            mUsbPrinter.doFunction(10, customTextModel.getLineSpace(), 0);
            mUsbPrinter.outputStringLn("");
            mUsbPrinter.resetFont();
        }
    }

    //    身份证读卡回调
    @Override
    public void getIdCard(IdCardModel idCardModel, String serverTypeIDs) {
        if (!serverTypeIDs.equals(serverTypeID)) {
            return;
        }
        if (isIdentityCardValidation && faceValidation && idCardModel.isBitmapToFaceFeature()) {
            handler.removeMessages(FACE_VALIDATION_DIALOG);
            Message message = new Message();
            message.what = FACE_VALIDATION_DIALOG;
            message.obj = idCardModel;
            handler.sendMessage(message);
        } else if (isIdentityCardValidation && isIdCard && isphone) {
            idCardModel.setServerTypeID(serverTypeID);
            Message message = new Message();
            message.what = IDCARD_AND_PHONE;
            message.obj = idCardModel;
            handler.sendMessage(message);
        } else if (isIdentityCardValidation && !isIdCard && isphone) {
            idCardModel.setServerTypeID(serverTypeID);
            Message message = new Message();
            message.what = IDCARD_AND_PHONE;
            message.obj = idCardModel;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = IDCARD_TAKETICKET;
            message.obj = idCardModel;
            handler.sendMessage(message);
        }
    }

    //    取票时的stirng信息回调
    @Override
    public void showIdCardDialog(String promptText, String serverTypeIDs) {
        if (!serverTypeIDs.equals(serverTypeID)) {
            return;
        }
        Message message = new Message();
        message.what = IDCARD_DIALOG;
        message.obj = promptText;
        handler.sendMessage(message);

    }

    //移除身份证读取
    public void release() {
        if (isIdentityCardValidation) {
            IdCardUtil.getIdCardUtil(context).release();
        }

        closeDialog();
        if (handler != null) {
            Handler handler = this.handler;
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (poolExecutor != null && !poolExecutor.isShutdown()) {
            poolExecutor.shutdown();
            poolExecutor = null;
        }
        if (programPlayer != null) {
            programPlayer.closeKeyboard();
        }
    }

    /**
     * Takes input from the keyboard path; models for other service types are ignored, and a
     * pending IDCARD_TAKETICKET is replaced so only the latest input is sent.
     */
    public void setPhoneTakeTicket(IdCardModel idCardModel) {
        if (TextUtils.isEmpty(serverTypeID)) {
            return;
        }
        if (!serverTypeID.equals(idCardModel.getServerTypeID())) {
            return;
        }
        handler.removeMessages(IDCARD_TAKETICKET);
        Message message = new Message();
        message.what = IDCARD_TAKETICKET;
        message.obj = idCardModel;
        handler.sendMessage(message);
    }

    /**
     * Asks the server how many people are waiting for this type and shows "等待人数 : N人" when the
     * reply's first field is true. Failures are only logged, and the label keeps its previous
     * value.
     */
    public void getWaitCount() {
        if (TextUtils.isEmpty(dataUrl)) {
            url = String.format(mUploadFormats, BaseUtils.getDownloadServer(context));
        } else {
            url = dataUrl + "/sw.aspx";
        }
        String path = url + "?responderId=queuerecord&action=getwaitpersioncount&typeID=" + serverTypeID;

        OkHttpHelper.getInstance().get(path, new BaseCallback<String>() {
            @Override
            public void onBeforeRequest(Request request) {

            }


            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }


            @Override
            public void onResponse(Response response) {

            }

            @Override
            public void onSuccess(Request request, Response response, String resultString, String headerKey, String headerValue) {
                if (TextUtils.isEmpty(resultString)) {
                    return;
                }
                WaitCountModel model = null;
                try {
                    model = GSONHelper.getInstance().fromJson(resultString, WaitCountModel.class);
                } catch (Exception e) {
                }

                if (model == null) {
                    return;
                }
                if (model.isFirst()) {
                    countTextView.setText("等待人数 : " + model.getSecond() + "人");
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }


    /**
     * Shows the "please wait, printing" dialog at once and cancels any pending close so it stays
     * open. The pool thread then opens the printer, reads two status words, closes it and compares
     * them as four-digit uppercase hex with an H suffix; 0x18, for example, formats as "0018H".
     */
    public void getPrintState(final IdCardModel idCardModel) {
        handler.removeMessages(CLOSE_DIALOG);
        if (isIdentityCardValidation) {
            createDialog("请稍等,正在打印...", true);
        } else {
            createDialog("请稍等,正在打印...", false);
        }
        if (poolExecutor != null) {
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        UsbDevice dev = getCorrectDevice();
                        if (dev != null) {
                            if (mUsbPrinter.open(dev)) {
                                long stat1 = mUsbPrinter.getStatus();
                                long stat2 = mUsbPrinter.getStatus2();
                                mUsbPrinter.close();
                                Log.d("55555", String.format("%04XH, %04XH", stat1, stat2));

                                // Only stat1 0018H with stat2 8018H or 0018H goes on to take the
                                // ticket. The stat1 0038H combinations below show the out-of-paper
                                // prompt, and any other pair shows a retry prompt.
                                if ("0018H".equals(String.format("%04XH", stat1)) && ("8018H".equals(String.format("%04XH", stat2)) || "0018H".equals(String.format("%04XH", stat2)))) {
                                    try {
                                        getTakeTicket(serverTypeID, idCardModel);
                                    } catch (Exception e) {
                                        PlayerLogWriter.getLogWriter().log(e);
                                    }
                                } else if ("0038H".equals(String.format("%04XH", stat1)) && "8028H".equals(String.format("%04XH", stat2))
                                ) {
                                    Message message = new Message();
                                    message.what = SETUP_DIALOG;
                                    message.obj = "请联系管理员,打印纸已用完!";
                                    postToHandler(message);
                                } else if ("0038H".equals(String.format("%04XH", stat1)) && ("0018H".equals(String.format("%04XH", stat2)) || "0038H".equals(String.format("%04XH", stat2)))
                                ) {
                                    Message message = new Message();
                                    message.what = SETUP_DIALOG;
                                    message.obj = "请联系管理员,打印纸已用完!";
                                    postToHandler(message);
                                } else if ("0038H".equals(String.format("%04XH", stat1)) && "8038H".equals(String.format("%04XH", stat2))) {
                                    Message message = new Message();
                                    message.what = SETUP_DIALOG;
                                    message.obj = "请联系管理员,打印纸已用完!";
                                    postToHandler(message);
                                } else {
                                    // The printer object is recreated so the next attempt starts
                                    // with a fresh instance.
                                    if (mUsbPrinter != null) {
                                        mUsbPrinter.close();
                                        mUsbPrinter = null;
                                        mUsbPrinter = new UsbPrinter(context);
                                    }
                                    Message message = new Message();
                                    message.what = SETUP_DIALOG;
                                    message.obj = "请重试或联系管理员!";
                                    postToHandler(message);
                                }

                                return;
                            }
                        }
                        // Reached when no printer is found or it fails to open; the instance is
                        // replaced and the USB-cable prompt is shown.
                        if (mUsbPrinter != null) {
                            mUsbPrinter.close();
                            mUsbPrinter = null;
                            mUsbPrinter = new UsbPrinter(context);
                        }
                        Message message = new Message();
                        message.what = SETUP_DIALOG;
                        message.obj = "请重试或检查打印机USB连接线!";
                        postToHandler(message);
                    } else if (type == 0) {

                        // In service mode, the task binds to an external service by action and
                        // package; the connection callbacks are empty.
                        Intent intent = new Intent();
                        intent.setAction("com.demo.printdemousb.myService");
                        intent.setPackage("com.demo.printdemousb");
                        ServiceConnection conn = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {
                            }
                        };

                        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                    }
                }

            });
        }
    }

    /**
     * Switches this view to service mode, so later print paths take the type 0 branches, and binds
     * the same external service.
     */
    public void mesung(IdCardModel idCardModel) {
        type = 0;

        Intent intent = new Intent();
        intent.setAction("com.demo.printdemousb.myService");
        intent.setPackage("com.demo.printdemousb");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };

        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Entry point for a successful face check; keeps a single pending success message and does
     * nothing once release has cleared the handler.
     */
    public void faceDetectSuccess() {
        if (handler != null) {
            handler.removeMessages(FACE_VALIDATION_SUCCESS);
            handler.sendEmptyMessage(FACE_VALIDATION_SUCCESS);
        }
    }

    /**
     * Reads the field once, so the null check and the send use the same reference even if release
     * clears the field in between; after release the message is dropped.
     */
    private void postToHandler(Message message) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(message);
        }
    }
}
