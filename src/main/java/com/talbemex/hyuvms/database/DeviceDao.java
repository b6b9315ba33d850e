/*
 * Persists device records in the deviceinfo table, passing six text fields through encrypt of the
 * CryptoUtil singleton on every write. createValues builds the column map shared by insertDevice
 * and updateDevice. It leaves out nDeviceID, so the database supplies the row ID on insert and an
 * update keeps it. loadAll reads every row back and uses its flag to choose whether those six
 * columns go through decrypt, through decode, or are taken as stored. deleteById and updateDevice
 * pick the row by nDeviceID.
 */
package com.talbemex.hyuvms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talbemex.hyuvms.database.model.DeviceInfo;
import com.talbemex.hyuvms.database.util.CryptoUtil;

import java.util.ArrayList;

/**
 *  功能描述：设备数据操作类
 *
 */
public class DeviceDao {

    private SQLiteDatabase database = null;

    /**
     * loadAll reads by position in this list. For example, index 5 is chDeviceAddr, 15 is
     * chDDNSAddress and 25 is chReserve2, so inserting or moving a name here shifts those reads.
     */
    private final String[] columns = {"nDeviceID", "chDeviceName", "chDeviceSerialNo","nDeviceType","nRegMode","chDeviceAddr","nDevicePort", "chDeviceLoginName","chDeviceLoginPwd","nChannelNum","nStartChan","nIPChannelNum","nStartIPChan","nZeroChannelNum","nStartZeroChannelNo","chDDNSAddress","chDDNSMarker", "nDDNSPort","nAlarmRcvFlag","nMsgPushFlag","nDomainID","nReserve1", "nReserve2","nReserve3","chReserve1", "chReserve2","chReserve3"};

    DeviceDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * nDomainID, nReserve3, chReserve1 and chReserve3 are written as fixed 0 or empty values
     * whatever the model holds, so updateDevice overwrites them as well.
     */
    private ContentValues createValues(DeviceInfo info) {
        ContentValues values = new ContentValues();
        values.put("chDeviceName", info.getName());
        values.put("chDeviceSerialNo", info.getSerialNo());
        values.put("nDeviceType", info.getDeviceType());
        values.put("nRegMode", info.getRegMode());
        values.put("nDevicePort", info.getPort());
        // Address, login name, password, DDNS address, DDNS marker and reserve text are the fields
        // sent through encrypt; name and serial number are stored as given.
        values.put("chDeviceAddr", CryptoUtil.getInstance().encrypt(info.getDeviceAddress()));
        values.put("chDeviceLoginName", CryptoUtil.getInstance().encrypt(info.getLoginName()));
        values.put("chDeviceLoginPwd", CryptoUtil.getInstance().encrypt(info.getLoginPassword()));
        values.put("nChannelNum", info.getChannelNum());
        values.put("nStartChan", info.getStartChan());
        values.put("nIPChannelNum", info.getIpChannelNum());
        values.put("nStartIPChan", info.getStartIpChan());
        values.put("nZeroChannelNum", info.getZeroChannelNum());
        values.put("nStartZeroChannelNo", info.getStartZeroChannelNo());
        values.put("chDDNSAddress", CryptoUtil.getInstance().encrypt(info.getDdnsAddress()));
        values.put("chDDNSMarker", CryptoUtil.getInstance().encrypt(info.getDdnsMarker()));
        values.put("nDDNSPort", info.getDdnsPort());
        values.put("nAlarmRcvFlag", info.getAlarmRcvFlag());
        values.put("nMsgPushFlag", info.getMsgPushFlag());
        values.put("nDomainID", 0);
        values.put("nReserve1", info.getReserve1());
        values.put("nReserve2", info.getReserve2());
        values.put("nReserve3", 0);
        values.put("chReserve1", "");
        values.put("chReserve2", CryptoUtil.getInstance().encrypt(info.getReserveText()));
        values.put("chReserve3", "");
        return values;
    }

