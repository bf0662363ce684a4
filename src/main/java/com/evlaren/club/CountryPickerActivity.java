/*
 * Shows a full-screen country picker. Countries are parsed from a JSON asset chosen by display
 * language, loaded into CountryAdapter, and filtered live as the search text changes. A row tap
 * arrives as a CountryPickerItemClickEvent and is mapped back to a Country. That Country is posted
 * as a sticky EventBus event before the activity finishes. Bus registration and the text listener
 * exist only while the activity is resumed, and both rely on onCreate having run first.
 */
package com.evlaren.club;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CountryPickerActivity extends AppCompatActivity {
    EditText searchEt;
    private CountryAdapter countryAdapter;
    private TextWatcher textWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);
        getSupportActionBar().hide();
        // Clears any Country left from an earlier pick, so a reader of the sticky Country sees
        // only this session's choice.
        EventBus.getDefault().removeStickyEvent(Country.class);
        initRecyclerView();
        searchEt = findViewById(R.id.search_et);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter stays null if the layout had no recycler view.
                if (countryAdapter != null) {
                    countryAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }


    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Added here and removed in onPause, so it is attached once per resume and filtering runs
        // only while the screen is in front.
        searchEt.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().unregister(this);
        searchEt.removeTextChangedListener(textWatcher);
    }


    @Subscribe
    public void onCountryClicked(CountryPickerItemClickEvent event) {
        // The position indexes the filtered list, so the chosen country is the row the user saw;
        // an invalid position gives null.
        Country country = countryAdapter.getCountryAtPosition(event.getPosition());
        // Sticky, so a screen that subscribes after this activity finishes still receives the
        // country.
        EventBus.getDefault().postSticky(country);
        finish();
    }

    private List<Country> initializeCountries() {
        List<Country> countries;
        String json;
        // Only a default locale whose language name reads "English" loads countries_en; every
        // other language falls back to countries_ar.
        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
            json = getJsonString(this, "countries_en");
            CountryListDAO countryListDAO = new Gson().fromJson(json, CountryListDAO.class);
            countries = countryListDAO.getCountryList();
        } else {
            json = getJsonString(this, "countries_ar");
            CountryListDAO countryListDAO = new Gson().fromJson(json, CountryListDAO.class);
            countries = countryListDAO.getCountryList();
        }
        return countries;
    }


    void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            // The list's own size does not depend on its contents, so filtering changes need not
            // remeasure it.
            recyclerView.setHasFixedSize(true);
            countryAdapter = new CountryAdapter(initializeCountries());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(countryAdapter);
        }
    }

    public String getJsonString(Context context, String jsonName) {
        String response = null;
        try {
            // ".json" is appended, so countries_en opens the asset countries_en.json.
            InputStream is = context.getAssets().open(jsonName + ".json");

            // available() is taken as the whole asset length, and a single read fills the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            response = new String(buffer, "UTF-8");


        } catch (Exception ex) {
            // On any failure the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return response;
    }
}
