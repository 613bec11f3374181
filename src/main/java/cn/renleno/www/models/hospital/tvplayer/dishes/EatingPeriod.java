/*
 * Meal period with id, name, period and end time; id and name can be read and set, period can only
 * be set, and endTime can only be read.
 */
package cn.renleno.www.models.hospital.tvplayer.dishes;

public class EatingPeriod {
    private String endTime;
    private String id;
    private String name;
    private String period;

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
