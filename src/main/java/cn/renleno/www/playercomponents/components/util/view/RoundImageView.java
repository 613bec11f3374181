/*
 * Draws the image and an optional background clipped to rounded corners once setRadius gives a
 * positive radius; with radius zero or less it behaves as a plain AppCompatImageView. In rounded
 * mode onDraw converts each drawable to a Bitmap and wraps it in a BitmapShader scaled to cover
 * the view. It then fills a rounded rect with each shader, background first so the image lies on
 * top. The background setters redirect into mBackgroundDrawable only while rounding is on, so
 * setRadius must come before them for the background to be rounded.
 */
package cn.renleno.www.playercomponents.components.util.view;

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
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 *<p>
 * 实现原理：<br>
 *     将图片和背景转换为BitmapShader，缩放至充满View后用drawRoundRect()绘制圆角。
 *</p>
 */
public class RoundImageView extends AppCompatImageView {

    //圆角
    private int mRadius = 0;
    //画笔
    private Paint mPaint;
    //是否设置圆角弧度
    private boolean mIsOpenRadius = false;
    //Shader图片渲染矩阵
    private Matrix mMatrix;
    //背景Drawable
    private Drawable mBackgroundDrawable = null;
    //背景画笔
    private Paint mBackgroundPaint;

    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //初始化一些内容
    private void init() {
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
    }

    /**
     * 开启圆角时以圆角背景绘制
     */
    @Override
    public void setBackgroundColor(int color) {
        if(mIsOpenRadius){
            setRoundBackgroundDrawable(new ColorDrawable(color));
        }else{
            super.setBackgroundColor(color);
        }
    }

    /**
     * 开启圆角时以圆角背景绘制
     */
    @Override
    public void setBackground(Drawable background) {
        if(mIsOpenRadius){
            setRoundBackgroundDrawable(background);
        }else{
            super.setBackground(background);
        }
    }

    /**
     * 开启圆角时以圆角背景绘制
     */
    @Override
    public void setBackgroundResource(int resid) {
        if(mIsOpenRadius){
            setRoundBackgroundDrawable(getContext().getResources().getDrawable(resid));
        }else{
            super.setBackgroundResource(resid);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In rounded mode the default drawing is skipped entirely, so scaleType and padding have
        // no effect; both layers are fitted only by bitmapToBitmapShader over the full view
        // bounds.
        if(!mIsOpenRadius){
            super.onDraw(canvas);
        }else{
            /*
            * 设置图片和背景，并对背景图片进行圆角缩放，截取
            */
            final RectF mRectF = getRectF();
            if(mBackgroundDrawable != null){
                Bitmap bitmap = drawableToBitmap(mBackgroundDrawable);
                mBackgroundPaint.setShader(bitmapToBitmapShader(bitmap));
                canvas.drawRoundRect(mRectF, mRadius, mRadius, mBackgroundPaint);
            }
            if(getDrawable() != null){
                Bitmap bitmap = drawableToBitmap(getDrawable());
                mPaint.setShader(bitmapToBitmapShader(bitmap));
                canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
            }
        }
    }

    /**
     * 将Bitmap转换为缩放至充满View的Shader
     */
    private BitmapShader bitmapToBitmapShader(Bitmap bitmap) {
        BitmapShader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //对背景图进行缩放，充满宽高
        float scale = 1f;
        if(bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()){
            // Taking the larger ratio makes the bitmap cover both sides, cropped at the right or
            // bottom since no translation is applied. For example, a 100x100 bitmap in a 200x100
            // view gets max(2, 1) = 2, becoming 200x200 with its lower half cut off; a 400x200
            // bitmap in a 100x100 view gets max(0.25, 0.5) = 0.5.
            scale = Math.max(1.0f * getWidth() / bitmap.getWidth(), 1.0f * getHeight() / bitmap.getHeight());
        }
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        return mBitmapShader;
    }

    private RectF getRectF(){
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * 将图片转换成Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            // Drawables without an intrinsic size, such as the ColorDrawable made by
            // setBackgroundColor, are rendered at the view size, which must be non-zero since
            // createBitmap rejects empty dimensions; this runs on every draw.
            int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * 设置圆弧
     * @param radius 圆弧大小
     */
    public void setRadius(int radius) {
        // Does not invalidate, so the change shows on the next redraw; a radius of zero or less
        // switches rounding off.
        mRadius = radius;
        mIsOpenRadius = mRadius > 0;
    }

    /**
     * 设置背景Drawable
     */
    public void setRoundBackgroundDrawable(Drawable drawable){
        mBackgroundDrawable = drawable;
        invalidate();
    }

}
