/*
 * Declares the database file, its version and the ordered list of table descriptor class names.
 * Table creation here and CheckDatabase's startup pass both iterate that list, so a table joins
 * the database by adding its class to TABLES.
 */
package cn.renleno.www.player.services.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.BedHistoryPopMsgTable;
import cn.renleno.www.player.services.db.BroadcastScheduleTable;
import cn.renleno.www.player.services.db.BroadcastSelectedTerminalTable;
import cn.renleno.www.player.services.db.CallLocalLogTable;
import cn.renleno.www.player.services.db.FaultReportHistorySubmitTable;
import cn.renleno.www.player.services.db.PlayerAttributeTable;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.db.PluginInfoTable;
import cn.renleno.www.player.services.db.ProgramAudioListTable;
import cn.renleno.www.player.services.db.QuestionnaireSubmitLogTable;
import cn.renleno.www.player.services.db.SystemConfigTable;
import cn.renleno.www.player.services.db.TvDemandVideoLogTable;
import cn.renleno.www.player.services.db.TvHistoryPoMsgTable;
import cn.renleno.www.player.services.db.TvLiveVideoLogTable;
import cn.renleno.www.player.services.db.UserCardTable;
import cn.renleno.www.player.services.db.VideoPlayCurPositionTable;
import cn.renleno.www.player.services.db.WmAnswerLogTable;
import cn.renleno.www.player.services.db.WmRtcLogCallTable;

/**
 * Opens renleno.db. onUpgrade is empty, so column changes are picked up by CheckDatabase
 * comparing each table's select, not by raising VERSION.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "renleno.db";
    private static final int VERSION = 1;

    /**
     * Entries are fully qualified class names because BaseTable.getInstance loads them by
     * reflection. Creation runs in this order, and CheckDatabase.checkTableName expects no two
     * descriptors to share a table name.
     */
    public static final String[] TABLES = {
    	PlayerInfoTable.class.getName(),
  		PlayerAttributeTable.class.getName(),
  		CallLocalLogTable.class.getName(),
  		WmRtcLogCallTable.class.getName(),
  		WmAnswerLogTable.class.getName(),
  		VideoPlayCurPositionTable.class.getName(),
  		TvLiveVideoLogTable.class.getName(),
  		TvDemandVideoLogTable.class.getName(),
        SystemConfigTable.class.getName(),
  		UserCardTable.class.getName(),
  		PluginInfoTable.class.getName(),
  		QuestionnaireSubmitLogTable.class.getName(),
  		TvHistoryPoMsgTable.class.getName(),
  		FaultReportHistorySubmitTable.class.getName(),
  		BroadcastScheduleTable.class.getName(),
  		BroadcastSelectedTerminalTable.class.getName(),
  		ProgramAudioListTable.class.getName(),
		BedHistoryPopMsgTable.class.getName()
    };

    public DBOpenHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when the database is first created, so later opens
        // at VERSION 1 skip it.
        super(context, DBNAME, null, VERSION);
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
    	try {
    		for(String tableName: TABLES) {
    			// An exception from one statement ends the loop and leaves later tables uncreated;
    			// CheckDatabase.checkTableInfo creates any that are still missing on its pass.
    			db.execSQL(BaseTable.getInstance(tableName).getTableCreateSql());
    		}
    	} catch (Exception e) {
    		PlayerLogWriter.getLogWriter().log(e);
    	}
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The default SQLiteOpenHelper.onDowngrade throws, and this empty override lets a file with a
	 * higher stored version open without error or change.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
