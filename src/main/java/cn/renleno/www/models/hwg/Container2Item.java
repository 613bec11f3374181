/*
 * Represents one piece of call-window content with a display type, text and flags, and can pass
 * that text through a template script. The script is a JavaScript function named dealContent. It
 * runs once per item, with parameters from the item's IJsRunHandler plus the item's own text under
 * its bindContent key. getTextFromJs and getBackgroundFromJs then read the content and background
 * fields of the object it returns. Equality compares the display fields, except that two next-tips
 * items also match when the names inside their {##...##} markers agree.
 */
package cn.renleno.www.models.hwg;

import android.text.TextUtils;

import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.models.util.JsRunHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.ScriptableObject;

public class Container2Item {
    public final static String IMG = "img";//图片
    public final static String BACKGROUND = "background";//背景
    public final static String STANDARD = "standard";//标准文本
    public final static String NEXT_TIPS = "nextTips";//下一个提示语
    public final static String INTRODUCTION = "introduction";//医生个人介绍
    public final static String CALL = "call";//呼叫内容
    public final static String QRCODE = "qrcode";//图片的二维码
    public final static String STOP_TIPS = "stopTips";


    private IJsRunHandler iJsRunHandler;

    private int callType;//叫号类型
    private boolean hidePart;
    private String text;//显示文本
    private String type = STANDARD;//类型，如 standard/call/img/introduction/nextTips
    private String bindContent;//绑定的属性名，作为js参数中存放text的键
    private int position;
    /**
     * Stays true until setText is called, even with null; while it is true, both script readers
     * return their fallbacks without running the script.
     */
    private boolean isEmptyObj = true;
    /**
     * hasRunJs and scriptableObject are shared by both readers. The first call to either one runs
     * the script with its jsEditCode and stores the result, and later calls reuse it whatever code
     * they pass.
     */
    private boolean hasRunJs = false;
    private ScriptableObject scriptableObject;
    private static final String JS_FUNCTION_NAME = "dealContent";
    private static final String JS_RETURN_OBJ_CONTENT = "content";//text
    private static final String JS_RETURN_OBJ_BACKGROUND = "background";//背景色 选填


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

    public String getTextFromJs(String jsEditCode) {
        return getTextFromJs(jsEditCode, false);
    }

