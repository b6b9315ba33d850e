/*
 * Keeps named favorites in the favoriteinfo table. insertFavorite adds one and stores the new row
 * ID back on the model, loadAll lists all favorites as ID and name pairs, and deleteById removes
 * one by that ID. Only the name is taken from the model; the reserve columns are always written as
 * 0 or empty.
 */
package com.talbemex.hyuvms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talbemex.hyuvms.database.model.FavoriteInfo;

import java.util.ArrayList;

/**
 *  功能描述：收藏夹操作数据库
 *
 */
public class FavoriteDao {

    private SQLiteDatabase database = null;

    private String[] columns = {"nFavoriteID","chFavoriteName","nReserve1","nReserve2","chReserve1","chReserve2"};

    FavoriteDao(SQLiteDatabase database) {
        this.database = database;
    }

    private ContentValues createValues(FavoriteInfo info) {
        ContentValues values = new ContentValues();
        values.put("chFavoriteName", info.getName());
        values.put("nReserve1",0);
        values.put("nReserve2", 0);
        values.put("chReserve1", "");
        values.put("chReserve2", "");
       return values;
    }

    /**
     * The model's ID is set to the insert result, which is -1 on failure. An exception skips that
     * assignment and leaves the model's ID unchanged.
     */
    public long insertFavorite(FavoriteInfo info){
        long lRet = -1;
        ContentValues values = createValues(info);
        try {
            lRet =  database.insert("favoriteinfo", null, values);
            info.setId(lRet);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return lRet;
    }

    /**
     * Only positions 0 and 1, ID and name, are read from each row.
     */
    public ArrayList<FavoriteInfo> loadAll(){
        Cursor cursor = null;
        try
        {
            cursor =  database.query("favoriteinfo", columns, null, null, null, null, null);
            if(null ==cursor){
               return null;
            }
        }
        catch(SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        // Unlike the query-failure path, a table with no rows gives an empty list, not null.
        ArrayList<FavoriteInfo> favoriteInfoList = new ArrayList<FavoriteInfo>();
        if(cursor.moveToFirst())
        {
            do {
                FavoriteInfo favoriteInfo = new FavoriteInfo();
                //favoriteID
                Long lFavoriteID = cursor.getLong(0);
                //favoriteName
                String strFavoriteName = cursor.getString(1);

                favoriteInfo.setId(lFavoriteID);
                favoriteInfo.setName(strFavoriteName);
                favoriteInfoList.add(favoriteInfo);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return favoriteInfoList;
    }

    public boolean deleteById(long id){
        int lRet = -1;

        try
        {
            String whereClause = "nFavoriteID=" +id;
            lRet =database.delete("favoriteinfo", whereClause,null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // True only when at least one row was deleted; an ID that matches nothing, or an
        // exception, gives false.
        return lRet > 0;
    }
}
