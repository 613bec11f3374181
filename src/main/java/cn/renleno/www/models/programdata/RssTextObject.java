/*
 * Holds the display settings and scroll text of an RSS-driven text element. newInstance fills a
 * fresh object from an ItemData's attributes and falls back to field defaults whenever a value is
 * missing or fails to parse. Once rsscontent holds the raw feed text, updateRssData splits it on
 * "!@#" into chunks stored in rsscontentArray. setPaint must be called beforehand if chunks should
 * be sized by measured text width rather than by entry count. The split runs at most once per
 * object, guarded by isused and by a one-permit semaphore shared by all callers.
 */
package cn.renleno.www.models.programdata;

import android.text.TextPaint;
import android.text.TextUtils;

import cn.renleno.www.models.util.ModelsLogWriter;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Scrolling text whose content comes from RSS data.
 * 
 * The following item attributes are read:
 * <item name="content" value="..."/>
 * <item name="backcolor" value="..."/>
 * <item name="forecolor" value="..."/>
 * <item name="font" value="..."/>
 * <item name="fontsize" value="50.0"/>
 * <item name="bold" value="false"/>
 * <item name="italic" value="false"/>
 * <item name="underline" value="false"/>
 * <item name="strikeout" value="false"/>
 * <item name="transparent" value="false"/>
 * <item name="stretch" value="false"/>
 * <item name="moveDirection" value="s | lr | rl | tb | bt"/>
 * <item name="movedirection" value="s | lr | rl | tb | bt"/>
 * <item name="speed" value="5"/>
 * <item name="times" value="1"/>
 * <item name="len" value="6" />
 * <item name="interval" value="0" />
 * <item name="position" value="..." />
 */
public class RssTextObject
{
    /**
     * Separator placed between entries of a chunk in the measured split when the text scrolls
     * vertically.
     */
    public final static String newline = "\n";

    /**
     * Eight spaces placed between entries for horizontal scrolling and in the paint-less grouping.
     */
    public final static String space = "        ";

    /**
     * Raw value of the position attribute, stored without parsing.
     */
    public String gravity;

    public String content;

    /**
     * Raw feed text whose entries are separated by "!@#"; updateRssData does nothing while it is
     * null or empty.
     */
    public String rsscontent = "";

    /**
     * Set by the first updateRssData call that passes its checks, so later calls leave
     * rsscontentArray untouched.
     */
    public boolean isused = false;

    public String curstring = "";

    /**
     * Output of updateRssData, one string per display chunk, refilled on the single call that
     * performs the split.
     */
    public ArrayList<String> rsscontentArray = new ArrayList<String>();

    /**
     * Opaque black as an ARGB int (0xFF000000), kept when backcolor is missing or not an integer.
     */
    public int backColor = -16777216;

    /**
     * Opaque white as an ARGB int (0xFFFFFFFF).
     */
    public int foreColor = -1;

    public String fontName;

    public float fontSize = 40;

    public boolean bold = false;

    public boolean italic = false;

    public boolean underline = false;

    public boolean strikeout = false;

    public boolean transparent = false;

    public boolean isFillTextView = false;

    public boolean isStretch = false;

    /**
     * A missing or blank len also becomes 5, so this default differs only in that it survives a
     * non-numeric value.
     */
    public int len = 5;

    /**
     * Survives only a non-numeric interval: a missing or blank one is replaced by 5, so "" gives 5
     * but "abc" leaves 10.
     */
    public int interval = 10;

    public String moveDirection = "s";

    public int speed = 1;

    public int times = 1;

    /**
     * Single permit, so concurrent updateRssData calls run one after another and only the first
     * performs the split.
     */
    public Semaphore updateDataSemaphore = new Semaphore(1);

    /**
     * Chooses newline rather than space as the separator in the measured split; set only from a
     * recognised moveDirection.
     */
    public boolean isVertiacl = false;

    /**
     * Measures chunk width in updateRssData; while null, chunks are formed by entry count instead.
     */
    private TextPaint paint;
    
