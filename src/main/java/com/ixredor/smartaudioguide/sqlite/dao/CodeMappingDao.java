/*
 * Stores code mappings, each a numeric code with content and translation text, in a table named
 * after CodeMappingModel, using BaseDao's helpers. switchBookList replaces all rows with those
 * parsed from a tab-separated file and then deletes that file. insertTest fills codes 0 to 65535
 * with generated text, and selectByCode fetches one row. Both bulk loaders call deleteAll first,
 * then take the shared LOCK and insert inside one transaction on MyApplication.database.
 */
package com.ixredor.smartaudioguide.sqlite.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixredor.smartaudioguide.MyApplication;
import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.a.FileUtils;
import com.ixredor.smartaudioguide.sqlite.BaseDao;
import com.ixredor.smartaudioguide.sqlite.model.CodeMappingModel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CodeMappingDao extends BaseDao {

    private final static String TAG = "CodeMappingDao";
    
    public CodeMappingDao() {
        super(CodeMappingModel.class);
    }

    @Override
    protected String getKeyField() {
        return null;
    }

    @Override
    protected String[] getIndexFields() {
        // code is the only indexed column.
        return new String[] {"code"};
    }
    
    @Override
    protected String[] getUnContainsFields() {
        // serialVersionUID is listed so that it is left out of the model fields handled as
        // columns.
        return new String[] {"serialVersionUID"};
    }
    
    public void insertTest() {
        deleteAll();
        
        synchronized (LOCK) {
            SQLiteDatabase db = MyApplication.database.getWritableDatabase();
            db.beginTransaction();

            String tableName = mClass.getSimpleName();

            // Produces 65536 rows, codes 0 through 65535, the same last code at which
            // switchBookList stops reading.
            for (int i = 0; i < 65536; i++) {
                CodeMappingModel model = new CodeMappingModel();
                model.setCode(i);
                model.setContent("content " + i);
                model.setTranslation("translation " + i);

                ContentValues values = new ContentValues();
                values.put("code", model.getCode());
                values.put("content", model.getContent());
                values.put("translation", model.getTranslation());
                db.insert(tableName, null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
    
    public CodeMappingModel selectByCode(String code) {
        // The code string is the only selection value. The first match is returned, or null when
        // nothing matches.
        ArrayList<?> results = select(new String[] {code});
        return results.size() > 0 ? (CodeMappingModel) results.get(0) : null;
    }
    
    /**
     * 切换文件步骤：<br>
     * 	清空数据表数据<br>
     *  插入新的书籍列表<br>
     *  删除书籍列表文件
     * @param bookCode 除第一行外，编码等于该值的行被跳过
     * @param pathname 书籍列表文件路径
     */
    public void switchBookList(int bookCode, String pathname) {
        // deleteAll runs before LOCK is taken, so clearing and reloading are not one atomic step.
        deleteAll();

        synchronized (LOCK) {
            SQLiteDatabase db = MyApplication.database.getWritableDatabase();
            db.beginTransaction();

            String tableName = mClass.getSimpleName();

            BufferedReader reader = null;
            
            try {
            	int lineCount = 0;
            	
                 FileInputStream inputStream = new FileInputStream(pathname);
                 reader = new BufferedReader(new InputStreamReader(inputStream));
                 
            	String line;
                while ((line = reader.readLine()) != null) {
                	lineCount += 1;
                    String content = "";
                    String translation = "";

                    // Expected line form is code, tab, then content and translation joined by '>'.
                    // For example, "12\tHello>Bonjour" gives code 12, content "Hello" and
                    // translation "Bonjour", while a bare "12" leaves both texts empty. Text after
                    // a second tab or a second '>' is dropped.
                    String[] splits = line.split("\t");
                    // A non-numeric code throws here. Reading stops, but rows inserted before it
                    // are still committed below.
                    int code = Integer.parseInt(splits[0]);
                    if (splits.length > 1) {
                    	splits = splits[1].split(">");
                        content = splits[0];
                        if (splits.length > 1)
                            translation = splits[1];
				    }

                    // The first line is always kept, even when its code equals bookCode.
                    if (code == bookCode && lineCount != 1)
                    	continue;

                    ContentValues values = new ContentValues();
                    values.put("code", code);
                    values.put("content", content);
                    values.put("translation", translation);
                    db.insert(tableName, null, values);
                     
                    // The row with code 65535 is inserted first, then every later line is ignored.
                    if (code == 65535) {
                    	AppLog.info(TAG, "List line 65535, break");
                    	break;
                    }
                }
                 
			} catch (Exception e) {
                AppLog.error(TAG, e);
			} finally {
				// reader stays null when opening the file failed, so there is nothing to close.
				if (reader != null)
					try {
						reader.close();
					} catch (IOException e) {
						AppLog.error(TAG, e);
					}
			}

            // Reached after both a normal finish and a caught exception, so whatever was inserted
            // gets committed.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }

        // The file is deleted outside the lock, even when reading it failed.
        FileUtils.deleteFile(pathname);
    }
}
