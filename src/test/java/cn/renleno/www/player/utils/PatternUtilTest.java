/*
 * Checks PatternUtil's regex extraction helpers and its digit-to-Chinese conversion.
 */
package cn.renleno.www.player.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PatternUtilTest {

    @Test
    public void cardNumberIsTakenFromTheRequestUrl() {
        assertEquals("123456",
                PatternUtil.getSubStrSimple("http://h/api?x=1&CardNo=123456&placeType=0", "&CardNo=(.*?)&"));
        // When nothing matches, the result is an empty string, not null.
        assertEquals("", PatternUtil.getSubStrSimple("http://h/api?x=1", "&CardNo=(.*?)&"));
    }

    @Test
    public void scriptTagsAreFoundWhole() {
        String html = "<p>a</p><script>x()</script><p>b</p>";
        // The result holds the whole match including its tags, not the pattern's group.
        assertEquals(Arrays.asList("<script>x()</script>"),
                PatternUtil.getSubStrWithRgex(html, "<script([\\S| |\n|\r|\t]*?)</script>"));
    }

    /**
     * Trace of the matches: "<p>Hello<" yields Hello, "/p><" yields the empty text, and "p>World<"
     * yields World; the final "/p>" has no closing "<", so it is not matched.
     */
    @Test
    public void textBetweenTagsIsTheFirstGroupOfEachMatch() {
        // Between "</p>" and "<p>" the text is empty, which the notice pages then drop.
        assertEquals(Arrays.asList("Hello", "", "World"),
                PatternUtil.getSubStr("<p>Hello</p><p>World</p>", ".*?>([\\S\\s]*?)<.*?"));
    }

    @Test
    public void callNumbersAreSpokenDigitByDigitInChinese() {
        // Only the digits change; the letter A and the other characters stay as they are.
        assertEquals("请A零一二号", PatternUtil.StringToDigitalConversion("请A012号"));
    }
}
