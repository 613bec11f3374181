package cn.renleno.www.player.face.arcface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the faces registered on this terminal: table faceRegister with the columns
 * FaceRegisterInfoHelper reads and writes. A new version drops the old faces.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_FACE_REGISTER = "CREATE TABLE IF NOT EXISTS faceRegister ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "faceId TEXT, "
            + "featureData BLOB, "
            + "registerTime INTEGER, "
            + "timeList TEXT, "
            + "bg1 TEXT, "
            + "bg2 TEXT, "
            + "status INTEGER)";

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FACE_REGISTER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS faceRegister");
        onCreate(db);
    }
}
