/*
 * Builds a message-board input panel with a text field, an emoji pager, a quick-reply phrase list
 * and a local photo grid, and sends either text or one chosen image to the server for the
 * logged-in card. setElement runs the setup in a fixed order: init reads the text size, storage
 * root and server URLs, starts the emoji and quick-reply downloads and creates the main-thread
 * handler; initView inflates the layout; createDialog builds a pop-up editor; initRecyclerView and
 * initListener wire the lists and buttons; a background thread then scans the device's images and
 * posts the grouped folders back through the handler. One shared HTTP callback routes every reply
 * by a keyword in its URL, and the emoji map it fills is what later turns emoji names in text into
 * image spans. Photo uploads run on their own thread and report to the handler, which also closes
 * each alert five seconds after it was shown.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.messageboard.FastreplyMsg;
import cn.renleno.www.models.messageboard.FolderImage;
import cn.renleno.www.models.messageboard.MessageBoard;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.MessageBoardInput;
import cn.renleno.www.playercomponents.components.util.Adapters.EmotionGridViewAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.EmotionPagerAdapter;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.SpXEditText;
import cn.renleno.www.playercomponents.components.util.view.SpxTextView;
import cn.renleno.www.playercomponents.components.util.view.SquareImageView;
import cn.renleno.www.playercomponents.components.util.view.gif.IndicatorView;
import cn.renleno.www.playercomponents.components.util.view.gif.drawable.TextGifDrawable;
import cn.renleno.www.playercomponents.components.util.view.gif.span.GifIsoheightImageSpan;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.RecycleViewDivider;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.ViewHolder;
import cn.renleno.www.playercomponents.util.keyboard.KeyBoardUtils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the item-click listener for every emoji grid it creates and as the checked-change
 * listener for photo checkboxes, so both kinds of selection are handled in this one view.
 */
