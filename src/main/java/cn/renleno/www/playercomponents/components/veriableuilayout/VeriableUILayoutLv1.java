/*
 * Lays out a text panel as a list of DrawItems: a translucent colour layer over the whole area, a
 * square bitmap from the FragmentManager at the left, and the content wrapped into lines placed to
 * the right of that square. getTextHeight does the wrapping for both dolay and devideText. Those
 * two share one Paint, whose text size is set from the parsed textsize before each use. dolayout
 * stores the area size in fields that dolay then reads. devideText reuses the wrapping to split
 * long content into sections that each fit a given height.
 */
package cn.renleno.www.playercomponents.components.veriableuilayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.renleno.www.models.weather.DrawItem;
import cn.renleno.www.playercomponents.global.ManagerProvider;
import cn.renleno.www.playercomponents.manager.FragmentManager;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 最基本的可适应对大小的自适应UI
 */

public class VeriableUILayoutLv1 implements FragmentManager.IFragemntlayout<String> {
    private int textsize;
    private Context context;
    private int mainwidth;
    private int mainheight;
    private Paint defaultPaint = new Paint();
    private FragmentManager manager;
    private String style = "flat";


    public VeriableUILayoutLv1(Context context, String textsize) {
        this.context = context;
        // The default of 40 stays when the argument isn't an integer or is null; the parse error
        // is only logged.
        this.textsize = 40;
        try {
            this.textsize = Integer.parseInt(textsize);
        } catch (NumberFormatException e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public List<DrawItem> dolayout(String content, int width, int height) {
        mainwidth = width;
        mainheight = height;

        ArrayList<DrawItem> items = new ArrayList<DrawItem>();
        dolay(content, items);

        return items;
    }


    /**
     * Wraps content into list at each newline and wherever the next character would make the line
     * wider than width. It returns the line count times the font height, so empty content gives 0.
     * Lines are appended, and both callers pass a fresh list.
     */
    private float getTextHeight(int width, Paint p, List<String> list, String content) {

        int istart = 0;//开始位置
        Paint.FontMetrics fm = p.getFontMetrics();
        // Truncated to int here, unlike the double font height used in dolay and devideText.
        int fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        int count = content.length();

        for (int i = 0; i < count; i++) {
            if (content.charAt(i) == '\n') {
                list.add(content.substring(istart, i));
                istart = i + 1;
            } else {
                // Measures from the current line start through character i, so each character is
                // checked against the whole line so far.
                float w = p.measureText(content, istart, i + 1);
                if (w > width) {
                    // A single character wider than width ends the wrapping; that character and
                    // the rest of the content are dropped.
                    if (istart == i)
                        break;
                    list.add(content.substring(istart, i));
                    istart = i;
                    // Stepping back makes the loop re-measure character i as the first one of the
                    // new line.
                    i--;
                } else {
                    // The last segment is only flushed here. Content ending in a newline has
                    // already added its final line, so no empty line follows.
                    if (i == count - 1) {
                        list.add(content.substring(istart, count));
                    }
                }
            }
        }

        return list.size() * fontHeight;
    }

    private void dolay(String content, ArrayList<DrawItem> items) {
        int gap = mainheight / 10;

        manager = (FragmentManager) ManagerProvider.getManager(ManagerProvider.FRAGMENTMANAGER);
        DrawItem tempditem = new DrawItem();
        tempditem.type = 1;
        tempditem.rect = new Rect(0, 0, mainwidth, mainheight);

        // One pixel of translucent colour (alpha 0x99) is given a rect covering the whole area.
        int color = Color.argb(0x99, 0x21, 0x50, 0x5D);

        tempditem.bitmap = Bitmap.createBitmap(new int[]{color},
                1,
                1, Bitmap.Config.ARGB_8888);
        items.add(tempditem);

        DrawItem tempitem = new DrawItem();
        tempitem.type = 1;
        // A square with side mainheight sits at the left edge; the text starts gap pixels to its
        // right.
        tempitem.rect = new Rect(0, 0, mainheight, mainheight);
        tempitem.bitmap = manager.getRoadinfoBGBitmap(context);
        items.add(tempitem);

        defaultPaint.setTextSize(textsize);
        Paint.FontMetrics fm = defaultPaint.getFontMetrics();
        double fontHeight = Math.ceil(fm.descent - fm.top) + 2;

        // Example: an 800×100 area gives gap 10 and a text width of 800 - 100 - 20 = 680.
        int textWidth = mainwidth - mainheight - gap * 2;
        float testWidth = defaultPaint.measureText("ABC");
        // If the space is no wider than "ABC", only the two bitmap items are returned.
        if (textWidth <= testWidth) return;

        ArrayList<String> list = new ArrayList<String>();
        getTextHeight(textWidth, defaultPaint, list, content);

        for (int i = 0; i < list.size(); i++) {
            DrawItem citynameitem = new DrawItem();
            citynameitem.type = 2;
            citynameitem.text = list.get(i);
            citynameitem.size = textsize;
            // Line i's top is gap plus i and a half font heights. With font height 50 and gap 10,
            // the lines start at 35, 85 and 135. Right and bottom stay 0.
            citynameitem.rect = new Rect(mainheight + gap, (int) (i * fontHeight + fontHeight/2 + gap), 0, 0);
            items.add(citynameitem);
        }

    }

    /**
     * Splits content into sections that each fit in mainheight, using the same text width and
     * wrapping as dolay. The parameters shadow the fields of the same names and leave them
     * unchanged.
     */
    public List<String> devideText(String content,
                                   int mainwidth, int mainheight) {
        List<String> sections = new ArrayList<String>();

        int gap = mainheight / 10;

        defaultPaint.setTextSize(textsize);
        Paint.FontMetrics fm = defaultPaint.getFontMetrics();
        double fontHeight = Math.ceil(fm.descent - fm.top) + 2;
        // In these three early cases the whole content is one section: a font taller than the
        // area, a text width no wider than "ABC", or wrapped text that already fits.
        if (fontHeight > mainheight) {
            sections.add(content);
            return sections;
        }

        int textWidth = mainwidth - mainheight - gap * 2;
        float testWidth = defaultPaint.measureText("ABC");
        if (textWidth <= testWidth) {
            sections.add(content);
            return sections;
        }

        ArrayList<String> list = new ArrayList<String>();
        float height = getTextHeight(textWidth, defaultPaint, list, content);
        if (height <= mainheight) {
            sections.add(content);
            return sections;
        }

        String section = "";
        String line;
        double currentHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            line = list.get(i);
            // A new section starts when one more line would overflow. With font height 50 and
            // mainheight 120, each section holds two lines, since 100 + 50 > 120. The first line
            // always takes the else branch because fontHeight ≤ mainheight was checked above, so
            // no empty section is added.
            if ((currentHeight + fontHeight) > mainheight) {
                sections.add(section);
                section = line + "\n";
                currentHeight = fontHeight;
            } else {
                currentHeight += fontHeight;
                // Sections are rebuilt from the wrapped lines, each ending in a newline.
                section = section + line + '\n';
            }
        }
        // Adds the last, partly filled section.
        if (!TextUtils.isEmpty(section)) {
            sections.add(section);
        }


        return sections;
    }

}
