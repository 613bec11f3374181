/*
 * Play state whose begin and end time, id, name and type are write-only here, next to a child node
 * list that is created empty and only read.
 */
package cn.renleno.www.models.programplaymodel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Play state of the first program: its identity and the leaf elements the window adds.
 */
public class ProgramPlayStatusModel {
    /**
     * Initialised at construction and never replaced, so the getter never returns null and always
     * returns this same list.
     */
    private ArrayList<ProgramChildNode> programChildNodes = new ArrayList<>();
    private Date beginTime;
    private Date endTime;
    private String id;
    private String name;
    private String programType;

    public ArrayList<ProgramChildNode> getProgramChildNodes() {
        return programChildNodes;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }
}
