/*
 * Contract for face-triggered temperature measurers: start on recognition, gate new measurements,
 * accept thermometer data, take timing settings, and stop.
 */
package cn.renleno.www.playercomponents.components.util;

import cn.renleno.www.playercomponents.components.Thermometer;

public interface MeasuringImp {

    public void recognize(String cardId, boolean isSame);

    public boolean canMeasuring(String cardId);

    public void receivedThermometer(String thermometer);

    public void stop();

    public void setFaceAtt(Thermometer.FaceAtt faceAtt);

}
