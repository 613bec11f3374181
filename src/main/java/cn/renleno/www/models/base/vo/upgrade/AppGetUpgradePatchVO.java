package cn.renleno.www.models.base.vo.upgrade;

public class AppGetUpgradePatchVO {
    private String path;

    public String getPath() {
        return path;
    }
}
