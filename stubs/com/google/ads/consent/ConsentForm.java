// Stand-in for the ad service's consent SDK: the form is a plain dialog listing the options the
// builder enabled; a choice is stored and reported as the form's close.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
	private final Builder builder;

	private ConsentForm(Builder builder) {
		this.builder = builder;
	}

	public void load() {
		// This stub reports the form as loaded at once; the real consent form first loads its page
		// and calls this only when loading finishes.
		builder.listener.onConsentFormLoaded();
	}

	public void show() {
		final List<ConsentStatus> options = new ArrayList<ConsentStatus>();
		List<String> labels = new ArrayList<String>();
		if (builder.personalized) {
			options.add(ConsentStatus.PERSONALIZED);
			labels.add("Personalized ads");
		}
		if (builder.nonPersonalized) {
			options.add(ConsentStatus.NON_PERSONALIZED);
			labels.add("Non-personalized ads");
		}
		new AlertDialog.Builder(builder.context)
				.setTitle("Ads and your data")
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConsentStatus status = options.get(which);
						ConsentInformation.getInstance(builder.context).setConsentStatus(status);
						builder.listener.onConsentFormClosed(status, false);
					}
				})
				.show();
		builder.listener.onConsentFormOpened();
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;
		private boolean personalized;
		private boolean nonPersonalized;

		public Builder(Context context, URL privacyUrl) {
			// The privacy URL is ignored in this stub; the real form links to it.
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalized = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalized = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
