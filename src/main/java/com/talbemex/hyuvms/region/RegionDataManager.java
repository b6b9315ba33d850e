package com.talbemex.hyuvms.region;

import com.talbemex.hyuvms.entity.RegionEntity;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 国家/区域表: each country with its code and the code of the server area (sub code) it is served
 * from. The last entry of each region ("others") is served by the region's main area.
 */
public class RegionDataManager {
    private static RegionDataManager instance;

    // region id, ISO country ("" = others), code, sub code
    private static final Object[][] TABLE = {
            {100, "GB", 201, 228}, {100, "DE", 202, 228}, {100, "FR", 203, 228}, {100, "IT", 204, 228},
            {100, "ES", 205, 228}, {100, "CH", 228, 228}, {100, "", 143, 228},
            {200, "CN", 248, 248}, {200, "JP", 211, 213}, {200, "KR", 212, 213}, {200, "SG", 213, 213},
            {200, "IN", 214, 213}, {200, "", 249, 213},
            {300, "US", 330, 334}, {300, "CA", 331, 334}, {300, "BR", 332, 334}, {300, "MX", 337, 334},
            {300, "", 324, 334},
            {400, "ZA", 412, 412}, {400, "EG", 413, 412}, {400, "NG", 414, 412}, {400, "", 452, 412},
            {500, "AU", 505, 505}, {500, "NZ", 506, 505}, {500, "", 511, 505},
    };

    private final List<RegionEntity> regions = new ArrayList<RegionEntity>();

    public static synchronized RegionDataManager getInstance() {
        if (instance == null) {
            instance = new RegionDataManager();
        }
        return instance;
    }

    private RegionDataManager() {
        RegionEntity region = null;
        for (Object[] row : TABLE) {
            if (region == null || region.getRegionId() != (Integer) row[0]) {
                region = new RegionEntity((Integer) row[0]);
                regions.add(region);
            }
            String iso = (String) row[1];
            String name = iso.isEmpty() ? "Others" : new Locale("", iso).getDisplayCountry();
            region.getCountries().add(new CountryItem(name, (Integer) row[2], (Integer) row[3]));
        }
    }

    public List<RegionEntity> getRegions() {
        return regions;
    }
}