public class MessageBoardInputViewA extends MessageBoardInputView implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private View view;
    private EditText editTextInput;// 输入
    private ImageButton imageButtonEmotions;// 表情
    private ViewPager viewpagerEmotions;// 表情图集
    private IndicatorView fragmentChatGroup;// 表情页指示器
    private Button sendButton;// 发送按钮
    private EmotionPagerAdapter emotionPagerAdapter;// 表情对应的适配器
    private ImageButton imageButtonPhoto;// 相册
    /**
     * Hint text written into the field as real content rather than as an Android hint, drawn in
     * the trans colour; many checks compare the field's text with it to tell an empty field from
     * typed input.
     */
    private String editTextInputStringInit = null;// 输入框默认提示
    private ImageButton iv_back;// 返回到区间
    private LinearLayout ll_input_view;// 输入区域
    private ImageButton imageButtonHotWords;// 热词
    private RecyclerView hot_words;// 热词
    private RecyclerView photo_image;// 相册展示

    private ProgramPlayer programPlayer;
    /**
     * Set by logon and cleared by logout; while it is empty, pressing send only shows a login
     * prompt and nothing is sent.
     */
    private String cardId = null;// 卡号唯一标识
    private String urlEmotions = null;
    private String urlGetfastreplyMsgs = null;
    private BaseCallback<String> callbackEmotions = null;
    private UniversalRecyclerAdapter<FastreplyMsg.SecondBean> universalRecyclerAdapter;
    /**
     * Text size used for labels, buttons and list rows, read from the element's "textsize" entry
     * in init with 30 as the fallback; it also becomes the emoji pixel size.
     */
    private int textsize = 30;
    private UniversalRecyclerAdapter<FolderImage> folderUniversalRecyclerAdapter;
    /**
     * Written by the photo adapter while it binds rows: a folder row sets it false and an image
     * row sets it true, so the last bound row decides whether reopening the photo panel shows the
     * back button.
     */
    private boolean isPhotoHierarchy = false;
    /**
     * Top-level folder list delivered by the image scan; the back button restores the grid to it.
     */
    private ArrayList<FolderImage> outFolders;// 外层图片文件夹
    /**
     * The single picked image; while it is non-null, send uploads this file instead of requiring
     * text.
     */
    private FolderImage choiceFolderImage;// 选择内层图片
    private LoadImageForSDCardThread loadImageForSDCardThread;
    /**
     * Keys are quoted patterns of each emoji name, values the emoji beans; filled when the emoji
     * list arrives, and while it is empty, quick replies are shown as plain text without image
     * spans.
     */
    private final Map<Pattern, MessageBoard.SecondBean> emoticons = new HashMap<Pattern, MessageBoard.SecondBean>();
    /**
     * Message codes handled by the handler built in init; DIALOGDISMISS is always posted with a
     * 5000 ms delay after an alert is shown.
     */
    private static final int CHANGEFLRTADAPTER = 0X03E9;// 列表适配器排程
    private static final int SHOWVIEWSUCCESS = 0X03EA;// 信息显示排程
    private static final int SHOWVIEWFAIL = 0X03EB;// 信息显示排程
    private static final int DIALOGDISMISS = 0X03EC;// 提示消失
    private Handler handler;

    /**
     * Emoji beans from the server; send scans them to pick the message type, and the emoji click
     * handler scans them to find an emoji's image path.
     */
    private List<MessageBoard.SecondBean> second;// 存储对应表情名字对应的资源名
    /**
     * Static, so the value is shared by all instances; init overwrites it with textsize and sets
     * EMOTIONPADDING to half of it.
     */
    private static int EMOTIONPX = 20;// 表情像素
    private static int EMOTIONPADDING = 15;// 表情之间的间隙
    /**
     * Emoji name to image path, in server order; every emoji grid adapter receives the same map.
     */
    private LinkedHashMap<String, String> empty_gif_map;// 动画表情
    /**
     * Storage mount plus a fixed folder name; emoji image paths from the server are appended to it
     * to form local file names.
     */
    private String fileInit = null;// 路径
    /**
     * Holds the hint text when the pop-up editor contained only the hint just before an edit,
     * otherwise null; onTextChanged uses it to strip the hint from the first typed characters.
     */
    private String editTextInputChange = null;
    /**
     * Marks that the pop-up text changed, so afterTextChanged copies it into the main field once
     * and then resets the flag.
     */
    private boolean editTextInputChangeB = false;
    /**
     * Pop-up editor opened by touching the main field; popuWindowEdit and popuWindowSen are its
     * views.
     */
    private Dialog dialog = null;
    private View popuwindow = null;
    private SpXEditText popuWindowEdit = null;
    private Button popuWindowSen = null;

    /**
     * Only forwards to the base class; views, listeners and downloads are set up later in
     * setElement.
     */
    public MessageBoardInputViewA(Context context, String style, MessageBoardInput messageBoardInput) {
        super(context, style, messageBoardInput);
    }

    @Override
    public void setElement(Element element) {
        // The order matters: init sets textsize, the hint text and the handler used by everything
        // after it; initRecyclerView must precede initListener, which registers click listeners on
        // both adapters; and createDialog must precede initListener, or the pop-up listeners are
        // skipped by their null checks.
        super.setElement(element);
        init(element);
        initView(element);
        //dialog方式
        createDialog();
        initRecyclerView();
        initListener();
        // The scan callback runs on the scan thread, so the folder list goes to the adapter
        // through the handler on the main thread; outFolders is assigned on the scan thread
        // itself.
        loadImageForSDCardThread = new LoadImageForSDCardThread(context, new LoadImageForSDCardThread.DataCallback() {
            @Override
            public void onSuccess(ArrayList<FolderImage> folders) {
                Message message = Message.obtain();
                message.what = CHANGEFLRTADAPTER;
                message.obj = folders;
                handler.sendMessage(message);
                outFolders = folders;
            }
        });
        loadImageForSDCardThread.start();
        // The panel starts hidden; the image scan keeps running in the background.
        this.setVisibility(GONE);
    }

    /**
     * Creates the quick-reply adapter for a vertical list and the photo adapter for a four-column
     * grid; both start with no data and are filled later through changeData.
     */
    private void initRecyclerView() {
        universalRecyclerAdapter = new UniversalRecyclerAdapter<FastreplyMsg.SecondBean>(R.layout.always_marquee_text_view, context, null) {
            @Override
            public void setContent(ViewHolder mViewHolder, FastreplyMsg.SecondBean data, int position) {
                SpxTextView questionnaireTitle = (SpxTextView) mViewHolder.getItemView().findViewById(R.id.tv_patient);
                questionnaireTitle.setTextColor(Color.BLACK);
                questionnaireTitle.setTextSize(textsize);
                // Rows show emoji names as image spans only once the emoji list has arrived;
                // before that the phrase is shown as plain text.
                if (data != null) {
                    if (emoticons.size() > 0) {
                        Spannable spannable = getSpannableByString(emoticons, data.getFastReplyMsgs());
                        questionnaireTitle.setText(spannable);
                    } else {
                        questionnaireTitle.setText(data.getFastReplyMsgs());
                    }
                }
            }
        };
        hot_words.setAdapter(universalRecyclerAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        hot_words.setLayoutManager(linearLayoutManager);
        // Adds a 1-wide divider in the trans colour between quick-reply rows.
        hot_words.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.trans)));

        folderUniversalRecyclerAdapter = new UniversalRecyclerAdapter<FolderImage>(R.layout.photo_square_image_view_item, context, null) {
            @Override
            public void setContent(ViewHolder mViewHolder, FolderImage data, int position) {
                SquareImageView iv_masking = (SquareImageView) mViewHolder.getItemView().findViewById(R.id.iv_masking);
                RelativeLayout rl_folder = (RelativeLayout) mViewHolder.getItemView().findViewById(R.id.rl_folder);
                AlwaysMarqueeTextView tv_folder_name = (AlwaysMarqueeTextView) mViewHolder.getItemView().findViewById(R.id.tv_folder_name);
                TextView tv_folder_num = (TextView) mViewHolder.getItemView().findViewById(R.id.tv_folder_num);
                CheckBox cb_flg = (CheckBox) mViewHolder.getItemView().findViewById(R.id.cb_flg);
                // Each bind starts unchecked because rows are reused; the selection itself lives
                // only in choiceFolderImage and ouButtonView.
                cb_flg.setChecked(false);
                // Folder rows show the name, the image count and the first image as a cover, with
                // no checkbox; image rows hide the folder label and show a checkbox.
                if (data.isFolder()) {
                    cb_flg.setVisibility(GONE);
                    isPhotoHierarchy = false;
                    if (rl_folder.getVisibility() != VISIBLE) {
                        rl_folder.setVisibility(VISIBLE);
                    }
                    if (!TextUtils.isEmpty(data.getFolderName())) {
                        tv_folder_name.setText(data.getFolderName());
                        tv_folder_name.setTextSize(textsize);
                    }
                    if (data.getFolderImages() != null && data.getFolderImages().size() > 0) {
                        tv_folder_num.setText(Integer.toString(data.getFolderImages().size()));
                        tv_folder_num.setTextSize(textsize);
                        // Glide bypasses both memory and disk caches, so each bind reloads the
                        // file from its path, with default_picture shown when loading fails.
                        Glide.with(context).load(data.getFolderImages().get(0).getPath()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.default_picture).into(iv_masking);
                    }
                } else {
                    cb_flg.setVisibility(VISIBLE);
                    isPhotoHierarchy = true;
                    if (rl_folder.getVisibility() != GONE) {
                        rl_folder.setVisibility(GONE);
                    }
                    Glide.with(context).load(data.getPath()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.default_picture).into(iv_masking);
                }
            }
        };
        photo_image.setAdapter(folderUniversalRecyclerAdapter);
        // Four columns, so the top level shows the all-images entry followed by up to three
        // folders per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        photo_image.setLayoutManager(gridLayoutManager);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // Tapping the player clears the field's focus, which lets the focus listener put the hint
        // back when nothing was typed.
        if (programPlayer != null) {
            programPlayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTextInput != null) {
                        editTextInput.clearFocus();
                    }
                }
            });
        }
        editTextInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus while the hint is shown empties the field and switches to black;
                // losing focus with only whitespace left puts the hint back in the trans colour.
                if (hasFocus) {
                    if (editTextInputStringInit.equals(editTextInput.getText().toString())) {
                        editTextInput.setText("");
                        editTextInput.setTextColor(Color.BLACK);
                        editTextInput.setSelection(0);
                    }
                } else {
                    if (TextUtils.isEmpty(editTextInput.getText().toString().trim())) {
                        editTextInput.setText(editTextInputStringInit);
                        editTextInput.setTextColor(getResources().getColor(R.color.trans));
                    }
                }
            }
        });
        // The count is kept across touches and reset at 2, so a plain tap (one down and one up
        // event) opens the pop-up editor; move events in between shift the count. Returning false
        // lets the field handle the touch as usual.
        editTextInput.setOnTouchListener(new OnTouchListener() {
            int count = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                count++;
                if (count == 2) {
                    count = 0;
                    buildDialog();
                }
                return false;
            }
        });
        // 添加点击事件，隐藏与表情或热词或图片
        imageButtonEmotions.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The emoji, hot-word and photo buttons each close the other two panels first, so
                // at most one panel is open at a time; this one then toggles the emoji pager
                // together with its page indicator and swaps the icon.
                if (hot_words.getVisibility() == VISIBLE) {// 热词隐藏
                    hot_words.setVisibility(GONE);
                    imageButtonHotWords.setImageResource(R.drawable.hot_words);
                }
                if (photo_image.getVisibility() == VISIBLE) {
                    photo_image.setVisibility(GONE);// 相册隐藏
                    imageButtonPhoto.setImageResource(R.drawable.icon_chat_photo);
                }
                if (iv_back.getVisibility() == VISIBLE) {
                    iv_back.setVisibility(GONE);// 返回按钮
                }

                // 表情显示隐藏,图标切换
                if (viewpagerEmotions.getVisibility() == VISIBLE) {
                    viewpagerEmotions.setVisibility(GONE);
                    fragmentChatGroup.setVisibility(GONE);
                    imageButtonEmotions.setImageResource(R.drawable.icon_chat_expression);
                } else if (viewpagerEmotions.getVisibility() == GONE) {
                    viewpagerEmotions.setVisibility(VISIBLE);
                    fragmentChatGroup.setVisibility(VISIBLE);
                    imageButtonEmotions.setImageResource(R.drawable.icon_chat_expression_send);
                }
            }
        });
        // 添加点击事件，隐藏与表情或热词或图片
        imageButtonHotWords.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the emoji and photo panels, then toggles the quick-reply list between
                // visible and gone with a matching icon.
                if (viewpagerEmotions.getVisibility() == VISIBLE) {// 表情隐藏
                    viewpagerEmotions.setVisibility(GONE);
                    imageButtonEmotions.setImageResource(R.drawable.icon_chat_expression);
                }
                if (photo_image.getVisibility() == VISIBLE) {
                    photo_image.setVisibility(GONE);// 相册隐藏
                    imageButtonPhoto.setImageResource(R.drawable.icon_chat_photo);
                }
                if (iv_back.getVisibility() == VISIBLE) {
                    iv_back.setVisibility(GONE);// 返回按钮
                }
                if (fragmentChatGroup.getVisibility() == VISIBLE) {
                    fragmentChatGroup.setVisibility(GONE);
                }
                if (hot_words.getVisibility() == VISIBLE) {
                    hot_words.setVisibility(GONE);
                    imageButtonHotWords.setImageResource(R.drawable.hot_words);
                } else if (hot_words.getVisibility() == GONE) {
                    hot_words.setVisibility(VISIBLE);
                    imageButtonHotWords.setImageResource(R.drawable.hot_words_red);
                }
            }
        });
        // 表情页面改变时，点位的指示也改变
        viewpagerEmotions.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous page so the indicator can animate from the old dot to the new
            // one.
            int oldPagerPos = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedPagerPos) {
                fragmentChatGroup.playByStartPointToNext(oldPagerPos, selectedPagerPos);
                oldPagerPos = selectedPagerPos;
            }
        });

        // 添加点击事件，隐藏与表情或热词或相册
        imageButtonPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {// 表情隐藏
                // Opening the photo panel shows the back button only when the grid last bound
                // image rows, that is, when a folder is open.
                if (viewpagerEmotions.getVisibility() == VISIBLE) {
                    viewpagerEmotions.setVisibility(GONE);
                    imageButtonEmotions.setImageResource(R.drawable.icon_chat_expression);
                }
                if (fragmentChatGroup.getVisibility() == VISIBLE) {
                    fragmentChatGroup.setVisibility(GONE);
                }
                if (hot_words.getVisibility() == VISIBLE) {
                    hot_words.setVisibility(GONE);
                    imageButtonHotWords.setImageResource(R.drawable.hot_words);
                }
                if (photo_image.getVisibility() == VISIBLE) {
                    if (iv_back.getVisibility() == VISIBLE) {
                        iv_back.setVisibility(GONE);// 返回按钮
                    }
                    photo_image.setVisibility(GONE);
                    imageButtonPhoto.setImageResource(R.drawable.icon_chat_photo);
                } else if (photo_image.getVisibility() == GONE) {
                    photo_image.setVisibility(VISIBLE);
                    imageButtonPhoto.setImageResource(R.drawable.icon_chat_photo_red);
                    iv_back.setVisibility(isPhotoHierarchy ? VISIBLE : GONE);// 返回按钮
                }
            }
        });
        // 发送按钮
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: no card shows a login prompt; a chosen image starts an
                // upload thread; otherwise empty or hint-only text shows an "empty" prompt. With
                // an image chosen and real text typed, both the upload and the text request go
                // out.
                String editTextString = editTextInput.getText().toString();
                if (TextUtils.isEmpty(cardId)) {
                    SweetAlertUtil.getInstance().showProgressDialog(context, getResources().getString(R.string.please_login_first), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    // Removing any pending dismiss before posting a new one makes the alert close
                    // 5000 ms after the latest alert, not an earlier one.
                    handler.removeMessages(DIALOGDISMISS);
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, 5000);
                    return;
                }
                //发送图片排程
                if (choiceFolderImage != null) {
                    if (!TextUtils.isEmpty(choiceFolderImage.getPath())) {
                        SendThread sendThread = new SendThread(cardId, choiceFolderImage.getPath());
                        sendThread.start();
                    }
                } else {
                    if (TextUtils.isEmpty(editTextString.trim()) || editTextInputStringInit.equals(editTextString)) {
                        SweetAlertUtil.getInstance().showProgressDialog(context, getResources().getString(R.string.send_cannot_be_empty), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        handler.removeMessages(DIALOGDISMISS);
                        handler.sendEmptyMessageDelayed(DIALOGDISMISS, 5000);
                        return;
                    }
                }
                // The text request is sent only when the field holds real input, not blanks or the
                // hint.
                if (!TextUtils.isEmpty(editTextString.trim()) && !editTextInputStringInit.equals(editTextString)) {
                    String urlSend = null;
                    String type = "text";
                    try {
                        // The type becomes "textEmoji" as soon as any emoji name occurs anywhere
                        // in the text as a substring; otherwise it stays "text".
                        if (second != null && second.size() > 0) {
                            for (MessageBoard.SecondBean secondBean : second) {
                                if (editTextString.contains(secondBean.getName())) {
                                    type = "textEmoji";
                                    break;
                                }
                            }
                        }
                        // The trimmed text is URL-encoded as UTF-8 into the query; if building the
                        // URL throws, urlSend stays null and nothing is sent. The reply goes to
                        // callbackEmotions, whose AddWXMsgs branch resets the field.
                        urlSend = Utils.getDownloadServerWebUri(context) + "?responderid=EBPlayerResponder&action=AddWXMsgs&SendClass=2&cardId=" + cardId + "&type=" + type + "&message=" + URLEncoder.encode(editTextString.trim(), "UTF-8");
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(urlSend)) {
                        OkHttpHelper.getInstance().get(urlSend, callbackEmotions);
                    }
                }
            }
        });
        //热门文字点击发送
        universalRecyclerAdapter.setOnItemClickLitener(new UniversalRecyclerAdapter.OnItemClickLitener<FastreplyMsg.SecondBean>() {
            @Override
            public void onItemClick(View view, int position, FastreplyMsg.SecondBean data) {
                // requestFocus runs first so that, if the hint is showing, the focus listener
                // clears it before the phrase is inserted at the cursor.
                editTextInput.requestFocus();
                int curPosition = editTextInput.getSelectionStart();
                if (emoticons.size() > 0) {
                    Spannable spannable = getSpannableByString(emoticons, data.getFastReplyMsgs());
                    editTextInput.getText().replace(curPosition, curPosition, spannable);
                    int sp = curPosition + spannable.length();
                    // The cursor is capped at 200: with the cursor at 190 and a 15-character
                    // phrase, sp is 205 and the selection goes to 200.
                    if (sp <= 200) {
                        editTextInput.setSelection(sp);
                    } else {
                        editTextInput.setSelection(200);
                    }
                } else {
                    editTextInput.getText().replace(curPosition, curPosition, data.getFastReplyMsgs());
                    int sp = curPosition + data.getFastReplyMsgs().length();
                    if (sp <= 200) {
                        editTextInput.setSelection(sp);
                    } else {
                        editTextInput.setSelection(200);
                    }
                }
            }

        });
        //点击相册
        folderUniversalRecyclerAdapter.setOnItemClickLitener(new UniversalRecyclerAdapter.OnItemClickLitener<FolderImage>() {
            @Override
            public void onItemClick(View view, int position, FolderImage data) {
                // This view is registered as the checkbox listener on every click, so
                // onCheckedChanged sees each box that gets checked.
                CheckBox cb_flg = (CheckBox) view.findViewById(R.id.cb_flg);
                cb_flg.setOnCheckedChangeListener(MessageBoardInputViewA.this);
                if (data.isFolder()) {
                    ArrayList<FolderImage> folderImages = data.getFolderImages();
                    // An empty folder is ignored; a folder with images replaces the grid contents
                    // with its images and shows the back button.
                    if (folderImages != null && folderImages.size() > 0) {
                        if (iv_back.getVisibility() != VISIBLE) {
                            iv_back.setVisibility(VISIBLE);
                        }
                        folderUniversalRecyclerAdapter.changeData(folderImages);
                    }
                } else {
                    //只能选择一张
                    cb_flg.setChecked(cb_flg.isChecked() ? false : true);
                    if (cb_flg.isChecked()) {
                        choiceFolderImage = data;
                    } else {
                        choiceFolderImage = null;
                    }
                }
            }
        });

        //返回:清空选择
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the scan has delivered folders; then it returns to the top
                // level and drops the chosen image.
                if (outFolders != null && outFolders.size() > 0) {
                    if (iv_back.getVisibility() != GONE) {
                        iv_back.setVisibility(GONE);
                    }
                    choiceFolderImage = null;
                    folderUniversalRecyclerAdapter.changeData(outFolders);
                }
            }
        });
        if (popuWindowEdit != null) {
            // Mirrors the pop-up editor into the main field, stripping the hint when the user
            // starts typing over it.
            popuWindowEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Records whether the pop-up held only the hint before this change.
                    if (editTextInputStringInit.equals(s.toString())) {
                        editTextInputChange = editTextInputStringInit;
                    } else {
                        editTextInputChange = null;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    editTextInputChangeB = true;
                    // When the pop-up held the hint and now differs, only the newly typed part is
                    // kept: with the hint H shown and "a" typed after it, s is H plus "a", start
                    // is H's length, count is 1, so the text becomes "a". The nested setText sees
                    // text other than the hint, so beforeTextChanged clears editTextInputChange
                    // and this branch does not run again.
                    if (!TextUtils.isEmpty(editTextInputChange) && !editTextInputChange.equals(s.toString())) {
                        popuWindowEdit.setTextColor(Color.BLACK);
                        CharSequence cs = s.subSequence(start, start + count);
                        popuWindowEdit.setText(cs);
                        int sp = cs.length();
                        if (sp <= 200) {
                            popuWindowEdit.setSelection(sp);
                        } else {
                            popuWindowEdit.setSelection(200);
                        }
                        editTextInputChange = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty pop-up or one showing the hint resets the main field to the hint
                    // and drops its focus; otherwise the text is copied once, with the cursor
                    // capped at 200.
                    if (TextUtils.isEmpty(s) || editTextInputStringInit.equals(s.toString())) {
                        editTextInput.setTextColor(getResources().getColor(R.color.trans));
                        editTextInput.setText(editTextInputStringInit);
                        editTextInput.setSelection(0);
                        editTextInput.clearFocus();
                    } else {
                        if (editTextInputChangeB) {
                            editTextInput.setTextColor(Color.BLACK);
                            editTextInput.setText(s);
                            int sp = s.length();
                            if (sp <= 200) {
                                editTextInput.setSelection(sp);
                            } else {
                                editTextInput.setSelection(200);
                            }
                            editTextInputChangeB = false;
                        }
                    }
                    try {
                        // After every edit the inherited iDataProvider gets cancelChangeData; any
                        // error from it is ignored.
                        if (iDataProvider != null) {
                            iDataProvider.cancelChangeData();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        if (popuWindowSen != null) {
            // The pop-up send button only closes the dialog and keyboard; the text is already in
            // the main field and is sent with the panel's own send button.
            popuWindowSen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelMessageBox();
                }
            });
        }
    }

    private void createDialog() {
        // The dialog style is looked up by resource name "dialog"; getIdentifier returns 0 when no
        // such style exists, and the Dialog then uses the default theme.
        popuwindow = LayoutInflater.from(context).inflate(R.layout.popuwindow, null);
        dialog = new Dialog(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName()));
        popuWindowEdit = (SpXEditText) popuwindow.findViewById(R.id.ed_text);
        popuWindowSen = (Button) popuwindow.findViewById(R.id.send_button);
        popuWindowEdit.setTextSize(textsize);
        popuWindowSen.setTextSize(textsize);
        dialog.setContentView(popuwindow);
    }

    private void buildDialog() {
        // Shows the dialog if needed, opens the keyboard and loads the pop-up with the main
        // field's text, or with the hint in the trans colour when the field is empty or shows the
        // hint.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        if (dialog.isShowing()) {
            KeyBoardUtils.openKeybord(editTextInput, context);
            if (!TextUtils.isEmpty(editTextInput.getText()) && !editTextInputStringInit.equals(editTextInput.getText().toString())) {
                popuWindowEdit.setTextColor(Color.BLACK);
                popuWindowEdit.setText(editTextInput.getText());
                int sp = editTextInput.getText().length();
                if (sp <= 200) {
                    // Same 200 cap on the cursor as in the main field.
                    popuWindowEdit.setSelection(sp);
                } else {
                    popuWindowEdit.setSelection(200);
                }
            } else {
                popuWindowEdit.setTextColor(getResources().getColor(R.color.trans));
                popuWindowEdit.setText(editTextInputStringInit);
                popuWindowEdit.setSelection(0);
            }
        }
    }

    private void cancelMessageBox() {
        // Closes the keyboard and the pop-up only while it is showing, so it can be called at any
        // time, including from release.
        if (dialog != null && dialog.isShowing()) {
            KeyBoardUtils.closeKeybord(editTextInput, context);
            dialog.dismiss();
        }
    }

    /**
     * Scans the text once per emoji pattern and covers every match with its own image span; the
     * image comes from the local file under fileInit, or the expression icon when the file is
     * missing or cannot be read. An emoji with no image path leaves its matches as plain text.
     */
    private Spannable getSpannableByString(Map<Pattern, MessageBoard.SecondBean> emoticons, String data) {
        Spannable spannable = new SpannableString(data);
        for (Map.Entry<Pattern, MessageBoard.SecondBean> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(data);
            ImageSpan span = null;
            while (matcher.find()) {
                MessageBoard.SecondBean secondBean = entry.getValue();
                String photo = secondBean.getPhoto();
                if (!TextUtils.isEmpty(photo)) {
                    String fileName = fileInit + photo;
                    File file = new File(fileName);
                    Drawable drawable = null;
                    if (file.exists()) {
                        try {
                            drawable = new TextGifDrawable(file);
                        } catch (Exception e) {
                            drawable = getResources().getDrawable(R.drawable.icon_chat_expression);
                        }
                    } else {
                        drawable = getResources().getDrawable(R.drawable.icon_chat_expression);
                    }
                    // A new drawable and span are made for each match, so the same emoji appearing
                    // twice reads its file twice.
                    span = new GifIsoheightImageSpan(drawable);
                }
                if (span != null) {
                    spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    private void initView(Element element) {

        // -1 for both sizes is MATCH_PARENT, so the inflated layout fills this view.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.message_board_input_view_a, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        view.setLayoutParams(params);
        addView(view);

        editTextInput = (EditText) view.findViewById(R.id.edit_text_input);
        editTextInput.setText(editTextInputStringInit);
        editTextInput.setTextSize(textsize);
        imageButtonEmotions = (ImageButton) view.findViewById(R.id.image_button_emotions);// 表情的按钮
        imageButtonPhoto = (ImageButton) view.findViewById(R.id.image_button_photo);// 相册按钮
        viewpagerEmotions = (ViewPager) view.findViewById(R.id.viewpager_emotions);// 表情图集
        ll_input_view = (LinearLayout) view.findViewById(R.id.ll_input_view);
        fragmentChatGroup = (IndicatorView) view.findViewById(R.id.fragment_chat_group);// 表情指示器
        sendButton = (Button) view.findViewById(R.id.send_button);// 发送按钮
        sendButton.setTextSize(textsize);
        imageButtonHotWords = (ImageButton) view.findViewById(R.id.image_button_hot_words);// 热词
        hot_words = (RecyclerView) view.findViewById(R.id.hot_words);
        photo_image = (RecyclerView) view.findViewById(R.id.photo_image);
        iv_back = (ImageButton) view.findViewById(R.id.iv_back);
    }

    private void init(Element element) {
        // The player is found from the parent element's view and is used only to clear the field's
        // focus on taps.
        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        try {
            // A missing or non-numeric "textsize" throws and falls back to 30.
            textsize = Integer.parseInt(element.getElementData().get("textsize"));
        } catch (Exception e) {
            textsize = 30;
        }
        // Emoji size follows the text size: with textsize 30, each emoji is 30 px with 15 px
        // padding, giving a 60 px cell.
        EMOTIONPX = textsize;
        EMOTIONPADDING = EMOTIONPX / 2;
        fileInit = Utils.getMount(context.getSharedPreferences("player", Context.MODE_PRIVATE)) + "/southwingplayer";
        String fileWechat = fileInit + "/icons/wechat";
        editTextInputStringInit = getResources().getString(R.string.please_enter);
        // Any failure building a URL leaves it null, and the matching request is then skipped.
        try {
            urlEmotions = Utils.getDownloadServerWebUri(context) + "?responderid=EBPlayerResponder&action=getmessageallemojis";
        } catch (Exception e) {
        }
        try {
            urlGetfastreplyMsgs = Utils.getDownloadServerWebUri(context) + "?responderid=EBPlayerResponder&action=getfastreplymsgs";
        } catch (Exception e) {
        }
        // One callback serves three requests (emoji list, quick replies and text send); each
        // handler tells them apart by a keyword in the request URL.
        callbackEmotions = new BaseCallback<String>() {
            public void onBeforeRequest(Request request) {
            }

            // Only a failed text send is reported to the user; failures of the two list downloads
            // are silent.
            public void onFailure(Request request, Exception e) {
                String url = request.url().toString();
                if (url.contains("AddWXMsgs")) {
                    SweetAlertUtil.getInstance().showProgressDialog(context, getResources().getString(R.string.fail_in_send), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    handler.removeMessages(DIALOGDISMISS);
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, 5000);
                }
            }

            public void onResponse(Response response) {
            }

            public void onSuccess(Response response, String result, String path) {
                String url = response.request().url().toString();
                if (url.contains("getmessageallemojis")) {
                    try {
                        MessageBoard messageBoard = GSONHelper.getInstance().fromJson(result, MessageBoard.class);
                        if (messageBoard != null && messageBoard.isFirst()) {
                            // second is stored before the size checks below, so send can still
                            // detect emoji names even when the pager is not built.
                            second = messageBoard.getSecond();
                            if (second != null && second.size() > 0) {
                                empty_gif_map = new LinkedHashMap<String, String>();
                                // 测量输入区域高度
                                ll_input_view.measure(0, 0);
                                // Measures the input row and gives up when the element is too
                                // small or any size is zero or negative, leaving the pager and the
                                // emoticons map empty.
                                if (element.height < ll_input_view.getMeasuredHeight() || element.height <= 0 || element.width <= 0 || ll_input_view.getMeasuredHeight() <= 0) {
                                    return;
                                }
                                // 获取表情的布局
                                int emotionNum = element.width / (EMOTIONPX + EMOTIONPADDING * 2);
                                int viewpagerHeight = element.height - ll_input_view.getMeasuredHeight() - Utils.dp2px(context, 12);
                                int itemNum = viewpagerHeight / (EMOTIONPX + EMOTIONPADDING * 2);
                                // 存储每一页的表情
                                List<GridView> emotionViews = new ArrayList<GridView>();
                                // 存储这一页的表情的名称
                                List<String> emotionNames = new ArrayList<String>();
                                // Page splitting below uses emotionNum * itemNum - 1 names per
                                // page, leaving one cell for the delete icon: 39 names per page in
                                // the example above. When the product is 0, the target is -1 and
                                // never matches, so all names go on a single page.
                                for (MessageBoard.SecondBean s : second) {
                                    // Pattern.quote makes names match literally even when they
                                    // contain regex characters.
                                    emoticons.put(Pattern.compile(Pattern.quote(s.getName())), s);
                                    File filel = new File(fileWechat);
                                    if (!filel.exists()) {
                                        filel.mkdirs();
                                    }
                                    String fileName = fileInit + s.getPhoto();
                                    File file = new File(fileName);
                                    // Downloads only when the file is missing and its canonical
                                    // path stays under fileInit, so a photo path with ".."
                                    // segments cannot make copy write outside that root.
                                    if (!file.exists() && isInsideFolder(fileInit, fileName)) {
                                        // Glide fetches the emoji as GIF bytes at EMOTIONPX size
                                        // and copy writes them to disk; a failed load is ignored,
                                        // and that emoji then falls back to the expression icon.
                                        Glide.with(context).load(Utils.getDownloadServerWebUri2(context) + s.getPhoto()).asGif().toBytes().into(new SimpleTarget<byte[]>(EMOTIONPX, EMOTIONPX) {
                                            @Override
                                            public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                                                copy(fileName, bytes);
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            }
                                        });
                                    }
                                    empty_gif_map.put(s.getName(), s.getPhoto());
                                    emotionNames.add(s.getName());
                                    if (emotionNames.size() == emotionNum * itemNum - 1) {
                                        GridView gv = createEmotionGridView(emotionNum, emotionNames, element.width, EMOTIONPADDING, EMOTIONPX, viewpagerHeight, empty_gif_map);
                                        emotionViews.add(gv);
                                        emotionNames = new ArrayList<String>();
                                    }
                                }
                                // The remaining names, fewer than a full page, form the last page.
                                if (emotionNames.size() > 0) {
                                    GridView gv = createEmotionGridView(emotionNum, emotionNames, element.width, EMOTIONPADDING, EMOTIONPX, viewpagerHeight, empty_gif_map);
                                    emotionViews.add(gv);
                                }
                                // 初始化指示器
                                fragmentChatGroup.initIndicator(emotionViews.size());
                                // 将表情的View集合设置到ViewPager中
                                emotionPagerAdapter = new EmotionPagerAdapter(emotionViews);
                                viewpagerEmotions.setAdapter(emotionPagerAdapter);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (url.contains("AddWXMsgs")) {
                    // After a successful text send the field returns to the hint in the trans
                    // colour; photo uploads do not pass through here.
                    editTextInput.setText(editTextInputStringInit);
                    editTextInput.setTextColor(getResources().getColor(R.color.trans));
                    editTextInput.clearFocus();
                    Log.e("Message", "AddWXMsgs:发送成功");
                } else if (url.contains("getfastreplymsgs")) {
                    try {
                        FastreplyMsg fastreplyMsg = GSONHelper.getInstance().fromJson(result, FastreplyMsg.class);
                        if (fastreplyMsg != null && fastreplyMsg.isFirst()) {
                            // This local list shadows the emoji field of the same name, so the
                            // emoji list is left as it was.
                            List<FastreplyMsg.SecondBean> second = fastreplyMsg.getSecond();
                            if (second != null && second.size() > 0) {
                                if (universalRecyclerAdapter != null) {
                                    // Replaces the quick-reply rows; an empty or missing list
                                    // keeps the old rows.
                                    universalRecyclerAdapter.changeData(second);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // An HTTP error on a text send shows the same failure alert as onFailure.
            public void onError(Response response, int errorCode, Exception e) {
                String url = response.request().url().toString();
                if (url.contains("AddWXMsgs")) {
                    SweetAlertUtil.getInstance().showProgressDialog(context, getResources().getString(R.string.fail_in_send), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    handler.removeMessages(DIALOGDISMISS);
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, 5000);
                }
            }
        };
        try {
            // Both downloads start here, before initView has inflated the layout; their replies
            // arrive later through callbackEmotions.
            if (!TextUtils.isEmpty(urlEmotions)) {
                OkHttpHelper.getInstance().get(urlEmotions, callbackEmotions);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            if (!TextUtils.isEmpty(urlGetfastreplyMsgs)) {
                OkHttpHelper.getInstance().get(urlGetfastreplyMsgs, callbackEmotions);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Created without a Looper argument, so it runs on the thread that calls setElement; the
        // scan and upload threads post to it to touch views.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == CHANGEFLRTADAPTER) {
                    ArrayList<FolderImage> folders = (ArrayList<FolderImage>) msg.obj;
                    if (folderUniversalRecyclerAdapter != null) {
                        folderUniversalRecyclerAdapter.changeData(folders);
                    }
                } else if (msg.what == SHOWVIEWSUCCESS) {
                    // On a successful upload the checked box is cleared and the selection dropped
                    // before the success alert.
                    if (ouButtonView != null) {
                        ouButtonView.setChecked(false);
                    }
                    ouButtonView = null;
                    choiceFolderImage = null;
                    SweetAlertUtil.getInstance().showProgressDialog(context, getResources().getString(R.string.picture_sending_successfully), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    handler.removeMessages(DIALOGDISMISS);
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, 5000);
                } else if (msg.what == SHOWVIEWFAIL) {
                    // On failure the selection is dropped and a failure alert is shown, with the
                    // same five-second dismiss.
                    ouButtonView = null;
                    choiceFolderImage = null;
                    SweetAlertUtil.getInstance().showProgressDialog(context, getResources().getString(R.string.fail_in_send), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    handler.removeMessages(DIALOGDISMISS);
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS, 5000);
                } else if (msg.what == DIALOGDISMISS) {
                    SweetAlertUtil.getInstance().dismissDialog();
                }
                return false;
            }
        });
    }

    private boolean isInsideFolder(String base, String fileName) {
        try {
            // Both paths are made canonical, and a separator is appended to the base, so "/a/bc/x"
            // is not taken as inside "/a/b". An IOException counts as outside.
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(fileName).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 将字节数据写入指定文件
     */
    public void copy(String filename, byte[] bytes) {
        // Creates or overwrites the file; an IOException is printed and may leave a partial file.
        // close also runs in finally, and closing a FileOutputStream twice has no effect.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private GridView createEmotionGridView(int emotionNum, List<String> emotionNames, int gvWidth, int padding, int itemWidth, int gvHeight, LinkedHashMap<String, String> EMPTY_GIF_MAP) {
        // Builds one pager page: emotionNum columns, padding on every side, horizontal spacing
        // equal to padding and vertical spacing of twice padding, sized to the full width and the
        // pager height.
        GridView gv = new GridView(context);
        gv.setSelector(android.R.color.transparent);
        gv.setNumColumns(emotionNum);
        gv.setPadding(padding, padding, padding, padding);
        gv.setHorizontalSpacing(padding);
        gv.setVerticalSpacing(padding * 2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
        gv.setLayoutParams(params);
        EmotionGridViewAdapter gvAdapter = new EmotionGridViewAdapter(context, emotionNames, itemWidth, EMPTY_GIF_MAP);
        gv.setAdapter(gvAdapter);
        // 设置全局点击事件
        gv.setOnItemClickListener(this);
        return gv;
    }

    /**
     * doAction, play, pause, stop and topMost only defer to the base class.
     */
    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        // Each cleanup step is wrapped separately so one failure does not skip the rest: the
        // alert, the keyboard, the pop-up, the child views, and finally the scanner thread gets
        // requestStop.
        super.release();
        try {
            SweetAlertUtil.getInstance().dismissDialog();
        } catch (Exception e) {
        }
        try {
            KeyBoardUtils.closeKeybord(editTextInput, context);
        } catch (Exception e) {
        }
        cancelMessageBox();
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            if (loadImageForSDCardThread != null) {
                loadImageForSDCardThread.requestStop();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // After the base drawing, the view's own tree is drawn onto the given canvas; any
        // exception is ignored.
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter itemAdapter = parent.getAdapter();
        if (itemAdapter instanceof EmotionGridViewAdapter) {
            // 点击的是表情
            EmotionGridViewAdapter emotionGvAdapter = (EmotionGridViewAdapter) itemAdapter;
            editTextInput.requestFocus();
            // 如果位置是最后一个，说明点击的是删除图标
            if (position == emotionGvAdapter.getCount() - 1) {
                editTextInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                // 否则在光标处插入表情
                final String emotionName = emotionGvAdapter.getItem(position);
                final int curPosition = editTextInput.getSelectionStart();
                // The name is first inserted as plain text at the cursor; the steps below cover
                // that range with an image span.
                editTextInput.getText().replace(curPosition, curPosition, emotionName);
                String photoUrl = null;
                for (MessageBoard.SecondBean secondBean : second) {
                    if (secondBean.getName().equals(emotionName)) {
                        photoUrl = secondBean.getPhoto();
                        break;
                    }
                }
                // An emoji with no image path stays as plain text.
                if (TextUtils.isEmpty(photoUrl)) {
                    return;
                }
                String fileName = fileInit + photoUrl;
                File file = new File(fileName);
                Drawable drawable = null;
                Spannable appCompatImageSpan = null;
                if (file.exists()) {
                    try {
                        drawable = new TextGifDrawable(file);
                    } catch (Exception e) {
                        drawable = getResources().getDrawable(R.drawable.icon_chat_expression);
                    }
                } else {
                    try {
                        // When the file is not on disk, Glide loads the image from the server and
                        // the span is applied when it arrives, over the range recorded at click
                        // time.
                        Glide.with(context).load(Utils.getDownloadServerWebUri2(context) + photoUrl).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                Spannable appCompatImageSpan = createGifDrawableSpan(glideDrawable, emotionName);
                                editTextInput.getText().replace(curPosition, curPosition + emotionName.length(), appCompatImageSpan);
                                int sp = curPosition + emotionName.length();
                                if (sp <= 200) {
                                    editTextInput.setSelection(sp);
                                } else {
                                    editTextInput.setSelection(200);
                                }
                            }
                        });
                        return;
                    } catch (Exception e) {
                        drawable = getResources().getDrawable(R.drawable.icon_chat_expression);
                    }
                }
                appCompatImageSpan = createGifDrawableSpan(drawable, emotionName);
                int sp = curPosition + emotionName.length();
                // The span is applied only when the new cursor position is within 200: with the
                // cursor at 195 and an 8-character name, sp is 203, so the name stays as plain
                // text and the cursor goes to 200.
                if (sp <= 200) {
                    editTextInput.getText().replace(curPosition, sp, appCompatImageSpan);
                    editTextInput.setSelection(sp);
                } else {
                    editTextInput.setSelection(200);
                }
            }
        }
    }

    public static Spannable createGifDrawableSpan(Drawable gifDrawable, CharSequence text) {
        // The whole given text is covered by one image span, so the span is deleted and moved as a
        // single unit.
        ImageSpan imageSpan = new GifIsoheightImageSpan(gifDrawable);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(imageSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void logon(String personalId) {
        try {
            // Dismisses any open alert, such as the login prompt, before storing the card id used
            // by later sends.
            SweetAlertUtil.getInstance().dismissDialog();
        } catch (Exception e) {
        }
        cardId = personalId;
    }

    @Override
    public void logout() {
        cardId = null;
    }

    // 可多选一 初始化 null
    private CompoundButton ouButtonView;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps at most one box checked: checking B while A is checked calls A.setChecked(false),
        // which re-enters with false and sets ouButtonView to null, and then B is stored.
        if (isChecked) {
            if (ouButtonView != null) {
                ouButtonView.setChecked(false);
            }
            ouButtonView = buttonView;
        } else {
            ouButtonView = null;
        }
    }

    /**
     * Blocks on the network, so it runs on SendThread. The form carries the same fields as the
     * text send plus type "image"; a missing file still sends the form without the photo part.
     * Only status 200 posts success and an exception posts failure, so any other status shows no
     * alert and keeps the selection.
     */
    public void sendPhoto(String cardId, String fileName) {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        MultipartBody.Builder multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multiBody.addFormDataPart("responderid", "EBPlayerResponder");
        multiBody.addFormDataPart("action", "AddWXMsgs");
        multiBody.addFormDataPart("SendClass", "2");
        multiBody.addFormDataPart("cardId", cardId);
        multiBody.addFormDataPart("type", "image");
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                multiBody.addFormDataPart("photo", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
            }
        }
        RequestBody requestBody = multiBody.build();
        String url = Utils.getDownloadServerWebUri(context);
        Request request = new Request.Builder().post(requestBody).url(url).build();
        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            if (response.code() == 200) {
                handler.sendEmptyMessage(SHOWVIEWSUCCESS);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(SHOWVIEWFAIL);
        }
    }

    /**
     * run locks on the class object, so uploads from any instance go out one at a time.
     */
    private class SendThread extends Thread {
        private String fileName;
        private String cardId;
        private volatile boolean stopRequested = false;

        public SendThread(String cardId2, String fileName2) {
            super("SendThread");
            cardId = cardId2;
            fileName = fileName2;
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            synchronized (MessageBoardInputViewA.class) {
                sendPhoto(cardId, fileName);
            }
        }
    }

    /**
     * Static, so it holds no reference to the view; results go out only through DataCallback.
     */
    private static class LoadImageForSDCardThread extends Thread {
        private Context context;
        private DataCallback dataCallback;
        private volatile boolean stopRequested = false;

        public LoadImageForSDCardThread(Context context2, DataCallback dataCallback2) {
            super("LoadImageForSDCardThread");
            dataCallback = dataCallback2;
            context = context2;
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            // 扫描图片
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = context.getContentResolver();
            // Sorted by DATE_ADDED ascending; the list is reversed after the scan so the newest
            // images come first.
            Cursor mCursor = mContentResolver.query(mImageUri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE}, null, null, MediaStore.Images.Media.DATE_ADDED);
            ArrayList<FolderImage> folderImage = new ArrayList<FolderImage>();
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    long dateTime = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    String type = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    // Files whose extension is "downloading" are skipped.
                    if ("downloading".equals(getExtensionName(path))) {
                        continue;
                    }
                    //跳过不存在的图片
                    if (checkImgExists(path)) {
                        folderImage.add(new FolderImage(path, dateTime, name, type));
                    }
                }
                mCursor.close();
            }
            Collections.reverse(folderImage);
            if (dataCallback != null) {
                // The callback runs on this thread and receives the grouped folders, with the
                // all-images entry first.
                dataCallback.onSuccess(splitFolder(folderImage));
            }
        }

        private String getExtensionName(String filename) {
            // Returns the text after the last dot: "a.jpg" gives "jpg", while "a." or a name with
            // no dot gives "".
            if ((filename != null) && (filename.length() > 0)) {
                int dot = filename.lastIndexOf('.');
                if ((dot > -1) && (dot < (filename.length() - 1))) {
                    return filename.substring(dot + 1);
                }
            }
            return "";
        }

        /**
         * 判断图片是否存在
         */
        private boolean checkImgExists(String filePath) {
            return new File(filePath).exists();
        }

        /**
         * 按图片所在文件夹分组，第一项为全部图片
         */
        private ArrayList<FolderImage> splitFolder(ArrayList<FolderImage> folderImages) {
            ArrayList<FolderImage> folders = new ArrayList<FolderImage>();
            // The first entry holds every image; it is added even for an empty scan, so the grid
            // always has at least one item.
            folders.add(new FolderImage("全部图片", folderImages));
            if (folderImages == null || folderImages.isEmpty()) {
                return folders;
            }
            int size = folderImages.size();
            for (int i = 0; i < size; i++) {
                String path = folderImages.get(i).getPath();
                // Grouping uses only the parent folder's name, so images in two folders with the
                // same name in different places share one entry.
                String name = getFolderName(path);
                if (!TextUtils.isEmpty(name)) {
                    FolderImage folder = getFolder(name, folders);
                    folder.addImage(folderImages.get(i));
                }
            }
            return folders;
        }

        /**
         * 取路径中上一级文件夹的名称
         */
        private String getFolderName(String path) {
            if (!TextUtils.isEmpty(path)) {
                // For "/sdcard/DCIM/a.jpg" the split gives "", "sdcard", "DCIM", "a.jpg", so the
                // name is "DCIM"; a path with no separator gives "".
                String[] strings = path.split(File.separator);
                if (strings.length >= 2) {
                    return strings[strings.length - 2];
                }
            }
            return "";
        }

        /**
         * 查找同名文件夹，没有则新建并加入列表
         */
        private FolderImage getFolder(String name, List<FolderImage> folders) {
            FolderImage f = null;
            // Linear search by folder name; a missing folder is created and appended, so folders
            // appear in the order their newest image was found.
            if (!folders.isEmpty()) {
                int size = folders.size();
                for (int i = 0; i < size; i++) {
                    f = folders.get(i);
                    String fname = f.getFolderName();
                    if (name.equals(fname)) {
                        return f;
                    }
                }
            }
            f = new FolderImage(name);
            folders.add(f);
            return f;
        }

        /**
         * Called once per scan, from the scan thread.
         */
        public interface DataCallback {
            void onSuccess(ArrayList<FolderImage> folders);
        }
    }
}
