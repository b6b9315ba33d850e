/*
 * Manages the selectedchannel table, where each row records a device channel by device ID, channel
 * type and number under its own nSelectedID. createValues is shared by insertSelected and
 * updateSelected and never writes nSelectedID, so the database assigns it and updates keep it.
 * Rows can be removed one at a time by selected ID, in bulk by device ID or by chReserve1 text, or
 * all at once.
 */
package com.talbemex.hyuvms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talbemex.hyuvms.database.model.SelectedChannel;

import java.util.ArrayList;

/**
 *  功能描述：选中通道列表管理
 */
public class SelectedChannelDao {

    private SQLiteDatabase database = null;

    /**
     * loadAll reads by position here: 0 selected ID, 1 device ID, 2 channel type, 3 channel
     * number, 4 and 5 the reserve ints, and 6 chReserve1.
     */
    private final String[] columns = {"nSelectedID", "nDeviceID", "nChannelType", "nChannelNo","nReserve1","nReserve2", "chReserve1", "chReserve2"};

    SelectedChannelDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * chReserve1 carries the model's reserve text and is the only text column filled from the
     * model; chReserve2 is always written empty.
     */
    private ContentValues createValues(SelectedChannel selectedChannel) {
        ContentValues values = new ContentValues();
        values.put("nDeviceID", selectedChannel.getDeviceId());
        values.put("nChannelType", selectedChannel.getChannelType());
        values.put("nChannelNo", selectedChannel.getChannelNo());
        values.put("nReserve1", selectedChannel.getReserve1());
        values.put("nReserve2", selectedChannel.getReserve2());
        values.put("chReserve1",selectedChannel.getReserveText());
        values.put("chReserve2", "");
        return values;
    }

    /**
     * Returns the new row ID and stores it on the model. A failed insert gives -1 in both places,
     * while an exception leaves the model untouched.
     */
    public long insertSelected(SelectedChannel selectedChannel){
        ContentValues values = createValues(selectedChannel);

        long retL=-1;
        try
        {
            retL = database.insert("selectedchannel", null, values);
            selectedChannel.setSelectedId(retL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retL;
    }

    public ArrayList<SelectedChannel> loadAll(){
        Cursor cursor=null;
        try
         {
             cursor = database.query("selectedchannel", columns, null, null, null, null, null);
             if(null == cursor)
             {
                 return null;
             }
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            return null;
        }

        // An empty table yields an empty list; null comes back only when the query fails.
        ArrayList<SelectedChannel> selectedChannels = new ArrayList<SelectedChannel>();
        if(cursor.moveToFirst())
        {
            do
            {

                SelectedChannel selectedChannel = new SelectedChannel();

                //nSelectedID
                Long lSelectedID = cursor.getLong(0);
                //nDeviceID
                Long lDeviceID = cursor.getLong(1);
                //nChannelType
                int nChannelType = cursor.getInt(2);
                //nChannelNo
                int nChannelNo = cursor.getInt(3);
                //nReserve1
                int nReserve1 = cursor.getInt(4);
                //nReserve2
                int nReserve2 = cursor.getInt(5);
                // chReserve1
                String chReserve1 = cursor.getString(6);

                //nSelectedID
                selectedChannel.setSelectedId(lSelectedID);
                //nDeviceID
                selectedChannel.setDeviceId(lDeviceID);
                //nChannelType
                selectedChannel.setChannelType(nChannelType);
                //nChannelNo
                selectedChannel.setChannelNo(nChannelNo);
                //nReserve1
                selectedChannel.setReserve1(nReserve1);
                //nReserve2
                selectedChannel.setReserve2(nReserve2);
                // chReserve1
                selectedChannel.setReserveText(chReserve1);

                selectedChannels.add(selectedChannel);

            }while(cursor.moveToNext());
        }

        cursor.close();

        return selectedChannels;

    }

    /**
     * The delete count is replaced by 1, so this returns true whenever nothing throws, even if no
     * row had this ID. The ID is passed as a bound argument rather than concatenated.
     */
    public boolean deleteById(long id){
        int lRet = -1;
        database.beginTransaction();
        try {
            String strSelID = String.valueOf(id);
            String whereClause = "nSelectedID=?";
            String[] whereArgs = {strSelID};
            lRet =database.delete("selectedchannel", whereClause,whereArgs);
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

    /**
     * Same pattern as deleteById, but it matches every row whose chReserve1 equals the given text,
     * so several rows can go at once. The result still reports only whether an exception occurred.
     */
    public boolean deleteByReserve(String chReserve1){
        int lRet = -1;
        database.beginTransaction();
        try {
            String strSelID = chReserve1;
            String whereClause = "chReserve1=?";
            String[] whereArgs = {strSelID};
            lRet =database.delete("selectedchannel", whereClause,whereArgs);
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

    public boolean deleteAll(){
        int lRet = -1;

        try
        {
            // A null where clause makes delete remove every row; the result is false only on an
            // exception.
            String whereClause = null;
            lRet =database.delete("selectedchannel", whereClause,null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return lRet > -1;
    }

    /**
     * Removes all selections for one device inside a transaction. Returns true whenever the delete
     * did not throw, whatever the row count.
     */
    public  boolean deleteByDeviceId(long deviceId)
    {
        int lRet = -1;
        database.beginTransaction();
        try {
            String strDeviceID = String.valueOf(deviceId);
            String whereClause = "nDeviceID=?";
            String[] whereArgs = {strDeviceID};
            database.delete("selectedchannel", whereClause,whereArgs);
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

    public boolean updateSelected(SelectedChannel channelInfo){
        ContentValues values = createValues(channelInfo);
        long lRet = -1;
        try
        {
            // The row is found by the model's selected ID, which comes from insertSelected or
            // loadAll. Updating zero rows still returns true.
            String whereClause = "nSelectedID="+channelInfo.getSelectedId();
            lRet =database.update("selectedchannel", values, whereClause,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return lRet > -1;
    }
}
