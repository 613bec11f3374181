/*
 * Looks up a resource's generated integer ID by name, reflecting over the app's R.id, R.drawable,
 * R.layout and R.string classes with one method for each. A name with no matching public field is
 * logged and returns -1.
 */
package cn.renleno.www.player.global;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.interfaces.IFindResource;

import java.lang.reflect.Field;

public class FindResource implements IFindResource {
    @Override
    public int findResourceByID(String name) {
        int id = -1;
        try {
            Class<?> cls = R.id.class;
            // getField needs the exact resource name. A misspelled or absent name throws
            // NoSuchFieldException, which is caught below.
            Field field = cls.getField(name);
            // R fields are static, so the object passed to getInt is ignored.
            id = field.getInt(field);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return id;
    }

    @Override
    public int findResourceByDrawable(String name) {
        int id = -1;
        try {
            Class<?> cls = R.drawable.class;
            Field field = cls.getField(name);
            id = field.getInt(field);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return id;
    }

    @Override
    public int findResourceByLayout(String name) {
        int id = -1;
        try {
            Class<?> cls = R.layout.class;
            Field field = cls.getField(name);
            id = field.getInt(field);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return id;
    }

    @Override
    public int findResourceByString(String name) {
        int id = -1;
        try {
            Class<?> cls = R.string.class;
            Field field = cls.getField(name);
            id = field.getInt(field);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return id;
    }
}
