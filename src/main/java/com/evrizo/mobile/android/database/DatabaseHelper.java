/*
 * Owns the app's SQLite cache file: it creates the tables and views for contacts, their detail
 * rows, images, personal presence, manager state, IM messages and sessions, and communication
 * history, and it purges rows older than a configurable time to live. SQLiteOpenHelper calls
 * onCreate on a fresh file, and calls onUpgrade or onDowngrade when the stored version differs
 * from the one passed to the constructor. Both of those drop all eight tables and the listed
 * views, then rebuild through onCreate, so no cached row survives a version change. deleteExpired
 * opens the writable database itself and can be called at any time.
 */
package com.evrizo.mobile.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.logging.Logger2;

import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

	// The default TTL is two weeks
	long defaultCacheTtl = 1000l * 60 * 60 * 24 * 14;

	public DatabaseHelper(Context con) {
		// SQLiteOpenHelper compares version 25 with the version stored in the file; raising it
		// triggers onUpgrade, which discards every cached row.
		super(con, "mobileplus.db", null, 25);
	}

	/**
	 * Returns the total number of rows removed from contacts, data, images, pers_pres and
	 * comhistory; managers, immessages and imsessions are not touched. The cutoff is now minus the
	 * TTL: with the default TTL and a clock at 2,000,000,000,000 ms, the cutoff is
	 * 1,998,790,400,000 ms.
	 */
	public int deleteExpired() {
		Date now = new Date();
		PreferenceStore pStore = PreferenceStore.getInstance();
		long ttl = pStore.getLong(PreferenceStore.PreferenceKey.CacheTtl,
				defaultCacheTtl);
		// The Date now holds the cutoff instant rather than the current time.
		now.setTime(System.currentTimeMillis() - ttl);
		// Expiry columns are compared in whole seconds, so the cutoff is divided by 1000; the
		// example cutoff becomes 1998790400.
		String unixTimestamp = String.valueOf(now.getTime() / 1000);
		SQLiteDatabase database = getWritableDatabase();
		int numDeleted = 0;
		// Contacts is a special case
		numDeleted += database.delete("contacts", "lastSeen <= ?",new String[] { "" + now.getTime() });
		// strftime('%s', expiry) turns the stored DATETIME into seconds since the epoch, and rows
		// strictly before the cutoff go. Because expiry defaults to the insert time, a row that
		// never sets it expires one TTL after insertion.
		numDeleted += database.delete("data",
				"strftime('%s',expiry) < '" + unixTimestamp + "'", null);
		numDeleted += database.delete("images",
				"strftime('%s',expiry) < '" + unixTimestamp + "'", null);
		numDeleted += database.delete("pers_pres",
				"strftime('%s',expiry) < '" + unixTimestamp + "'", null);
		numDeleted += database.delete("comhistory",
				"strftime('%s',expiry) < '" + unixTimestamp + "'", null);

		return numDeleted;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement has its own try block, so an SQLException from one is logged and the rest
		// still run; the object that failed is simply missing afterwards.
		try {
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE NOT NULL,fname TEXT,lname TEXT,company TEXT,pnumber TEXT,incall BOOLEAN,imgver TEXT,vcaver TEXT,type TEXT,inlist BOOLEAN,contactStatus TEXT,act_id TEXT,act_exp TEXT,role TEXT,note TEXT,avail INTEGER,idle INTEGER,caps TEXT,timestamp TEXT,contactSync TEXT,lastMatch TEXT,vcardSync TEXT,imgSync TEXT,futurePresenceAccess TEXT,activityAccess TEXT,roleAccess TEXT,noteAccess TEXT,collaboration BOOLEAN,lastSeen LONG);");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_CONTACT");
		}
		try {
			// expiry defaults to the insert time, which deleteExpired compares with the TTL
			// cutoff; cid points at contacts.id through the foreign key.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,type INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,expiry DATETIME DEFAULT CURRENT_TIMESTAMP, FOREIGN KEY (cid) REFERENCES contacts(id) ON DELETE CASCADE )");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_DATA");
		}

		try {
			// Merges data rows with rows built from contact columns (role; pnumber with incall;
			// caps with idle when caps contains MESSAGE), each tagged with a fixed type value, so
			// callers read a single row shape. It needs both tables, which is why it comes after
			// them.
			db.execSQL("CREATE VIEW view_contact_details AS SELECT _id,type,cid,data1,data2,data3,data4,data5,data6 FROM data UNION SELECT _id,6,id,role,'','','','','' FROM contacts WHERE role IS NOT NULL UNION SELECT _id,1,id,pnumber,incall,'','','','' FROM contacts WHERE pnumber IS NOT NULL UNION SELECT _id,2,id,caps,idle,'','','','' FROM contacts WHERE caps LIKE '%MESSAGE%'");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_VIEW_CONTACT_DETAILS");
		}

		try {
			// images has no foreign key to contacts, so its rows leave only through expiry or a
			// rebuild.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,type TEXT,data BLOB,expiry DATETIME DEFAULT CURRENT_TIMESTAMP, thumb BLOB);");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_IMAGES");
		}

		try {
			db.execSQL("CREATE TABLE pers_pres (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,type TEXT,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_PERSONAL_PRESENCE");
		}

		try {
			// A UNION of SELECT * needs equal column counts. pers_pres and data both have _id,
			// cid, type, data1 to data6 and expiry, so adding a column to only one of them makes
			// this view and the next fail to create.
			db.execSQL("CREATE VIEW view_personal_details AS SELECT * FROM pers_pres WHERE type = 5 UNION SELECT * FROM pers_pres WHERE type = 4 UNION SELECT * FROM pers_pres WHERE type = 6 UNION SELECT * FROM data WHERE type IN (7,3,8,9,10,11,12,13,14);");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_VIEW_PERSONAL_DETAILS");
		}

		try {
			// Same shape as view_personal_details, but takes only data rows of types 7 and 3.
			db.execSQL("CREATE VIEW view_personal_details_no_fields AS SELECT * FROM pers_pres WHERE type = 5 UNION SELECT * FROM pers_pres WHERE type = 4 UNION SELECT * FROM pers_pres WHERE type = 6 UNION SELECT * FROM data WHERE type IN (7,3);");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_VIEW_PERSONAL_DETAILS_NO_FIELDS");
		}

		try {
			db.execSQL("CREATE TABLE managers (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,state TEXT);");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_MANAGER_STATE");
		}

		try {
			db.execSQL("CREATE TABLE immessages (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,mType TEXT,mData TEXT,mId TEXT,session TEXT,time TIMESTAMP,isRead INTEGER,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_IM_MESSAGES");
		}

		try {
			db.execSQL("CREATE TABLE imsessions (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,dispName TEXT,time TIMESTAMP,remoteCpt TEXT,localCpt TEXT,replyTo TEXT,active BOOLEAN,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_IM_SESSIONS");
		}

		try {
			// itemId is UNIQUE, so inserting the same history item twice raises a constraint error
			// instead of duplicating it; hidden defaults to 0.
			db.execSQL("CREATE TABLE comhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,itemType TEXT,itemId INTEGER UNIQUE NOT NULL,isSeen TEXT,hidden BOOLEAN DEFAULT 0,contactId TEXT,number TEXT,displayName TEXT,startTime TEXT,data1 TEXT,data2 INTEGER,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,sync_state TEXT,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: SQL_CREATE_TABLE_COMMUNICATION_HISTORY");
		}

		try {
			// The left joins keep history rows that have no matching contact or number. Grouping
			// by itemId collapses the duplicates that arise when several data rows share a number,
			// and rows whose sync_state is 'deleted' are dropped. numbertype is data2 of the
			// matched data row, and the newest startTime comes first.
			db.execSQL("CREATE VIEW view_log_with_presence_and_number_type AS select c._id,itemType,itemId,isSeen,hidden,contactId,number,displayName,startTime,c.data1,c.data2,c.data3,c.data4,c.data5,c.data6,sync_state,incall,act_id,act_exp,role,note,avail,idle,caps,collaboration,timestamp,f.data2 as numbertype from comhistory c left join contacts r on c.contactId = r.id left join data f on c.number = f.data1 where sync_state is not 'deleted' group by itemId order by startTime desc;");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: CREATE_VIEW_COMMUNICATION_HISTORY");
		}

		try {
			// This view and the three after it filter view_log_with_presence_and_number_type, so
			// that view must be created before them; if it failed, these fail too.
			db.execSQL("CREATE VIEW view_inbox_no_voicemail AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType IN ('RECORDING', 'FAX') ");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: CREATE_VIEW_COMMUNICATION_HISTORY_INBOX_NO_VOICEMAIL");
		}

		try {
			// LIKE without wildcards acts as a match on MISSED_CALL, and SQLite's LIKE ignores
			// ASCII case, so lowercase values match as well.
			db.execSQL("CREATE VIEW view_missed_calls AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType LIKE 'MISSED_CALL' ");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: CREATE_VIEW_COMMUNICATION_HISTORY_MISSED_CALLS");
		}

		try {
			db.execSQL("CREATE VIEW view_inbox AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType IN ('VOICEMAIL', 'RECORDING', 'FAX') ");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: CREATE_VIEW_COMMUNICATION_HISTORY_INBOX");
		}

		try {
			db.execSQL("CREATE VIEW view_voicemail AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType IN ('VOICEMAIL') ");
		} catch (SQLException e) {
			Logger2.log("evrizo.debug",
					"Could not execute: CREATE_VIEW_COMMUNICATION_HISTORY_VOICEMAIL");
		}

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding onDowngrade lets a file written with a higher version be opened by rebuilding
		// it; the base SQLiteOpenHelper would throw instead.
		Logger2.log("evrizo.debug", "Downgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS data");
		db.execSQL("DROP TABLE IF EXISTS images");
		db.execSQL("DROP TABLE IF EXISTS pers_pres");
		db.execSQL("DROP TABLE IF EXISTS managers");
		db.execSQL("DROP TABLE IF EXISTS immessages");
		db.execSQL("DROP TABLE IF EXISTS imsessions");
		db.execSQL("DROP TABLE IF EXISTS comhistory");

		db.execSQL("DROP VIEW IF EXISTS view_inbox");
		db.execSQL("DROP VIEW IF EXISTS view_inbox_no_voicemail");
		db.execSQL("DROP VIEW IF EXISTS view_voicemail");
		db.execSQL("DROP VIEW IF EXISTS view_missed_calls");
		db.execSQL("DROP VIEW IF EXISTS view_log_with_presence_and_number_type");

		db.execSQL("DROP VIEW IF EXISTS view_contact_details");
		db.execSQL("DROP VIEW IF EXISTS view_personal_details");
		// Runs after the drops so the rebuilt schema matches the current CREATE statements.
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is attempted: any version change empties the cache, so callers must expect
		// to fetch everything again.
		Logger2.log("evrizo.debug", "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS data");
		db.execSQL("DROP TABLE IF EXISTS images");
		db.execSQL("DROP TABLE IF EXISTS pers_pres");
		db.execSQL("DROP TABLE IF EXISTS managers");
		db.execSQL("DROP TABLE IF EXISTS immessages");
		db.execSQL("DROP TABLE IF EXISTS imsessions");
		db.execSQL("DROP TABLE IF EXISTS comhistory");

		db.execSQL("DROP VIEW IF EXISTS view_inbox");
		db.execSQL("DROP VIEW IF EXISTS view_inbox_no_voicemail");
		db.execSQL("DROP VIEW IF EXISTS view_voicemail");
		db.execSQL("DROP VIEW IF EXISTS view_missed_calls");
		db.execSQL("DROP VIEW IF EXISTS view_log_with_presence_and_number_type");

		db.execSQL("DROP VIEW IF EXISTS view_contact_details");
		db.execSQL("DROP VIEW IF EXISTS view_personal_details");
		onCreate(db);
	}

}
