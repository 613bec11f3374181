/*
 * Checks how PlayerCode classifies terminal codes: which ones count as RTC terminals and get a
 * type name, and that the type checks depend on the letter case of the code.
 */
package cn.renleno.www.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerCodeTest {

    @Test
    public void rtcTerminalsAreNamedAndOthersAreNot() {
        assertTrue(PlayerCode.isRtcTerminal("wm_8"));
        assertEquals("床头机", PlayerCode.getPlayerTypeName("wm_8"));
        assertFalse(PlayerCode.isRtcTerminal(PlayerCode.PLAYER_TV));
        // A non-RTC code and null both give an empty name rather than null or an exception.
        assertEquals("", PlayerCode.getPlayerTypeName(PlayerCode.PLAYER_TV));
        assertEquals("", PlayerCode.getPlayerTypeName(null));
    }

    @Test
    public void terminalTypeChecksFollowTheirCase() {
        assertTrue(PlayerCode.isPlayerTV(PlayerCode.PLAYER_TV));
        // The lowercased PLAYER_TV is rejected, so isPlayerTV compares case-sensitively.
        assertFalse(PlayerCode.isPlayerTV(PlayerCode.PLAYER_TV.toLowerCase()));
        assertTrue(PlayerCode.isHwgTerminal(PlayerCode.PLAYER_WIN_MULTI));
        assertFalse(PlayerCode.isHwgReserveProgramTerminal(PlayerCode.PLAYER_WIN_MULTI));
        assertTrue(PlayerCode.isHwgReserveProgramTerminal(PlayerCode.PLAYER_WIN_SINGLE));
    }
}
