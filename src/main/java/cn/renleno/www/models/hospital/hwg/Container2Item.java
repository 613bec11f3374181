/*
 * Models one display cell's content: its text, a rendering type taken from the string constants, a
 * partial-hide flag, and an optional JavaScript post-processing step. getTextFromJs and
 * getBackgroundFromJs share one cached Rhino result. The first call that has script code and a
 * handler builds the argument object from the handler and position, adds the text under
 * bindContent, and runs the script's dealContent function. Later calls then read content or
 * background from that cached object. An item stays empty until setText is called, and empty items
 * skip the script.
 */
package cn.renleno.www.models.hospital.hwg;

import android.text.TextUtils;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.util.JsRunHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.ScriptableObject;

public class Container2Item {
    public static final String STANDARD = "standard";
    public static final String CALL = "call";
    public static final String STAR = "star";
    public static final String QRCODE = "qrcode";
    public static final String INTRODUCTION = "introduction";
    public static final String IMG = "img";
    public static final String BACKGROUND = "background";
    public static final String STOP_TIPS = "stopTips";
    public static final String NEXT_TIPS = "nextTips";

    /**
     * Supplies the base argument object for the script; while it is null the script never runs.
     */
    private IJsRunHandler iJsRunHandler;
    private int callType;
    private boolean hidePart;
    private String text;
    private String type = STANDARD; // 是否按照这个值来设置背景，文字，图片 standard call
    /**
     * The key under which the text is added to the script argument object.
     */
    private String bindContent;

    /**
     * Passed to the handler so it can build the arguments for this item's position.
     */
    private int position;

    private static final String JS_FUNCTION_NAME = "dealContent";
    private static final String JS_RETURN_OBJ_CONTENT = "content";
    private static final String JS_RETURN_OBJ_BACKGROUND = "background";
    private boolean isEmptyObj = true;
    /**
     * Set only after the script call returns, even if the result is null, so the script runs at
     * most once per item. Later calls with different code reuse the first result. An exception
     * before this point leaves the flag false, so the next call tries again.
     */
    private boolean hasRunJs = false;
    private ScriptableObject scriptableObject;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean isHidePart() {
        return hidePart;
    }

    public void setHidePart(boolean hidePart) {
        this.hidePart = hidePart;
    }

    public IJsRunHandler getJsRunHandler() {
        return iJsRunHandler;
    }

    public void setJsRunHandler(IJsRunHandler iJsRunHandler) {
        this.iJsRunHandler = iJsRunHandler;
    }

    public boolean isEmptyObj() {
        return isEmptyObj;
    }

    public void setEmptyObj(boolean emptyObj) {
        isEmptyObj = emptyObj;
    }

    public String getText() {
        return text;
    }

    /**
     * Uses the stricter overload, where an empty script result counts as no result.
     */
    public String getTextFromJs(String jsEditCode) {
        return getTextFromJs(jsEditCode, false);
    }

