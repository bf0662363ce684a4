package com.evlaren.club;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Finds the user's country from the SIM (else the network) and its dialling code from the bundled
 * countries asset.
 */
public class TelephonyHelper {

    /**
     * Upper-case ISO code of the SIM's country, else of the network's; null when neither is known.
     */
    public static String countryTelephony(Context context) {
        // The SIM's country wins. The network's country is asked for only when the SIM reports
        // none, for example when no SIM is inserted.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm.getSimCountryIso();
        if (iso == null || iso.isEmpty())
            iso = tm.getNetworkCountryIso();
        if (iso == null || iso.isEmpty())
            return null;
        // Locale.US keeps the upper-casing the same whatever the device language is, so "us"
        // becomes "US".
        return iso.toUpperCase(Locale.US);
    }

    /**
     * Dialling code without "+" of the country with this ISO code, read from countries_en.json;
     * null when the country is not listed or the asset can't be read.
     */
    public static String getCountryPhoneCode(Context context, String countryIso) {
        // The whole asset is parsed on every call. The reader is closed on every path, including
        // the early return.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("countries_en.json"), "UTF-8")) {
            CountryListDAO countryListDAO = new Gson().fromJson(reader, CountryListDAO.class);
            for (Country country : countryListDAO.getCountryList()) {
                // The match ignores case, so "us" finds "US". A null countryIso matches no entry.
                if (country.getCountry_code().equalsIgnoreCase(countryIso))
                    return String.valueOf(country.getPhone_code());
            }
        } catch (Exception ex) {
            // A missing asset or a bad file also ends in null, the same as an unlisted country.
            ex.printStackTrace();
        }
        return null;
    }
}
