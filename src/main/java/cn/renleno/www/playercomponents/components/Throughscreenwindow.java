/*
 * Shows a background image fetched from the download server, with a configurable border drawn
 * above it, and relays queue data addressed to its window number to its child items. setElement
 * must run first: it builds the server base URL and reads windowNumber, border settings and
 * background from the element data. Afterwards, each string passed to setThroughScreenData is
 * parsed into a QueueModel and forwarded only when its window matches. play and stop toggle
 * visibility and record the state.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.components.component.government.util.TextViewBorder;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.PackageUtils;
import cn.renleno.www.playercomponents.util.Utils;

import com.bumptech.glide.Glide;

import java.util.List;

public class Throughscreenwindow extends BaseElementView {

    /**
     * Sentinel for "no window configured"; while it stays -1000, setThroughScreenData drops every
     * message.
     */
    private int windowNumber = -1000;
    private int borderWidth = 1;
    /**
     * Replaced by whatever the element data returns for "borderColor", so this default survives
     * only if that lookup throws.
     */
    private String borderColor = "#FF0000";
    /**
     * Server base URL with any "/sw.aspx" removed; empty means no background image is loaded.
     */
    private String url = "";
    private Context mcontext;
    private ImageView imageView;
    private String background;
    private TextViewBorder textView;
    private State state = State.NONE;
    private Element element;
    public Throughscreenwindow(Context context) {
        super(context);
        mcontext = context;

        // The image view is added before the border view, and FrameLayout draws later children on
        // top, so the border sits over the picture.
        FrameLayout.LayoutParams lparamss = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparamss.setMargins(0, 0, 0, 0);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, lparamss);
        textView = new TextViewBorder(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(textView, lparams);
    }
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        String weburl = Utils.getDownloadServerWebUri(mcontext);
        // String.replace removes every occurrence, so a base ending in "/sw.aspx" loses that
        // suffix.
        if(weburl.contains("/sw.aspx")){
            url = weburl.replace("/sw.aspx","");
        }
        else{
            url = weburl;
        }
        ElementData elementData = element.getElementData();
        // A missing or non-numeric value leaves the previous number in place, -1000 on first use.
        try {
            windowNumber = Integer.parseInt(elementData.get("windowNumber"));
        } catch (Exception e) {

        }
        try {
            borderWidth = Integer.parseInt(elementData.get("borderWidth"));
        } catch (Exception e) {

        }
        // Applied even when parsing failed, in which case the default width of 1 is used.
        textView.setStrokeWidth(borderWidth);
        try {
            borderColor = elementData.get("borderColor");
        } catch (Exception e) {

        }
        try {
            // An empty colour leaves the border colour untouched, while a null or malformed one
            // throws and is swallowed here.
            if (!borderColor.equals("")) {
                textView.setBorderColor(Color.parseColor(borderColor));
            }
        } catch (Exception e) {

        }
        try {
            background = elementData.get("background");
        } catch (Exception e) {

        }
        try {
            // The background path is appended to the base URL with no separator added.
            if (background != null && !url.equals("")) {
                Glide.with(mcontext)
                        .load(url + background)
                        .into(imageView);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void play() {

            setVisibility(VISIBLE);
            state = State.PLAYING;

    }
    @Override
    public void pause() {
            state = State.PAUSED;
    }
    @Override
    public void stop() {
        setVisibility(INVISIBLE);
        state = State.STOPED;
    }
    @Override
    public void release() {
        // Drops the image and border views; the component is not rebuilt afterwards.
        try{
            removeAllViews();
        }catch (Exception e){
        }

    }
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }
    @Override
    public boolean topMost() {
        return true;
    }
    /**
     * Expects a non-null string; an empty one is ignored without parsing.
     */
    public void setThroughScreenData(String str) {
        if (!str.equals("")) {
            QueueModel mode = PackageUtils.toWindowQueueModel(str);
            try {
                // The window field of the model is parsed as an int, so a non-numeric window is
                // treated as not matching.
                if (mode != null && windowNumber!=-1000 && Integer.parseInt(mode.getWindow()) == windowNumber) {
                    setThroughScreenWindowData(mode);
                }
            } catch (NumberFormatException e) {

            }
        }
    }
    public void setThroughScreenWindowData(QueueModel mode) {
        // Without an element, or with no children, the model is dropped.
        if (element != null) {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element ele : children) {
                View uiEle = ele.getView();
                // Only children whose view is a Throughscreenitem receive the model; other
                // children are skipped.
                if (uiEle instanceof IElementView &&
                        uiEle instanceof Throughscreenitem) {
                    Throughscreenitem item = (Throughscreenitem) uiEle;
                    item.addData(mode);
                }
            }
        }

    }

}
