/*
 * Reads and writes rows of the "relatedperson" table through the database returned by
 * WXBDataBaseHelper.openDatabase(). A PersonBean becomes a row through getContentValues and comes
 * back through the PersonBean(Cursor) constructor. Delete, update and single lookup match rows by
 * personId, while both insert paths use SQLite replace, so a row that conflicts with the table's
 * constraints is replaced rather than rejected. Every data method is synchronized on the instance,
 * so calls made through the one instance from getInstance run one at a time.
 */
package com.dalsator.client.wxb.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsator.client.wxb.db.WXBDataBaseHelper;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	@ClassName: RelatedPersonDao
 *	@Description: 关联人
 *
 */
public class RelatedPersonDao {

	/**
	 * Log tag; bulkInsert appends extra text to it for each inserted row.
	 */
	private static final String TAG = "RelatedPersonDao---> zhangsan";

	
	/**
	 * Created lazily by getInstance and reused afterwards, so the Context passed on the first call
	 * is the one the helper is built from.
	 */
	public static RelatedPersonDao relatedPersonDao = null;
	private WXBDataBaseHelper mHelper;
	
	/**
	 * Returns the shared instance, creating it on the first call; on later calls the context
	 * argument is ignored.
	 */
	public static RelatedPersonDao getInstance(Context context){
		
		if(relatedPersonDao == null){
			relatedPersonDao = new RelatedPersonDao(context);
		}
		
		return relatedPersonDao;
	}
	
	/**
	 * Public, so callers can also build separate instances; each one still gets the helper from
	 * WXBDataBaseHelper.getInstance.
	 */
	public RelatedPersonDao(Context context){
		
		mHelper = WXBDataBaseHelper.getInstance(context);
		
	}
	
	/**
	 * 批量插入关联人
	 * @param list
	 */
	public synchronized void bulkInsert(List<PersonBean> list){
		
		// An empty list returns before the database is opened; a null list throws
		// NullPointerException here.
		if(list.size() == 0)
			return;
		
		SQLiteDatabase db = mHelper.openDatabase();
		
		try
		{
			
            // All rows go into one transaction, so the batch is committed whole or not at all.
            db.beginTransaction();  //手动设置开始事务
            
            for(int i=0; i<list.size(); i++){
            	
            	// replaceOrThrow raises SQLException on failure, which sends control to the catch
            	// block and aborts the remaining rows.
            	db.replaceOrThrow("relatedperson", null, getContentValues(list.get(i)));
            	
            	Log.i(TAG+"插入数据库", list.get(i).toString());
            }
            	
            
            //设置事务处理成功，不设置会自动回滚不提交
            db.setTransactionSuccessful(); 
        }
        catch(Exception e)
        {
        	
        	// setTransactionSuccessful was skipped, so endTransaction rolls back the whole
        	// batch; the exception goes on to the caller.
        	e.printStackTrace();
        	throw e;
        }
        finally
        {
            // Runs on both paths: it commits if setTransactionSuccessful was reached and otherwise
            // rolls back.
            db.endTransaction();    //处理完成
        }

	}
	
	/*
	 * *********************************
	 * 添加关联人
	 * *********************************
	 */
	
	public synchronized void insert(PersonBean p){
		
		SQLiteDatabase db = mHelper.openDatabase();
		
		// Runs without an explicit transaction, and replace reports failure through its return
		// value rather than an exception; that value is not used here.
		db.replace("relatedperson", null, getContentValues(p));
		
	}
	
	
	/*
	 * *********************************
	 * 删除一条关联人数据
	 * *********************************
	 */

	public synchronized void deleteRelatedPerson(String  personId){
		
		SQLiteDatabase db = mHelper.openDatabase();
		
		// Removes every row whose personId equals the argument; with no match nothing is deleted
		// and no error is raised.
		db.delete("relatedperson", "personId = ?", new String[]{personId});
		
	}

	
	
	/*
	 * *********************************
	 * 读取关联人的列表数据
	 * *********************************
	 */

