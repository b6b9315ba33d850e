/*
 * Builds and holds the process-wide list of country groups from RegionDataManager's regions, once
 * when first created and again whenever loadCountries is called. It also looks up groups and
 * countries by code and sets selection flags on the shared items. Access to the group list is
 * guarded by synchronizing on the list itself.
 */
package com.talbemex.hyuvms.ui.control.loading.country.model;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.RegionEntity;
import com.talbemex.hyuvms.region.RegionDataManager;

import java.util.ArrayList;
import java.util.Collections;

public class CountryRegistry {
    private static CountryRegistry instance = null;

    private final ArrayList<CountryGroup> groups = new ArrayList<CountryGroup>();

    /**
     * Creates the registry lazily under the class lock. The constructor loads the country data on
     * that first call.
     */
    public static synchronized CountryRegistry getInstance() {
        if (null == CountryRegistry.instance) {
            CountryRegistry.instance = new CountryRegistry();
        }

        return CountryRegistry.instance;
    }

    /**
     * The list is always empty at this point, so construction always loads the countries.
     */
    private CountryRegistry() {
        synchronized (this.groups) {
            if (0 == this.groups.size()) {
                this.loadCountries();
            }
        }
    }

    /**
     * Returns the first group that contains an item with this code, or null if none does.
     */
    public CountryGroup findGroupByCountryCode(int code) {
        CountryGroup retval = null;

        synchronized (this.groups) {
            for (CountryGroup group : this.groups) {
                for (CountryItem country : group.getCountries()) {
                    if (country.getCode() == code) {
                        retval = group;
                        break;
                    }
                }

                if (null != retval) {
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Returns null for a null group or when no item matches. It matches on code only and ignores
     * sub code.
     */
    public CountryItem findCountry(CountryGroup group, int countryCode) {
        CountryItem retval = null;

        if (null != group) {
            for (CountryItem item : group.getCountries()) {
                if (item.getCode() == countryCode) {
                    retval = item;
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Needs a non-null group. It matches on both sub code and code, after the remapping below.
     */
    public CountryItem findCountryBySubCode(CountryGroup group, int subCode, int code) {
        CountryItem retval = null;

        // some codes are listed under another code for this sub server
        if (subCode == 228 && code == 143) {
            code = 228;
        }

        if (subCode == 213 && code == 249) {
            code = 213;
        }

        if (subCode == 505 && code == 511) {
            code = 505;
        }

        if (subCode == 334 && code == 324) {
            // This pair maps to 337 instead of 334. For example, subCode 334 with code 324
            // searches for code 337 under sub code 334.
            code = 337;
        }

        if (subCode == 412 && code == 452) {
            code = 412;
        }

        for (CountryItem item : group.getCountries()) {
            if (item.getSubCode() == subCode && code == item.getCode()) {
                retval = item;
                break;
            }
        }

        return retval;
    }

    /**
     * Applies the same remapping as findCountryBySubCode. Every item matching both codes is marked
     * and all others are cleared.
     */
    public void selectCountry(int code, int subServer) {
        // some codes are listed under another code for this sub server
        if (subServer == 228 && code == 143) {
            code = 228;
        }

        if (subServer == 213 && code == 249) {
            code = 213;
        }

        if (subServer == 505 && code == 511) {
            code = 505;
        }

        if (subServer == 334 && code == 324) {
            code = 337;
        }

        if (subServer == 412 && code == 452) {
            code = 412;
        }

        synchronized (this.groups) {
            for (CountryGroup group : this.groups) {
                for (CountryItem item : group.getCountries()) {
                    if (item.getCode() == code && item.getSubCode() == subServer) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list in place, so holders of the list returned by getGroups see the new
     * content.
     */
    public void loadCountries() {
        synchronized (this.groups) {
            this.groups.clear();

            for (RegionEntity region : RegionDataManager.getInstance().getRegions()) {
                ArrayList<CountryItem> countries = new ArrayList<CountryItem>();
                for (CountryItem country : region.getCountries()) {
                    // Each region item is copied into a new CountryItem, so the selection state
                    // does not carry over from the region data.
                    countries.add(new CountryItem(country.getName(), country.getCode(), country.getSubCode()));
                }
                // The sort uses CountryItem.compareByName, which orders items with the listed
                // codes after the others.
                Collections.sort(countries);
                // Region ids outside the five handled cases keep a single-space name.
                String name = " ";
                switch (region.getRegionId()) {
                    case 100:
                        name = CustomApplication.getInstance().getString(R.string.kEurope);
                        break;
                    case 200:
                        name = CustomApplication.getInstance().getString(R.string.kAsia);
                        break;
                    case 300:
                        name = CustomApplication.getInstance().getString(R.string.kAmerica);
                        break;
                    case 400:
                        name = CustomApplication.getInstance().getString(R.string.kAfrica);
                        break;
                    case 500:
                        name = CustomApplication.getInstance().getString(R.string.kOceania);
                        break;
                    default:
                        break;
                }

                CountryGroup group = new CountryGroup(name, countries);
                this.groups.add(group);
            }

            // Groups are sorted by their localized names, so their order depends on the current
            // language.
            Collections.sort(this.groups);
        }
    }

    /**
     * Returns the live internal list rather than a copy. The lock covers only reading the field.
     */
    public ArrayList<CountryGroup> getGroups() {
        ArrayList<CountryGroup> retval = null;

        synchronized (this.groups) {
            retval = this.groups;
        }

        return retval;
    }
}
