/*
 * Represents one row of a surgery schedule table as string fields and reads those fields back by
 * key string in several forms. getText returns a field's raw value, and getContainer2Item wraps
 * the value in a Container2Item with a hide flag and an item type. The static initWidth fills in
 * missing column widths of a MedicalTable from per-key default text lengths, using row 1 to find
 * how much width is left. buildJsRunFunctionParam packs every field into a JSONObject and caches
 * it, so resetJsRunFunctionParam must be called after fields change before the next build reflects
 * them.
 */
package cn.renleno.www.models.medical.surgery.stylea;

import android.text.TextUtils;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.models.medical.CallContent;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;

import org.json.JSONException;
import org.json.JSONObject;

public class SurgeryModel extends CallContent implements IJsRunHandler {
    
    public String oproom;               //手术间

    public String platform;             //台次

    public String dept;                 //科别

    /**
     * No branch of getDefaultTextLength names this key, so its column gets the default length 2.
     * getContainer2Item builds its item with hidePart set to true, as it does for dept.
     */
    public String depforpatient;

    public String bed;                  //床号

    public String name;                 //姓名

    public String sex;                  //性别

    public String age;                  //年龄

    public String operation;            //术式

    public String operationdoc;

    public String mainknifedoctor1;     //主刀医生（1）

    public String mainknifedoctor2;     //主刀医生（2）

    /**
     * ops1 through ops4 are treated alike everywhere: each has default length 4 and becomes a
     * standard item with hidePart false.
     */
    public String ops1;

    public String ops2;

    public String ops3;

    public String ops4;

    public String anestor;              //麻醉医生

    public String xs_nurse;

    public String xh_nurse;

    public String status;               //手术状态

    /**
     * getText never returns this field; it is exposed only under the key "background" in
     * getContainer2Item and in the JS parameter JSON.
     */
    public String rowcolor;             //行背景色

    /**
     * None of these setters clears jsRunFunctionParam, so a cached JSON keeps the old values until
     * resetJsRunFunctionParam is called.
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
     * Matches type against field names exactly and case-sensitively. A null or unknown key,
     * including "background", yields the empty string, while a known key whose field is null
     * returns null, so callers needing non-null text must handle both.
     */
    public String getText(String type) {
        String text = "";
        if ("oproom".equals(type)) {
            text = oproom;
        } else if ("platform".equals(type)) {
            text = platform;
        } else if ("dept".equals(type)) {
            text = dept;
        } else if ("depforpatient".equals(type)) {
            text = depforpatient;
        } else if ("bed".equals(type)) {
            text = bed;
        } else if ("name".equals(type)) {
            text = name;
        } else if ("age".equals(type)) {
            text = age;
        } else if ("sex".equals(type)) {
            text = sex;
        } else  if ("operation".equals(type)) {
            text = operation;
        } else if ("operationdoc".equals(type)) {
            text = operationdoc;
        } else if ("mainknifedoctor1".equals(type)) {
            text = mainknifedoctor1;
        } else if ("mainknifedoctor2".equals(type)) {
            text = mainknifedoctor2;
        } else if ("ops1".equals(type)) {
            text = ops1;
        } else if ("ops2".equals(type)) {
            text = ops2;
        }  else if ("ops3".equals(type)) {
            text = ops3;
        }  else if ("ops4".equals(type)) {
            text = ops4;
        } else if ("anestor".equals(type)) {
            text = anestor;
        } else if ("xs_nurse".equals(type)) {
            text = xs_nurse;
        } else if ("xh_nurse".equals(type)) {
            text = xh_nurse;
        } else if ("status".equals(type)) {
            text = status;
        } 
        
        return text;
    }

