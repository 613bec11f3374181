package cn.renleno.www.models.government.queuedata;

public class WindowCanDoBusinessModel {

    public static class SecondBean {
        private String typeName;

        public String getTypeName() {
            return typeName;
        }
    }
}
