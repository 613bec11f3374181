/*
 * Represents one surgery schedule row whose string fields are reached by lowercase label keys such
 * as "oproom" or "status". getText and getContainer2Item map a label to its field through parallel
 * chains of string comparisons, and getContainer2Item wraps the value in a Container2Item with a
 * hide flag and a type of "standard" or "background". buildJsRunFunctionParam copies the fields
 * into a JSONObject once and keeps it in jsRunFunctionParam; later calls return that object until
 * resetJsRunFunctionParam clears it. A new field needs its own branch in each chain and a JSON key
 * to appear everywhere.
 */
package cn.renleno.www.models.hospital.medical.surgery.stylea;

import android.text.TextUtils;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.medical.CallContent;

import org.json.JSONException;
import org.json.JSONObject;

public class SurgeryModel extends CallContent implements IJsRunHandler {
    public String oproom; // 手术间
    public String platform; // 术式
    public String dept; //科室
    public String depforpatient; //来院科室
    public String bed; // 床号
    public String name; // 姓名
    public String sex; // 性别
    public String age; // 年龄
    public String operation; // 手术名称
    public String operationdoc; // 手术医生
    public String mainknifedoctor1;
    public String mainknifedoctor2;
    public String ops1; //巡回护士1
    public String ops2; //巡回护士2,
    public String ops3; //巡回护士3,
    public String ops4; //巡回护士4,
    public String anestor; // 麻醉
    public String xs_nurse;
    public String xh_nurse;
    public String status; //状态
    public String rowcolor;//行背景色
    /**
     * Cache filled by buildJsRunFunctionParam; transient keeps it out of the serialized form.
     * Neither the setters nor direct writes to the public fields clear it, so call
     * resetJsRunFunctionParam after changing a field or the old values keep being returned.
     */
    private transient JSONObject jsRunFunctionParam;

    /**
     * Plain accessors over the public fields; none of them touches jsRunFunctionParam.
     */
    public String getOproom() {
        return oproom;
    }

