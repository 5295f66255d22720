/*
 * Builds the settings screen in code: a preference screen with one general category holding two
 * link entries. Each entry carries a view intent, so tapping it opens the address from a string
 * resource. The list therefore has three rows, with the category first.
 */
package org.tornerex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * The settings screen: a general group whose entries open the donate and website addresses.
 */
public class WSSettingsChanger extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings);

    PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
    setPreferenceScreen(screen);

    PreferenceCategory generalSettings = new PreferenceCategory(this);
    generalSettings.setTitle(R.string.settinggroup_general_settings);
    // The category goes onto the screen before its entries, because a category has to be attached
    // to a preference hierarchy before it can take preferences.
    screen.addPreference(generalSettings);
    generalSettings.addPreference(createLink(R.string.setting_donate_url_title, R.string.setting_donate_url_description, R.string.donate_url));
    generalSettings.addPreference(createLink(R.string.setting_website_url_title, R.string.setting_website_url_description, R.string.website_url));
  }

  public Preference createLink(int title, int description, int url) {
    Preference link = new Preference(this);
    link.setTitle(title);
    link.setSummary(description);
    // No click handler is needed here, because tapping a preference that has an intent starts that
    // intent, which views the parsed address.
    link.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(url))));
    return link;
  }

}
