package cn.renleno.www.player.model.government;

import cn.renleno.www.models.hospital.hwg.Container2Item;

/**
 * Answer of the window login (/app-api/app/win/login): the teller now serving at the window.
 */
public class WinLogin {
    private String name;
    private String code;
    private String job;
    private String photo;
    private int star;
    private String winnum;

    /**
     * The row content for a teller item bound to key ("name", "code", "job", "winnum", "photo",
     * "star"); null for any other key, which hides the row.
     */
    public Container2Item getContainer2Item(String key) {
        if ("name".equals(key)) {
            return Container2Item.initContainer2Item(false, Container2Item.STANDARD, name);
        } else if ("code".equals(key)) {
            return Container2Item.initContainer2Item(false, Container2Item.STANDARD, code);
        } else if ("job".equals(key)) {
            return Container2Item.initContainer2Item(false, Container2Item.STANDARD, job);
        } else if ("winnum".equals(key)) {
            return Container2Item.initContainer2Item(false, Container2Item.STANDARD, winnum);
        } else if ("photo".equals(key)) {
            return Container2Item.initContainer2Item(false, Container2Item.IMG, photo);
        } else if ("star".equals(key)) {
            return Container2Item.initContainer2Item(false, Container2Item.STAR, String.valueOf(star));
        }
        return null;
    }
}
