// Stand-in for the ad service's SDK: an empty view that keeps the last request it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest loadedRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		loadedRequest = adRequest;
	}

	public AdRequest getLoadedRequest() {
		return loadedRequest;
	}
}
