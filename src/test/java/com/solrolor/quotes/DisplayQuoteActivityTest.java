/*
 * Robolectric tests of the main quote screen, along with helpers that the other test classes call
 * to start the app, read the quote asset and read what the screen shows. The asset holds one quote
 * per line in the form quote##description, and a <br/> in the description becomes a newline on
 * screen; shownIndex maps the shown text back to its line. Swipes are simulated by feeding motion
 * events straight to the activity's onTouchEvent. The ad tests change the default Locale to choose
 * EEA or non-EEA consent handling, and restoreLocale puts it back after each test.
 */
package com.solrolor.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DisplayQuoteActivityTest {
	/**
	 * JUnit makes a new instance for each test, so this holds the locale as it was before that
	 * test changed it.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	/** Starts the app as a launcher does: the manifest's launcher activity, with its intent. */
	static Activity startApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent, so the tests start whatever activity the app really
		// launches, with the same intent.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	static List<String> assetLines(Context context) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open("EnCt2d3cc13826c4462761294"), "UTF-8"));
		List<String> lines = new ArrayList<String>();
		for (String line; (line = reader.readLine()) != null;) {
			lines.add(line);
		}
		return lines;
	}

	static String shownDescription(Activity activity) {
		return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
	}

	static TextView shownQuoteView(Activity activity) {
		// The TextSwitcher child currently on show, which is the one holding the visible quote.
		return (TextView) ((TextSwitcher) activity.findViewById(R.id.textSwitcher1)).getCurrentView();
	}

	static String shownQuote(Activity activity) {
		return shownQuoteView(activity).getText().toString();
	}

	static int shownIndex(Activity activity, List<String> lines) {
		for (int i = 0; i < lines.size(); i++) {
			// The first line whose quote part equals the shown text wins, so a duplicated quote
			// resolves to its earliest index.
			if (lines.get(i).split("##")[0].equals(shownQuote(activity))) {
				return i;
			}
		}
		// Throwing here makes a bare call an assertion that the shown quote comes from the asset,
		// which is how the reload test uses it.
		throw new AssertionError("not a quote of the asset: " + shownQuote(activity));
	}

	/** A horizontal fling through the activity's own gesture detector. */
	static void fling(Activity activity, float fromX, float toX) {
		// Down at t, a move after 20 ms and up after 40 ms, all at y = 200, so flingNext travels
		// 280 px to the left with no vertical drift.
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	static void flingNext(Activity activity) {
		fling(activity, 300, 20);
	}

	private static AdRequest loadedAd(Activity activity) {
		return ((AdView) activity.findViewById(R.id.adView)).getLoadedRequest();
	}

	@Test
	public void showsAQuoteOfTheAssetWithItsDescription() throws Exception {
		Activity activity = startApp();
		List<String> lines = assetLines(activity);
		String[] line = lines.get(shownIndex(activity, lines)).split("##");
		// line[1] is the description, compared after turning each <br/> into a newline as the
		// screen does.
		assertEquals(line[1].replace("<br/>", "\n"), shownDescription(activity));
	}

	@Test
	public void flingsBrowseTheQuotesAndStopAtEitherEnd() throws Exception {
		Activity activity = startApp();
		List<String> lines = assetLines(activity);
		int start = shownIndex(activity, lines);
		// Text sizes are read in pixels, so dividing by scaledDensity converts them back to sp for
		// the 42 and 34 comparison.
		float density = activity.getResources().getDisplayMetrics().scaledDensity;
		for (int i = start + 1; i < lines.size(); i++) {
			flingNext(activity);
			assertEquals(i, shownIndex(activity, lines));
			assertEquals(lines.get(i).split("##")[1].replace("<br/>", "\n"), shownDescription(activity));
			// Quotes over 50 characters get a smaller size than the default 42.
			assertEquals(shownQuote(activity).length() > 50 ? 34 : 42, shownQuoteView(activity).getTextSize() / density, 0.01);
		}
		// A fling past the last quote leaves the index on the last one.
		flingNext(activity);
		assertEquals(lines.size() - 1, shownIndex(activity, lines));
		for (int i = lines.size() - 2; i >= 0; i--) {
			// A left-to-right fling goes back one quote, down to index 0.
			fling(activity, 20, 300);
			assertEquals(i, shownIndex(activity, lines));
		}
		fling(activity, 20, 300);
		assertEquals(0, shownIndex(activity, lines));
		// A fling drifting too far vertically is no swipe.
		long t = SystemClock.uptimeMillis();
		// From (300, 0) to (20, 400) in 40 ms with no move event, the 400 px vertical travel is
		// what is tested.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 0, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 400, 0));
		assertEquals(0, shownIndex(activity, lines));
	}

	@Test
	public void reloadShowsAQuoteOfTheAsset() throws Exception {
		Activity activity = startApp();
		List<String> lines = assetLines(activity);
		for (int i = 0; i < 5; i++) {
			// Each reload must land on some line of the asset, and shownIndex throws if it does
			// not.
			activity.findViewById(R.id.reloadButton).performClick();
			shownIndex(activity, lines);
		}
	}

	@Test
	public void shareSendsTheShownQuote() throws Exception {
		Activity activity = startApp();
		activity.findViewById(R.id.shareButton).performClick();
		// The share button wraps an ACTION_SEND intent in a chooser, so the send intent is taken
		// from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(shownQuote(activity), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensThePageWithTheAboutText() throws Exception {
		Activity activity = startApp();
		View about = activity.findViewById(R.id.aboutButton);
		assertEquals(View.VISIBLE, about.getVisibility());
		about.performClick();
		// The about page is started for a result, so the for-result record holds its intent.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webView1);
		// The page's HTML is loaded with loadDataWithBaseURL, and the about string must appear in
		// it.
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains(page.getString(R.string.about_us_str)));
	}

	@Test
	public void outsideTheEeaAnAdLoadsAtOnce() throws Exception {
		// A US locale is outside the EEA check, so no consent form appears and the ad request
		// carries no extras.
		Locale.setDefault(Locale.US);
		Activity activity = startApp();
		AdRequest request = loadedAd(activity);
		assertNotNull(request);
		assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void inTheEeaTheConsentChoiceDecidesTheAdRequest() throws Exception {
		// A German locale counts as EEA, so the form is shown and no ad loads until a choice is
		// made.
		Locale.setDefault(Locale.GERMANY);
		Activity activity = startApp();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(form.isShowing());
		assertNull(loadedAd(activity));

		// Item 1 is the second option offered, and the expected npa value of 1 marks the
		// non-personalized request.
		shadowOf(form).clickOnItem(1);
		assertEquals("1", loadedAd(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

		// Once chosen, the status holds for the next quotes; no form is shown again.
		activity.findViewById(R.id.reloadButton).performClick();
		// The latest dialog is still the same form, so reloading did not show a new one.
		assertEquals(form, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", loadedAd(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
	}

	@Test
	public void personalizedConsentLoadsAnAdWithoutExtras() throws Exception {
		Locale.setDefault(Locale.FRANCE);
		Activity activity = startApp();
		// Item 0 chooses personalized ads, which loads a request with no AdMob extras.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNotNull(loadedAd(activity));
		assertNull(loadedAd(activity).getNetworkExtrasBundle(AdMobAdapter.class));
	}
}
