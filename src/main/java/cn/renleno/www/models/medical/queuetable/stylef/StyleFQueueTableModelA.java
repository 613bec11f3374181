/*
 * Turns a list of per-room patient queues into row-major tables for a queue board, and masks
 * patient names. initRowModel_1 builds rowModel, a table of display strings where each row holds
 * the j-th patient of every room. initRowModel_2 and initRowModel_3 build rowPatients as paged
 * Patient rows, from all patients or only waiting ones, repeating shorter rooms' pages so every
 * column spans the longest room's page count. The builders read roomQueues, so setRoomQueues must
 * come first, and each call replaces the table it builds. The paged builders also write page
 * counts into each RoomQueue and rowNum into the shared Patient objects.
 */
package cn.renleno.www.models.medical.queuetable.stylef;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StyleFQueueTableModelA {
    public static String Tag = "StyleFQueueTableModelA";
    private String checkCode;
    private List<RoomQueue> roomQueues;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<RoomQueue> getRoomQueues() {
        return roomQueues;
    }

    public void setRoomQueues(List<RoomQueue> roomQueues) {
        this.roomQueues = roomQueues;
    }

    /**
     * The first argument sets how many columns each row has, one per room in list order, so rooms
     * past that count are left out. Row j holds the j-th patient of each room from the full
     * patients list, masked and suffixed with its status, or null where a room is shorter. Rows
     * stop at the first j where no room has a patient: rooms of 3 and 1 patients with 3 columns
     * give [A1,B1,null], [A2,null,null], [A3,null,null]. Null roomQueues leaves an empty table.
     */
    public void initRowModel_1(int rows, String hidename) {
        rowModel = new ArrayList<>();
        if (roomQueues != null) {
            int cols = roomQueues.size();
            for (int j = 0; true; j++) {
                boolean not = false;
                List<String> patis = new ArrayList<>();
                for (int i = 0; i < rows; i++) {
                    if (i < cols) {
                        RoomQueue rq = roomQueues.get(i);
                        List<Patient> pts = rq.getPatients();
                        if (pts != null && pts.size() > j) {
                            String pName = pts.get(j).getPatientName();
                            //姓名隐藏
                            pName = hidePartName(pName, 0, hidename);
                            patis.add(pName + (TextUtils.isEmpty(pts.get(j).getPatiStatus()) ? "" : "(" + pts.get(j).getPatiStatus() + ")"));
                            not = true;
                        } else {
                            patis.add(null);
                        }
                    } else {
                        patis.add(null);
                    }
                }
                if (!not) {
                    break;
                }
                rowModel.add(patis);
            }
            System.out.println("-----------");
        }
    }

    /**
     * rows is the page height and must be positive, as it divides below; cols is the number of
     * columns per row, with null cells for columns beyond the room count.
     */
    public void initRowModel_2(int rows, int cols) {
        rowPatients = new ArrayList<>();
        int maxLine = 0;
        if (roomQueues != null) {
            int clmNum = roomQueues.size();
            for (int c = 0; c < clmNum; c++) {
                RoomQueue rq = roomQueues.get(c);
                List<Patient> pts = rq.getPatients();
                if (rq != null && pts != null) {
                    // Page counts are set here, before the fill loop reads them through
                    // getPageNum.
                    rq.initPageNum(rows);
                    int num = pts.size();
                    for (int m = 0; m < num; m++) {
                        Patient patient = pts.get(m);
                        patient.rowNum = m + 1;//设置序号
                    }
                    maxLine = Math.max(maxLine, num);
                }
            }

            // The longest room fixes the table height, rounded up to whole pages: 7 patients with
            // rows 3 give 3 pages, so maxPageLine is 9.
            int maxPage = maxLine / rows;
            int remainder = maxLine % rows;
            if (remainder != 0) {
                ++maxPage;
            }

            int maxPageLine = maxPage * rows;
            for (int lineNum = 0; true; ) {
                List<Patient> patis = new ArrayList<Patient>();
                for (int i = 0; i < cols; i++) {//每列数
                    if (i < clmNum) {
                        RoomQueue rq = roomQueues.get(i);
                        List<Patient> pts = rq.getPatients();
                        if (pts != null && pts.size() > lineNum) {
                            Patient patient = pts.get(lineNum);
                            patis.add(patient);
                        } else {
                            if (lineNum < maxPageLine && rq.getPageNum() > 0) {
                                int page = (lineNum / rows) + 1;
                                int pageMax = rq.getPageNum();
                                page = page % pageMax;
                                page = page == 0 ? pageMax : page;
                                int line = lineNum % rows;
                                patis.add(rq.getPatientByPageLine(rows, page, line));
                            } else {
                                patis.add(null);
                            }
                        }
                    } else {
                        patis.add(null);
                    }
                }
                rowPatients.add(patis);
                // The check comes after adding, so an empty board (maxPageLine 0) still yields one
                // all-null row.
                if (++lineNum >= maxPageLine) {
                    break;
                }
            }
            System.out.println("-----------");
        }
    }

    /**
     * Same layout as initRowModel_2, but over each room's cached waiting list, so the called
     * patient is left out and rowNum counts waiting positions. These are the same Patient objects,
     * so this overwrites the numbers set by initRowModel_2.
     */
    public void initRowModel_3(int rows, int cols) {
        rowPatients = new ArrayList<>();
        int maxLine = 0;
        if (roomQueues != null) {
            int clmNum = roomQueues.size();
            for (int c = 0; c < clmNum; c++) {
                RoomQueue rq = roomQueues.get(c);
                List<Patient> pts = rq.getWaitPatis();
                if (rq != null && pts != null) {
                    rq.initWaitPageNum(rows);//设置候诊分页数
                    int num = pts.size();
                    for (int m = 0; m < num; m++) {
                        Patient patient = pts.get(m);
                        patient.rowNum = m + 1;//设置序号
                    }
                    maxLine = Math.max(maxLine, num);//各科室候诊病人数的最大值
                }
            }

            int maxPage = maxLine / rows;
            int remainder = maxLine % rows;
            if (remainder != 0) {
                ++maxPage;
            }

            int maxPageLine = maxPage * rows;
            for (int lineNum = 0; true; ) {
                List<Patient> patis = new ArrayList<Patient>();
                for (int i = 0; i < cols; i++) {//每列数
                    if (i < clmNum) {
                        RoomQueue rq = roomQueues.get(i);
                        List<Patient> pts = rq.getWaitPatis();
                        if (pts != null && pts.size() > lineNum) {
                            Patient patient = pts.get(lineNum);
                            patis.add(patient);
                        } else {
                            // No pageNum > 0 guard is needed here because initWaitPageNum never
                            // leaves pageNumWait below 1.
                            if (lineNum < maxPageLine) {
                                int page = (lineNum / rows) + 1;
                                int pageMax = rq.getPageNumWait();
                                page = page % pageMax;
                                page = page == 0 ? pageMax : page;
                                int line = lineNum % rows;
                                patis.add(rq.getWaitPatientByPageLine(rows, page, line));
                            } else {
                                patis.add(null);
                            }
                        }
                    } else {
                        patis.add(null);
                    }
                }
                rowPatients.add(patis);
                if (++lineNum >= maxPageLine) {
                    break;
                }
            }
            System.out.println("-----------");
        }
    }


    /**
     * Filled by initRowModel_2 and initRowModel_3, each call replacing the previous table; cells
     * are the rooms' own Patient objects, so a repeated page holds the same instance more than
     * once.
     */
    private List<List<Patient>> rowPatients;
    /**
     * Filled by initRowModel_1 with display strings, null for empty cells.
     */
    private List<List<String>> rowModel;

    public void setRowModel(List<List<String>> rowModel) {
        this.rowModel = rowModel;
    }

    public List<List<String>> getRowModel() {
        return rowModel;
    }

    public List<List<Patient>> getRowPatients() {
        return rowPatients;
    }

    public void setRowPatients(List<List<Patient>> rowPatients) {
        this.rowPatients = rowPatients;
    }

    /**
     * 隐藏名字
     *
     * @return 隐藏后的名字
     */
    private String hidePartName(String name, int hideName, String hiddenType) {
        // Names under two characters and names already holding an asterisk come back unchanged.
        if (name != null && name.length() >= 2) {
            if (name.indexOf("*") > -1) {
                return name;
            }
            // With hideName 0, as initRowModel_1 passes, "noHide", "false" and "true" leave
            // masking off, and any other type turns it on. A type matching no branch below, such
            // as null, still returns the name unchanged.
            if (hideName == 0 && !"noHide".equals(hiddenType) && !"false".equals(hiddenType) && !"true".equals(hiddenType)) {
                hideName = 1;
            }
            // Values above 1 clamp to 1; negative values leave the name unmasked.
            hideName = hideName > 1 ? 1 : hideName;
            if (hideName == 1) {
                if ("false".equals(hiddenType)) {
                    hiddenType = "hideSecondAsc";
                } else if ("true".equals(hiddenType)) {
                    hiddenType = "hideSecondDesc";
                }
                if (!"noHide".equals(hiddenType)) {
                    // English names are split on single spaces with blank pieces dropped, so
                    // masking works word by word and a single English word is never masked; other
                    // names are masked character by character.
                    boolean isEng = isEnglishName(name);
                    List<String> nameList = new ArrayList<String>();
                    if (isEng) {
                        String[] names = name.split(" ");
                        if (names != null && names.length > 0) {
                            for (String a : names) {
                                if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(a.trim())) {
                                    nameList.add(a);
                                }
                            }
                        }
                    }
                    StringBuilder buffer = new StringBuilder();
                    // Hides the second-to-last part: "Aa Bb Cc" becomes "Aa * Cc" and "Aa Bb"
                    // becomes "* Bb". For other names the second-to-last character becomes an
                    // asterisk, so a four-character name keeps its first two and last characters.
                    if ("hideSecondDesc".equals(hiddenType)) {
                        if (isEng) {
                            int size = nameList.size();
                            if (size >= 2) {
                                for (int i = 0; i < size; i++) {
                                    if (i == size - 2) {
                                        buffer.append("*");
                                    } else {
                                        buffer.append(nameList.get(i));
                                    }
                                    buffer.append(" ");
                                }
                            } else if (size == 1) {
                                buffer.append(nameList.get(0));
                            }
                        } else {
                            buffer.append(name.substring(0, name.length() - 2));
                            buffer.append("*");
                            if (name.length() >= 2) {
                                buffer.append(name.substring(name.length() - 1));
                            }
                        }
                        name = buffer.toString().trim();
                    } else if ("hideSecondAsc".equals(hiddenType)) {
                        // Hides the second part: "Aa Bb Cc" becomes "Aa * Cc" and "Aa Bb" becomes
                        // "Aa *". For other names the second character becomes an asterisk, so a
                        // two-character name ends in one.
                        if (isEng) {
                            int size = nameList.size();
                            if (size >= 2) {
                                for (int i = 0; i < size; i++) {
                                    if (i == 1) {
                                        buffer.append("*");
                                    } else {
                                        buffer.append(nameList.get(i));
                                    }
                                    buffer.append(" ");
                                }
                            } else if (size == 1) {
                                buffer.append(nameList.get(0));
                            }
                        } else {
                            buffer.append(name.substring(0, 1));
                            buffer.append("*");
                            if (name.length() > 2) {
                                buffer.append(name.substring(2));
                            }
                        }
                        name = buffer.toString().trim();
                    } else if ("hideMiddle".equals(hiddenType)) {
                        // Keeps only the first part and, with three or more parts, the last, with
                        // one asterisk between: "Aa Bb Cc Dd" becomes "Aa * Dd" and "Aa Bb"
                        // becomes "Aa *". For other names only the first and last characters
                        // survive around the asterisk.
                        if (isEng) {
                            int size = nameList.size();
                            if (size >= 2) {
                                for (int i = 0; i < size; i++) {
                                    if (i == 0) {
                                        buffer.append(nameList.get(i));
                                    } else if (i == size - 1 && size > 2) {
                                        buffer.append(" ");
                                        buffer.append(nameList.get(i));
                                    } else if (i == 1) {
                                        buffer.append(" ");
                                        buffer.append("*");
                                    }
                                }
                            } else if (size == 1) {
                                buffer.append(nameList.get(0));
                            }
                            name = buffer.toString().trim();
                        } else {
                            if (name.length() > 2) {
                                name = name.substring(0, 1) + "*" + name.substring(name.length() - 1);
                            } else {
                                name = name.substring(0, 1) + "*";
                            }
                        }
                    }
                }
            }
        }
        return name;
    }

    /**
     * 是否是英文名
     */
    private boolean isEnglishName(String name) {
        boolean isEng = false;
        if (TextUtils.isEmpty(name)) {
            return isEng;
        }
        // Spaces are removed before matching, so "Aa Bb" counts as English, while a hyphen,
        // apostrophe, digit or non-ASCII letter makes the whole name non-English.
        name = name.replace(" ", "");
        String regex = "^[a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        isEng = pattern.matcher(name).matches();
        return isEng;
    }
}
