/*
 * Checks three values the reading model derives: the class of a network name, a signal level from
 * 0 to 5 based on dBm and the network's best value, and a data speed that is given only for the
 * classes passed in.
 */
package models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalReadingTest {

    static SignalReading reading(Integer dbm, String type) {
        SignalReading r = new SignalReading();
        r.dbm = dbm;
        r.networkType = type;
        return r;
    }

    @Test
    public void networkNamesAreClassifiedByGeneration() {
        assertEquals(6, SignalReading.classifyNetwork("NR", false));
        // With the flag set, LTE gets class 6, like NR.
        assertEquals(6, SignalReading.classifyNetwork("LTE", true));
        assertEquals(5, SignalReading.classifyNetwork("LTE", false));
        assertEquals(4, SignalReading.classifyNetwork("HSPA", false));
        assertEquals(3, SignalReading.classifyNetwork("EDGE", false));
        assertEquals(2, SignalReading.classifyNetwork("IWLAN", false));
        assertEquals(1, SignalReading.classifyNetwork("UNKNOWN", false));
    }

    @Test
    public void levelFallsEveryTenDecibelsBelowTheNetworksBest() {
        assertEquals(5, reading(-85, "LTE").getSignalLevel());
        // LTE's best is -85 and each 10 dB below drops one level: -86 to -95 is 4, and -126, which
        // is 41 dB below, is 0.
        assertEquals(4, reading(-86, "LTE").getSignalLevel());
        assertEquals(0, reading(-126, "LTE").getSignalLevel());
        assertEquals(5, reading(-70, "UMTS").getSignalLevel());
        // UMTS's best is -70, so -85, 15 dB below, is level 3.
        assertEquals(3, reading(-85, "UMTS").getSignalLevel());
        assertEquals(0, reading(null, "LTE").getSignalLevel());
    }

    @Test
    public void dataSpeedFollowsTheGenerationWhenItIsAsked() {
        assertEquals(2, reading(-90, "LTE").getDataSpeed(0, 3, 4, 5, 6));
        assertEquals(0, reading(-90, "GSM").getDataSpeed(3));
        // The result is -1 when the reading's class (5 for LTE, 2 for IWLAN) is not among the
        // arguments, or when the dBm is null.
        assertEquals(-1, reading(-90, "LTE").getDataSpeed(3, 4));
        assertEquals(-1, reading(null, "LTE").getDataSpeed(5));
        assertEquals(-1, reading(-90, "IWLAN").getDataSpeed(0, 3, 4, 5, 6));
    }
}
