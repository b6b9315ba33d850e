package com.talbemex.hyuvms.ui.component.wheel;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a wheel: the numbers min..max written with a format, or the given items.
 */
public class WheelAdapter {

    private final List<String> items = new ArrayList<>();

    public WheelAdapter(int min, int max, String format) {
        for (int i = min; i <= max; i++) {
            items.add(String.format(format, i));
        }
    }

    public WheelAdapter(List<?> items) {
        for (Object item : items) {
            this.items.add(String.valueOf(item));
        }
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }
}
