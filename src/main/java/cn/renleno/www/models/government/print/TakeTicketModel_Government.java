/*
 * Read-only result of taking a ticket, with the ticket details nested in SecondBean; every field
 * has only a getter.
 */
package cn.renleno.www.models.government.print;

/**
 * 政务取号结果：first 是否成功，second 票据，third 前面等待人数，fourth 提示信息
 */
public class TakeTicketModel_Government {
    private String fourth;
    private SecondBean second;
    /**
     * Defaults to 0 when not filled, which reads the same as nobody waiting ahead.
     */
    private int third;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public SecondBean getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public boolean isFirst() {
        return first;
    }

    /**
     * Ticket details: queue number, business type id and name, and the customer's name and ID card
     * number, all read-only.
     */
    public static class SecondBean {
        private String queue;
        private String typeID;
        private String typeName;
        private String customName;
        private String customIDCard;

        public String getQueue() {
            return queue;
        }

        public String getTypeID() {
            return typeID;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getCustomName() {
            return customName;
        }

        public String getCustomIDCard() {
            return customIDCard;
        }
    }
}
