/*
 * Flattens a tree of Kept entries, each holding Doct entries with RowDataItem lists, into a grid
 * where each Doct takes one row. init caches the Kept count, the Doct count, an equal row count
 * and a column count, and the getters return those cached values. Index lookups walk the tree in
 * list order, skipping nulls at every level, so flat positions line up with the counts. A Kept
 * group spans as many rows as it has non-null Doct entries.
 */
package cn.renleno.www.models.medical.shedule.stylei;

import cn.renleno.www.models.medical.shedule.stylebc.RowDataItem;
import cn.renleno.www.models.medical.shedule.stylebc.Doct;
import java.io.Serializable;
import java.util.List;

/**
 * 出诊医生表model
 *
 */
public class DoctorScheduleModel implements Serializable {
    public static String Tag = "StyleBCScheduleModel";

    private String checkCode;//验证码

    private String title;// 科室title kept:docts->doct:rdis->rdi:items

    private int keptsNum;

    private int doctsNum;

    /**
     * Equals doctsNum after init since each Doct is one row; 0 before init runs.
     */
    private int rowsNum;

    private int colsNum;

    private List<Kept> kepts;

    private int totalSize = 1;

    private int curPage = 1;

    /**
     * Must run after setKepts or any change to the tree, since the count getters never recount;
     * e.g. groups with 2 and 1 Doct entries give keptsNum 2, doctsNum 3, rowsNum 3.
     */
    public void init(){
        keptsNum = getKeptNum();
        doctsNum = getDoctNum();
        rowsNum = doctsNum;
        colsNum = getColNum();
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Kept> getKepts() {
        return kepts;
    }

    public void setKepts(List<Kept> kepts) {
        this.kepts = kepts;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getKeptsNum() {
        return keptsNum;
    }

    public int getDoctsNum() {
        return doctsNum;
    }

    public int getRowsNum() {
        return rowsNum;
    }

    public int getColsNum() {
        return colsNum;
    }

    /**
     * A value set here stays only until the next init replaces it with getColNum.
     */
    public void setColsNum(int colsNum) {
        this.colsNum = colsNum;
    }

    private int getKeptNum() {
        int res = 0;
        if(kepts != null) {
            for (Kept k : kepts) {
                if(k != null) {
                    res++;
                }
            }
        }
        return res;
    }

    private int getDoctNum() {
        int res = 0;
        if(kepts != null) {
            for (Kept k : kepts) {
                if(k != null) {
                    List<Doct> ds = k.getDocts();
                    if(ds != null) {
                        for (Doct d : ds) {
                            if(d != null) {
                                res++;
                            }
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * location counts non-null entries only: with [A, null, B], location 1 returns B; anything out
     * of range returns null.
     */
    public Kept getKept(int location){
        int index = -1;
        if(kepts != null) {
            for (Kept k : kepts) {
                if(k != null) {
                    index++;
                    if(index == location) {
                        return k;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Numbers Doct entries continuously across groups: with A holding d1, d2 and B holding d3,
     * location 2 returns d3.
     */
    public Doct getDoct(int location){
        int index = -1;
        if(kepts != null) {
            for (Kept k : kepts) {
                if(k != null) {
                    List<Doct> ds = k.getDocts();
                    if(ds != null) {
                        for (Doct d : ds) {
                            if(d != null) {
                                index++;
                                if(index == location) {
                                    return d;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * One slot per Doct, so location equals the flat Doct position and the result is that Doct's
     * first RowDataItem; e.g. location 2 in the tree above gives d3's item at index 0. It is null
     * when that list is null or empty, or location is out of range.
     */
    public RowDataItem getThridValue(int location){
        RowDataItem item = null;
        int index = -1;
        if(kepts != null) {
            for (Kept k : kepts) {
                if(k != null) {
                    List<Doct> ds = k.getDocts();
                    if(ds != null) {
                        for (Doct d : ds) {
                            if(d != null) {
                                List<RowDataItem> datas = d.getRowDataItems();

                                for(int i = 0; i < 1; i ++) {
                                    index++;
                                    if(index == location) {
                                        if(datas != null && datas.size() > i) {
                                            item = datas.get(i);
                                        }
                                        return item;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return item;
    }

    /**
     * One grid row per Doct, matching rowsNum and the single slot in getThridValue.
     */
    public int getDoctMergedRowNum(){
        return 1;
    }

    public int getThridMergedRowNum(){
        return 1;
    }

    /**
     * location counts non-null Kept entries; the span is one row per non-null Doct in that group,
     * so B holding only d3 spans 1 row and an unmatched location gives 0.
     */
    public int getDeptMergedRowNum(int location) {
        int num = 0;
        int index = -1;
        if(kepts != null) {
            for (Kept k : kepts) {
                if(k != null) {
                    {
                        index++;
                        if(index == location) {
                            List<Doct> docts = k.getDocts();
                            if(docts != null) {
                                for(Doct d : docts) {
                                    if(d != null) {
                                        num++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return getDoctMergedRowNum() * num;
    }

    /**
     * Reads only the first entry at each level, without the null skipping used elsewhere, so a
     * null first Kept or a missing first row gives 0 even when later data exists.
     */
    private int getColNum() {
        int num = 0;
        if(kepts != null && !kepts.isEmpty()) {
            Kept k = kepts.get(0);
            if(k != null) {
                List<Doct> docts = k.getDocts();
                if(docts != null && !docts.isEmpty()) {
                    Doct d = docts.get(0);
                    List<RowDataItem> rows = d.getRowDataItems();
                    if(rows != null && !rows.isEmpty()) {
                        RowDataItem row = rows.get(0);
                        if(row != null) {
                            num = row.getDataItems().size();
                        }
                    }
                }
            }
        }

        return num;
    }

}
