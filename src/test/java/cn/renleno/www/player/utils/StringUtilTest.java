/*
 * Checks StringUtil's comparison, search, hashing, literal replacement, URL encoding, integer and
 * HTML-text helpers.
 */
package cn.renleno.www.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void storedAndServerPlayerCodeCountAsSameWhenOneIsNullAndTheOtherEmpty() {
        // GetPlayerInformationAction reboots only when the codes differ.
        assertTrue(StringUtil.equalsIgnoreNullOrEmpty(null, ""));
        // Two different non-empty codes still count as different.
        assertFalse(StringUtil.equalsIgnoreNullOrEmpty("TV01", "TV02"));
    }

    @Test
    public void boardMarkersMatchWhenTheVersionHoldsAnyOfThem() {
        assertTrue(StringUtil.containsAny("receiver_rk3568_v2", new String[]{"rk3399", "rk3568"}));
        // A null version matches no marker.
        assertFalse(StringUtil.containsAny(null, new String[]{"rk3568"}));
    }

    @Test
    public void receiverVersionMustHoldEveryMarker() {
        assertTrue(StringUtil.containsAll("android-receiver-1.2", new String[]{"receiver", "android"}));
        // "android-player-1.2" holds "android" but not "receiver", so the check fails.
        assertFalse(StringUtil.containsAll("android-player-1.2", new String[]{"receiver", "android"}));
    }

    @Test
    public void speechFileKeyIsTheLowerCaseHexMd5OfTheWord() {
        // This is the MD5 digest of "abc" written as 32 lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.getMd5("abc"));
    }

    @Test
    public void replaceFirstTakesTheSearchTextLiterally() {
        // Read literally, "w|g" is first found right after "few", giving "few12eew|qwwq "; read as
        // a regex, it would replace the first "w" instead.
        assertEquals("few12eew|qwwq ", StringUtil.replaceFirst("feww|geew|qwwq ", "w|g", "12"));
    }

    @Test
    public void encodeUrlEncodesChineseAndSpacesButKeepsTheUrlMarks() {
        // 图 becomes its UTF-8 bytes %E5%9B%BE and the space becomes %20, while ":", "/", "?", "&"
        // and "=" stay as they are.
        assertEquals("http://host:8080/pic/%E5%9B%BE%201.png?a=1&b=2",
                StringUtil.encodeUrl("http://host:8080/pic/图 1.png?a=1&b=2"));
    }

    @Test
    public void ageIsAnIntegerOnlyWhenItHoldsDigitsAlone() {
        assertTrue(StringUtil.isInteger("45"));
        // A trailing non-digit means the text is not an integer.
        assertFalse(StringUtil.isInteger("45岁"));
    }

    @Test
    public void marqueeMeasuresTheTextWithoutTagsAndWithEntitiesDecoded() {
        // Tags are dropped, &nbsp; becomes a space and &amp; becomes &.
        assertEquals("A & B", StringUtil.dealHtmlStr("<font color='red'>A</font>&nbsp;&amp;&nbsp;B"));
    }
}