    /**
     * Widths are fractions of a total of 1, and cells are addressed with 1-based row and column
     * indexes, hence the +1 offsets. Returns at once for a null table or one with no rows or no
     * columns.
     */
    public static void initWidth(MedicalTable meicalTable) {
        if (meicalTable == null || meicalTable.getCols() <= 0  || meicalTable.getRows() <= 0) {
            return;
        }

        float total = 0F;
        float notSet = 0F;
        int i;

        //total row 1 score
        for (i = 0; i < meicalTable.getCols(); i++) {
            Td td = meicalTable.getTd(1, i + 1);
            float w = td.getWidth();
            if (w > 0F) {
                total = total + td.getWidth();
            } else {
                notSet = notSet + getDefaultTextLength(td.getName());
            }
        }

        // Example: set widths summing to 0.95 leave 0.05, which is raised to 0.1 so unset columns
        // still get visible space; the widths then add up to 1.05.
        float restTotal = 1.0F - total;
        if (notSet > 0F && restTotal < 0.1F) {
            restTotal = 0.1F;
        }
        // When every column in row 1 already has a width, nothing else changes. Otherwise each
        // unset cell in every row gets a share of restTotal in proportion to its default length.
        // Example: row 1 has oproom at 0.2 with name and operation unset; total is 0.2, notSet is
        // 4.2 + 8.5 = 12.7, restTotal is 0.8, so name gets 4.2 / 12.7 * 0.8 ≈ 0.265 and operation
        // 8.5 / 12.7 * 0.8 ≈ 0.535.
        if (notSet > 0F) {
            for (i = 0; i < meicalTable.getCols(); i++) {
                for (int j = 0; j < meicalTable.getRows(); j++) {
                    Td td = meicalTable.getTd(j + 1, i + 1);
                    float w = td.getWidth();
                    // Cells with a positive width keep it. Once row 1 is filled, a second call
                    // finds notSet at 0 and leaves the table unchanged.
                    if (w <= 0F) {
                        float textLength = getDefaultTextLength(td.getName());
                        w = (textLength / notSet) * restTotal;
                        td.setWidth(w);
                    }
                }
            }
        }
    }


    /**
     * Relative default widths per key, in units that matter only as ratios inside initWidth. Any
     * key not listed, including depforpatient, "background" and null, gets 2.
     */
    private static float getDefaultTextLength(String type) {
        float textLen = 2F;
        // oproom is tested in its own if statement; no branch of the chain below matches it, so it
        // keeps 5.0.
        if ("oproom".equals(type)) {
            textLen = 5.0F;
        }
        if ("platform".equals(type)) {
            textLen = 2.5F;
        } else if ("dept".equals(type)) {
            textLen = 5.0F;
        } else if ("bed".equals(type)) {
            textLen = 2.5F;
        } else if ("name".equals(type)) {
            textLen = 4.2F;
        } else if ("sex".equals(type)) {
            textLen = 2.5F;
        }  else if ("age".equals(type)) {
            textLen = 3F;
        }  else  if ("operation".equals(type)) {
            textLen = 8.5F;
        } else if ("operationdoc".equals(type)) {
            textLen = 4.2F;
        } else if ("mainknifedoctor1".equals(type)) {
            textLen = 4.2F;
        } else if ("mainknifedoctor2".equals(type)) {
            textLen = 4.2F;
        } else if ("ops1".equals(type)) {
            textLen = 4F;
        } else if ("ops2".equals(type)) {
            textLen = 4F;
        } else if ("ops3".equals(type)) {
            textLen = 4F;
        } else if ("ops4".equals(type)) {
            textLen = 4F;
        } else  if ("anestor".equals(type)) {
            textLen = 4.2F;
        } else if ("xs_nurse".equals(type)) {
            textLen = 4.2F;
        } else if ("xh_nurse".equals(type)) {
            textLen = 4.2F;
        } else  if ("status".equals(type)) {
            textLen = 5.0F;
        }

        return textLen;
    }

