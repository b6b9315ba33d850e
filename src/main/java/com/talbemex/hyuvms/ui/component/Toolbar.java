package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Tool bar of the live view and playback screens: one button per item, in a row that scrolls when
 * the items are wider than the screen. The state of each button (visible, selected, enabled) is
 * kept by item type, so it survives a rebuild of the row (orientation change).
 */
public class Toolbar extends HorizontalScrollView {

    /**
     * Buttons shown at once on a phone in the live view; the others are reached by scrolling.
     */
    public static int MAX_ITEM_COUNT = 5;
    /**
     * Buttons shown at once on a phone in playback.
     */
    public static int MAX_VISIBLE_ITEMS = 5;

    public enum ToolbarItemType {
        ALARM, CAPTURE_PIC, ENLARGE, FISHEYE, PLAY_PAUSE, PLAY_SPEED, PTZ, QUALITY, RECORD,
        SCALE_MODE, SCREEN_MODE, SOUND, STOP_ALL, VOICE_TALK
    }

    private final LinearLayout itemLayout;
    private final List<ToolbarItem> itemViews = new ArrayList<>();
    private final List<ToolbarListener> listeners = new ArrayList<>();
    private final EnumMap<ToolbarItemType, Boolean> visibleStates = new EnumMap<>(ToolbarItemType.class);
    private final EnumMap<ToolbarItemType, Boolean> selectedStates = new EnumMap<>(ToolbarItemType.class);
    private final EnumMap<ToolbarItemType, Boolean> enabledStates = new EnumMap<>(ToolbarItemType.class);

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one button of itemSize pixels for each entry of items. otherItems is the list of the
     * other orientation, of the same types: the states kept by type apply to both.
     */
    public void setItems(ArrayList<? extends ItemInfo> items, ArrayList<? extends ItemInfo> otherItems, int itemSize) {
        itemLayout.removeAllViews();
        itemViews.clear();
        for (ItemInfo info : items) {
            ToolbarItem item = new ToolbarItem(getContext(), info);
            itemLayout.addView(item, new LinearLayout.LayoutParams(itemSize, ViewGroup.LayoutParams.MATCH_PARENT));
            itemViews.add(item);
        }
        refresh();
    }

    /**
     * Applies the icons of the descriptors (changed by ItemInfo.setIcon) and the kept states to the
     * buttons.
     */
    public void refresh() {
        for (ToolbarItem item : itemViews) {
            ToolbarItemType type = item.getItemData().getType();
            item.setBackgroundResource(item.getItemData().getIconRes());
            item.setVisibility(state(visibleStates, type, true) ? View.VISIBLE : View.GONE);
            item.setSelected(state(selectedStates, type, false));
            item.setEnabled(state(enabledStates, type, true));
        }
    }

    private static boolean state(EnumMap<ToolbarItemType, Boolean> states, ToolbarItemType type, boolean def) {
        Boolean value = states.get(type);
        return value == null ? def : value;
    }

    public void setItemVisible(ToolbarItemType type, boolean visible) {
        visibleStates.put(type, visible);
        ToolbarItem item = getItem(type);
        if (item != null) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isItemVisible(ToolbarItemType type) {
        return state(visibleStates, type, true);
    }

    /**
     * Selected is the "on" state of a button (recording, sound on, enlarged, popup open...).
     */
    public void setItemSelected(ToolbarItemType type, boolean selected) {
        selectedStates.put(type, selected);
        ToolbarItem item = getItem(type);
        if (item != null) {
            item.setSelected(selected);
        }
    }

    public boolean isItemSelected(ToolbarItemType type) {
        return state(selectedStates, type, false);
    }

    public void setItemEnabled(ToolbarItemType type, boolean enabled) {
        enabledStates.put(type, enabled);
        ToolbarItem item = getItem(type);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * The button of the type in the current row, or null when the row has none.
     */
    public ToolbarItem getItem(ToolbarItemType type) {
        for (ToolbarItem item : itemViews) {
            if (item.getItemData().getType() == type) {
                return item;
            }
        }
        return null;
    }

    public void addToolbarListener(ToolbarListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void onItemClicked(ToolbarItem item) {
        for (ToolbarListener listener : new ArrayList<>(listeners)) {
            listener.onItemClick(item);
        }
    }

    /**
     * Describes a button: its type and its icon (a state list: selected, disabled, pressed).
     */
    public static class ItemInfo {
        private final ToolbarItemType type;
        private int iconRes;

        public ItemInfo(ToolbarItemType type, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
        }

        public ToolbarItemType getType() {
            return type;
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * Takes effect on the next refresh().
         */
        public void setIcon(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    /**
     * The button of one item; its background is the item's icon.
     */
    public class ToolbarItem extends ImageView {
        private final ItemInfo itemData;

        ToolbarItem(Context context, ItemInfo itemData) {
            super(context);
            this.itemData = itemData;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(ToolbarItem.this);
                }
            });
        }

        public ItemInfo getItemData() {
            return itemData;
        }

        /**
         * A new icon is kept in the descriptor, so a rebuilt row shows it too.
         */
        @Override
        public void setBackgroundResource(int resid) {
            if (itemData != null) {
                itemData.setIcon(resid);
            }
            super.setBackgroundResource(resid);
        }
    }

    public interface ToolbarListener {
        void onItemClick(ToolbarItem item);
    }
}
