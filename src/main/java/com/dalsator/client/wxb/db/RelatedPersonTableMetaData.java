/*
 * Holds the SQLite table name, the column names and the create and drop statements for stored
 * related persons. Queries that reuse these constants stay in step with CREATE_TABLE_SQL.
 */
package com.dalsator.client.wxb.db;

public class RelatedPersonTableMetaData
{
	public static final String TABLE_NAME = "relatedperson";
	public static final String PERSONID = "personId";
	public static final String USERID = "userId";
	public static final String RELATIONSHIP = "relationship";
	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String IDENTITYTYPE = "identityType";
	public static final String IDENTITYID = "identityID";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String CELLPHONENUMBER = "cellphoneNumber";
	public static final String POSTCODE = "postcode";
	public static final String ADDRESS = "address";
	
	/**
	 * In SQLite, declaring personId as an INTEGER primary key makes it an alias for the rowid.
	 * Birthday is TEXT, so its format is whatever the writer stores. IF NOT EXISTS makes running
	 * this statement again harmless.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + "(" + 
			PERSONID + " INTEGER," +
			USERID + " INTEGER," +
			RELATIONSHIP + " INTEGER," +
			NAME + " TEXT," +
			EMAIL + " TEXT," +
			IDENTITYTYPE + " INTEGER," +
			IDENTITYID + " TEXT," +
			GENDER + " INTEGER," +
			BIRTHDAY + " TEXT," +
			CELLPHONENUMBER + " TEXT," +
			POSTCODE + " TEXT," +
			ADDRESS + " TEXT," +
			"PRIMARY KEY (" + PERSONID + ")" + ");";
	
	/**
	 * IF EXISTS lets this run even when the table was never created.
	 */
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS "
		+ TABLE_NAME;

}