    public void setOproom(String oproom) {
        this.oproom = oproom;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDepforpatient() {
        return depforpatient;
    }

    public void setDepforpatient(String depforpatient) {
        this.depforpatient = depforpatient;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperationdoc() {
        return operationdoc;
    }

    public void setOperationdoc(String operationdoc) {
        this.operationdoc = operationdoc;
    }

    public String getOps1() {
        return ops1;
    }

    public void setOps1(String ops1) {
        this.ops1 = ops1;
    }

    public String getOps2() {
        return ops2;
    }

    public void setOps2(String ops2) {
        this.ops2 = ops2;
    }

    public String getOps3() {
        return ops3;
    }

    public void setOps3(String ops3) {
        this.ops3 = ops3;
    }

    public String getOps4() {
        return ops4;
    }

    public void setOps4(String ops4) {
        this.ops4 = ops4;
    }

    public String getAnestor() {
        return anestor;
    }

    public void setAnestor(String anestor) {
        this.anestor = anestor;
    }

    public String getXh_nurse() {
        return xh_nurse;
    }

    public void setXh_nurse(String xh_nurse) {
        this.xh_nurse = xh_nurse;
    }

    public String getXs_nurse() {
        return xs_nurse;
    }

    public void setXs_nurse(String xs_nurse) {
        this.xs_nurse = xs_nurse;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRowcolor() {
        return rowcolor;
    }

    public void setRowcolor(String rowcolor) {
        this.rowcolor = rowcolor;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMainknifedoctor1() {
        return mainknifedoctor1;
    }

    public void setMainknifedoctor1(String mainknifedoctor1) {
        this.mainknifedoctor1 = mainknifedoctor1;
    }

    public String getMainknifedoctor2() {
        return mainknifedoctor2;
    }

    public void setMainknifedoctor2(String mainknifedoctor2) {
        this.mainknifedoctor2 = mainknifedoctor2;
    }
    /**
     * 通过所属label对应的字段的名称获取对应的值
     * @param label
     * @return string
     */
    public String getText(String label) {
        // Starts as the empty string, so an unknown label, or "background", which has no branch
        // here, returns "". A matched label returns the field as is, which may be null; for
        // example getText("bed") returns bed even when bed is null.
        String s = "";
        // With the literal on the left, a null label cannot throw; it falls through every branch
        // and the empty string is returned.
        if ("oproom".equals(label)) {
            s = oproom;
        }
        else if ("platform".equals(label)) {
            s = platform;
        }
        else if ("dept".equals(label)){
            s = dept;
        }
        else if ("depforpatient".equals(label)){
            s = depforpatient;
        }
        else if ("bed".equals(label)){
            s = bed;
        }
        else if ("name".equals(label)){
            s = name;
        }
        else if ("age".equals(label)) {
            s = age;
        }
        else if ("sex".equals(label)) {
            s = sex;
        }
        else if ("operation".equals(label)) {
            s = operation;
        }
        else if ("operationdoc".equals(label)) {
            s = operationdoc;
        }
        else if ("mainknifedoctor1".equals(label)) {
            s = mainknifedoctor1;
        }
        else if ("mainknifedoctor2".equals(label)) {
            s = mainknifedoctor2;
        }
        else if ("ops1".equals(label)) {
            s = ops1;
        }
        else if ("ops2".equals(label)) {
            s = ops2;
        }
        else if ("ops3".equals(label)) {
            s = ops3;
        }
        else if ("ops4".equals(label)) {
            s = ops4;
        }
        else if ("anestor".equals(label)) {
            s = anestor;
        }
        else if ("xs_nurse".equals(label)) {
            s = xs_nurse;
        }
        else if ("xh_nurse".equals(label)) {
            s = xh_nurse;
        }
        else if ("status".equals(label)) {
            s = status;
        }
        return s;
    }

    /**
     * Returns a width weight per label, 2.0 when no branch matches; for example "operation" gives
     * 8.5, "name" gives 4.2, and "depforpatient", which has no branch, keeps 2.0.
     */
    private static float getDefaultTextLength(String label) {
        float defaultTextLength = 2.0f;
        if ("oproom".equals(label)) {
            defaultTextLength = 5f;
        }
        // This chain starts with a plain if rather than else if, so after "oproom" sets 5 above it
        // still runs every comparison below; none equals "oproom", so 5 is returned.
        if ("platform".equals(label)) {
            defaultTextLength = 2.5f;
        }
        else if ("dept".equals(label)){
            defaultTextLength = 5f;
        }
        else if ("bed".equals(label)){
            defaultTextLength =2.5f;
        }
        else if ("name".equals(label)){
            defaultTextLength = 4.2f;
        }
        else if ("sex".equals(label)) {
            defaultTextLength = 2.5f;
        }
        else if ("age".equals(label)) {
            defaultTextLength = 3f;
        }
        else if ("operation".equals(label)) {
            defaultTextLength = 8.5f;
        }
        else if ("operationdoc".equals(label)) {
            defaultTextLength = 4.2f;
        }
        else if ("mainknifedoctor1".equals(label)) {
            defaultTextLength = 4.2f;
        }
        else if ("mainknifedoctor2".equals(label)) {
            defaultTextLength = 4.2f;
        }
        else if ("ops1".equals(label)) {
            defaultTextLength = 4f;
        }
        else if ("ops2".equals(label)) {
            defaultTextLength = 4f;
        }
        else if ("ops3".equals(label)) {
            defaultTextLength = 4f;
        }
        else if ("ops4".equals(label)) {
            defaultTextLength = 4f;
        }
        else if ("anestor".equals(label)) {
            defaultTextLength = 4.2f;
        }
        else if ("xs_nurse".equals(label)) {
            defaultTextLength = 4.2f;
        }
        else if ("xh_nurse".equals(label)) {
            defaultTextLength = 4.2f;
        }
        else if ("status".equals(label)) {
            defaultTextLength = 5f;
        }
        return defaultTextLength;
    }

    /**
     * 初始化container2Item
     * @param hidePart
     * @param type
     * @param text
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        // Each call builds a new item, so rows never share one instance.
        Container2Item item = new Container2Item();
        item.setHidePart(hidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

    public Container2Item getContainer2Item(final int position, String type) {
        // Stays null both for a null or empty type and for a type no branch names, so callers must
        // check the result before using it.
        Container2Item item = null;
        // TextUtils.isEmpty is true for null as well as "", so neither reaches the comparisons
        // below.
        if (TextUtils.isEmpty(type)) {
            return item;
        }
        if ("oproom".equals(type)) {
            item = initContainer2Item(false, "standard", oproom);
        }
        else if ("platform".equals(type)) {
            item = initContainer2Item(false, "standard", platform);
        }
        else if ("dept".equals(type)){
            // Only the two department fields, dept and depforpatient, are built with hidePart
            // true; every other label is built with it false.
            item = initContainer2Item(true, "standard", dept);
        }
        else if ("depforpatient".equals(type)){
            item = initContainer2Item(true, "standard", depforpatient);
        }
        else if ("bed".equals(type)){
            item = initContainer2Item(false, "standard", bed);
        }
        else if ("name".equals(type)){
            item = initContainer2Item(false, "standard", name);
        }
        else if ("age".equals(type)) {
            item = initContainer2Item(false, "standard", age);
        }
        else if ("sex".equals(type)) {
            item = initContainer2Item(false, "standard", sex);
        }
        else if ("operation".equals(type)) {
            item = initContainer2Item(false, "standard", operation);
        }
        else if ("operationdoc".equals(type)) {
            item = initContainer2Item(false, "standard", operationdoc);
        }
        else if ("mainknifedoctor1".equals(type)) {
            item = initContainer2Item(false, "standard", mainknifedoctor1);
        }
        else if ("mainknifedoctor2".equals(type)) {
            item = initContainer2Item(false, "standard", mainknifedoctor2);
        }
        else if ("ops1".equals(type)) {
            item = initContainer2Item(false, "standard", ops1);
        }
        else if ("ops2".equals(type)) {
            item = initContainer2Item(false, "standard", ops2);
        }
        else if ("ops3".equals(type)) {
            item = initContainer2Item(false, "standard", ops3);
        }
        else if ("ops4".equals(type)) {
            item = initContainer2Item(false, "standard", ops4);
        }
        else if ("anestor".equals(type)) {
            item = initContainer2Item(false, "standard", anestor);
        }
        else if ("xs_nurse".equals(type)) {
            item = initContainer2Item(false, "standard", xs_nurse);
        }
        else if ("xh_nurse".equals(type)) {
            item = initContainer2Item(false, "standard", xh_nurse);
        }
        else if ("status".equals(type)) {
            item = initContainer2Item(false, "standard", status);
        }
        else if ("background".equals(type)) {
            item = initContainer2Item(false, "background", rowcolor);
        }
        return item;
    }

    @Override
    public JSONObject buildJsRunFunctionParam(int position) {
        // Repeat calls return the cached object whatever position is passed, so the JSON reflects
        // field values as of the first build after construction or after the last reset.
        if (jsRunFunctionParam != null) {
            return jsRunFunctionParam;
        }
        // Keys match the labels used by getText and getContainer2Item, with rowcolor stored under
        // "background" as in getContainer2Item.
        JSONObject param = new JSONObject();
        try {
            param.put("oproom", oproom);
            param.put("platform", platform);
            param.put("dept", dept);
            param.put("depforpatient", depforpatient);
            param.put("bed", bed);
            param.put("name", name);
            param.put("age", age);
            param.put("sex", sex);
            param.put("operation", operation);
            param.put("operationdoc", operationdoc);
            param.put("mainknifedoctor1", mainknifedoctor1);
            param.put("mainknifedoctor2", mainknifedoctor2);
            param.put("ops1", ops1);
            param.put("ops2", ops2);
            param.put("ops3", ops3);
            param.put("ops4", ops4);
            param.put("anestor", anestor);
            param.put("xs_nurse", xs_nurse);
            param.put("xh_nurse", xh_nurse);
            param.put("status", status);
            param.put("background", rowcolor);
        } catch (JSONException e) {
            // The exception is only printed; the object built so far is still cached and returned
            // below.
            e.printStackTrace();
        }
        // Stored before returning so the next call skips the rebuild until resetJsRunFunctionParam
        // clears it.
        jsRunFunctionParam = param;
        return param;
    }

    @Override
    public String toString() {
        // Includes the cached JSON, which prints as null until buildJsRunFunctionParam has run or
        // after a reset.
        return "SurgeryModel{" +
                "oproom='" + oproom + '\'' +
                ", platform='" + platform + '\'' +
                ", dept='" + dept + '\'' +
                ", depforpatient='" + depforpatient + '\'' +
                ", bed='" + bed + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", operation='" + operation + '\'' +
                ", operationdoc='" + operationdoc + '\'' +
                ", mainknifedoctor1='" + mainknifedoctor1 + '\'' +
                ", mainknifedoctor2='" + mainknifedoctor2 + '\'' +
                ", ops1='" + ops1 + '\'' +
                ", ops2='" + ops2 + '\'' +
                ", ops3='" + ops3 + '\'' +
                ", ops4='" + ops4 + '\'' +
                ", anestor='" + anestor + '\'' +
                ", xs_nurse='" + xs_nurse + '\'' +
                ", xh_nurse='" + xh_nurse + '\'' +
                ", status='" + status + '\'' +
                ", rowcolor='" + rowcolor + '\'' +
                ", jsRunFunctionParam=" + jsRunFunctionParam +
                '}';
    }

    @Override
    public void resetJsRunFunctionParam() {
        // After this, the next buildJsRunFunctionParam call rebuilds the JSON from the current
        // field values.
        jsRunFunctionParam = null;
    }
}
