/*
 * An element view that stacks a background ImageView and a ScrollContainerScrollView, both created
 * in setElement. It forwards playback and every kind of data update to the scroll view. The state
 * field is set by play, pause and stop and read by doDraw, which skips drawing once stopped.
 * doDraw renders the whole view into a temporary bitmap sized by its layout params. It then copies
 * that bitmap onto the given canvas at the view's window position.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.player.components.component.hospital.util.ScrollContainerScrollView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 滚动列表容器：背景图片上叠一个 ScrollContainerScrollView，数据更新都交给它。
 * 子控件在 setElement 中创建，play 和各 update 方法须在 setElement 之后调用。
 */
public class ScrollContainer extends BaseElementView {
    /**
     * Written by play, pause and stop; doDraw reads it to skip a stopped element.
     */
    private State state = State.NONE;
    private final Context context;
    private ScrollContainerScrollView scrollView;
    private ImageView imageView;

    public ScrollContainer(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        imageView = new ImageView(context);
        FrameLayout.LayoutParams imagelparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        scrollView = new ScrollContainerScrollView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(lparams);

        addView(imageView, imagelparams);//先添加背景图片
        addView(scrollView);//再添加滚动列表

        // Must run after imageView exists, because it colours and loads into that view.
        setBackground();

        // The scroll view reads its own settings from the same element.
        scrollView.setElement(element);
    }

    //设置背景图片、背景颜色
    private void setBackground() {
        String src = element.getElementData().get("background");
        try {
            // A missing or malformed colour makes parseColor throw; the exception is swallowed and
            // the image keeps its transparent background.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            imageView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        // Without a background name, only the colour applies.
        if (TextUtils.isEmpty(src)) return;
        String url = this.element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        // A missing file leaves the image empty rather than failing.
        if (!file.exists()) return;
        // Picasso scales the image to the element's size, and FIT_XY then stretches it over the
        // view.
        Picasso.get().load(file).resize(element.width, element.height).into(imageView);
    }

    @Override
    public void play() {
        state = State.PLAYING;
        scrollView.play();
        scrollView.setVisibility(View.VISIBLE);
        this.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        if (scrollView != null) {
            scrollView.pause();
        }
    }

    @Override
    public void stop() {
        state = State.STOPED;
        if (scrollView != null) {
            scrollView.stop();
        }
        // INVISIBLE keeps the element's space in the layout, unlike GONE.
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        if (scrollView != null) {
            scrollView.release();
        }
        // Removes both child views; a later setElement builds new ones.
        this.removeAllViews();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            if (state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Uses the layout params, not the measured size, so both must be real pixel values.
            // MATCH_PARENT or WRAP_CONTENT are negative and make createBitmap throw, which is
            // caught below.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            // draw renders this view and its children into the bitmap.
            draw(tempC);

            int[] location = new int[2];
            this.getLocationInWindow(location);
            // For example, a 400×300 element at window position 100,50 lands in the rectangle from
            // 100,50 to 500,350.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // The bitmap is recycled at once, since it serves only this one copy.
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Returns false when setElement has not yet created the scroll view.
     */
    public boolean updateDoctorSchedule(String urlPara) {
        if (scrollView != null) {
            return scrollView.updateDoctorSchedule(urlPara);
        }
        return false;
    }

    public void update(CallContentModel callContentModel) {
        if (callContentModel == null) return;
        scrollView.update(callContentModel);
    }

    public void update(Container2Item container2Item) {
        scrollView.updateParentSon(container2Item);
    }

    public void update(CallWinModel callWinModel) {
        scrollView.updateCallWin(callWinModel);
    }

    public void update(List<Patient> patients) {
        if (patients == null) return;
        scrollView.updata(patients);
    }

    public void update(int labelNum) {
        // 0 或负数清空标签，如 5 显示为 "5"
        if (labelNum <= 0) {
            scrollView.update("");
        } else {
            scrollView.update("" + labelNum);
        }
    }

    public void update() {
        scrollView.update();
    }

    public void clearData() {
        scrollView.clearData();
    }

    public String getUrlType() {
        // Null before setElement has run.
        return scrollView == null ? null : scrollView.getUrlType();
    }

    public String getUrlType1() {
        return scrollView == null ? null : scrollView.getUrlType1();
    }

    public void updateOvernumQueue(String docId) {
        scrollView.updateOvernumQueue(docId);
    }
}
