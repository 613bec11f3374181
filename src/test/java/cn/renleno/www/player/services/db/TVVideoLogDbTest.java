/*
 * Writes rows straight into the tvlive, tvlivevideolog and tvdemandvideolog tables through
 * DatabaseManager's shared connection, then reads them back through TVVideoLogDb. Each direct
 * write opens and closes the database once, keeping the calls paired before TVVideoLogDb uses it.
 * The record tests use a fixed createtime and a current modifytime, so the two columns differ and
 * only the right one can match.
 */
package cn.renleno.www.player.services.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.renleno.www.models.tvvideo.TVVideoData;
import cn.renleno.www.player.services.db.core.DatabaseManager;

/** The stored live channels read back from their table. */
@RunWith(RobolectricTestRunner.class)
public class TVVideoLogDbTest {

    @Test
    public void theLiveChannelsAreReadInTheirOrder() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseManager.getInstance(app).openDatabase();
        // IF NOT EXISTS stops this from failing when the table is already there; "order" is quoted
        // because it is an SQL keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS tvlive (id varchar(50), name varchar(50), icon varchar(150), url varchar(150), createtime varchar(20), \"order\" integer)");
        db.execSQL("insert into tvlive values(?,?,?,?,?,?)", new Object[]{"c1", "CCTV-1", "", "udp://239.1.1.1:5000", "20240101000000", 1});
        db.execSQL("insert into tvlive values(?,?,?,?,?,?)", new Object[]{"c2", "CCTV-2", "", "udp://239.1.1.2:5000", "20240101000000", 2});
        DatabaseManager.getInstance(app).closeDatabase();

        List<TVVideoData> live = TVVideoLogDb.getTVVideoLogDb(app).selectTvLive();

        assertEquals(2, live.size());
        // The row with order 2 comes back first, so the channels are sorted by order with the
        // highest first.
        assertEquals("CCTV-2", live.get(0).getName());
    }

    @Test
    public void aLiveRecordReportsItsLastModifiedTime() {
        Application app = RuntimeEnvironment.getApplication();
        TVVideoLogDb logDb = TVVideoLogDb.getTVVideoLogDb(app);
        // The current time uses the same 14-digit form as createtime, such as 20240101000000, so a
        // match can only come from modifytime.
        String modified = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        SQLiteDatabase db = DatabaseManager.getInstance(app).openDatabase();
        // There is no CREATE here, so the insert relies on tvlivevideolog already existing in the
        // database's schema; the seven values follow its column order.
        db.execSQL("insert into tvlivevideolog values(?,?,?,?,?,?,?)", new Object[]{"c1", "CCTV-1", "", "udp://239.1.1.1:5000", 0, "20240101000000", modified});
        DatabaseManager.getInstance(app).closeDatabase();

        // The value is checked both through the lookup by id and through the full list, whose
        // first entry is expected to be this row.
        assertEquals(modified, logDb.selecttvlivevideolog("c1").get("modifytime"));
        assertEquals(modified, logDb.selecttvlivevideolog().get(0).get("modifytime"));
    }

    @Test
    public void anOnDemandRecordReportsItsLastModifiedTime() {
        Application app = RuntimeEnvironment.getApplication();
        TVVideoLogDb logDb = TVVideoLogDb.getTVVideoLogDb(app);
        String modified = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        SQLiteDatabase db = DatabaseManager.getInstance(app).openDatabase();
        // The on-demand log takes eight values, one more than the live log.
        db.execSQL("insert into tvdemandvideolog values(?,?,?,?,?,?,?,?)", new Object[]{"v1", "Film", "", "http://127.0.0.1/v1.mp4", 0, 0, "20240101000000", modified});
        DatabaseManager.getInstance(app).closeDatabase();

        assertEquals(modified, logDb.selecttvdemandvideolog("v1").get("modifytime"));
        assertEquals(modified, logDb.selecttvdemandvideolog().get(0).get("modifytime"));
    }
}
