package com.evlaren.club;

/**
 * Carries a tapped row's adapter position from the list to the picker activity.
 */
public class CountryPickerItemClickEvent {
    public int getPosition() {
        return position;
    }

    private int position;

    public CountryPickerItemClickEvent(int position) {
        this.position = position;
    }
}
