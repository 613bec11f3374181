package cn.renleno.www.player.web.model;

/**
 * Reply of every web console route, sent as JSON: first is the success flag, secondObject the
 * payload and fourthObject the error message.
 */
public class ResponseModel {
    private boolean first;

    private Object secondObject;

    private String fourthObject;

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setSecondObject(Object secondObject) {
        this.secondObject = secondObject;
    }

    public void setFourthObject(String fourthObject) {
        this.fourthObject = fourthObject;
    }
}
