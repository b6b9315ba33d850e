/*
 * Singleton pool that hands out notification slot numbers, with list order acting as rotation
 * order. acquireSlot takes the first unused entry, or, when all are in use, recycles the front
 * entry by moving it to the back. releaseSlot marks an entry unused and moves it to the back.
 * Every change is written through SystemConfig, and the constructor reloads that saved JSON list
 * before falling back to five fresh unused entries.
 */
package com.talbemex.hyuvms.manager.impl;

import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.entity.NotificationItem;
import com.talbemex.hyuvms.manager.api.SlotPool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 轮询缓存池
 */
public class RotatingSlotPool implements SlotPool {
    private static SlotPool instance = null;
    private final int slotCount = 5;
    private ArrayList<NotificationItem> slots = new ArrayList<>();

    private RotatingSlotPool() {
        CustomApplication.getInstance().getApplicationContext();
        // restoreSlots appends the saved entries, and fresh slots 0 to 4 are built only when
        // nothing was saved.
        if (!this.restoreSlots()) {
            for (int i = 0; i < this.slotCount; ++i) {
                NotificationItem item = new NotificationItem();
                item.setSlot(i);
                item.setUsed(false);

                this.slots.add(item);
            }
        }
    }

    public static synchronized SlotPool getInstance() {
        if (instance == null) {
            instance = new RotatingSlotPool();
        }
        return instance;
    }

    @Override
    public synchronized void releaseSlot(int slot) {

        // Numbers outside 0 to 4 are ignored, and a number missing from the list falls back to the
        // entry at position 0.
        if (slot < this.slotCount && slot > -1) {
            int slotPos = 0;

            for (int i = 0; i < this.slots.size(); ++i) {
                NotificationItem item = this.slots.get(i);
                if (item.getSlot() == slot) {
                    slotPos = i;
                }
            }

            this.slots.get(slotPos).setUsed(false);
            final NotificationItem item = this.slots.get(slotPos);
            this.slots.remove(slotPos);

            this.slots.add(this.slots.size(), item);
            this.saveSlots(false);
        }
    }


    public synchronized void saveSlots(boolean force) {
        SystemConfig config = SystemConfig.getInstance();
        config.saveNotificationIds(force, this.slots);
    }

    @Override
    public synchronized int acquireSlot() {
        for (int i = 0; i < this.slots.size(); ++i) {
            if (!this.slots.get(i).isUsed()) {
                this.slots.get(i).setUsed(true);
                this.saveSlots(false);
                return this.slots.get(i).getSlot();
            }
        }

        // When every slot is busy, the front entry is reused with its used flag left true. For
        // example, order 2,0,1,3,4 returns 2 and becomes 0,1,3,4,2.
        NotificationItem item = this.slots.get(0);
        this.slots.remove(0);

        this.slots.add(this.slots.size(), item);
        this.saveSlots(false);

        return item.getSlot();
    }

    public synchronized boolean restoreSlots() {
        boolean succeed = false;
        Gson gson = new Gson();
        SystemConfig config = SystemConfig.getInstance();
        if (!TextUtils.isEmpty(config.getNotificationId())) {
            ArrayList<NotificationItem> items = gson.fromJson(config.getNotificationId(),
                    new TypeToken<ArrayList<NotificationItem>>() {
                    }.getType());

            this.slots.addAll(items);

            succeed = true;
        } else {
            succeed = false;
        }

        return succeed;
    }
}
