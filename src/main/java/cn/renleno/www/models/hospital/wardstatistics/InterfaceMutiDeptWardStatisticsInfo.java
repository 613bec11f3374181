/*
 * Read-only holder for statistics covering several departments: a list of wards, each with a
 * department id and name and a list of key/value statistic entries, all kept as strings.
 */
package cn.renleno.www.models.hospital.wardstatistics;

import java.util.List;

public class InterfaceMutiDeptWardStatisticsInfo {
    private List<WardInfo> wardInfos;

    public List<WardInfo> getWardInfos() {
        return wardInfos;
    }

    public static class DeptStatisticInfo {
        private String infoKey;
        private String infoValue;

        public String getInfoKey() {
            return infoKey;
        }

        public String getInfoValue() {
            return infoValue;
        }
    }

    public static class WardInfo {
        private String deptId;
        private String deptName;
        /**
         * Entries are returned as the list itself, not a copy; nothing here assigns it, so it
         * reads null unless set by reflection.
         */
        private List<DeptStatisticInfo> deptStatisticInfos;

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public List<DeptStatisticInfo> getDeptStatisticInfos() {
            return deptStatisticInfos;
        }
    }
}
