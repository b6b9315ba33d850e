/*
 * Stores and reads per-device channel rows in the channelinfo table through a SQLiteDatabase
 * handed in by the package. createValues turns a ChannelInfo into the column map written by
 * insertChannel, insertAll and updateChannel, and findByDeviceId rebuilds ChannelInfo objects from
 * the same columns, so the two must stay in step. Rows are grouped by nDeviceID, which is the key
 * for deleteByDeviceId and findByDeviceId. updateChannel matches on device ID, channel number and
 * channel type together.
 */
package com.talbemex.hyuvms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talbemex.hyuvms.database.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  功能描述：通道内容数据库操作
 *
 */
public class ChannelDao {

    private SQLiteDatabase database = null;

    /**
     * findByDeviceId reads columns by their position in this array, so reordering it shifts every
     * index used there.
     */
    private final String[] columns = {"nDeviceID", "nChannelNo", "chChannelName","nChannelType","nEnable","nUpdateName","nReserve1", "nReserve2","chReserve1", "chReserve2"};

    ChannelDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Booleans are stored as 1 or 0, and the reserve columns carry model fields: nReserve2 holds
     * the max stream count, chReserve1 the reserve text and chReserve2 the address.
     */
    private ContentValues createValues(ChannelInfo info) {
        ContentValues values = new ContentValues();
        values.put("nDeviceID", info.getDeviceId());
        values.put("nChannelNo", info.getChannelNo());
        values.put("chChannelName", info.getChannelName());
        values.put("nChannelType", info.getChannelType());

        int tempState = 0;
        if(info.isEnabled()){
            tempState = 1;
        }
        values.put("nEnable", tempState);

        tempState = 0;
        if(info.isUpdateName()){
            tempState = 1;
        }
        values.put("nUpdateName", tempState);

        values.put("nReserve1", info.getReserve1());
        values.put("nReserve2", info.getMaxStreamCount());
        values.put("chReserve1", info.getReserveText());
        values.put("chReserve2", info.getAddress());
        return values;
    }

    /**
     * The delete's row count is ignored, so this returns true whenever nothing throws, even if no
     * row matched. The transaction is ended in finally either way and commits only once
     * setTransactionSuccessful has run.
     */
    public boolean deleteByDeviceId(long deviceID){
        int lRet = -1;
        database.beginTransaction();
        try {
            String strDeviceID = String.valueOf(deviceID);
            String whereClause = "nDeviceID=?";
            String[] whereArgs = {strDeviceID};
            database.delete("channelinfo", whereClause,whereArgs);
            database.setTransactionSuccessful();
            lRet = 1;
        } catch (Exception e){
            e.printStackTrace();
            lRet = -1;
        }finally {
            database.endTransaction();
        }
        return lRet > 0;
    }

    public boolean insertChannel(ChannelInfo channelInfo){
        ContentValues values = createValues(channelInfo);

        long retL=-1;
        try
        {
            retL = database.insert("channelinfo", null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // insert reports failure as -1, and an exception also leaves retL at -1.
        return retL!=-1;
    }

    /**
     * Inserts one row at a time with no enclosing transaction and stops at the first failure; rows
     * already inserted stay. An empty list returns true.
     */
    public boolean insertAll(List<ChannelInfo> list){
        for (ChannelInfo info : list)
        {
           if(!insertChannel(info)){
               return false;
           }
        }
        return true;
    }

    public ArrayList<ChannelInfo> findByDeviceId(long deviceId){
        Cursor cursor=null;
        try 
        {
            // The ID is concatenated into the selection, so deviceId 7 gives nDeviceID=7.
            cursor = this.database.query("channelinfo", this.columns,"nDeviceID=" + deviceId, null, null, null, null);
        }
        catch(SQLiteException e) 
        {
            e.printStackTrace();
            return null;
        }

        // Stays null when no row matches, so callers get null both for no rows and for a failed
        // query, never an empty list.
        ArrayList channels = null;
        if(cursor.moveToFirst()){
            channels = new ArrayList<ChannelInfo>();

            do {

                //nDeviceID
                Long lDeviceID = cursor.getLong(0);
                //nChannelNo
                int nChannelNo = cursor.getInt(1);
                //chChannelName
                String chName = cursor.getString(2);
                //nChannelType
                int nChannelType = cursor.getInt(3);
                //nEnable
                boolean bEnable = cursor.getInt(4) != 0;
                //nUpdateName
                boolean bUpdateName = cursor.getInt(5) != 0;
                //nReserve1
                int nReserve1 = cursor.getInt(6);
                //chReserve1
                String chReserve1 = cursor.getString(8);

                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.setDeviceId(lDeviceID);
                channelInfo.setChannelNo(nChannelNo);
                channelInfo.setChannelName(chName);
                channelInfo.setChannelType(nChannelType);
                channelInfo.setEnabled(bEnable);
                channelInfo.setUpdateName(bUpdateName);
                channelInfo.setReserve1(nReserve1);

                channelInfo.setReserveText(chReserve1);
                // Index 7 is nReserve2 and index 9 is chReserve2, matching where createValues
                // stores these two fields.
                channelInfo.setMaxStreamCount(cursor.getInt(7));
                channelInfo.setAddress(cursor.getString(9));

                channels.add(channelInfo);

            }while(cursor.moveToNext());
        }

        cursor.close();

        return channels;

    }

    public boolean updateChannel(ChannelInfo channelInfo){
        ContentValues values = createValues(channelInfo);
        int nRet = -1;
        try
        {
            // Only the row whose device ID, channel number and channel type all equal the model's
            // is rewritten. Those key columns are also in the values, so they are written back
            // unchanged.
            String whereClause = "nDeviceID="+channelInfo.getDeviceId()+" and nChannelNo="+channelInfo.getChannelNo()+" and nChannelType="+channelInfo.getChannelType();
            nRet =database.update("channelinfo", values, whereClause,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // update returns the matched row count, so zero matches still gives true; false comes only
        // when an exception leaves nRet at -1.
        return nRet > -1;
    }

}
