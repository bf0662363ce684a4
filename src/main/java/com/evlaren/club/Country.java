/*
 * Holds one country's code, display name and numeric dialing code; with no setters the fields stay
 * as the constructor set them, and the no-argument constructor leaves them null and zero.
 */
package com.evlaren.club;

public class Country {
    public String getCountry_code() {
        return country_code;
    }

    private String country_code;

    public String getCountry_name() {
        return country_name;
    }

    private String country_name;

    public int getPhone_code() {
        return phone_code;
    }

    private int phone_code;

    public Country() {

    }

    public Country(String country_code, String country_name, int phone_code) {
        this.country_code = country_code;
        this.country_name = country_name;
        this.phone_code = phone_code;
    }

}
