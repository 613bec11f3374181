/*
 * Holds a resource's original name, path and size as read-only fields. They stay null or 0 unless
 * filled by reflection.
 */
package cn.renleno.www.models.base.vo.resource;

public class AppProgramResourceGetRespVO {
    private String originalName;
    private String path;
    private long size;

    public String getOriginalName() {
        return originalName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
