/*
 * Static helpers over the dl_task and favsite tables; each call takes an open database from the
 * caller. Each query reads every matching row into a list of HashMaps keyed by column name,
 * holding the values as strings, and closes the cursor after the loop.
 */
package downloader.paige.com.idownloader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDAO {
	
	public static void saveNewFileInfo(SQLiteDatabase db, long refer_id, String file_name, String dl_url) {
		ContentValues cv = new ContentValues();
		cv.put("refer_id", refer_id);
		cv.put("file_name", file_name);
		cv.put("dl_url", dl_url);
		// New tasks start with status 0, the only status that queryAllFileInfo returns.
		cv.put("status", 0);
		db.insert("dl_task", null, cv);
	}
	
	public static void saveNewFavouriteSite(SQLiteDatabase db, String site_name, String site_url) {
		// Removing the old row first keeps one row per URL. Re-saving a site gives it a new
		// site_id, so it moves to the end of the list ordered by site_id and takes the new name.
		db.delete("favsite", "site_url = ? ", new String[] {site_url});
		ContentValues cv = new ContentValues();
		cv.put("site_name", site_name);
		cv.put("site_url", site_url);
		db.insert("favsite", null, cv);
	}
	
	public static void deleteSite(SQLiteDatabase db, String site_url) {
		db.delete("favsite", "site_url = ? ", new String[] {site_url});
	}
	
	public static void deleteFileInfo(SQLiteDatabase db, long refer_id) {
		// Deletes every row with this refer_id.
		db.delete("dl_task", "refer_id = ? ", new String[] {String.valueOf(refer_id)});
	}
	
	public static List queryAllFileInfo(SQLiteDatabase db) {
		List<Map> result = new ArrayList<Map>();
		Cursor cursor = db.query("dl_task", new String[] { "file_name", "dl_url", "refer_id" },
				"status=?", new String[] { "0" }, null, null, "refer_id");
		
		while (cursor.moveToNext()) {
			Map o = new HashMap();
			String file_name = cursor.getString(cursor.getColumnIndex("file_name"));
			String dl_url = cursor.getString(cursor.getColumnIndex("dl_url"));
			// refer_id is read as a string, so callers parse it back with Long.valueOf.
			String refer_id = cursor.getString(cursor.getColumnIndex("refer_id"));
			o.put("file_name", file_name);
			o.put("dl_url", dl_url);
			o.put("refer_id", refer_id);
			result.add(o);
		} 
		cursor.close();
		return result;
	}
	
	public static List queryAllFavouriteSite(SQLiteDatabase db) {
		List<Map> result = new ArrayList<Map>();
		Cursor cursor = db.query("favsite", new String[] { "site_name", "site_url" },
				null, null, null, null, "site_id");
		
		while (cursor.moveToNext()) {
			Map o = new HashMap();
			String site_name = cursor.getString(cursor.getColumnIndex("site_name"));
			String site_url = cursor.getString(cursor.getColumnIndex("site_url"));
			o.put("site_name", site_name);
			o.put("site_url", site_url);
			result.add(o);
		} 
		cursor.close();
		return result;
	}

}
