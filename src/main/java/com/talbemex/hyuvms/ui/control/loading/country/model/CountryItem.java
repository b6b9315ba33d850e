package com.talbemex.hyuvms.ui.control.loading.country.model;

import java.text.Collator;
import java.util.Locale;

/**
 * One selectable country: a name, a code and a sub code. selected drives the highlighted row.
 */
public class CountryItem implements Comparable {

    private String name = null;
    private int code = -1;
    private boolean selected = false;
    private int subCode = -1;

    private int extraId = -1;

    public CountryItem(String name, int code, int subCode) {
        this.name = name;
        this.code = code;
        this.subCode = subCode;
    }

    /**
     * An item with one of the listed codes compares as 1 against an item without one, and 0 against
     * another such item. When only another has such a code, the result is -1. Items with a null
     * name sort first. For example, 143 vs 100 gives 1, and 100 vs 143 gives -1.
     */
    public int compareByName(CountryItem another) {
        int retval = -1;

        if (null == this.name) {
            retval = (null == another.name) ? 0 : -1;
        } else if (null == another.name) {
            retval = 1;
        } else {
            if (!sortsLast()) {
                if (!another.sortsLast()) {
                    Locale local = Locale.CHINA;
                    Collator compare = Collator.getInstance(local);
                    retval = compare.compare(this.name, another.name);
                }
            } else {
                retval = another.sortsLast() ? 0 : 1;
            }
        }

        return retval;
    }

    private boolean sortsLast() {
        // items with one of these codes sort after the others
        return code == 143 || code == 249 || code == 324 || code == 452 || code == 511;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByName((CountryItem) o);
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getCode() {
        return code;
    }

}
