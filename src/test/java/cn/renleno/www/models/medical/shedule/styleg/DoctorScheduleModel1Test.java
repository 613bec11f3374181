/*
 * Checks that DoctorScheduleModel1.init fills in default time sections for a department that was
 * parsed without any.
 */
package cn.renleno.www.models.medical.shedule.styleg;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class DoctorScheduleModel1Test {

    @Test
    public void aDepartmentSentWithoutSectionsGetsAMorningAndAnAfternoon() {
        DoctorScheduleModel1 model = new Gson().fromJson("{\"checkCode\":\"StyleGScheduleModel\","
                + "\"deptList\":[{\"deptName\":\"内科\"}]}", DoctorScheduleModel1.class);

        // Gson does not run init, so it has to be called after parsing.
        model.init();

        List<TimeSection> sections = model.getDeptList().get(0).getTimeSections();
        assertEquals(2, sections.size());
        assertEquals("上午", sections.get(0).getName());
        assertEquals("下午", sections.get(1).getName());
        // The added afternoon section has an empty doctor list, not null.
        assertEquals(0, sections.get(1).getDoctList().size());
    }
}
