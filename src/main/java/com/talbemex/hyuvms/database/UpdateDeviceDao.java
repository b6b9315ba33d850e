/*
 * Stores firmware-upgrade records per device in the updateDevice table. createValues maps eight
 * UpdateDevice fields to columns for insertUpdateDevice. loadAll first checks sqlite_master that
 * the table exists and only then queries and rebuilds the records. deleteById removes rows by
 * device ID inside a transaction.
 */
package com.talbemex.hyuvms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talbemex.hyuvms.database.model.UpdateDevice;

import java.util.ArrayList;

public class UpdateDeviceDao {

    private SQLiteDatabase database = null;

    /**
     * loadAll reads positions 0 to 7 in this order. Device ID and old firmware build time are read
     * as long, and the other six as strings.
     */
    private final String[] columns = {"nDeviceID","mUpdateSID","nShortSN", "nOldFirmwareCode", "nOldFirmwareVersion", "nOldFirmwareBuildTime", "nUpgradeTime", "nDeviceType","nReserve1", "nReserve2","chReserve1", "chReserve2"};

    public UpdateDeviceDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Only these eight columns go into the map; the reserve columns are left out.
     */
    private ContentValues createValues(UpdateDevice info) {
        ContentValues values = new ContentValues();
        values.put("nDeviceID", info.getDeviceId());
        values.put("mUpdateSID", info.getUpdateSid());
        values.put("nShortSN", info.getShortSn());
        values.put("nOldFirmwareCode", info.getOldFirmwareCode());
        values.put("nOldFirmwareVersion", info.getOldFirmwareVersion());
        values.put("nOldFirmwareBuildTime", info.getOldFirmwareBuildTime());
        values.put("nUpgradeTime", info.getUpgradeTime());
        values.put("nDeviceType", info.getDeviceType());
        return values;
    }

    public ArrayList<UpdateDevice> loadAll(){
        // 先确认表是否存在
        int ntable = 0;
        Cursor cursorTable = null;
        try {
            // Counts tables named updateDevice. A count of 0, or a failed query, makes loadAll
            // return null instead of querying a missing table.
            cursorTable = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + "updateDevice"+ "'", null);
            if (cursorTable.moveToFirst())
            {
                ntable = cursorTable.getInt(0);
            }
        } catch (SQLiteException e) {
            ntable = 0;
        }

        // cursorTable is still null when rawQuery itself threw, so it is closed only if it was
        // opened. The catch above does not close it.
        if (cursorTable != null)
        {
            cursorTable.close();
            cursorTable = null;
        }

        if(ntable==0){
            return null;
        }

        Cursor cursor =null;
        try
        {
            cursor =  database.query("updateDevice", columns, null, null, null, null, null);
            if(null ==cursor){
                return null;
            }
        }
        catch(SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        // Stays null when the table exists but has no rows, so callers see null for a missing
        // table, a failed query and an empty table alike.
        ArrayList<UpdateDevice> updateDevices = null;
        if(cursor.moveToFirst())
        {
            updateDevices = new ArrayList<UpdateDevice>();
            do {
                UpdateDevice updateDevice = new UpdateDevice();
                long nDeviceID = cursor.getLong(0);
                String mUpdateSID = cursor.getString(1);
                String nShortSN = cursor.getString(2);
                String nOldFirmwareCode = cursor.getString(3);
                String nOldFirmwareVersion = cursor.getString(4);
                long nOldFirmwareBuildTime = cursor.getLong(5);
                String nUpgradeTime = cursor.getString(6);
                String nDeviceType = cursor.getString(7);

                updateDevice.setDeviceId(nDeviceID);
                updateDevice.setUpdateSid(mUpdateSID);
                updateDevice.setShortSn(nShortSN);
                updateDevice.setOldFirmwareCode(nOldFirmwareCode);
                updateDevice.setOldFirmwareVersion(nOldFirmwareVersion);
                updateDevice.setOldFirmwareBuildTime(nOldFirmwareBuildTime);
                updateDevice.setUpgradeTime(nUpgradeTime);
                updateDevice.setDeviceType(nDeviceType);
                updateDevices.add(updateDevice);

            }while(cursor.moveToNext());
        }
        cursor.close();
        return updateDevices;
    }

    /**
     * Removes every row with this device ID. The count from delete is replaced by 1, so true means
     * only that nothing threw.
     */
    public boolean deleteById(long nDeviceID){
        int lRet = -1;
        database.beginTransaction();
        try {
            String strNDeviceID = String.valueOf(nDeviceID);
            String whereClause = "nDeviceID=?";
            String[] whereArgs = {strNDeviceID};
            lRet =database.delete("updateDevice", whereClause,whereArgs);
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
     * Returns true when insert produced a row ID. The -1 from a failed insert, or an exception,
     * gives false, and the row ID itself is not kept.
     */
    public boolean insertUpdateDevice(UpdateDevice ud){
        ContentValues values = createValues(ud);

        long retL=-1;
        try
        {
            retL = database.insert("updateDevice", null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retL!=-1;
    }
}
