package com.evlaren.club;

import java.util.List;

/**
 * Gson holder of a bundled countries asset: {"countryList":[{"country_code":..,"country_name":..,"phone_code":..}]}.
 */
public class CountryListDAO {
    /**
     * Gson fills this by reflection from the "countryList" key. It stays null when the asset has
     * no such key.
     */
    private List<Country> countryList;

    public List<Country> getCountryList() {
        return countryList;
    }
}
