/*
 * Holds one temperature reading: ambient, body and raw values, the 485 variants and its creation
 * time.
 */
package cn.renleno.www.playercomponents.components.util;

public class TemperatureInfo {
    public long newTime=System.currentTimeMillis();//数据新旧时间戳
    public float ambientTemp;
    public float bodyTemp;
    public float bodyRealTemp;
    public String rawData;
    public float ambientTemp485;
    public String rawData485;
}
