/*
 * Keeps the app's local data in one SQLite database of six tables, each with an autoincrement
 * integer id first and text or JSON strings after it. Every method first calls getWritableDatabase
 * and stores the handle in the shared db field, then reads or writes one table. Readers walk a
 * cursor from the first row to past the last one and pick columns by position, so the column order
 * in each create statement must stay in step with the getString indices. Shopping rows are matched
 * by parsing their stored JSON: getShopDataRowId finds a row id, which updateShopData or
 * removeShopData(int) then targets.
 */
package com.dradalio.cookery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySQLiteHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "CookeryDatabase.db";
	/**
	 * Raising this number makes onUpgrade drop all six tables and recreate them empty, so no
	 * stored rows survive a version change.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Database creation sql statement
	private static final String MainTable = 		"MainTable";
	private static final String Main_Column_id =	"Main_Column_id";
	private static final String Main_Column_Data =	"Main_Column_Data";
	/**
	 * Column positions are id 0 and data 1, and getMainCategory reads index 1.
	 */
	private static final String CreateMainTable =	"create table "
			+ MainTable
			+ "("
			+ Main_Column_id + " integer primary key autoincrement, "
			+ Main_Column_Data + " longtext" + ");";


	private static final String FavTable = 		"FavTable";
	private static final String Fav_Column_id =	"Fav_Column_id";
	private static final String Fav_Column_Post_Id =	"Fav_Column_Post_Id";
	private static final String Fav_Column_Data =		"Fav_Column_Data";
	/**
	 * Column positions are id 0, post id 1 and data 2: getFavPostIds reads index 1 and getFavData
	 * reads index 2.
	 */
	private static final String CreateFavTable =	"create table "
			+ FavTable
			+ "("
			+ Fav_Column_id + " integer primary key autoincrement, "
			+ Fav_Column_Post_Id + " text, "
			+ Fav_Column_Data + " longtext" + ");";
	
	private static final String ShopTable = 		"ShopTable";
	private static final String Shop_Column_id =	"Shop_Column_id";
	private static final String Shop_Column_Post_Id =	"Shop_Column_Post_Id";
	private static final String Shop_Column_Data =	"Shop_Column_Data";
	/**
	 * The data column at index 2 holds a JSON object; getShopData reads its "language" key and
	 * getShopDataRowId its "data" array.
	 */
	private static final String CreateShopTable =	"create table "
			+ ShopTable
			+ "("
			+ Shop_Column_id + " integer primary key autoincrement, "
			+ Shop_Column_Post_Id + " text, "
			+ Shop_Column_Data + " longtext" + ");";
	
	private static final String IngTable = 		"IngTable";
	private static final String Ing_Column_id =	"Ing_Column_id";
	private static final String Ing_Column_Post_Id =	"Ing_Column_Post_Id";
	private static final String Ing_Column_Name =	"Ing_Column_Name";
	private static final String Ing_Column_Value =	"Ing_Column_Value";
	/**
	 * Column positions are id 0, post id 1, name 2 and value 3: getIngData returns names from
	 * index 2 and getIngValue returns the value from index 3.
	 */
	private static final String CreateIngTable =	"create table "
			+ IngTable
			+ "("
			+ Ing_Column_id + " integer primary key autoincrement, "
			+ Ing_Column_Post_Id + " text, "
			+ Ing_Column_Name + " text, "
			+ Ing_Column_Value + " text" + ");";

	private static final String ShakeTable = 		"ShakeTable";
	private static final String Shake_Column_id =	"Shake_Column_id";
	private static final String Shake_Column_Data =	"Shake_Column_Data";
	/**
	 * Column positions are id 0 and data 1, and getShakeData reads index 1.
	 */
	private static final String CreateShakeTable =	"create table "
			+ ShakeTable
			+ "("
			+ Shake_Column_id + " integer primary key autoincrement, "
			+ Shake_Column_Data + " longtext" + ");";


	private static final String CommonIngTable = 		"CommonIngTable";
	private static final String Common_Ing_id =	"Common_Ing_id";
	private static final String Common_Ing_Language = 		"Common_Ing_Language";
	private static final String Common_Ing_Title =	"Common_Ing_Title";
	/**
	 * Column positions are id 0, language 1 and title 2, matching the indices in
	 * getCommonIngredientData.
	 */
	private static final String CreateCommonIngTable = 	"create table "
			+ CommonIngTable
			+ "("
			+ Common_Ing_id + " integer primary key autoincrement, "
			+ Common_Ing_Language + " text, "
			+ Common_Ing_Title + " longtext" + ");";
	
	private Context context;
	/**
	 * Shared handle that every public method overwrites with getWritableDatabase before use.
	 */
	private SQLiteDatabase db;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CreateMainTable);
		database.execSQL(CreateFavTable);
		database.execSQL(CreateShopTable);
		database.execSQL(CreateIngTable);
		database.execSQL(CreateShakeTable);
		database.execSQL(CreateCommonIngTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MainTable);
		db.execSQL("DROP TABLE IF EXISTS " + FavTable);
		db.execSQL("DROP TABLE IF EXISTS " + ShopTable);
		db.execSQL("DROP TABLE IF EXISTS " + IngTable);
		db.execSQL("DROP TABLE IF EXISTS " + ShakeTable);
		db.execSQL("DROP TABLE IF EXISTS " + CommonIngTable);
		onCreate(db);
	}

	// All My Common Ingredient
	public ArrayList<String> getCommonIngredientData(String language) {
		// Reads the whole table and filters by language in Java rather than in SQL. For example,
		// rows (1,"en","Salt") and (2,"fr","Sel") with language "en" give ["Salt"]. A null
		// language argument throws a NullPointerException at the equals call.
		ArrayList<String> arrLine = new ArrayList<String>();
		
		db = this.getWritableDatabase();

		String list_sql = "select * from " + CommonIngTable + ";";
		
		Cursor line_info = db.rawQuery(list_sql, null);
		// On an empty table moveToFirst leaves the cursor past the end, so the loop never runs and
		// an empty list is returned.
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			if (language.equals(line_info.getString(1))) {
				arrLine.add(line_info.getString(2));
			}
			line_info.moveToNext();
		}
		
		line_info.close();
		
		return arrLine;
	}


	/**
	 * The title comes before the language here, the reverse of the column order in the table.
	 */
	public void insertCommonIngredientData(String Common_Ing_Title_, String Common_Ing_Language_) {
		db = this.getWritableDatabase();
		
		try {
			ContentValues values = new ContentValues();
			values.put(Common_Ing_Title, Common_Ing_Title_);
			values.put(Common_Ing_Language, Common_Ing_Language_);
			db.insert(CommonIngTable, null, values);
			values.clear();
		} 
		catch (Exception e) { e.printStackTrace(); }
		db.close();
	}

	public void removeCommonIngredientData() {
		db = this.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete(CommonIngTable, null, null);
		db.close();
	}

	// Shake
	public ArrayList<String> getShakeData() {
		ArrayList<String> arrLine = new ArrayList<String>();

		db = this.getWritableDatabase();

		String list_sql = "select * from " + ShakeTable + ";";

		Cursor line_info = db.rawQuery(list_sql, null);
		line_info.moveToFirst();

		while ( !line_info.isAfterLast() ) {
			arrLine.add(line_info.getString(1));
			line_info.moveToNext();
		}

		line_info.close();

		return arrLine;
	}


	public void insertShakeData(String Shake_Column_Data_) {
		db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(Shake_Column_Data, Shake_Column_Data_);
			db.insert(ShakeTable, null, values);
			values.clear();
		}
		catch (Exception e) { e.printStackTrace(); }
		db.close();

	}

	public void removeShakeData() {
		db = this.getWritableDatabase();
		db.delete(ShakeTable, null, null);
		db.close();
	}


	// Me Ingredient
	public ArrayList<String> getIngData(String Ing_Column_Post_Id_) {
		ArrayList<String> arrLine = new ArrayList<String>();
		
		db = this.getWritableDatabase();

		String list_sql = "select * from " + IngTable 
				+ " where " + Ing_Column_Post_Id + " = ?;";
		
		// String.valueOf turns a null post id into the text "null", so it matches only rows stored
		// with that literal text.
		Cursor line_info = db.rawQuery(list_sql, new String[] { String.valueOf(Ing_Column_Post_Id_) });
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			// Returns ingredient names only, not their values.
			arrLine.add(line_info.getString(2));
			line_info.moveToNext();
		}
		
		line_info.close();
		
		return arrLine;
	}


	public void insertIngData(String Ing_Column_Post_Id_, String Ing_Column_Name_, String Ing_Column_Value_) {
		db = this.getWritableDatabase();
		
		try {
			ContentValues values = new ContentValues();
			values.put(Ing_Column_Post_Id, Ing_Column_Post_Id_);
			values.put(Ing_Column_Name, Ing_Column_Name_);
			values.put(Ing_Column_Value, Ing_Column_Value_);
			db.insert(IngTable, null, values);
			values.clear();
		} 
		catch (Exception e) { e.printStackTrace(); }
		db.close();
	}


	/**
	 * Reports true when at least one row has both this name and this post id. Duplicate rows still
	 * give true.
	 */
	public boolean IsExistIngData(String Ing_Column_Post_Id_, String Ing_Column_Name_) {
		String selectQuery = "select * from " + IngTable 
				+ " where " + Ing_Column_Name + " = ? and " + Ing_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { Ing_Column_Name_, String.valueOf(Ing_Column_Post_Id_) });
		
		if(cursor.getCount() > 0) {
			cursor.close();
			db.close();
			return true;
		}else {
			cursor.close();
			db.close();
			return false;
		}
	}
	
	
	/**
	 * Checks only the post id, so true means the recipe has at least one ingredient row of any
	 * name.
	 */
	public boolean IsExistIngData(String Ing_Column_Post_Id_) {
		String selectQuery = "select * from " + IngTable 
				+ " where " + Ing_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Ing_Column_Post_Id_) });
		
		if(cursor.getCount() > 0) {
			cursor.close();
			db.close();
			return true;
		}else {
			cursor.close();
			db.close();
			return false;
		}
	}
	
	public String getIngValue(String Ing_Column_Post_Id_, String Ing_Column_Name_) {
		db = this.getWritableDatabase();

		String list_sql = "select * from " + IngTable 
				+ " where " + Ing_Column_Name + " = ? and " + Ing_Column_Post_Id + " = ?;";
		
		Cursor line_info = db.rawQuery(list_sql, new String[] { Ing_Column_Name_, String.valueOf(Ing_Column_Post_Id_) });
		line_info.moveToFirst();  
		
		// Stays empty when no row matches, so "" is the result for an unknown name or post id.
		String _Value_ = "";
		
		while ( !line_info.isAfterLast() ) {
			// Each matching row overwrites the last, so when there are duplicates the value from
			// the last row in cursor order wins.
			_Value_ = line_info.getString(3);
	     	line_info.moveToNext();
		}
		
		line_info.close();
		
		return _Value_;
	}


	/**
	 * Changes every row that has this name and post id. When none match it changes nothing,
	 * because it never inserts.
	 */
	public void updateIngData(String Ing_Column_Post_Id_, String Ing_Column_Name_, String Ing_Column_Value_) {
		String sqlQurey = "update " + IngTable + " set "
				+ Ing_Column_Value + " = ? where "
				+ Ing_Column_Name + " = ? and "
				+ Ing_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		db.execSQL(sqlQurey, new Object[] { Ing_Column_Value_, Ing_Column_Name_, Ing_Column_Post_Id_ });
		db.close();
	}

	/**
	 * Deletes all rows with this name and post id, duplicates included.
	 */
	public void removeIngData(String Ing_Column_Post_Id_, String Ing_Column_Name_) {
		String sqlQurey = "delete from " + IngTable
				+ " where " + Ing_Column_Name + " = ? and " + Ing_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		db.execSQL(sqlQurey, new Object[] { Ing_Column_Name_, Ing_Column_Post_Id_ });
	}
	
	// Shopping List Table
	public ArrayList<String> getShopData(String _language) {
		// Returns the raw JSON text of each row whose "language" value equals the argument.
		ArrayList<String> arrLine = new ArrayList<String>();
		JSONObject _Data;
		String _Row_Data = "";
		
		db = this.getWritableDatabase();

		String list_sql = "select * from " + ShopTable + ";";
		
		Cursor line_info = db.rawQuery(list_sql, null);
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			try {
				_Row_Data = line_info.getString(2);
				_Data = new JSONObject(_Row_Data);
				if(_Data.getString("language").equals(_language)) {
					arrLine.add(_Row_Data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			line_info.moveToNext();
		}
		
		line_info.close();
		
		return arrLine;
	}
	
	/**
	 * Counts rows with this post id and returns true when there is at least one.
	 */
	public boolean IsExistShopData(String Shop_Column_Post_Id_) {
		String selectQuery = "select * from " + ShopTable 
				+ " where " + Shop_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Shop_Column_Post_Id_) });
		
		if(cursor.getCount() > 0) {
			cursor.close();
			db.close();
			return true;
		}else {
			cursor.close();
			db.close();
			return false;
		}
	}
	
	// Row id of the last shop entry whose "data" array matches, or -1
	public int getShopDataRowId(JSONArray _Data) {
		JSONObject _Data_;
		String _Row_Data = "";
		int _ID_ = -1;
		
		db = this.getWritableDatabase();

		String list_sql = "select * from " + ShopTable + ";";
		
		Cursor line_info = db.rawQuery(list_sql, null);
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			try {
				_Row_Data = line_info.getString(2);
				_Data_ = new JSONObject(_Row_Data);
				// Compares the serialized arrays as text, so element order and value types must
				// match exactly. For example, [1] and ["1"] serialize as different strings and do
				// not match.
				if(_Data_.getJSONArray("data").toString().equals(_Data.toString())) {
					_ID_ = line_info.getInt(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			line_info.moveToNext();
		}
		
		line_info.close();
		
		return _ID_;
	}


	/**
	 * Adds a new row on every call with no duplicate check; IsExistShopData reports whether the
	 * post id already has a row.
	 */
	public void insertShopData(String Shop_Column_Post_Id_, String Shop_Column_Data_) {
		db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(Shop_Column_Post_Id, Shop_Column_Post_Id_);
			values.put(Shop_Column_Data, Shop_Column_Data_);
			db.insert(ShopTable, null, values);
			values.clear();
		} 
		catch (Exception e) { e.printStackTrace(); }
		db.close();
	}

	/**
	 * Targets a single row by its autoincrement id, as returned by getShopDataRowId.
	 */
	public void updateShopData(int Shop_Column_id_, String Shop_Column_Data_){
	
		// An id of -1, which getShopDataRowId returns when nothing matches, selects no row, so the
		// update changes nothing.
		String sqlQurey = "update " + ShopTable + " set " + Shop_Column_Data + " = ? where " + Shop_Column_id + " = ?;";
		db = this.getWritableDatabase();
		db.execSQL(sqlQurey, new Object[] { Shop_Column_Data_, Shop_Column_id_ });
		db.close();
	}

	/**
	 * Deletes at most one row, because the id is the primary key; -1 deletes nothing.
	 */
	public void removeShopData(int Shop_Column_id_) {
		String sqlQurey = "delete from " + ShopTable + " where " + Shop_Column_id + " = ?;";
		db = this.getWritableDatabase();
		db.execSQL(sqlQurey, new Object[] { Shop_Column_id_ });
	}
	
	/**
	 * Deletes every shopping row saved under this post id.
	 */
	public void removeShopData(String Shop_Column_Post_Id_) {
		String sqlQurey = "delete from " + ShopTable + " where " + Shop_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		db.execSQL(sqlQurey, new Object[] { Shop_Column_Post_Id_ });
	}

	/**
	 * Empties the whole shopping table, whatever the language of each row.
	 */
	public void removeShopData() {
		db = this.getWritableDatabase();
		db.delete(ShopTable, null, null);
		db.close();
	}
	
//  My Fav	
	public ArrayList<String> getFavData() {
		// Returns the stored data strings from column index 2, one per favourite row.
		ArrayList<String> arrLine = new ArrayList<String>();

		db = this.getWritableDatabase();
	
		String list_sql = "select * from " + FavTable + ";";
		
		Cursor line_info = db.rawQuery(list_sql, null);
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			arrLine.add(line_info.getString(2));
	     	line_info.moveToNext();
		}
		
		line_info.close();
		
		return arrLine;
	}
	
	/**
	 * Returns post ids from column index 1; a caller can test membership with this list before
	 * calling insertFavData.
	 */
	public ArrayList<String> getFavPostIds() {
		ArrayList<String> arrLine = new ArrayList<String>();

		db = this.getWritableDatabase();
	
		String list_sql = "select * from " + FavTable + ";";
		
		Cursor line_info = db.rawQuery(list_sql, null);
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			arrLine.add(line_info.getString(1));
	     	line_info.moveToNext();
		}
		
		line_info.close();
		
		return arrLine;
	}


	/**
	 * Adds a row on every call with no duplicate check, so the same post id can be stored more
	 * than once.
	 */
	public void insertFavData(String Fav_Column_Post_Id_, String Fav_Column_Data_) {
		db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(Fav_Column_Post_Id, Fav_Column_Post_Id_);
			values.put(Fav_Column_Data, Fav_Column_Data_);
			db.insert(FavTable, null, values);
			values.clear();
		} 
		catch (Exception e) { e.printStackTrace(); }
		db.close();
	}
	

	/**
	 * Deletes every favourite row with this post id, so duplicates are removed together.
	 */
	public void removeFavData(String Fav_Column_Post_Id_) {
		String sqlQurey = "delete from " + FavTable + " where " + Fav_Column_Post_Id + " = ?;";
		db = this.getWritableDatabase();
		db.execSQL(sqlQurey, new Object[] { Fav_Column_Post_Id_ });
	}

	public void removeFavData() {
		db = this.getWritableDatabase();
		db.delete(FavTable, null, null);
		db.close();
	}

//  Main Category
	public ArrayList<String> getMainCategory() {
		// Returns the data column of every row in table order.
		ArrayList<String> arrLine = new ArrayList<String>();

		db = this.getWritableDatabase();

		String list_sql = "select * from " + MainTable + ";";
		
		Cursor line_info = db.rawQuery(list_sql, null);
		line_info.moveToFirst();  
		
		while ( !line_info.isAfterLast() ) {
			arrLine.add(line_info.getString(1));
	     	line_info.moveToNext();
		}
		
		line_info.close();
		
		return arrLine;
	}

	/**
	 * Stores one data string as a new row; removeMainData clears all rows before a fresh set is
	 * inserted.
	 */
	public void insertMainData(String Main_Column_Data_) {
		db = this.getWritableDatabase();
		
		try {
			ContentValues values = new ContentValues();
			values.put(Main_Column_Data, Main_Column_Data_);
			db.insert(MainTable, null, values);
			values.clear();
		} 
		catch (Exception e) { e.printStackTrace(); }
		db.close();
	}


	public void removeMainData() {
		db = this.getWritableDatabase();
		// A null where clause deletes every main table row.
		db.delete(MainTable, null, null);
		db.close();
	}

}
