package cn.renleno.www.player.manager;

/**
 * Stand-in for the hand thermometer of the "measure temperature" button. No temperature sensor
 * is attached to this player, so a measurement yields no reading and getThermometerData gives
 * "NaN℃", the value the thermometer dialog treats as a device fault.
 */
public class ThermometerManager {

    /** The value of a failed or missing reading. */
    private static final String NO_READING = "NaN℃";

    private static ThermometerManager instance;

    private String thermometerData = NO_READING;

    private ThermometerManager() {
    }

    public static synchronized ThermometerManager getInstance() {
        if (instance == null) {
            instance = new ThermometerManager();
        }
        return instance;
    }

    /**
     * Drops the instance; the next getInstance starts afresh.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stopThermometer();
            instance = null;
        }
    }

    /**
     * Starts a measurement; the previous reading is forgotten.
     */
    public void startThermometer() {
        thermometerData = NO_READING;
    }

    /**
     * Ends a measurement; there is no device to stop.
     */
    public void stopThermometer() {
    }

    /**
     * The last reading, such as "36.5℃"; "NaN℃" when there is none.
     */
    public String getThermometerData() {
        return thermometerData;
    }
}
