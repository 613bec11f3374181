/*
 * Draws an image over each face rectangle held in a thread-safe list, rotated by an angle that
 * moves forward 10 degrees on every draw. Callers on any thread add or clear DrawInfo entries, and
 * each change asks for a redraw. showAnimation and stopAnimation only switch which drawable
 * resource the next draws use. For every face on every draw, onDraw renders the drawable into a
 * new rotated bitmap and stretches it over a square box around the face.
 */
package cn.renleno.www.player.face.arcface.faceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.renleno.www.models.face.DrawInfo;
import cn.renleno.www.player.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: 绘制动画
 */

public class FaceRectAnimationView extends View implements FaceRectImp {
    /**
     * A copy-on-write list lets faces be added or cleared off the UI thread while onDraw reads it.
     */
    private CopyOnWriteArrayList<DrawInfo> faceRectList = new CopyOnWriteArrayList<>();
    private Context context;
    public FaceRectAnimationView(Context context) {
        super(context);
        this.context=context;
    }

    public FaceRectAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public FaceRectAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }
    /**
     * The resource drawn for every face; showAnimation and stopAnimation switch it between two
     * drawables.
     */
    private int drawableID = R.drawable.face_back_anim;
    @Override
    public void showAnimation(){
        drawableID=R.drawable.face_back_anim;
    }

    @Override
    public void stopAnimation(){
        drawableID=R.drawable.face_back;

    }
    /**
     * Rotation angle in degrees, shared by all faces in one draw; it goes 0, 10, ... 360, then
     * becomes 370 and is reset to 0 before that draw.
     */
    private float degrees = 0;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(faceRectList != null && faceRectList.size()>0) {
            if (degrees > 360) {
                degrees = 0;
            }
            // An exception while drawing one face is swallowed, so the remaining faces still draw.
            for (int i = 0; i < faceRectList.size(); i++) {
                try {
                    drawFaceRect(context,canvas, faceRectList.get(i),drawableID,degrees);
                } catch (Exception e) {
                }
            }
            // The angle only advances on draws that had at least one face.
            degrees+=10;//转速
        }
    }


    public void clearFaceInfo(){
        faceRectList.clear();
        postInvalidate();
    }
    public void addFaceInfo(DrawInfo faceInfo){
        faceRectList.add(faceInfo);
        postInvalidate();
    }
    public void addFaceInfo(List<DrawInfo> faceInfoList){
        faceRectList.addAll(faceInfoList);
        postInvalidate();
    }

    public static void drawFaceRect(Context context, Canvas canvas, DrawInfo drawInfo,int drawableID,float degrees){
        if(canvas==null||drawInfo==null){
            return;
        }
        Rect rect = drawInfo.getRect();
        // Widens the face box by 20 px on each side and sets its height from its width, so it is
        // square. For example, (100,50,200,170) becomes (80,30,220,170), which is 140 by 140.
        Rect rectSrc=new Rect(rect.left-20,rect.top-20,rect.right+20,rect.top+(rect.right-rect.left)+20);
        Bitmap bitmap = drawableToBitmap(context.getResources().getDrawable(drawableID),degrees);
        Paint mCirclePaint = new Paint();

        // A null source rect scales the whole bitmap into the box.
        canvas.drawBitmap(bitmap,null,rectSrc,mCirclePaint);

    }

    /**
     * Renders the drawable at its intrinsic size onto a canvas rotated about its centre. A
     * drawable with no intrinsic size reports -1, so createBitmap throws; onDraw's catch then
     * skips that face.
     */
    private static Bitmap drawableToBitmap(Drawable drawable,float degrees) {
        int width = drawable.getIntrinsicWidth();
        int heigh = drawable.getIntrinsicHeight();

        drawable.setBounds(0, 0, width, heigh);

        // Uses ARGB_8888 when the drawable may be transparent, and RGB_565 when it is opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, heigh, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(degrees, width/2, heigh/2);
        drawable.draw(canvas);
        return bitmap;
    }
}