    /**
     * Returns null for a null item. Each attribute is read in its own try block, so one bad value
     * is logged and leaves its field at the default without affecting the rest.
     */
    public static RssTextObject newInstance(ItemData item)
    {
        if (item == null)
        {
            return null;
        }

        RssTextObject tmp = new RssTextObject();

        try
        {
            String content = item.get("content");
            if (content != null)
            {
                // Trimmed so content made only of whitespace counts as empty in updateRssData's
                // check.
                tmp.content = content.trim();
            }
            else
            {
                tmp.content = "";
            }
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            // Adds an opaque alpha byte to a 24-bit RGB value by subtracting 2^24: 16711680
            // (0xFF0000) becomes -65536, which is 0xFFFF0000. A missing value makes parseInt
            // throw, keeping the default.
            tmp.backColor = Integer.parseInt(item.get("backcolor"))
                    - 16777216;
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.foreColor = Integer.parseInt(item.get("forecolor"))
                    - 16777216;
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.fontName = item.get("font");
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            // Float.parseFloat throws on a missing value, so fontSize then stays 40.
            tmp.fontSize = Float.parseFloat(item.get("fontsize"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            // Boolean.parseBoolean never throws; anything but a case-insensitive "true", including
            // null, gives false.
            tmp.bold = Boolean.parseBoolean(item.get("bold"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.italic = Boolean.parseBoolean(item.get("italic"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.underline = Boolean.parseBoolean(item.get("underline"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.strikeout = Boolean.parseBoolean(item.get("strikeout"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.transparent = Boolean.parseBoolean(item.get("transparent"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            // The stretch attribute feeds isFillTextView here; isStretch keeps its default.
            tmp.isFillTextView = Boolean.parseBoolean(item.get("stretch"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }

        // Must follow the backcolor parse so transparency overrides any configured background with
        // fully transparent 0.
        if (tmp.transparent)
        {
            tmp.backColor = 0;
        }

        // "s", "tb" and "bt" scroll vertically, "lr" and "rl" horizontally
        try
        {
            // The camel-case key takes precedence; the lower-case key is tried only when it is
            // absent, and "s" is the last fallback.
            tmp.moveDirection = item.get("moveDirection");
            tmp.moveDirection = (tmp.moveDirection == null) ? item
                    .get("movedirection") : tmp.moveDirection;
            tmp.moveDirection = (tmp.moveDirection == null) ? "s"
                    : tmp.moveDirection;

            // Values outside the five known codes leave isVertiacl false, so the measured split
            // uses spaces for them.
            if ("s".equalsIgnoreCase(tmp.moveDirection))
            {
                tmp.isVertiacl = true;
            }
            if ("lr".equalsIgnoreCase(tmp.moveDirection))
            {
                tmp.isVertiacl = false;
            }
            if ("rl".equalsIgnoreCase(tmp.moveDirection))
            {
                tmp.isVertiacl = false;
            }
            if ("tb".equalsIgnoreCase(tmp.moveDirection))
            {
                tmp.isVertiacl = true;
            }
            if ("bt".equalsIgnoreCase(tmp.moveDirection))
            {
                tmp.isVertiacl = true;
            }

        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            // A missing or non-integer speed such as "2.5" makes parseInt throw and keeps 1.
            tmp.speed = Integer.parseInt(item.get("speed"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.times = Integer.parseInt(item.get("times"));
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }

        try
        {
            String lenStr = item.get("len");
            // Null or blank falls back to "5"; other non-numeric text throws and is logged, also
            // leaving 5.
            if (lenStr == null
                    || (lenStr != null && lenStr.trim().equals("")))
            {
                lenStr = "5";
            }
            tmp.len = Integer.parseInt(lenStr);
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }

        try
        {
            String intervalStr = item.get("interval");
            if (intervalStr == null
                    || (intervalStr != null && intervalStr.trim().equals("")))
            {
                intervalStr = "5";
            }
            tmp.interval = Integer.parseInt(intervalStr);
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            // Stored as given; no check of the position text is made here.
            tmp.gravity = item.get("position");
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        return tmp;
    }

    /**
     * Splits rsscontent on "!@#" into display chunks, only once. Without a
     * paint, up to ten entries are joined per chunk; with a paint, entries are
     * joined while the measured text stays within 30000.
     */
    public void updateRssData()
    {
        try
        {
            // If acquire is interrupted, the outer catch logs it and release is skipped; no permit
            // is held then, so none is returned.
            updateDataSemaphore.acquire();
            try
            {
                // Requires non-empty content as well as feed text; once isused is set, this block
                // is skipped for the life of the object.
                if (!isused && content != null && rsscontent != null
                        && !content.equals("") && !rsscontent.equals(""))
                {
                    isused = true;
                    // split takes a regular expression, but "!@#" has no special characters, so it
                    // splits literally; trailing empty entries are dropped, so "a!@#b!@#" yields
                    // two entries.
                    String[] tempArr = rsscontent.split("!@#");
                    String temp = "";
                    if (tempArr != null)
                    {
                        if (rsscontentArray == null)
                        {
                            rsscontentArray = new ArrayList<String>();
                        }
                        // Discards any entries already in the list before filling it.
                        rsscontentArray.clear();

                        int tempLen = tempArr.length;

                        // if have no font style like paint
                        if (paint == null)
                        {
                            // join up to ten entries per chunk
                            for (int index = 0; index < tempLen;)
                            {
                                int count = 0;
                                // Takes up to ten entries per chunk; 23 entries give chunks of 10,
                                // 10 and 3.
                                while (count < 10 && index < tempLen)
                                {
                                    temp += tempArr[index] + space;
                                    index++;
                                    count++;
                                }

                                // trim removes the separator after the last entry, plus any outer
                                // whitespace of the first and last entries.
                                rsscontentArray.add(temp.trim());
                                temp = "";
                            }
                        }
                        else
                        {
                            // when the text gets too long, store the last
                            // fitting text and restart from the current entry
                            int index = 0;
                            String lastString = "";
                            int index_change = 0;
                            if (tempArr != null && tempArr.length > 0)
                            {
                                // Each pass appends one entry to temp. lastString keeps the chunk
                                // as it was before a separator was appended, so a stored chunk
                                // never ends with a separator.
                                do {
                                    temp += tempArr[index];

                                    // When the text fits, either remember this state and continue,
                                    // or at the final entry store the chunk.
                                    if (isFitTextLength(temp, paint))
                                    {
                                        if (index + 1 < tempLen)
                                        {
                                            lastString = temp;
                                            // index_change is this entry's index, so index_change
                                            // + 1 is the entry retried if the next append
                                            // overflows.
                                            index_change = index;

                                            if (isVertiacl)
                                            {
                                                temp += newline;
                                            }
                                            else
                                            {
                                                temp += space;
                                            }
                                            index++;
                                        }
                                        else
                                        {
                                            // Final entry reached: the chunk is stored as is, and
                                            // index moves past tempLen to end the loop.
                                            if (!TextUtils.isEmpty(temp))
                                            {
                                                rsscontentArray.add(temp);
                                            }
                                            temp = "";
                                            lastString = "";
                                            index++;
                                        }
                                    }
                                    else
                                    {
                                        // Overflow after at least one entry fit: store the chunk
                                        // without the overflowing entry and restart from it.
                                        // Example: if A and B fit together but adding C passes
                                        // 30000, "A" + separator + "B" is stored and C begins the
                                        // next chunk.
                                        if (!TextUtils.isEmpty(lastString))
                                        {
                                            rsscontentArray.add(lastString);
                                            temp = "";
                                            lastString = "";
                                            index = index_change;
                                            index++;
                                        }
                                        else
                                        {
                                            // No earlier entry fit in this chunk, so the
                                            // overflowing text is stored as one oversized chunk
                                            // and the loop moves on.
                                            rsscontentArray.add(temp);
                                            temp = "";
                                            lastString = "";
                                            index++;
                                        }
                                    }

                                } while (index < tempLen);
                            }

                        }

                    }
                }
            }
            catch (Exception e)
            {
                ModelsLogWriter.getLogWriter().log(e);
            }
            // Reached even when the split throws, because the inner catch absorbs the exception
            // first.
            updateDataSemaphore.release();
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * A width of exactly 30000 pixels still fits; null counts as fitting without measuring.
     */
    private boolean isFitTextLength(String temp, TextPaint paint)
    {

        if (temp == null)
        {
            return true;
        }

        return !(paint.measureText(temp) > 30000);
    }
    /**
     * Takes effect only before updateRssData has split the text, since the split happens once.
     */
    public void setPaint(TextPaint paint)
    {
        this.paint = paint;
    }
}
