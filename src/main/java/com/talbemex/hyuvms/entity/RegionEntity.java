package com.talbemex.hyuvms.entity;

import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域: a region id (100 Europe, 200 Asia, 300 America, 400 Africa, 500 Oceania) and its countries
 */
public class RegionEntity {
    private final int regionId;
    private final List<CountryItem> countries = new ArrayList<CountryItem>();

    public RegionEntity(int regionId) {
        this.regionId = regionId;
    }

    public int getRegionId() {
        return regionId;
    }

    public List<CountryItem> getCountries() {
        return countries;
    }
}
