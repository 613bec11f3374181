package cn.renleno.www.models.hospital.medical.wardarea;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/** The ward info model is Serializable and stays so while it holds an entry (both model trees). */
public class StyleAWardInfoModelATest {

    @Test
    public void aModelHoldingAnEntrySerializes() throws Exception {
        StyleAWardInfoModelA model = new StyleAWardInfoModelA();
        model.setWardInfo(new WardInfo());
        cn.renleno.www.models.medical.wardarea.StyleAWardInfoModelA other = new cn.renleno.www.models.medical.wardarea.StyleAWardInfoModelA();
        other.setWardInfo(new cn.renleno.www.models.medical.wardarea.WardInfo());
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(model);
        out.writeObject(other);
    }
}
