package com.talbemex.hyuvms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbemex.hyuvms.database.model.ChannelInfo;
import com.talbemex.hyuvms.database.model.DeviceBasicInfo;
import com.talbemex.hyuvms.database.model.DeviceInfo;
import com.talbemex.hyuvms.database.model.FavoriteInfo;
import com.talbemex.hyuvms.database.model.SelectedChannel;
import com.talbemex.hyuvms.database.model.UpdateDevice;

import java.util.ArrayList;

/**
 *  功能描述：配置数据库，本地设备、通道、收藏夹、升级设备和云设备的存取入口
 *
 *  One database with a table per DAO. A favourite group's channels are rows of selectedchannel
 *  whose nReserve2 holds the group id (chReserve1 the device name). The cloud account's device
 *  list has no DAO and is kept here in devicebasicinfo.
 */
public class ConfigManager {

    private static final String DB_NAME = "config.db";
    private static final int DB_VERSION = 1;
    /** Values for DeviceDao.loadAll: every encrypted column is read back through decode. */
    private static final int TVMODULE_FLAG = 2;

    private static ConfigManager instance = null;

    private SQLiteDatabase database = null;
    private DeviceDao deviceDao;
    private ChannelDao channelDao;
    private FavoriteDao favoriteDao;
    private SelectedChannelDao selectedChannelDao;
    private UpdateDeviceDao updateDeviceDao;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS deviceinfo (nDeviceID INTEGER PRIMARY KEY AUTOINCREMENT, chDeviceName TEXT, chDeviceSerialNo TEXT, nDeviceType INTEGER, nRegMode INTEGER, chDeviceAddr TEXT, nDevicePort INTEGER, chDeviceLoginName TEXT, chDeviceLoginPwd TEXT, nChannelNum INTEGER, nStartChan INTEGER, nIPChannelNum INTEGER, nStartIPChan INTEGER, nZeroChannelNum INTEGER, nStartZeroChannelNo INTEGER, chDDNSAddress TEXT, chDDNSMarker TEXT, nDDNSPort INTEGER, nAlarmRcvFlag INTEGER, nMsgPushFlag INTEGER, nDomainID INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, nReserve3 INTEGER, chReserve1 TEXT, chReserve2 TEXT, chReserve3 TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS channelinfo (nDeviceID INTEGER, nChannelNo INTEGER, chChannelName TEXT, nChannelType INTEGER, nEnable INTEGER, nUpdateName INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 TEXT, chReserve2 TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS favoriteinfo (nFavoriteID INTEGER PRIMARY KEY AUTOINCREMENT, chFavoriteName TEXT, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 TEXT, chReserve2 TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS selectedchannel (nSelectedID INTEGER PRIMARY KEY AUTOINCREMENT, nDeviceID INTEGER, nChannelType INTEGER, nChannelNo INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 TEXT, chReserve2 TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS updateDevice (nDeviceID INTEGER, mUpdateSID TEXT, nShortSN TEXT, nOldFirmwareCode TEXT, nOldFirmwareVersion TEXT, nOldFirmwareBuildTime INTEGER, nUpgradeTime TEXT, nDeviceType TEXT, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 TEXT, chReserve2 TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS devicebasicinfo (nDeviceID INTEGER PRIMARY KEY AUTOINCREMENT, chName TEXT, chSerial TEXT, nDeviceType INTEGER, chUsername TEXT, chAddress TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Opens (and on first use creates) the database of this application context. */
    public synchronized void init(Context context) {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = new Helper(context.getApplicationContext()).getWritableDatabase();
        deviceDao = new DeviceDao(database);
        channelDao = new ChannelDao(database);
        favoriteDao = new FavoriteDao(database);
        selectedChannelDao = new SelectedChannelDao(database);
        updateDeviceDao = new UpdateDeviceDao(database);
    }

    // ---- local devices and their channels ----

    /** Stores the device and its channels, which receive the new device id. Returns the id, or -1. */
    public synchronized long insertDevice(DeviceInfo device, ArrayList<ChannelInfo> channels) {
        long deviceId = deviceDao.insertDevice(device);
        if (deviceId < 0) {
            return -1;
        }
        if (channels != null) {
            for (ChannelInfo channel : channels) {
                channel.setDeviceId(deviceId);
            }
            if (!channelDao.insertAll(channels)) {
                deleteDevice(deviceId);
                return -1;
            }
        }
        return deviceId;
    }

    public synchronized ArrayList<DeviceInfo> loadDevices() {
        return deviceDao.loadAll(TVMODULE_FLAG);
    }

    public synchronized ArrayList<ChannelInfo> loadChannels(long deviceId) {
        return channelDao.findByDeviceId(deviceId);
    }

    public synchronized boolean updateDevice(DeviceInfo device) {
        return deviceDao.updateDevice(device);
    }

    public synchronized boolean deleteDevice(long deviceId) {
        return deviceDao.deleteById(deviceId) && channelDao.deleteByDeviceId(deviceId);
    }

    public synchronized boolean insertChannel(ChannelInfo channel) {
        return channelDao.insertChannel(channel);
    }

    public synchronized boolean updateChannel(ChannelInfo channel) {
        return channelDao.updateChannel(channel);
    }

    // ---- favourite groups ----

    public synchronized ArrayList<FavoriteInfo> getGroups() {
        return favoriteDao.loadAll();
    }

    /** Stores the group and its channels, which receive the new group id. Returns the id, or -1. */
    public synchronized long insertGroup(FavoriteInfo group, ArrayList<SelectedChannel> items) {
        long groupId = favoriteDao.insertFavorite(group);
        if (groupId < 0) {
            return -1;
        }
        for (SelectedChannel item : items) {
            item.setReserve2((int) groupId);
            if (selectedChannelDao.insertSelected(item) < 0) {
                deleteGroup(groupId);
                return -1;
            }
        }
        return groupId;
    }

    public synchronized ArrayList<SelectedChannel> getGroupItems(long groupId) {
        ArrayList<SelectedChannel> items = new ArrayList<>();
        ArrayList<SelectedChannel> all = selectedChannelDao.loadAll();
        if (all != null) {
            for (SelectedChannel item : all) {
                if (item.getReserve2() == groupId) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public synchronized boolean deleteGroup(long groupId) {
        for (SelectedChannel item : getGroupItems(groupId)) {
            selectedChannelDao.deleteById(item.getSelectedId());
        }
        return favoriteDao.deleteById(groupId);
    }

    public synchronized boolean deleteGroupItemsByDeviceId(long deviceId) {
        return selectedChannelDao.deleteByDeviceId(deviceId);
    }

    public synchronized boolean deleteGroupItemsByDeviceName(String deviceName) {
        return selectedChannelDao.deleteByReserve(deviceName);
    }

    public synchronized boolean deleteAllGroupItems() {
        return selectedChannelDao.deleteAll();
    }

    // ---- devices being upgraded ----

    public synchronized ArrayList<UpdateDevice> getUpdateDevices() {
        return updateDeviceDao.loadAll();
    }

    public synchronized void saveUpdateDevice(UpdateDevice device) {
        updateDeviceDao.deleteById(device.getDeviceId());
        updateDeviceDao.insertUpdateDevice(device);
    }

    public synchronized void removeUpdateDevice(long deviceId) {
        updateDeviceDao.deleteById(deviceId);
    }

    // ---- devices of the cloud account ----

    private ContentValues createValues(DeviceBasicInfo info) {
        ContentValues values = new ContentValues();
        values.put("chName", info.getName());
        values.put("chSerial", info.getSerial());
        values.put("nDeviceType", info.getDeviceType());
        values.put("chUsername", info.getUsername());
        values.put("chAddress", info.getAddress());
        return values;
    }

    public synchronized ArrayList<DeviceBasicInfo> getDevices() {
        ArrayList<DeviceBasicInfo> devices = new ArrayList<>();
        Cursor cursor = database.query("devicebasicinfo",
                new String[]{"nDeviceID", "chName", "chSerial", "nDeviceType", "chUsername", "chAddress"},
                null, null, null, null, "nDeviceID");
        while (cursor.moveToNext()) {
            DeviceBasicInfo info = new DeviceBasicInfo();
            info.setDeviceId(cursor.getLong(0));
            info.setName(cursor.getString(1));
            info.setSerial(cursor.getString(2));
            info.setDeviceType(cursor.getInt(3));
            info.setUsername(cursor.getString(4));
            info.setAddress(cursor.getString(5));
            devices.add(info);
        }
        cursor.close();
        return devices;
    }

    public synchronized boolean addDevice(DeviceBasicInfo info) {
        long id = database.insert("devicebasicinfo", null, createValues(info));
        if (id < 0) {
            return false;
        }
        info.setDeviceId(id);
        return true;
    }

    /** The row is found by the device serial. */
    public synchronized boolean updateDevice(DeviceBasicInfo info) {
        return database.update("devicebasicinfo", createValues(info), "chSerial=?",
                new String[]{String.valueOf(info.getSerial())}) > 0;
    }

    public synchronized boolean deleteDevice(String name) {
        return database.delete("devicebasicinfo", "chName=?", new String[]{name}) > 0;
    }

    public synchronized boolean deleteAllDevices() {
        database.delete("devicebasicinfo", null, null);
        return true;
    }
}
