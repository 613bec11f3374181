package cn.renleno.www.models.hospital.wardstatistics;

public class WardStatisticsInfo {
}
