package cn.renleno.www.models.programplaymodel;

/**
 * One item of a playing leaf element: its source text and whether it is the one on screen.
 */
public class ProgramChildNodeAttr {
    private String src;
    private ProgramChildNodeAttrStatus status;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public ProgramChildNodeAttrStatus getStatus() {
        return status;
    }

    public void setStatus(ProgramChildNodeAttrStatus status) {
        this.status = status;
    }

    /**
     * Play state of an item; items start WAITING.
     */
    public enum ProgramChildNodeAttrStatus {
        WAITING, PLAYING
    }
}
