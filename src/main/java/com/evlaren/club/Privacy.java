package com.evlaren.club;

import android.os.Bundle;

/**
 * The privacy page, shown like the terms page.
 */
public class Privacy extends ConditionsTerms {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both replace the terms page's values and are set before super.onCreate runs.
        page = "Privacy";
        title = "سياسة الخصوصية";
        super.onCreate(savedInstanceState);
    }
}