    /**
     * Returns the new row ID, or -1 when insert fails. The same value is stored on the model, so a
     * failed insert leaves the model's ID at -1. If insert throws, the model is left untouched and
     * -1 is returned.
     */
    public long insertDevice(DeviceInfo deviceInfo){
        ContentValues values = createValues(deviceInfo);

        long retL=-1;
        try
        {
            retL = database.insert("deviceinfo", null, values);
            deviceInfo.setDeviceId(retL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retL;
    }

    /**
     * Returns every device row, or null when the query fails or the table has no rows.
     * tvmoduleFlag affects only the six encrypted text fields; all numeric fields, the name and
     * the serial number are copied as stored.
     */
    public ArrayList<DeviceInfo> loadAll(int tvmoduleFlag)
    {
        Cursor cursor=null;
        try
        {
            // No selection, ordering or limit is given, so every row comes back in the order
            // SQLite returns them.
            cursor = database.query("deviceinfo", columns,null,null, null, null, null);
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

        // Stays null when there are no rows, so an empty table gives null rather than an empty
        // list.
        ArrayList<DeviceInfo> deviceInfos = null;
        if(cursor.moveToFirst())
        {
            deviceInfos = new ArrayList<DeviceInfo>();
            do {

                // nDeviceID
                Long lDeviceId = cursor.getLong(0);
                // chDeviceName
                String chDeviceName = cursor.getString(1);
                // chDeviceSerialNo
                String chDeviceSerialNo = cursor.getString(2);
                // nDeviceType
                int nDeviceType = cursor.getInt(3);
                // nRegMode
                int nRegMode = cursor.getInt(4);
                // chDeviceAddr
                String chDeviceAddr = cursor.getString(5);
                // nDevicePort
                int nDevicePort = cursor.getInt(6);
                // chDeviceLoginName
                String chDeviceLoginName = cursor.getString(7);
                // chDeviceLoginPwd
                String chDeviceLoginPwd = cursor.getString(8);
                // nChannelNum
                int nChannelNum = cursor.getInt(9);
                // nStartChan
                int nStartChan = cursor.getInt(10);
                // nIPChannelNum
                int nIPChannelNum = cursor.getInt(11);
                // nStartIPChan
                int nStartIPChan = cursor.getInt(12);
                // nZeroChannelNum
                int nZeroChannelNum = cursor.getInt(13);
                // nStartZeroChannelNo
                int nStartZeroChannelNo = cursor.getInt(14);
                // chDDNSAddress
                String chDDNSAddress = cursor.getString(15);
                // chDDNSMarker
                String chDDNSMarker = cursor.getString(16);
                // nDDNSPort
                int nDDNSPort = cursor.getInt(17);
                // nAlarmRcvFlag
                int nAlarmRcvFlag = cursor.getInt(18);
                // nMsgPushFlag
                int nMsgPushFlag = cursor.getInt(19);
                // nDomainID
                int nDomainID = cursor.getInt(20);
                // nReserve1
                int nReserve1 = cursor.getInt(21);
                // nReserve2
                int nReserve2 = cursor.getInt(22);
                // chReserve2
                String chReserve2 = cursor.getString(25);

                // With flag 1, all six go through decrypt. With flag 2, all six go through decode. With any other
                // value, all six are taken as stored.
                DeviceInfo deviceInfo = new DeviceInfo();
                // Name and serial number were stored without encrypt, so they are copied across
                // whatever the flag is.
                deviceInfo.setDeviceId(lDeviceId);
                deviceInfo.setName(chDeviceName);
                deviceInfo.setSerialNo(chDeviceSerialNo);
                deviceInfo.setDeviceType(nDeviceType);
                deviceInfo.setRegMode(nRegMode);
                deviceInfo.setPort(nDevicePort);
                
                // 对特定字段解密
                if(1 == tvmoduleFlag)
                {
                    // DDNS地址
                    deviceInfo.setDdnsAddress(CryptoUtil.getInstance().decrypt(chDDNSAddress));
                    // DDNS标识
                    deviceInfo.setDdnsMarker(CryptoUtil.getInstance().decrypt(chDDNSMarker));
                    // 设备地址
                    deviceInfo.setDeviceAddress(CryptoUtil.getInstance().decrypt(chDeviceAddr));
                    // 设备用户名
                    deviceInfo.setLoginName(CryptoUtil.getInstance().decrypt(chDeviceLoginName));
                    // 设备密码
                    deviceInfo.setLoginPassword(CryptoUtil.getInstance().decrypt(chDeviceLoginPwd));
                    // chReserve2
                    deviceInfo.setReserveText(CryptoUtil.getInstance().decrypt(chReserve2));
                }
                else if(2 == tvmoduleFlag)
                {
                    // DDNS地址
                    deviceInfo.setDdnsAddress(CryptoUtil.getInstance().decode(chDDNSAddress));
                    // DDNS标识
                    deviceInfo.setDdnsMarker(CryptoUtil.getInstance().decode(chDDNSMarker));
                    // 设备地址
                    deviceInfo.setDeviceAddress(CryptoUtil.getInstance().decode(chDeviceAddr));
                    // 设备用户名
                    deviceInfo.setLoginName(CryptoUtil.getInstance().decode(chDeviceLoginName));
                    // 设备密码
                    deviceInfo.setLoginPassword(CryptoUtil.getInstance().decode(chDeviceLoginPwd));
                    // chReserve2
                    deviceInfo.setReserveText(CryptoUtil.getInstance().decode(chReserve2));
                }
                else    // 直接获取数据
                {
                    // DDNS地址
                    deviceInfo.setDdnsAddress(chDDNSAddress);
                    // DDNS标识
                    deviceInfo.setDdnsMarker(chDDNSMarker);
                    // 设备地址
                    deviceInfo.setDeviceAddress(chDeviceAddr);
                    // 设备用户名
                    deviceInfo.setLoginName(chDeviceLoginName);
                    // 设备密码
                    deviceInfo.setLoginPassword(chDeviceLoginPwd);
                    // chReserve2
                    deviceInfo.setReserveText(chReserve2);
                }

                deviceInfo.setChannelNum(nChannelNum);
                deviceInfo.setStartChan(nStartChan);
                deviceInfo.setIpChannelNum(nIPChannelNum);
                deviceInfo.setStartIpChan(nStartIPChan);
                deviceInfo.setZeroChannelNum(nZeroChannelNum);
                deviceInfo.setStartZeroChannelNo(nStartZeroChannelNo);
                deviceInfo.setDdnsPort(nDDNSPort);
                deviceInfo.setAlarmRcvFlag(nAlarmRcvFlag);
                deviceInfo.setMsgPushFlag(nMsgPushFlag);
                // Read from the column, which createValues always writes as 0 for rows it stores.
                deviceInfo.setDomainId(nDomainID);
                deviceInfo.setReserve1(nReserve1);
                deviceInfo.setReserve2(nReserve2);

                deviceInfos.add(deviceInfo);

            }while(cursor.moveToNext());
        }

        cursor.close();
        return deviceInfos;
    }

    /**
     * The ID is concatenated into the where clause. delete returns the number of removed rows, so
     * this is true for zero matches too, and false only when an exception leaves lRet at -1.
     */
    public boolean deleteById(long id){
        int lRet = -1;

        try
        {
            String whereClause = "nDeviceID=" +id;
            lRet =database.delete("deviceinfo", whereClause,null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return lRet > -1;
    }

    /**
     * The row is chosen by the model's device ID, which comes from insertDevice or loadAll.
     * createValues re-encrypts the six text fields from the model's plain values. Updating zero
     * rows still returns true; only an exception returns false.
     */
    public boolean updateDevice(DeviceInfo deviceInfo){
        ContentValues values = createValues(deviceInfo);
        int nRet = -1;
        try
        {
            String whereClause = "nDeviceID="+deviceInfo.getDeviceId();
            nRet =database.update("deviceinfo", values, whereClause,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRet > -1;
    }
}
