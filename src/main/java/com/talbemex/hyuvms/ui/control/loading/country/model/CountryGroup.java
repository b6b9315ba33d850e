/*
 * Holds a named list of CountryItem objects for one region. Groups sort by name using a collator
 * for Locale.CHINA.
 */
package com.talbemex.hyuvms.ui.control.loading.country.model;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class CountryGroup implements Comparable {

    private String name = null;

    private int position = -1;

    private ArrayList<CountryItem> countries = null;

    public CountryGroup(String name, ArrayList<CountryItem> countries) {
        this.name = name;
        this.countries = countries;
    }

    /**
     * Uses a Locale.CHINA collator. When this group's name is null the result is always -1,
     * whatever the other name is.
     */
    public int compareByName(CountryGroup another) {
        int retval = -1;

        if (null != this.name) {
            Locale local = Locale.CHINA;
            Collator compare = Collator.getInstance(local);
            retval = compare.compare(this.name, another.name);
        }

        return retval;
    }

    /**
     * Returns the stored name as is; the context argument is not used.
     */
    public String getDisplayName(Context context) {
        return name;
    }

    public ArrayList<CountryItem> getCountries() {
        return this.countries;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareByName((CountryGroup) another);
    }
}
