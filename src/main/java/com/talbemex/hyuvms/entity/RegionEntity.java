package com.talbemex.hyuvms.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of the service-area table (100 Europe, 200 Asia, 300 America, 400 Africa, 500 Oceania)
 * and its countries.
 */
public class RegionEntity {
    private final int regionId;
    private final List<CountryEntity> countries = new ArrayList<>();

    public RegionEntity(int regionId) {
        this.regionId = regionId;
    }

    public int getRegionId() {
        return regionId;
    }

    public List<CountryEntity> getCountries() {
        return countries;
    }
}