    /**
     * Falls back to the plain text whenever no usable content comes back: an empty item, no code,
     * no handler, a null result, a non-string content value, an empty string without permission,
     * or an exception.
     */
    public String getTextFromJs(String jsEditCode, boolean isPermitReturnEmptyFromJs) {
        if (this.isEmptyObj) {
            return text;
        }

        try {
            if (!TextUtils.isEmpty(jsEditCode) && this.iJsRunHandler != null) {
                if (!this.hasRunJs) {
                    JSONObject jsonObj = this.iJsRunHandler.buildJsRunFunctionParam(this.position);
                    jsonObj.put(this.bindContent, this.text);
                    scriptableObject = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode,
                            JS_FUNCTION_NAME,
                            JsRunHelper.getJsObjectByJson(jsonObj.toString()));
                    this.hasRunJs = true;
                }


                if (this.scriptableObject != null) {
                    Object obj = this.scriptableObject.get(JS_RETURN_OBJ_CONTENT);

                    // Rhino returns concatenated strings as ConsString. These are returned via
                    // toString without the empty check applied to plain strings.
                    if (obj instanceof ConsString) {
                        return ((ConsString) obj).toString();
                    } else if (obj instanceof String) {
                        String textFromJs = (String) obj;
                        if (!TextUtils.isEmpty(textFromJs)) {
                            return textFromJs;
                        } else if (isPermitReturnEmptyFromJs) {
                            return "";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Returns "" to mean no background override. Only a non-empty plain String under the
     * background key counts; other value types give "".
     */
    public String getBackgroundFromJs(String jsEditCode) {
        if (this.isEmptyObj) {
            return "";
        }

        try {
            if (!TextUtils.isEmpty(jsEditCode) && this.iJsRunHandler != null) {
                // This shares the cache with getTextFromJs, so whichever method runs first
                // executes the script for both.
                if (!this.hasRunJs) {
                    JSONObject jsonObj = this.iJsRunHandler.buildJsRunFunctionParam(this.position);
                    jsonObj.put(this.bindContent, this.text);
                    scriptableObject = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode,
                            JS_FUNCTION_NAME,
                            JsRunHelper.getJsObjectByJson(jsonObj.toString()));
                    this.hasRunJs = true;
                }

                if (this.scriptableObject != null) {
                    Object obj = this.scriptableObject.get(JS_RETURN_OBJ_BACKGROUND);

                    if (obj instanceof String) {
                        String color = (String) obj;
                        if (!TextUtils.isEmpty(color)) {
                            return color;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns this so calls can be chained, and marks the item non-empty even for null text.
     * hasRunJs is not reset, so a script result already cached keeps being used after the text
     * changes.
     */
    public Container2Item setText(String text) {
        this.text = text;
        isEmptyObj = false;

        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBindContent() {
        return bindContent;
    }

    public void setBindContent(String bindContent) {
        this.bindContent = bindContent;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Container2Item that = (Container2Item) o;

        // Two next-tips items are equal when their texts hold the same non-empty, ordered list of
        // placeholder keys, whatever the other fields hold. For example, "Next {##name##} go"
        // equals "Please {##name##}". Otherwise the field comparison below decides.
        if (this.isNextTips() && that.isNextTips()) {
            List<String> textKeys = getSpecificContentByMatch(getText());
            List<String> thatTextKeys = getSpecificContentByMatch(that.getText());
            if (textKeys != null && thatTextKeys != null && textKeys.size() == thatTextKeys.size() && !textKeys.isEmpty()) {
                boolean res = true;
                for (int i = 0; i < textKeys.size(); i++) {
                    String textKey = textKeys.get(i);
                    String thatTextKey = thatTextKeys.get(i);
                    if (textKey == null || !textKey.equals(thatTextKey)) {
                        res = false;
                        break;
                    }
                }

                if (res) {
                    return true;
                }
            }
        }

        // Position, bindContent, the handler and the script state play no part in this comparison.
        return callType == that.callType &&
                hidePart == that.hidePart &&
                equalStr(text, that.text) &&
                equalStr(type, that.type);
    }

    /**
     * Null-safe: two nulls are equal, and a null never equals a non-null string.
     */
    public boolean equalStr(String str, String str1) {
        if (str != null) {
            return str.equals(str1);
        } else {
            return str1 == null;
        }
    }

    public boolean isNextTips() {
        return NEXT_TIPS.equals(this.type);
    }

    /**
     * Collects the keys in order and never returns null. For example, "A {##x##} B {##y##}" gives
     * ["x", "y"]. The non-greedy match keeps neighbouring placeholders apart, and an empty
     * template gives an empty list.
     */
    private static List<String> getSpecificContentByMatch(String template) {
        List<String> matchList = new ArrayList<>();

        if (!TextUtils.isEmpty(template)) {
            String regStr = "\\{\\#\\#.+?\\#\\#\\}";  //匹配{##我的工资##}

            Pattern p = Pattern.compile(regStr);
            Matcher m = p.matcher(template);
            while (m.find()) {
                // Strips the three-character markers from each end of the match.
                matchList.add(m.group(0).substring(3, m.group().length() - 3));
            }
        }

        return matchList;
    }

    /**
     * Cuts out the text from the first "{##" through the first "##}", so only one placeholder is
     * removed. For example, "Next {##name##} please" becomes "Next  please". Text that lacks
     * either marker is returned unchanged.
     */
    public String dealNextTips() {
        if (TextUtils.isEmpty(this.text)) return this.text;
        int idx1 = this.text.indexOf("{##");
        if (idx1 == -1) return this.text;
        int idx2 = this.text.indexOf("##}");
        if (idx2 == -1) return this.text;

        return this.text.substring(0, idx1) + this.text.substring(idx2 + 3) ;

    }

    /**
     * setText runs last, so the returned item is marked non-empty whatever text it is given.
     */
    public static Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);

        return container2Item;
    }

    @Override
    public String toString() {
        // Includes the handler and the cached script object through their own toString.
        return "Container2Item{" +
                "iJsRunHandler=" + iJsRunHandler +
                ", callType=" + callType +
                ", hidePart=" + hidePart +
                ", text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", bindContent='" + bindContent + '\'' +
                ", position=" + position +
                ", isEmptyObj=" + isEmptyObj +
                ", hasRunJs=" + hasRunJs +
                ", scriptableObject=" + scriptableObject +
                '}';
    }
}
