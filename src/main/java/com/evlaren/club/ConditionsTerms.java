/*
 * Shows a remote terms page in a WebView, chosen by page name and device language, under a purple
 * action bar that carries a centered custom title. finishActivity closes the screen.
 */
package com.evlaren.club;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class ConditionsTerms extends Activity {
    TextView textviewTitle;
    WebView myWebView;
    // the page shown and its title; Privacy shows the privacy page
    String page = "Terms", title = "الشروط والأحكام";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions_terms);

        myWebView = (WebView) findViewById(R.id.webview);
        // The page name is the last path segment and the current locale's language code goes in
        // the lang parameter, so page Terms on an Arabic device requests the Terms page with
        // lang=ar.
        myWebView.loadUrl("https://terms-site.example/home/"+page+"?mobile=1&lang="+getResources().getConfiguration().locale.getLanguage());

        // getActionBar returns null when the theme has no action bar, so this screen needs a theme
        // that has one.
        final ActionBar actionbar = getActionBar();
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.color.purple));
        LayoutInflater mInflater = getLayoutInflater();
        // The custom title view stands in for the default title, which is turned off below.
        View mCustomView = mInflater.inflate(R.layout.window_title,null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        textviewTitle = (TextView)mCustomView.findViewById(R.id.title);
        textviewTitle.setText(title);
        textviewTitle.setEnabled(true);
        textviewTitle.setBackgroundResource(R.color.purple);
        textviewTitle.setTextSize(18);
        actionbar.setCustomView(mCustomView, layoutParams);

        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setIcon(R.color.transparent);
        actionbar.setHomeButtonEnabled(true);
    }

  /**
   * Takes a View, the signature a layout onClick attribute requires, and simply closes the
   * activity.
   */
  public void finishActivity(View view){
	  finish();
  }
}
