/*
 * Draws one line of text from the first item into a bitmap shown by a full-size ImageView, and
 * scrolls it horizontally when it is wider than the view. setElement reads sizes, colours, font
 * style and scroll settings, builds the Paint, and can fit the text size to the height. It then
 * chooses between centring and scrolling. play starts a Handler loop that redraws the bitmap at
 * offset mX and reposts itself after the step interval, or after the wait time at the start of
 * each pass; pause and release cancel the loop.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Subtitles extends BaseElementView {
    /**
     * 滚播消息Handler码
     */
    private static int START_SCROLL_CODE = 0x11;

    /**
     * 播放状态
     */
    private State state = State.NONE;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 控件宽、高
     */
    private int mWidth = 1920;
    /**
     * mWidth and mHeight keep these defaults until the item's width and height parse; they size
     * the text bitmap and decide whether scrolling is needed.
     */
    private int mHeight = 1080;

    /**
     * 控件背景色
     */
    private int mBackgroundColor = Color.BLACK;

    /**
     * 滚动文字的大小、颜色
     */
    private float mTextSize = 40.0f;
    private int mTextColor = Color.RED;

    /**
     * 滚动文字内容
     */
    private String mText = null;
    private int mTextWidth = 0;

    private Paint mPaint;
    /**
     * Horizontal offset of the text, which is drawn at -mX, so a negative value shifts it right.
     */
    private float mX = 0.0f;
    private float mY = 0.0f;
    /**
     * Created on first draw at mWidth x mHeight and reused for every frame after that.
     */
    private Bitmap mBitmap = null;
    private ImageView mImageView;

    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isUnderline = false; // 下划线
    private boolean isStrikeout = false; // 删除线

    private boolean isAutoTextSize = false;

    /**
     * 滚动速度（每次滚动像素）、滚动间隔和停留时间（滚动到头后）
     */
    private int mScrollSteps = 1;
    /**
     * Delay in milliseconds between scroll steps.
     */
    private int mScrollTime = 1;
    private int mWaitTime = 1000;
    private boolean isScroll = true; // 是否滚动

    private Handler mHandler;

    public Subtitles(Context context) {
        super(context);
        this.mContext = context;
        // 创建消息Handler
        mHandler = new Handler(message -> {
            boolean isWait = false;
            if (message.what == START_SCROLL_CODE) {
                // A zero width or height ends the loop without drawing.
                if (mWidth == 0 || mHeight == 0) {
                    return true;
                }
                mImageView.setImageBitmap(getTextBitmap());
                // When not scrolling, the bitmap is drawn once and no further message is posted.
                if (isScroll) {
                    if (mX == 0) {
                        isWait = true;
                    }
                    // Text 2400 px wide in a 1920 px view scrolls until mX reaches 480, then
                    // returns to 0 and waits mWaitTime before the next pass.
                    if (mX >= (mTextWidth - mWidth)) {
                        mX = 0;
                        isWait = true;
                    } else {
                        mX += mScrollSteps;
                    }
                    // Removing pending messages first keeps a single loop running even if play
                    // posted another message.
                    mHandler.removeMessages(START_SCROLL_CODE);
                    mHandler.sendEmptyMessageDelayed(START_SCROLL_CODE, isWait ? mWaitTime : mScrollTime);
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Order matters: parseElementData fills the fields that initPaint reads, and the text is
        // measured only after the final size is set. An item must supply content, since mText is
        // measured below.
        initView();
        // 解析参数
        parseElementData();
        // 初始化画笔
        initPaint();
        // 自动测量文字
        if (isAutoTextSize) {
            setPaintTextSize();
        }
        Rect rect = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), rect);
        mTextWidth = rect.width();
        // Text that fits is centred: for a 1920 px view and 1000 px text, mX is -460, so drawing
        // starts at x 460.
        if (mTextWidth <= mWidth) {
            // 文字宽度小于控件宽度，不需要滚动
            isScroll = false;
            // 居中显示
            mX = -((mWidth - mTextWidth) / 2f);
        }
        // 写字专用
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Baseline that centres the font's top-to-bottom extent vertically within mHeight.
        mY = (mHeight / 2f) + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // 设置背景
        mImageView.setBackgroundColor(mBackgroundColor);
    }

    private void initPaint() {
        // 创建画笔
        mPaint = new Paint();
        // 设置画笔大小
        mPaint.setTextSize(mTextSize);
        // 设置画笔颜色
        mPaint.setColor(mTextColor);
        // 抗锯齿
        mPaint.setAntiAlias(true);
        // 字体风格设置
        int style = Typeface.NORMAL;
        // Styles combine by OR, so bold and italic together give a bold italic typeface.
        if (isBold) {
            style |= Typeface.BOLD;
        }
        if (isItalic) {
            style |= Typeface.ITALIC;
        }
        Typeface typeface = Typeface.create(Typeface.DEFAULT, style);
        mPaint.setTypeface(typeface);
        // 设置下划线
        mPaint.setUnderlineText(isUnderline);
        // 设置删除线
        mPaint.setStrikeThruText(isStrikeout);
    }

    private void parseElementData() {
        // Only the first item is read. A value that is missing or fails to parse keeps its
        // default, since each parse failure is ignored.
        List<ItemData> items = element.getElementData().getItems();
        if (items != null && (!items.isEmpty())) {
            ItemData item = items.get(0);
            mText = item.get("content");

            try {
                mTextColor = Integer.parseInt(item.get("forecolor")) - 0x1000000;
            } catch (Exception e) {

            }

            try {
                // When transparent is true, backcolor is not read.
                boolean isTransparent = Boolean.parseBoolean(item.get("transparent"));
                if (isTransparent) {
                    mBackgroundColor = Color.TRANSPARENT;
                } else {
                    mBackgroundColor = Integer.parseInt(item.get("backcolor")) - 0x1000000;
                }
            } catch (Exception e) {

            }


            try {
                mTextSize = Integer.parseInt(item.get("fontsize"));
            } catch (Exception e) {
            }

            try {
                mScrollSteps = Integer.parseInt(item.get("speed"));
            } catch (Exception e) {
            }

            try {
                mScrollTime = Integer.parseInt(item.get("times"));
            } catch (Exception e) {
            }

            isBold = Boolean.parseBoolean(item.get("bold"));
            isItalic = Boolean.parseBoolean(item.get("italic"));
            isUnderline = Boolean.parseBoolean(item.get("underline"));//下划线
            isStrikeout = Boolean.parseBoolean(item.get("strikeout"));//删除线
            isAutoTextSize = Boolean.parseBoolean(item.get("isAutoTextSize"));

            try {
                mWidth = Integer.parseInt(item.get("width"));
            } catch (Exception e) {
            }

            try {
                mHeight = Integer.parseInt(item.get("height"));
            } catch (Exception e) {

            }

        }
    }

    private void initView() {
        this.mImageView = new ImageView(mContext);
        this.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(this.mImageView, layoutParams);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
        // 播放消息
        mHandler.sendEmptyMessageDelayed(START_SCROLL_CODE, 200);
    }

    @Override
    public void pause() {
        // The pending step is dropped, so the next play restarts the loop from the current mX
        // after 200 ms.
        state = State.PAUSED;
        mHandler.removeMessages(START_SCROLL_CODE);
    }

    @Override
    public void stop() {
        // Only hides the view; any queued scroll message stays queued.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        super.release();
        // Clears every pending message so the loop cannot run after release.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取滚动文字Bitmap对象
     *
     * @return 文字Bitmap
     */
    public Bitmap getTextBitmap() {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mBitmap);
        // Clears the reused bitmap before each draw so earlier frames do not show through; the
        // background colour comes from the ImageView.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 绘制字体
        canvas.drawText(mText, -mX, mY, mPaint);
        // 返回bitmap
        return mBitmap;
    }

    /**
     * Starts from at least 40 and, up to 15 times, multiplies the size by mHeight over the line
     * height (descent minus top), stopping once that ratio is from 1 up to 1.05. A 100 px height
     * with a 50 px line doubles the size. Does nothing when mHeight is 0 or less.
     */
    public void setPaintTextSize() {
        if (mPaint != null) {
            if (mHeight <= 0) {
                return;
            }
            float textsize = mPaint.getTextSize();
            if(textsize <= 40){
                textsize = 40;
            }
            int totalCycle = 15;
            for (int i = 0; i < totalCycle; i++) {
                Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                Rect bounds = new Rect();
                mPaint.getTextBounds(mText, 0, mText.length(), bounds);
                float ratio_height = this.mHeight / (fontMetrics.descent - fontMetrics.top);
                float diff = ratio_height - 1;
                if (diff >= 0 && diff < 0.05f) {
                    break;
                }
                textsize = textsize * ratio_height;
                mPaint.setTextSize(textsize);
            }
            mTextSize = textsize;
        }

    }

    /**
     * 保存文字图片到本地
     *
     * @param bitmap
     * @param fileName
     */
    private void saveImageToLocal(Bitmap bitmap, String fileName) {
        // The PNG is written on a separate thread so the caller is not blocked by file output.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File("/sdcard/" + fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
