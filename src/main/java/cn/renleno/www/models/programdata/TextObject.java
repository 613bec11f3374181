/*
 * Holds the settings of a plain text element and builds them from an ItemData's attributes in
 * newInstance. Each attribute is read in a separate try block, so a missing or malformed value
 * leaves that field at its default. Most of those failures are swallowed without logging; only the
 * two position attributes and the direction are logged. contentType defaults to "normal", and
 * speed and len are clamped after parsing.
 */
package cn.renleno.www.models.programdata;

import cn.renleno.www.models.util.ModelsLogWriter;

/**
 * Text element built from item attributes.
 * 
 * The following attrs are read: <item name="contenttype" value="normal"/>
 * <item name="verticalposition" value="..."/> <item name="horizontalposition"
 * value="..."/> <item name="content" value="..."/> <item name="backcolor"
 * value="..."/> <item name="forecolor" value="..."/> <item name="font"
 * value="..."/> <item name="fontsize" value="50.0"/> <item name="bold"
 * value="false"/> <item name="italic" value="false"/> <item name="underline"
 * value="false"/> <item name="strikeout" value="false"/> <item
 * name="transparent" value="false"/> <item name="stretch" value="false"/>
 * <item name="fontselfadaption" value="false"/> <item name="moveDirection"
 * value="s"/> <item name="movedirection" value="s"/> <item name="speed"
 * value="5"/> <item name="times" value="1"/> <item name="len" value="6" />
 * <item name="position" value="..." />
 */
public class TextObject
{

    /**
     * Possible contentType values; newInstance compares against none of them and only supplies
     * "normal" as the default.
     */
    public static String TYPE_NORMAL = "normal";

    public static String TYPE_TERMINAL_NAME = "terminalname";

    public static String TYPE_DEPT_NAME = "deptname";
    
    /**
     * Taken untrimmed and may stay null, unlike RssTextObject, which trims it and substitutes an
     * empty string.
     */
    public String content;

    public String verticalposition;

    public String horizontalposition;

    public int backColor = -16777216;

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

    public int len = 5;

    public String moveDirection = "s";

    /**
     * A float here, so fractional speeds such as 2.5 are accepted.
     */
    public float speed = 1;

    public int times = 1;

    public String contentType = "normal";
    
    public String gravity;

    public static TextObject newInstance(ItemData item)
    {
        if (item == null)
        {
            return null;
        }

        TextObject tmp = new TextObject();

        try
        {
            // A missing contenttype becomes "normal", the same text as TYPE_NORMAL.
            tmp.contentType = item.get("contenttype");
            tmp.contentType = (tmp.contentType == null) ? "normal"
                    : tmp.contentType;
        }
        catch (Exception e)
        {
        }

        try
        {
            tmp.verticalposition = item.get("verticalposition");
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.horizontalposition = item.get("horizontalposition");
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.content = item.get("content");
        }
        catch (Exception e)
        {
        }
        try
        {
            // Same 24-bit RGB to opaque ARGB conversion: 255 (0x0000FF) becomes -16776961, which
            // is 0xFF0000FF.
            tmp.backColor = Integer.parseInt(item.get("backcolor"))
                    - 16777216;
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.foreColor = Integer.parseInt(item.get("forecolor"))
                    - 16777216;
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.fontName = item.get("font");
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.fontSize = Float.parseFloat(item.get("fontsize"));
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.bold = Boolean.parseBoolean(item.get("bold"));
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.italic = Boolean.parseBoolean(item.get("italic"));
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.underline = Boolean.parseBoolean(item.get("underline"));
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.strikeout = Boolean.parseBoolean(item.get("strikeout"));
        }
        catch (Exception e)
        {
        }
        try
        {
            tmp.transparent = Boolean.parseBoolean(item.get("transparent"));
        }
        catch (Exception e)
        {
        }
        try
        {
            // Here stretch feeds isStretch, while fontselfadaption feeds isFillTextView.
            tmp.isStretch = Boolean.parseBoolean(item.get("stretch"));
        }
        catch (Exception e)
        {
        }

        try
        {
            tmp.isFillTextView = Boolean.parseBoolean(item
                    .get("fontselfadaption"));
        }
        catch (Exception e)
        {
        }

        // Placed after the backcolor parse so transparency overrides any configured background.
        if (tmp.transparent)
        {
            tmp.backColor = 0;
        }

        try
        {
            tmp.moveDirection = item.get("moveDirection");
            // The camel-case key takes precedence, then the lower-case key, then "s".
            tmp.moveDirection = (tmp.moveDirection == null) ? item
                    .get("movedirection") : tmp.moveDirection;
            tmp.moveDirection = (tmp.moveDirection == null) ? "s"
                    : tmp.moveDirection;
        }
        catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }
        try
        {
            tmp.speed = Float.parseFloat(item.get("speed"));
        }
        catch (Exception e)
        {
        }
        // Applied after parsing, so 0.1 or below, including negatives, becomes 1: "0.05" gives 1,
        // while "0.2" is kept.
        if (tmp.speed <= 0.1f)
        {
            tmp.speed = 1;
        }
        try
        {
            tmp.times = Integer.parseInt(item.get("times"));
        }
        catch (Exception e)
        {
        }

        try
        {
            String lenStr = item.get("len");
            // Null or blank falls back to "5"; non-numeric text throws and silently leaves the
            // default of 5.
            if (lenStr == null
                    || (lenStr != null && lenStr.trim().equals("")))
            {
                lenStr = "5";
            }
            tmp.len = Integer.parseInt(lenStr);

            // Caps large lengths, so "3000000" is stored as 2147483; negative values pass
            // unchanged.
            if (tmp.len > 2147483)
            {
                tmp.len = 2147483;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Stored as given, with no check of the position text.
            tmp.gravity = item.get("position");
        }
        catch (Exception e)
        {
        }

        return tmp;
    }
}
