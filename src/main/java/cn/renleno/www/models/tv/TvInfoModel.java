/*
 * Pairs a boolean flag, first, with one TvInfoSecondModel object. The flag starts false and the
 * object starts null until set.
 */
package cn.renleno.www.models.tv;

public class TvInfoModel {

    private boolean first;
    private TvInfoSecondModel second;

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public TvInfoSecondModel getSecond() {
        return second;
    }

    public void setSecond(TvInfoSecondModel second) {
        this.second = second;
    }
}
