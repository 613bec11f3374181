/*
 * Pairs a boolean flag, first, with one TvTimeSecondModel object. The flag starts false and the
 * object starts null until each is set.
 */
package cn.renleno.www.models.tv;

public class TvTimeModel {

    private boolean first;
    private TvTimeSecondModel second;

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public TvTimeSecondModel getSecond() {
        return second;
    }

    public void setSecond(TvTimeSecondModel second) {
        this.second = second;
    }

}
