/*
 * Checks UrlUtil's query editing: removeParams drops a named parameter, and appendParam adds one
 * at the end.
 */
package com.renleno.mutilspeaker.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

    @Test
    public void departmentParameterIsReplaced() {
        String url = UrlUtil.removeParams("http://host/list?dept=3&page=1", "dept");
        // The "&" after dept=3 goes with it, so page=1 follows "?" directly.
        assertEquals("http://host/list?page=1", url);
        assertEquals("http://host/list?page=1&dept=5", UrlUtil.appendParam(url, "dept", "5"));
    }

    @Test
    public void queryLeftEmptyLosesItsMark() {
        // When the last parameter is removed the "?" goes too, and appendParam then starts a new
        // query with "?".
        assertEquals("http://host/list", UrlUtil.removeParams("http://host/list?deptId=3", "deptId"));
        assertEquals("http://host/list?deptId=4", UrlUtil.appendParam("http://host/list", "deptId", "4"));
    }
}
