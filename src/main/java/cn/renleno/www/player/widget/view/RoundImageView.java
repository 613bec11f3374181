/*
 * Draws an image view whose background and foreground image are clipped to a rounded rectangle
 * once a positive radius is set. setRadius switches this mode on; while it is on, the three
 * background setters store the drawable in mBackgroundDrawable instead of passing it to the
 * platform, and onDraw replaces the normal drawing. Each rounded draw turns the background and
 * then the foreground drawable into a bitmap, wraps it in a scaled BitmapShader and fills a round
 * rectangle covering the whole view, so the foreground is painted over the background. With a
 * radius of zero or less, drawing and the background setters fall through to the stock image view.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角imageView<br/>
 * 设置了圆角后,背景图和前景图都按圆角绘制<br/>
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * 圆角半径
     */
    private int mRadius = 0;
    /**
     * 是否设置了圆角
     */
    private boolean mIsOpenRadius = false;
    /**
     * Reused by every shader build; setScale overwrites its previous state, so no reset is needed
     * between draws.
     */
    private Matrix mMatrix;
    /**
     * Paint for the foreground image; its shader is replaced on every rounded draw.
     */
    private Paint mPaint;
    /**
     * 背景图
     */
    private Drawable mBackgroundDrawable = null;
    /**
     * 背景图画笔
     */
    private Paint mBackgroundPaint;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化图片处理器和画笔
     */
    private void init() {
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only in rounded mode is the color kept for onDraw; a ColorDrawable reports no intrinsic
        // size, so drawableToBitmap sizes it to the whole view.
        if (mIsOpenRadius) {
            setRoundBackgroundDrawable(new ColorDrawable(color));
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // A background set before setRadius has already gone to the platform and stays square;
        // only calls made after rounding is on are captured here.
        if (mIsOpenRadius) {
            setRoundBackgroundDrawable(background);
        } else {
            super.setBackground(background);
        }

    }

    @Override
    public void setBackgroundResource(int resid) {
        if (mIsOpenRadius) {
            setRoundBackgroundDrawable(getContext().getResources()
                    .getDrawable(resid));
        } else {
            super.setBackgroundResource(resid);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is skipped in rounded mode, so the view's scale type and image matrix have
        // no effect there.
        if (!mIsOpenRadius) {
            super.onDraw(canvas);
            return;
        }
        RectF mRectF = getRectF();// 背景需要绘制的形状
        if (mBackgroundDrawable != null) {
            Bitmap backgroundBitmap = drawableToBitmap(mBackgroundDrawable);
            mBackgroundPaint
                    .setShader(bitmapToBitmapShader(backgroundBitmap));
            // The background goes first so the foreground drawn below covers it; both use the same
            // rectangle and corner radius.
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mBackgroundPaint);
        }
        // 前景图片
        if (getDrawable() != null) {
            // 把new shader赋值给paint的shader
            Bitmap bitmap = drawableToBitmap(getDrawable());
            mPaint.setShader(bitmapToBitmapShader(bitmap));
            // 设定需要绘制的区域为整个控件
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }
    }

    /**
     * 图片处理器，布满整个窗口，图片处理方式为最大填充
     *
     * @param bitmap
     * @return
     */
    private BitmapShader bitmapToBitmapShader(Bitmap bitmap) {
        // 新建一个shader，布满x和y方向，其shader对象用于填充Paint
        // 图片按照从左上角开始，向x轴和y轴方向填充
        BitmapShader mBitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 图片的按填充比例
        float scale = 1.0f;
        // 最大填充方式，可以选择其他方式按照比例折算
        if (bitmap.getWidth() != getWidth()
                || bitmap.getHeight() != getHeight()) {
            // Cover scaling anchored at the top-left corner: for a 200x100 view and a 100x100
            // bitmap, scale = max(2.0, 1.0) = 2, the bitmap becomes 200x200 and its lower half
            // falls outside the rectangle, since no translation centres it.
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(),
                    getHeight() * 1.0f / bitmap.getHeight());
        }
        // 设定图片的按照计算的比例
        mMatrix.setScale(scale, scale);
        // 将处理后的matrix交给mBitmapShader
        mBitmapShader.setLocalMatrix(mMatrix);

        return mBitmapShader;
    }

    /**
     * 获取到当前的RectF
     *
     * @return
     */
    private RectF getRectF() {
        // Built fresh from the current size on each draw, so the rounded area follows layout
        // changes.
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * 把drawable类型图片转换为bitmap类型图片
     *
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable's own bitmap is used directly; any other drawable is rendered into a
        // new ARGB_8888 bitmap on every call.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        // An intrinsic size of zero or less falls back to the view's size, so size-less drawables
        // such as colors fill the whole view.
        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth()
                : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable
                .getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 在代码里面设置该控件的半径，半径大于0时才开启圆角
     *
     * @param radius
     */
    public void setRadius(int radius) {
        mRadius = radius;
        // A radius of 0 or below switches rounded drawing off; for example 12 turns it on and a
        // later 0 turns it back off.
        mIsOpenRadius = mRadius > 0 ? true : false;
    }

    /**
     * 设置圆角背景图
     *
     * @param mBackgroundDrawable
     */
    public void setRoundBackgroundDrawable(Drawable mBackgroundDrawable) {
        // Stored whether or not rounded mode is on, but onDraw only uses it while it is;
        // invalidate schedules the redraw.
        this.mBackgroundDrawable = mBackgroundDrawable;
        invalidate();
    }

}