    /**
     * Builds one display item; getContainer2Item is its only caller in this class.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item item = new Container2Item();
        item.setHidePart(hidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

    /**
     * Returns null for a null or empty type and for any key not listed. dept and depforpatient are
     * the only items created with hidePart true, and "background" is the only key whose item type
     * is "background", carrying rowcolor; every other key uses type "standard". The col argument
     * does not affect the result.
     */
    public Container2Item getContainer2Item(int col, String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        Container2Item item = null;
        if ("oproom".equals(type)) {
            item = initContainer2Item(false, "standard", oproom);
        } else if ("platform".equals(type)) {
            item = initContainer2Item(false, "standard", platform);
        } else if ("dept".equals(type)) {
            item = initContainer2Item(true, "standard", dept);
        } else if ("depforpatient".equals(type)) {
            item = initContainer2Item(true, "standard", depforpatient);
        } else if ("bed".equals(type)) {
            item = initContainer2Item(false, "standard", bed);
        } else if ("name".equals(type)) {
            item = initContainer2Item(false, "standard", name);
        } else if ("age".equals(type)) {
            item = initContainer2Item(false, "standard", age);
        } else if ("sex".equals(type)) {
            item = initContainer2Item(false, "standard", sex);
        } else if ("operation".equals(type)) {
            item = initContainer2Item(false, "standard", operation);
        } else if ("operationdoc".equals(type)) {
            item = initContainer2Item(false, "standard", operationdoc);
        } else if ("mainknifedoctor1".equals(type)) {
            item = initContainer2Item(false, "standard", mainknifedoctor1);
        } else if ("mainknifedoctor2".equals(type)) {
            item = initContainer2Item(false, "standard", mainknifedoctor2);
        } else if ("ops1".equals(type)) {
            item = initContainer2Item(false, "standard", ops1);
        } else if ("ops2".equals(type)) {
            item = initContainer2Item(false, "standard", ops2);
        } else if ("ops3".equals(type)) {
            item = initContainer2Item(false, "standard", ops3);
        } else if ("ops4".equals(type)) {
            item = initContainer2Item(false, "standard", ops4);
        } else if ("anestor".equals(type)) {
            item = initContainer2Item(false, "standard", anestor);
        } else if ("xs_nurse".equals(type)) {
            item = initContainer2Item(false, "standard", xs_nurse);
        } else if ("xh_nurse".equals(type)) {
            item = initContainer2Item(false, "standard", xh_nurse);
        } else if ("status".equals(type)) {
            item = initContainer2Item(false, "standard", status);
        } else if ("background".equals(type)) {
              item = initContainer2Item(false, "background", rowcolor);
        }

        return item;
    }

    /**
     * Cache for buildJsRunFunctionParam. Because it is transient, Java serialization leaves it
     * out, and it is rebuilt on the first call after deserialization.
     */
    private transient JSONObject jsRunFunctionParam;

    @Override
    public JSONObject buildJsRunFunctionParam(int callingItemId) {
        if (jsRunFunctionParam != null) {
            return jsRunFunctionParam;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("oproom", oproom);
            json.put("platform", platform);
            json.put("dept", dept);
            json.put("depforpatient", depforpatient);
            json.put("bed", bed);
            json.put("name", name);
            json.put("age", age);
            json.put("sex", sex);
            json.put("operation", operation);
            json.put("operationdoc", operationdoc);
            json.put("mainknifedoctor1", mainknifedoctor1);
            json.put("mainknifedoctor2", mainknifedoctor2);
            json.put("ops1", ops1);
            json.put("ops2", ops2);
            json.put("ops3", ops3);
            json.put("ops4", ops4);
            json.put("anestor", anestor);
            json.put("xs_nurse", xs_nurse);
            json.put("xh_nurse", xh_nurse);
            json.put("status", status);
            json.put("background", rowcolor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.jsRunFunctionParam = json;

        return json;
    }

    @Override
    public void resetJsRunFunctionParam() {
        // Clearing the cache makes the next buildJsRunFunctionParam call rebuild the JSON from the
        // current field values.
        this.jsRunFunctionParam = null;
    }

    @Override
    public String toString() {
        // Includes the cached JSON, which prints as null before the first buildJsRunFunctionParam
        // call and after each reset.
        return "SurgeryModel{" +  "oproom='" + oproom + '\''  + ", platform='" + platform + '\'' +
                ", dept='" + dept + '\'' + 
                ", depforpatient='" + depforpatient + '\'' + 
                ", bed='" + bed + '\'' + 
                ", name='" + name + '\'' + 
                ", sex='" + sex + '\'' + 
                ", age='" + age  + '\'' + 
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
                ", jsRunFunctionParam=" + jsRunFunctionParam + '}';
    }
}
