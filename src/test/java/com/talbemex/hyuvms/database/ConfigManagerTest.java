/*
 * Exercises ConfigManager against the test application's database. It covers a device inserted
 * with three channels, read back field by field, renamed and deleted, and favourite groups of
 * selected channels pruned by device name or by group. It also covers pending upgrade records
 * saved and removed by device id. The stored password is read directly from config.db to show the
 * column does not hold the plain text. loadDevices, loadChannels and getUpdateDevices return null
 * once nothing is left, while getGroupItems returns an empty list.
 */
package com.talbemex.hyuvms.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbemex.hyuvms.database.model.ChannelInfo;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.database.model.DeviceInfo;
import com.talbemex.hyuvms.database.model.FavoriteInfo;
import com.talbemex.hyuvms.database.model.SelectedChannel;
import com.talbemex.hyuvms.database.model.UpdateDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The configuration database: local devices with their channels, favourite groups, pending upgrades. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private ConfigManager db;

    @Before
    public void open() {
        // init runs before every test so the singleton works on the current test's application.
        db = ConfigManager.getInstance();
        db.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Every helper channel gets type 1, video enabled and stream info "0,0,0"; the stream string
     * is compared after reading back.
     */
    private static ChannelInfo channel(int no, String title) {
        ChannelInfo channel = new ChannelInfo();
        channel.setChannelNo(no);
        channel.setTitle(title);
        channel.setType(1);
        channel.setVideoEnabled(true);
        channel.setStreamInfo("0,0,0");
        return channel;
    }

    @Test
    public void deviceWithChannelsIsStoredAndReadBack() {
        DeviceInfo device = new DeviceInfo();
        device.setName("Gate");
        device.setConnectType(1);
        device.setIpAddress("127.0.0.1");
        device.setPort(8000);
        device.setAddress("admin");
        device.setPassword("12345");
        device.setProtocolType(4);
        ArrayList<ChannelInfo> channels = new ArrayList<>();
        channels.add(channel(1, "Camera 01"));
        channels.add(channel(2, "Camera 02"));
        LocalChannel camera = new LocalChannel(0, "Camera 03", 1, 3, true);
        camera.setAddress("10.0.0.3");
        camera.setMaxStreamCount(1);
        // toConfigBean turns the LocalChannel into the stored form, and loadFrom below turns it
        // back, so this third channel tests that round trip.
        channels.add(camera.toConfigBean());

        // insertDevice returns the new device row id, which must be non-negative.
        long id = db.insertDevice(device, channels);
        assertTrue(id >= 0);

        ArrayList<DeviceInfo> devices = db.loadDevices();
        assertEquals(1, devices.size());
        DeviceInfo read = devices.get(0);
        assertEquals(id, read.getDeviceId());
        assertEquals("Gate", read.getName());
        assertEquals(1, read.getConnectType());
        assertEquals("127.0.0.1", read.getIpAddress());
        assertEquals(8000, read.getPort());
        // The address field carries the login name "admin" here, the same convention the add form
        // uses.
        assertEquals("admin", read.getAddress());
        assertEquals("12345", read.getPassword());
        assertEquals(4, read.getProtocolType());

        ArrayList<ChannelInfo> readChannels = db.loadChannels(id);
        assertEquals(3, readChannels.size());
        // Each loaded channel's channel id equals the owning device's id, which ties channels to
        // their device.
        assertEquals(id, readChannels.get(0).getChannelId());
        assertEquals("Camera 02", readChannels.get(1).getTitle());
        assertEquals("0,0,0", readChannels.get(1).getStreamInfo());
        // a channel loaded back keeps its address and its saved stream
        LocalChannel loaded = new LocalChannel();
        loaded.loadFrom(readChannels.get(2));
        assertEquals("10.0.0.3", loaded.getAddress());
        assertEquals(1, loaded.getMaxStreamCount());

        // The password is not stored as plain text.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("config.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // This reads the raw column under its stored name, bypassing ConfigManager so that no
        // decoding is applied.
        Cursor cursor = raw.rawQuery("SELECT chDeviceLoginPwd FROM deviceinfo", null);
        cursor.moveToFirst();
        // The check only requires that the stored value differs from the typed password; it says
        // nothing about the stored format.
        assertNotEquals("12345", cursor.getString(0));
        cursor.close();
        raw.close();

        read.setName("Gate 2");
        assertTrue(db.updateDevice(read));
        assertEquals("Gate 2", db.loadDevices().get(0).getName());

        assertTrue(db.deleteDevice(id));
        // Deleting the device also removes its channels, so both loads return null.
        assertNull(db.loadDevices());
        assertNull(db.loadChannels(id));
    }

    /**
     * The device name goes into reserve text, which is the field deleteGroupItemsByDeviceName
     * matches against.
     */
    private static SelectedChannel item(long deviceId, String deviceName, int channelNo) {
        SelectedChannel item = new SelectedChannel();
        item.setDeviceId(deviceId);
        item.setReserveText(deviceName);
        item.setChannelNo(channelNo);
        return item;
    }

    @Test
    public void favouriteGroupsKeepTheirOwnChannels() {
        FavoriteInfo hall = new FavoriteInfo();
        hall.setName("Hall");
        ArrayList<SelectedChannel> hallItems = new ArrayList<>();
        hallItems.add(item(1, "Gate", 1));
        hallItems.add(item(2, "Yard", 3));
        long hallId = db.insertGroup(hall, hallItems);

        FavoriteInfo yard = new FavoriteInfo();
        yard.setName("Yard");
        ArrayList<SelectedChannel> yardItems = new ArrayList<>();
        yardItems.add(item(2, "Yard", 4));
        long yardId = db.insertGroup(yard, yardItems);

        // The counts are 2 groups, Hall with 2 items and Yard with 1 item on channel 4.
        assertEquals(2, db.getGroups().size());
        assertEquals(2, db.getGroupItems(hallId).size());
        assertEquals(1, db.getGroupItems(yardId).size());
        assertEquals(4, db.getGroupItems(yardId).get(0).getChannelNo());

        // A deleted device leaves every group.
        assertTrue(db.deleteGroupItemsByDeviceName("Yard"));
        // Only the item whose reserve text is "Yard" goes, across both groups: Hall drops from 2
        // items to 1 and Yard from 1 to 0. The Yard group itself stays.
        assertEquals(1, db.getGroupItems(hallId).size());
        assertEquals(0, db.getGroupItems(yardId).size());

        // A deleted group takes its channels with it.
        assertTrue(db.deleteGroup(hallId));
        // The group count falls from 2 to 1, and Hall's remaining item goes with it.
        assertEquals(1, db.getGroups().size());
        assertEquals(0, db.getGroupItems(hallId).size());
    }

    @Test
    public void pendingUpgradeIsKeptUntilRemoved() {
        UpdateDevice task = new UpdateDevice();
        task.setDeviceId(7);
        task.setTaskId("task-1");
        task.setSerial("DS-1");
        task.setFirmwareVersion("V5.5");
        task.setTimestamp(1234567L);
        db.saveUpdateDevice(task);

        ArrayList<UpdateDevice> pending = db.getUpdateDevices();
        assertEquals(1, pending.size());
        assertEquals("task-1", pending.get(0).getTaskId());
        assertEquals("DS-1", pending.get(0).getSerial());
        assertEquals("V5.5", pending.get(0).getFirmwareVersion());
        assertEquals(1234567L, pending.get(0).getTimestamp());

        // Removal is keyed by the device id 7, not by the task id "task-1".
        db.removeUpdateDevice(7);
        assertNull(db.getUpdateDevices());
    }

    @Test
    public void pendingUpgradeKeepsTheDeviceTypeForItsReport() {
        UpdateDevice task = new UpdateDevice();
        task.setDeviceId(8);
        task.setDeviceType("DS-7608NI");
        db.saveUpdateDevice(task);

        assertEquals("DS-7608NI", db.getUpdateDevices().get(0).getDeviceType());
        // The record is removed so it does not appear in later reads of pending upgrades.
        db.removeUpdateDevice(8);
    }
}
