/*
 * Shows one quote at a time from a bundled asset in which each line holds quote text and a
 * description separated by "##". loadQuotesFromFile fills the list once, and displayQuote then
 * picks an index: at random for Reload, or one step along the list for a swipe detected in
 * onFling. It sets the switcher text, font size and description. The current index and quote text
 * are shared with the Share and Camera buttons. Every displayQuote ends in displayAd, which checks
 * consent before it loads an ad, or shows a consent form whose close handler calls displayAd
 * again.
 */
package com.solrolor.quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is its own view factory for the text switcher and its own gesture listener; only
 * onFling reacts, and the other gesture callbacks do nothing or return false.
 */
public class DisplayQuoteActivity extends Activity implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory
{

	/**
	 * Holds the two TextViews built by makeView, which displayQuote resizes together.
	 */
	private TextSwitcher textSwitcher;

	private GestureDetector myGesture;

	/**
	 * One entry per asset line, in file order; currentQuoteIndex and the camera screen's
	 * CurrentIndex extra are indices into this list.
	 */
	private ArrayList<String> quotes;

	/**
	 * Swipes step this by one and clamp it to 0..size-1; Reload draws it at random.
	 */
	private int currentQuoteIndex;

	/**
	 * quoteToShare is the text before the first "##" of the current line; quoteToDisplay first
	 * holds the whole line and then the description.
	 */
	private String quoteToShare, quoteToDisplay;

	/**
	 * These three thresholds are in pixels (travel, off-axis drift) and pixels per second
	 * (velocity), and CameraQuoteActivity reuses them.
	 */
	public static final int SWIPE_MIN_DISTANCE = 120;

	public static final int SWIPE_MAX_OFF_PATH = 250;

	public static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * These are display modes, shared with CameraQuoteActivity.
	 */
	public static final int SWIPE_LEFT = 1;

	public static final int SWIPE_RIGHT = 2;

	public static final int FRESH_QUOTE = 3;

