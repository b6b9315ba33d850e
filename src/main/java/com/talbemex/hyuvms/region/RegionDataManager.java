package com.talbemex.hyuvms.region;

import com.talbemex.hyuvms.entity.CountryEntity;
import com.talbemex.hyuvms.entity.RegionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The service-area table behind the country picker. A country's code is its international
 * calling code; the sub code names the server that serves it, here the same code.
 */
public class RegionDataManager {
    private static RegionDataManager instance = null;

    /** region id, then name and code of each country */
    private static final Object[][] TABLE = {
            {100, "Austria", 43, "Belgium", 32, "Czech Republic", 420, "Denmark", 45, "Finland", 358,
                    "France", 33, "Germany", 49, "Greece", 30, "Hungary", 36, "Ireland", 353, "Italy", 39,
                    "Netherlands", 31, "Norway", 47, "Poland", 48, "Portugal", 351, "Romania", 40,
                    "Russia", 7, "Spain", 34, "Sweden", 46, "Switzerland", 41, "Turkey", 90,
                    "Ukraine", 380, "United Kingdom", 44},
            {200, "China", 86, "Hong Kong", 852, "India", 91, "Indonesia", 62, "Israel", 972,
                    "Japan", 81, "Malaysia", 60, "Pakistan", 92, "Philippines", 63, "Saudi Arabia", 966,
                    "Singapore", 65, "South Korea", 82, "Thailand", 66, "United Arab Emirates", 971,
                    "Vietnam", 84},
            {300, "Argentina", 54, "Brazil", 55, "Chile", 56, "Colombia", 57, "Mexico", 52, "Peru", 51,
                    "United States", 1},
            {400, "Algeria", 213, "Egypt", 20, "Kenya", 254, "Morocco", 212, "Nigeria", 234,
                    "South Africa", 27, "Tunisia", 216},
            {500, "Australia", 61, "New Zealand", 64},
    };

    private final List<RegionEntity> regions = new ArrayList<>();

    private RegionDataManager() {
        for (Object[] row : TABLE) {
            RegionEntity region = new RegionEntity((Integer) row[0]);
            for (int i = 1; i + 1 < row.length; i += 2) {
                int code = (Integer) row[i + 1];
                region.getCountries().add(new CountryEntity((String) row[i], code, code));
            }
            regions.add(region);
        }
    }

    public static synchronized RegionDataManager getInstance() {
        if (instance == null) {
            instance = new RegionDataManager();
        }
        return instance;
    }

    public List<RegionEntity> getRegions() {
        return regions;
    }
}
