/*
 * Wraps the about_us_str string resource in an HTML page with a padded, auto-margined body and
 * loads it into a WebView, so markup inside that resource is rendered rather than shown as plain
 * text.
 */
package com.solrolor.quotes;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends Activity
{
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_about );

		WebView webView = ( WebView ) findViewById ( R.id.webView1 );

		StringBuffer str1 = new StringBuffer ();
		str1.append ( "<html>" );
		str1.append ( "<body style=\"margin:auto;padding:10px;\">" );
		str1.append ( getResources ().getString ( R.string.about_us_str ) );
		str1.append ( "</body></html>" );
		String bodyStr = str1.toString ();

		webView.loadDataWithBaseURL ( null, bodyStr, "text/html", "utf-8", null );
	}

}
