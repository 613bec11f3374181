/*
 * Shows a centered, full-screen service-suspended notice. onCreate lays out the view and writes
 * the default two-line text, and show applies the window flags. setElement swaps in a background
 * image, a text color and the model's first line. It uses the views found in onCreate, so it only
 * has an effect once the dialog has been created, which the first show does; before that, its
 * failures are caught.
 */
package cn.renleno.www.player.components.component.government.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BaseUtils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ServicesSuspendedDialog extends Dialog {

    // 上下文对象
    private Context context;
    private TextView showText;
    private ImageView imageView;

    /**
     * Uses the dialog style resource; the second constructor accepts any theme instead.
     */
    public ServicesSuspendedDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public ServicesSuspendedDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = context;
        this.setContentView(R.layout.servicesuspended_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        showText = findViewById(R.id.tv);
        imageView = (ImageView) findViewById(R.id.image);
        // The English line starts on its own line and is drawn at 60 pixels, since
        // AbsoluteSizeSpan's int size is in pixels. The span covers the whole string, including
        // the newline.
        String s1 = "\n" + "Services Suspended";
        SpannableString s2 = new SpannableString(s1);//字符串转spannable
        s2.setSpan(new AbsoluteSizeSpan(60), 0, s1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        showText.append("暂停服务");
        showText.append(s2);
    }

    @Override
    public void show() {
        //添加去掉Notifaction的flag
        BaseUtils.focusNotAle(getWindow());
        super.show();
        //隐藏导航栏
        BaseUtils.hideNavigationBar(getWindow());
        //添加解除Notifaction的flag
        BaseUtils.clearFocusNotAle(getWindow());
        // The layout params are set after super.show so they apply to the created window, filling
        // it in both directions.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 加上下面这句才能覆盖StatusBar
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 去掉边框
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // The flags were assigned rather than combined, so any window flags set earlier are
        // replaced by exactly these three.
        this.getWindow().setAttributes(layoutParams);
    }

    public void setElement(Element element,EvaluateModel_Government evaluateModel){
        try {
            String src = element.getElementData().get("background");
            if (!TextUtils.isEmpty(src)) {
                // The background path is the data provider's file prefix joined to the element's
                // value, and Picasso loads it only when that file exists locally.
                String url = element.getDataProvider().getFilePrefix() + src;
                File file = new File(url);
                if (file.exists()) {
                    Picasso.get().load(file).into(imageView);
                }
            }
        } catch (Exception e) {

        }
        try {//第一行文本字体颜色
            int foreColor = Color.parseColor(element.getElementData().get("textColor"));
            showText.setTextColor(foreColor);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {

            // Clearing first stops repeated calls from stacking text. The model's text becomes the
            // first line, and the 60 pixel English line follows it.
            showText.setText("");
            String s1 = "\n" + "Services Suspended";
            SpannableString s2 = new SpannableString(s1);//字符串转spannable
            s2.setSpan(new AbsoluteSizeSpan(60), 0, s1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            showText.append(evaluateModel.getShowtext());
            showText.append(s2);
        } catch (Exception e) {
        }

    }
}
