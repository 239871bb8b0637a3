/*
 * SQLiteOpenHelper for the local database funny.db at schema version 1. onCreate runs when the
 * database file is first created. It builds the dl_task and favsite tables, then seeds three
 * default bookmarks. onUpgrade does nothing.
 */
package downloader.paige.com.idownloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "funny.db";
    private static final int version = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dl_task has no primary key or unique constraint, so one refer_id can appear in several
        // rows.
        String sqlTask = "create table dl_task("
                + "refer_id long , " + "file_name varchar(200) not null, "
                + "dl_url varchar(2048) not null,"
                + "status int" + ");";
        db.execSQL(sqlTask);

        // AUTOINCREMENT makes site_id grow with each insert, so the seeded sites get 1, 2 and 3
        // and are listed first, in that order.
        String sqlFavourite = "create table favsite("
                + "site_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "site_name varchar(200) not null, "
                + "site_url varchar(2048) not null" + ");";
        db.execSQL(sqlFavourite);

        // Default bookmarks
        ContentValues cv = new ContentValues();
        cv.put("site_name", "Vimeo: Watch, upload, and share HD and 4K videos with no ads");
        cv.put("site_url", "https://vimeo.com/");
        db.insert("favsite", null, cv);
        // Cleared so that the next insert starts from an empty set of values.
        cv.clear();

        cv.put("site_name", "Tumblr");
        cv.put("site_url", "https://www.tumblr.com/");
        db.insert("favsite", null, cv);
        cv.clear();

        cv.put("site_name", "9GAG - Go Fun Yourself");
        cv.put("site_url", "http://m.9gag.com/");
        db.insert("favsite", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
