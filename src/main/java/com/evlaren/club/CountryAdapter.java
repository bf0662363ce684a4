/*
 * Displays a searchable list of countries in a RecyclerView. It keeps an untouched master copy and
 * a visible list that filter rebuilds on each query. Row taps are not handled by callbacks: they
 * are posted on the default EventBus as position events. The receiver turns a position back into a
 * Country through getCountryAtPosition, which reads the currently filtered list, so positions and
 * rows stay in step.
 */
package com.evlaren.club;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    /**
     * Rows currently shown; positions in click events and in getCountryAtPosition index into this
     * list, not the full one.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Full list copied at construction; filter reads from here in both branches, so narrowing a
     * query never loses entries.
     */
    private List<Country> tempCountries = new ArrayList<>();

    public CountryAdapter(List<Country> countryList) {
        countries.addAll(countryList);
        tempCountries.addAll(countryList);
    }


    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView phoneCode, countryName;

        private CountryViewHolder(View itemView) {
            super(itemView);
            phoneCode = itemView.findViewById(R.id.phone_code);
            countryName = itemView.findViewById(R.id.country_name);
            // getAdapterPosition can be NO_POSITION (-1) during a layout change, and
            // getCountryAtPosition turns that into null.
            itemView.setOnClickListener(v -> EventBus.getDefault().post(new CountryPickerItemClickEvent(getAdapterPosition())));
        }

        private void bindView(Country country) {
            // Prefixes a plus sign, so phone code 44 shows as +44.
            phoneCode.setText("+" + country.getPhone_code());
            countryName.setText(country.getCountry_name());
        }
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_grid, parent, false);
        layoutView.setLayoutParams(layoutParams);
        CountryViewHolder vh = new CountryViewHolder(layoutView);
        return vh;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int
            position) {
        Country country = this.countries.get(position);

        if (country != null) {
            holder.bindView(country);

        }
    }


    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }


    public void filter(String charText) {
        if (charText != null) {
            countries.clear();
            // The query is lowercased with the same default locale as each field below, so
            // matching ignores case.
            charText = charText.toLowerCase(Locale.getDefault());
            // An empty query restores the full list.
            if (charText.length() == 0) {
                countries.addAll(tempCountries);
                notifyDataSetChanged();
            } else {
                for (Country country : tempCountries) {
                    // Substring match on name, code or phone digits; for example, query "1" keeps
                    // every country whose phone code contains a 1, such as 1 and 971.
                    if (country.getCountry_name().toLowerCase(Locale.getDefault()).contains(charText) || country.getCountry_code().toLowerCase(Locale.getDefault()).contains(charText) || String.valueOf(country.getPhone_code()).contains(charText)) {
                        countries.add(country);
                    }

                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null for out-of-range positions, including -1 from a tap during a layout change.
     */
    public Country getCountryAtPosition(int position) {
        if (position >= 0 && position < countries.size()) {
            return countries.get(position);
        } else {
            return null;
        }
    }
}