	public synchronized ArrayList<PersonBean> getRelatedPersonList(){
		
		SQLiteDatabase db = mHelper.openDatabase();

		ArrayList<PersonBean> list = new ArrayList<PersonBean>();
		PersonBean person;
		
		// Null column, selection and order arguments mean all columns of all rows, in whatever
		// order SQLite returns them.
		Cursor cursor = db.query("relatedperson", null, null, null, null, null, null);
		if (cursor != null){
			if (cursor.getCount() > 0){
				
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					person = new PersonBean(cursor);
					list.add(person);
					
					// Builds a second PersonBean from the same row just for the log line; the one
					// added to the list is the bean from the line above.
					Log.i(TAG, new PersonBean(cursor).toString());
				}
				
			}
			
			cursor.close();
		}
				
		// Returns an empty list, not null, when the table has no rows.
		return list;
		
	}
	
	
	
	

	/*
	 * ***************************
	 * 更新关联人表
	 * ***************************
	 */
	
	public synchronized void updateRelatedPerson(PersonBean bean){
		
		// A null bean is ignored without any error.
		if(bean != null){
			SQLiteDatabase db = mHelper.openDatabase();
			
			// Writes the same twelve columns as getContentValues, including personId itself.
			ContentValues cv = new ContentValues();
			cv.put("address", bean.getAddress());
			cv.put("birthday", bean.getBirthday());
			cv.put("cellphoneNumber", bean.getCellphoneNumber());
			cv.put("email", bean.getEmail());
			cv.put("identityID", bean.getIdentityID());
			cv.put("name", bean.getName());
			cv.put("postcode", bean.getPostcode());
			
			cv.put("userId", bean.getUserId());
			
			cv.put("gender", bean.getGender());
			cv.put("identityType", bean.getIdentityType());
			cv.put("personId", bean.getPersonId());
			cv.put("relationship", bean.getRelationship());
			
			// Changes every row with a matching personId; if none matches, nothing is written and
			// no row is inserted.
			db.update("relatedperson", cv, "personId = ? ", new String[]{String.valueOf(bean.getPersonId())});
			
		}
		
	}

	
	/*
	 * *********************************
	 * 清空关联人表
	 * *********************************
	 */
	
	public synchronized void clear(){
		
		// Deletes all rows but keeps the table.
		mHelper.openDatabase().delete("relatedperson", null, null);
		
	}
	

	
	/*
	 * *********************************
	 * 获取关联人
	 * ContentValues
	 * @param bean = 关联人对象
	 * return ContentValues
	 * *********************************
	 */
	
	public ContentValues getContentValues(PersonBean bean){
		// Column names here must match the table's columns; insert and bulkInsert both depend on
		// this mapping.
		ContentValues cv = new ContentValues();
			
			cv.put("address", bean.getAddress());
			cv.put("birthday", bean.getBirthday());
			cv.put("cellphoneNumber", bean.getCellphoneNumber());
			cv.put("email", bean.getEmail());
			cv.put("identityID", bean.getIdentityID());
			cv.put("name", bean.getName());
			cv.put("postcode", bean.getPostcode());
			
			cv.put("userId", bean.getUserId());
			
			cv.put("gender", bean.getGender());
			cv.put("identityType", bean.getIdentityType());
			cv.put("personId", bean.getPersonId());
			cv.put("relationship", bean.getRelationship());
			
		return cv;
	}
	
	public synchronized PersonBean getRelatedPerson(String id) {

		SQLiteDatabase db = mHelper.openDatabase();
		PersonBean person = null;
		
		// String.valueOf on a null id gives the text "null", which is then matched as an ordinary
		// personId value.
		Cursor cursor = db.query("relatedperson", null, "personId = ?", new String[]{String.valueOf(id)}, null, null,
				null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				
				// If several rows share the id, the loop leaves the last one in person; with no
				// row the method returns null.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					person = new PersonBean(cursor);
				}
			}
			
			cursor.close();
		}
		return person;

		
	}
	
	
}