    /**
     * Falls back to the plain text when the item is empty, there is no script or handler, the
     * script gives no object, content is missing or not a string, or anything throws. An empty
     * string from the script is returned only when isPermitReturnEmptyFromJs is true; e.g. content
     * "" with the flag false yields text.
     */
    public String getTextFromJs(String jsEditCode, boolean isPermitReturnEmptyFromJs) {
        if (isEmptyObj) {
            return text;
        }

        try {
            if (TextUtils.isEmpty(jsEditCode) || iJsRunHandler == null) {
                return text;
            }

            if (!hasRunJs) {//只允许运行一次
                JSONObject paramJobj = iJsRunHandler.buildJsRunFunctionParam(position);
                // If the handler caches its parameter object, as CallWinModel does, this key stays
                // in it and later items using the same handler see it.
                paramJobj.put(bindContent, text);

                scriptableObject = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(paramJobj.toString()));
                // Set only after the call returns, so an exception above leaves it false and the
                // script is tried again on the next call.
                hasRunJs = true;
            }

            if (scriptableObject != null) {
                Object textFromJsObj = scriptableObject.get(JS_RETURN_OBJ_CONTENT);
                // Rhino can hand back concatenated strings as ConsString rather than String, so
                // both forms are accepted.
                if (textFromJsObj instanceof ConsString) {
                    return ((ConsString) textFromJsObj).toString();
                } else if (textFromJsObj instanceof String) {
                    if (TextUtils.isEmpty((String) textFromJsObj)) {
                        return isPermitReturnEmptyFromJs ? "" : text;
                    } else {
                        return (String) textFromJsObj;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Reads the optional background field of the same shared script result; every fallback path
     * returns "" instead of the item text.
     */
    public String getBackgroundFromJs(String jsEditCode) {
        if (isEmptyObj) {
            return "";
        }

        try {
            if (TextUtils.isEmpty(jsEditCode) || iJsRunHandler == null) {
                return "";
            }

            if (!hasRunJs) {//只允许运行一次
                JSONObject paramJobj = iJsRunHandler.buildJsRunFunctionParam(position);
                paramJobj.put(bindContent, text);

                scriptableObject = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(paramJobj.toString()));
                hasRunJs = true;
            }

            if (scriptableObject != null) {
                Object textFromJsObj = scriptableObject.get(JS_RETURN_OBJ_BACKGROUND);
                if (textFromJsObj instanceof String) {
                    if (TextUtils.isEmpty((String) textFromJsObj)) {
                        return "";
                    } else {
                        return (String) textFromJsObj;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns this so calls can be chained, and marks the item as non-empty so the script readers
     * start running.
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

        // Two next-tips items are equal when their marked names match in order and there is at
        // least one, whatever their other fields hold; e.g. "Next {##Li##}" and "Wait for
        // {##Li##}" are equal.
        if (this.isNextTips() && that.isNextTips()) {
            List<String> patientNames = getSpecificContentByMatch(this.getText());
            List<String> thatPatientNames = getSpecificContentByMatch(that.getText());
            if (patientNames != null && thatPatientNames != null && patientNames.size() == thatPatientNames.size() && !patientNames.isEmpty()) {
                boolean isSame = true;
                for (int i = 0; i < patientNames.size(); i++) {
                    String patientName = patientNames.get(i);
                    String thatPatientName = thatPatientNames.get(i);
                    if (patientName == null || !patientName.equals(thatPatientName)) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) return true;
            }
        }

        // Otherwise callType, hidePart, text and type must all match; position, bindContent, the
        // handler and the script state are ignored.
        return callType == that.callType && hidePart == that.hidePart && equalStr(text, that.text) && equalStr(type, that.type);
    }

    /**
     * Two nulls count as equal; a null and a value do not.
     */
    public boolean equalStr(String str1, String str2) {
        return str1 != null ? str1.equals(str2) : str2 == null;
    }

    public boolean isNextTips() {
        return NEXT_TIPS.equals(this.type);
    }

    private static List<String> getSpecificContentByMatch(String content) {
        List<String> patientNames = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            // The lazy .+? stops at the first "##}", so "{##A##}{##B##}" gives [A, B]. An empty
            // marker such as "{####}" is not matched.
            Pattern p = Pattern.compile("\\{\\#\\#.+?\\#\\#\\}");//匹配 {##...##} 包裹的内容
            Matcher m = p.matcher(content);
            while (m.find()) {
                // substring drops the three marker characters on each side, e.g. "{##Li##}"
                // becomes "Li".
                patientNames.add(m.group(0).substring(3, m.group().length() - 3));
            }
        }
        return patientNames;
    }

    public String dealNextTips() {
        if (TextUtils.isEmpty(this.text)) return this.text;
        // Removes the span from the first "{##" through the first "##}", markers included; e.g.
        // "Next: {##Li##} please" becomes "Next:  please". Null, empty or unmarked text comes back
        // unchanged, and only the first span is cut.
        int firstIndex = this.text.indexOf("{##");
        if (firstIndex == -1) return this.text;
        int lastIndex = this.text.indexOf("##}");
        if (lastIndex == -1) return this.text;
        return this.text.substring(0, firstIndex) + this.text.substring(lastIndex + 3);
    }

    /**
     * Static twin of CallWinModel's private builder, for callers outside that class.
     */
    public static Container2Item initContainer2Item(boolean hidePart, String type, String text){
        Container2Item item = new Container2Item();
        item.setHidePart(hidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

    @Override
    public String toString() {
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