	/**
	 * Kept in a field so the load callback can show the same form that load was called on.
	 */
	private ConsentForm consentForm;

	

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_display_quote );

		// Runs before the first displayQuote, because each displayQuote ends by requesting an ad.
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app_id));
		
		textSwitcher = ( TextSwitcher ) findViewById ( R.id.textSwitcher1 );
		// setFactory makes the switcher build its two children through makeView at once, so they
		// exist before displayQuote resizes them.
		textSwitcher.setFactory ( this );

		// Must run before displayQuote, which reads from quotes.
		loadQuotesFromFile ();
		
		displayQuote ( FRESH_QUOTE );

		// Add a listener to the Reload button
		ImageButton reloadButton = ( ImageButton ) findViewById ( R.id.reloadButton );
		reloadButton.setOnClickListener ( new View.OnClickListener () {
			public void onClick ( View v )
			{
				displayQuote ( FRESH_QUOTE );
			}
		} );

		// instantiating our gesture detector
		myGesture = new GestureDetector ( this, this );

		// Add a listener to the Share button
		ImageButton shareButton = ( ImageButton ) findViewById ( R.id.shareButton );
		shareButton.setOnClickListener ( new View.OnClickListener () {
			public void onClick ( View v )
			{
				Intent sendIntent = new Intent ();
				sendIntent.setAction ( Intent.ACTION_SEND );
				sendIntent.setType ( "text/plain" );
				// Only the quote text is shared, without its description.
				sendIntent.putExtra ( Intent.EXTRA_TEXT, quoteToShare );

				startActivity ( Intent.createChooser ( sendIntent, "Share Quote" ) );
			}
		} );

		// Add a listener to the Information button
		final Context main = this;
		final Intent settingsIntent = new Intent ( main, NotificationSettingActivity.class );
		ImageButton infoButton = ( ImageButton ) findViewById ( R.id.informationButton );
		infoButton.setOnClickListener ( new View.OnClickListener () {
			public void onClick ( View v )
			{
				startActivityForResult ( settingsIntent, 0 );
			}
		} );

		// Add a listener to the aboutus button
		final Intent aboutIntent = new Intent ( main, AboutActivity.class );
		final ImageButton aboutButton = ( ImageButton ) findViewById ( R.id.aboutButton );
		aboutButton.setOnClickListener ( new View.OnClickListener () {
			public void onClick ( View v )
			{
				startActivityForResult ( aboutIntent, 0 );
			}
		} );

		// Add a listener to the Camera button
		ImageButton cameraButton = ( ImageButton ) findViewById ( R.id.cameraButton );
		cameraButton.setOnClickListener ( new View.OnClickListener () {
			public void onClick ( View v )
			{
				// Passes the whole list and the current index so the camera screen starts on this
				// quote and can keep swiping through the same list.
				Intent cameraIntent = new Intent ( main, CameraQuoteActivity.class );
				cameraIntent.putStringArrayListExtra ( "AllQuotes", quotes );
				cameraIntent.putExtra ( "CurrentIndex", currentQuoteIndex );
				cameraIntent.putExtra ( "Quote", quoteToShare );
				startActivity ( cameraIntent );
			}
		} );

		// The about button shows only when the about_us_button string is exactly "YES"; any other
		// value, or an exception while reading it, hides the button.
		try {
			String value = getResources ().getString ( R.string.about_us_button );
			if ( !value.equals ( "YES" ) )
			{
				aboutButton.setVisibility ( View.GONE );
			}
		}
		catch ( Exception e ) {
			aboutButton.setVisibility ( View.GONE );
		}
	}

	private void loadQuotesFromFile ()
	{
		try {
			AssetManager am = getAssets ();
			// Read as UTF-8 and kept as whole lines; the "##" split is left to displayQuote.
			InputStream inputStream = am.open ( "EnCt2d3cc13826c4462761294" );

			BufferedReader br = new BufferedReader ( new InputStreamReader ( inputStream, "UTF8" ) );

			quotes = new ArrayList<String> ();

			String line;
			while ( ( line = br.readLine () ) != null )
			{
				quotes.add ( line );
			}
			br.close ();
		}
		catch ( Exception e )
		{
		}

	}

	/**
	 * Chooses the index for the mode, then shows the quote and its description and requests an ad.
	 * Example with 10 quotes and index 9: SWIPE_LEFT makes it 10, clamps it back to 9 and returns
	 * early, so text, size, description and ad stay as they were.
	 */
	private void displayQuote ( int mode )
	{

		switch ( mode ) {
			case SWIPE_LEFT:

				// A right-to-left swipe moves forward in the list.
				currentQuoteIndex++;
				if ( currentQuoteIndex >= quotes.size () )
				{
					currentQuoteIndex = quotes.size () - 1;

					return;
				}
				else
				{

					Animation outanim = AnimationUtils.loadAnimation ( this, R.anim.slide_out_left );
					Animation inanim = AnimationUtils.loadAnimation ( this, R.anim.slide_in_right );
					textSwitcher.setInAnimation ( inanim );
					textSwitcher.setOutAnimation ( outanim );
				}
				break;

			case SWIPE_RIGHT:
				currentQuoteIndex--;

				if ( currentQuoteIndex < 0 )
				{
					currentQuoteIndex = 0;

					return;
				}
				else
				{
					Animation outanim = AnimationUtils.loadAnimation ( this, R.anim.slide_out_right );
					Animation inanim = AnimationUtils.loadAnimation ( this, R.anim.slide_in_left );
					textSwitcher.setInAnimation ( inanim );
					textSwitcher.setOutAnimation ( outanim );

				}
				break;

			// FRESH_QUOTE and any unknown mode both draw an index from 0 to size-1; an empty list
			// makes nextInt throw IllegalArgumentException.
			case FRESH_QUOTE:
				Random randomGenerator = new Random ();
				currentQuoteIndex = randomGenerator.nextInt ( quotes.size () );

				break;
			default:

				Random randomGenerator1 = new Random ();
				currentQuoteIndex = randomGenerator1.nextInt ( quotes.size () );

		}

		quoteToDisplay = quotes.get ( currentQuoteIndex );

		// Every line needs at least one "##", because the description is read from index 1.
		// Example: "Be brave##Said before a final" splits into "Be brave" and "Said before a
		// final".
		String[] quoteAndDescription = quoteToDisplay.split ( "##" );

		quoteToShare = quoteAndDescription[0];

		textSwitcher.setText ( convertToAscii ( quoteToShare ) );

		// pick a smaller font for longer quotes
		if ( quoteToShare != null )
		{
			// 42 is kept for quotes of 50 characters or fewer. For example, a 65-character quote
			// falls in 61..70 and gets 30, and a 121-character quote gets 18.
			int textSize = 42;
			int characterCnt = quoteToShare.length ();
			if ( characterCnt > 120 )
				textSize = 18;
			else if ( characterCnt > 90 && characterCnt <= 120 )
				textSize = 25;
			else if ( characterCnt > 70 && characterCnt <= 90 )
				textSize = 27;
			else if ( characterCnt > 60 && characterCnt <= 70 )
				textSize = 30;
			else if ( characterCnt > 50 && characterCnt <= 60 )
				textSize = 34;

			
			// Both children are resized, so the size holds for whichever one is showing the new
			// text.
			for ( int i = 0; i < textSwitcher.getChildCount (); i++ )
			{
				TextView textView = ( TextView ) textSwitcher.getChildAt ( i );
				textView.setTextSize ( textSize );
			}
		}
		 

		//now show the quote description
		TextView description = ( TextView ) findViewById ( R.id.textView2 );

		// The font file name comes from the quote_desc_font string, and the font is loaded from
		// assets on every call.
		Typeface tf = Typeface.createFromAsset ( getAssets (), getResources ().getString ( R.string.quote_desc_font ) );
		description.setTypeface ( tf );

		description.setTextSize ( 18 );
		// Lets a description that is taller than its view be scrolled.
		description.setMovementMethod ( ScrollingMovementMethod.getInstance () );

		quoteToDisplay = quoteAndDescription[1];

		// replace <br/> with new line
		quoteToDisplay = quoteToDisplay.replaceAll ( "<br/>", "\n" );

		description.setText ( convertToAscii ( quoteToDisplay ) );

		//Display Ad
		displayAd();
		
	}
	
	/**
	 * Queries consent on every call, so each quote change requests a new ad. Inside the EEA, or
	 * where location is unknown, the status decides the outcome: a plain request, a
	 * non-personalized request, or the consent form. Elsewhere a plain request is always made.
	 */
	private void displayAd(){
		final Activity activity = this;
		ConsentInformation consentInformation = ConsentInformation.getInstance ( this );
		String[] publisherIds = { "pub-0000000000000000" };
		consentInformation.requestConsentInfoUpdate ( publisherIds, new ConsentInfoUpdateListener () {
			@Override
			public void onConsentInfoUpdated ( ConsentStatus consentStatus )
			{
				// User's consent status successfully updated.
				if ( ConsentInformation.getInstance ( activity ).isRequestLocationInEeaOrUnknown () )
				{
					// perform EU condition specific steps
					switch ( consentStatus ) {
						case PERSONALIZED:

							AdRequest adRequest = new AdRequest.Builder ().build ();

							AdView adView = ( AdView ) activity.findViewById ( R.id.adView );
							adView.loadAd ( adRequest );
							break;
							
						// The form's close handler calls displayAd again, which then loads the
						// request that matches the choice.
						case UNKNOWN:
							//show EU consent form

							displayEUConsentForm();

							break;
						case NON_PERSONALIZED:
							
							Bundle extras = new Bundle ();
							// An npa value of "1" passed through the AdMob adapter asks for
							// non-personalized ads.
							extras.putString ( "npa", "1" );

							AdRequest adRequest1 = new AdRequest.Builder ()
							.addNetworkExtrasBundle ( AdMobAdapter.class, extras )
							.build ();

							AdView adView1 = ( AdView ) activity.findViewById ( R.id.adView );
							adView1.loadAd ( adRequest1 );
							break;
					}
				}else{
					//not in EU Counties, so perform normal steps
					AdRequest adRequest = new AdRequest.Builder ().build ();

					AdView adView = ( AdView ) activity.findViewById ( R.id.adView );
					adView.loadAd ( adRequest );

				}
			}

			// No ad is requested here, so the ad view stays as it is until the next displayQuote.
			@Override
			public void onFailedToUpdateConsentInfo ( String errorDescription )
			{
				// User's consent status failed to update.
			}
		} );
	}

	/**
	 * Builds a form offering both personalized and non-personalized ads and starts loading it; it
	 * is shown only once loading finishes.
	 */
	private void displayEUConsentForm(){

		URL privacyUrl = null;
		try {
			privacyUrl = new URL ( "http://quotes-app.example/privacy_policy_android.html" );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// The field is assigned before load is called, so onConsentFormLoaded can reach the form.
		consentForm = new ConsentForm.Builder ( this, privacyUrl )
		.withListener ( new ConsentFormListener () {
			@Override
			public void onConsentFormLoaded ()
			{
				// Consent form loaded successfully.
				if ( consentForm != null )
				{
					consentForm.show ();
				}

			}

			@Override
			public void onConsentFormOpened ()
			{
				// Consent form was displayed.
			}

			// Reruns displayAd so the newly chosen status selects the ad request.
			@Override
			public void onConsentFormClosed ( ConsentStatus consentStatus, Boolean userPrefersAdFree )
			{
				// Consent form was closed.
				displayAd();
			}

			@Override
			public void onConsentFormError ( String errorDescription )
			{
				// Consent form error.
				Log.d ( "EUConsent", errorDescription );
			}
		} )
		.withPersonalizedAdsOption ()
		.withNonPersonalizedAdsOption ()
		.build ();

		consentForm.load ();

	}

	/**
	 * Every touch the activity receives goes to the gesture detector, and only flings have an
	 * effect.
	 */
	public boolean onTouchEvent ( MotionEvent event )
	{
		return myGesture.onTouchEvent ( event );
	}

	/**
	 * A fling counts only when vertical drift is at most 250 px, horizontal travel exceeds 120 px
	 * and horizontal speed exceeds 200 px/s. Example: x goes from 400 to 250 with a drift of 30
	 * and velocityX of -900; 150 > 120 and 900 > 200, so SWIPE_LEFT moves forward.
	 */
	public boolean onFling ( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
	{
		try {
			if ( Math.abs ( e1.getY () - e2.getY () ) > SWIPE_MAX_OFF_PATH )
			{
				return false;
			}
			// right to left swipe
			if ( e1.getX () - e2.getX () > SWIPE_MIN_DISTANCE && Math.abs ( velocityX ) > SWIPE_THRESHOLD_VELOCITY )
			{
				displayQuote ( SWIPE_LEFT );
			}
			else if ( e2.getX () - e1.getX () > SWIPE_MIN_DISTANCE && Math.abs ( velocityX ) > SWIPE_THRESHOLD_VELOCITY )
			{
				displayQuote ( SWIPE_RIGHT );

			}
		}
		catch ( Exception e ) {
			// nothing
		}
		return false;
	}

	/**
	 * Called once for each switcher child. Each one starts centred at size 42 in the quote_font
	 * typeface, and displayQuote then sets its size.
	 */
	public View makeView ()
	{
		TextView tv = new TextView ( this );
		tv.setGravity ( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
		tv.setTextSize ( 42 );

		Typeface tf = Typeface.createFromAsset ( getAssets (), getResources ().getString ( R.string.quote_font ) );
		tv.setTypeface ( tf );

		return tv;
	}

	// returns the text unchanged
	private String convertToAscii ( String text )
	{

		return text;
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{
		// Returns true without adding any items.
		return true;
	}

	public boolean onDown ( MotionEvent e )
	{
		return false;
	}

	public void onLongPress ( MotionEvent e )
	{

	}

	public boolean onScroll ( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
	{
		return false;
	}

	public void onShowPress ( MotionEvent e )
	{

	}

	public boolean onSingleTapUp ( MotionEvent e )
	{
		return false;
	}
}
