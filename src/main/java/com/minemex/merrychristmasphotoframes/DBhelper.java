/*
 * Stores promotional entries in one SQLite table and reads them back as Employee objects. The
 * nested SQLiteOpenHelper subclass creates the table the first time the database is opened.
 * Callers must call open() before insertEmpDetails, retriveEmpDetails or Reset, since all three
 * use the mDb handle that open() sets, and should call close() afterwards. Bitmaps are turned into
 * byte arrays through Utility on the way in, and back into bitmaps on the way out.
 */
package com.minemex.merrychristmasphotoframes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class DBhelper {

  /**
   * Column names shared by the create statement, inserts and queries. The constant names do not
   * match their column strings (EMP_DESC is "age", EMP_LINK is "dec", EMP_INSTALL is "bec"), so
   * refer to columns only through these constants.
   */
  public static final String EMP_ID = "id";
  public static final String EMP_PHOTO = "photo";
  public static final String EMP_NAME = "name";
  public static final String EMP_DESC = "age";
  public static final String EMP_LINK = "dec";
  public static final String EMP_INSTALL = "bec";
  public static final String EMP_SIZA = "size";
  public static final String EMP_BG = "bg";

  private static final String DATABASE_NAME = "EmployessDB.db";
  private static final int DATABASE_VERSION = 1;
  private static final String EMPLOYEES_TABLE = "Employees";



  /**
   * Every column except id is not null, and name is unique. An insert whose name already exists is
   * rejected for that row, and SQLiteDatabase.insert reports this by returning -1 rather than by
   * throwing.
   */
  private static final String CREATE_EMPLOYEES_TABLE =
     "create table Employees (id integer primary key autoincrement, "
    + "photo blob not null, name text not null unique, age text not null, dec text not null, bec text not null, size text not null, bg blob not null);";

  private final Context mCtx;

  private static class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       db.execSQL(CREATE_EMPLOYEES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Dropping and recreating the table discards every stored entry, so any bump of
       // DATABASE_VERSION wipes the data.
       db.execSQL("DROP TABLE IF EXISTS " + EMPLOYEES_TABLE);
       onCreate(db);
      }
  }

  private DatabaseHelper mDbHelper;
  private SQLiteDatabase mDb;
  
  public void Reset() 
  {
	  	// Reuses the drop-and-recreate logic of onUpgrade to empty the table. mDb is null until
	  	// open() has run.
	  	mDbHelper.onUpgrade(mDb, DATABASE_VERSION, DATABASE_VERSION);
	  }

  public DBhelper(Context ctx) {
    this.mCtx = ctx;
    mDbHelper = new DatabaseHelper(mCtx);
  }

  public DBhelper open() throws SQLException {
    // On the first call this creates the database file, which triggers onCreate.
    mDb = mDbHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    mDbHelper.close();
  }

  public void insertEmpDetails(Employee emp) {
    ContentValues cv = new ContentValues();
    cv.put(EMP_PHOTO, Utility.getBytes(emp.getBitmap()));
    cv.put(EMP_NAME, emp.getName());
    cv.put(EMP_DESC, emp.getDesc());
    cv.put(EMP_LINK, emp.getLINK());
    cv.put(EMP_INSTALL, emp.getInstall());
    cv.put(EMP_SIZA, emp.getSize());
    cv.put(EMP_BG,  Utility.getBytes(emp.getBg1()));
    // The row id or -1 that insert returns is not checked, so a rejected duplicate name goes
    // unnoticed.
    mDb.insert(EMPLOYEES_TABLE, null, cv);
  }

  public Vector<Employee> retriveEmpDetails() throws SQLException {
    String name, desc, link, install;
    // A distinct query over every column except id. With names unique, no two rows can collapse
    // into one.
    Cursor cur =
       mDb.query(true, EMPLOYEES_TABLE, 
    		   new String[] {EMP_PHOTO, EMP_NAME, EMP_DESC, EMP_LINK, EMP_INSTALL, EMP_BG, EMP_SIZA },
              null, null, null, null, null, null);
    Vector<Employee> empList = new Vector<Employee>();
    // The cursor starts before the first row, so an empty table gives an empty Vector.
    while (cur.moveToNext()) {
      byte[] blob = cur.getBlob(cur.getColumnIndex(EMP_PHOTO));
      byte[] bg = cur.getBlob(cur.getColumnIndex(EMP_BG));
      name = cur.getString(cur.getColumnIndex(EMP_NAME));
      desc = cur.getString(cur.getColumnIndex(EMP_DESC));
      link = cur.getString(cur.getColumnIndex(EMP_LINK));
      install = cur.getString(cur.getColumnIndex(EMP_INSTALL));
      String size = cur.getString(cur.getColumnIndex(EMP_SIZA));
      Employee emp = new Employee(Utility.getPhoto(blob),Utility.getPhoto(bg), name, desc, link, install, size);
      empList.add(emp);
    }

    cur.close();
    return empList;
  }

}
