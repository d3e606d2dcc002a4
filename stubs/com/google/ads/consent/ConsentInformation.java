// Stand-in for the ad service's consent SDK: the status lives in the app's preferences, and with
// no location server the default locale's country tells whether the user is in the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
	private static final String PREFERENCES = "ConsentStandIn";
	private static final String STATUS = "status";
	private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES",
			"FI", "FR", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT",
			"RO", "SE", "SI", "SK");

	private final SharedPreferences preferences;

	private ConsentInformation(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, 0);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		listener.onConsentInfoUpdated(getConsentStatus());
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		String country = Locale.getDefault().getCountry();
		return country.isEmpty() || EEA.contains(country);
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
	}

	public void setConsentStatus(ConsentStatus status) {
		preferences.edit().putString(STATUS, status.name()).commit();
	}
}
