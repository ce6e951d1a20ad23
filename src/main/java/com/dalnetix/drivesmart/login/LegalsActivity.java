/*
 * Displays a localized bundled HTML document in a WebView, with an accept button. The caller
 * passes a folder name, a file name and a title resource id as intent extras. onCreate turns the
 * two names into a URL through UtilsHtml and stores it with the title id in an HTMLParams, which
 * the WebView callbacks read later. Pressing accept returns RESULT_OK and closes the screen.
 * Lifecycle callbacks forward to the push manager and AdTracker.
 */
package com.dalnetix.drivesmart.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ad4screen.sdk.Tag;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.HTMLParams;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsHtml;

@Tag(name = "LegalsActivity")
public class LegalsActivity extends Activity {

	/**
	 * A launching intent must use these extra names: folderName and name together select the
	 * document, and titleId is an optional string resource id.
	 */
	public static final String KEY_FOLDER_NAME = "folderName";
	public static final String KEY_NAME = "name";
	public static final String KEY_TITLE_ID = "titleId";

	private static final String TAG = LegalsActivity.class.getSimpleName();

	private Button actionBarRightButton;
	private ProgressBar progressBar;
	private TextView actionBarTitle;
	private WebView webView;
	/**
	 * This is shared with the WebViewClient below, which reads the title id after each page
	 * finishes loading.
	 */
	private HTMLParams params;

	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ad4PushManager.getAd4PushManager((Application) getApplication()).setA4S(this);
        AdTracker.trackEvent("legals","Legal notices");
		AdTracker.onActivityCreated(this);
		
		getWindow().setBackgroundDrawable(null);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_legals);
		
		// getExtras() returns null when the intent carries no extras, so callers must always pass
		// them; a missing titleId reads as 0.
		int titleId=getIntent().getExtras().getInt(KEY_TITLE_ID);
		String folderName=getIntent().getExtras().getString(KEY_FOLDER_NAME);
		String name=getIntent().getExtras().getString(KEY_NAME);
		
		params=new HTMLParams();
		params.setUrl(UtilsHtml.getLocalizedInternalUrl(folderName, name));
		params.setTitleId(titleId);
		
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		
        actionBarRightButton = (Button) findViewById(R.id.actionBarRightButton);
		actionBarRightButton.setVisibility(View.VISIBLE);
		actionBarRightButton.setText(getResources().getString(R.string.find_friends_button_accept));
		actionBarRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A caller that used startActivityForResult receives RESULT_OK with an empty
				// intent, the only result this screen sets explicitly.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
        
        actionBarTitle.setText(R.string.settings_terms);
        
        // setLayerType exists only from API 11, so this check keeps older devices from calling it,
        // and the NewApi suppression silences the lint warning.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            // use a software layer on API 11+
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // Zero is a fully transparent ARGB colour, so whatever lies behind the WebView shows
        // through the page.
        webView.setBackgroundColor(0);
        
        webView.loadUrl(params.getUrl());
        webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner hides after the first finished page, and nothing shows it again for
				// later navigations.
				progressBar.setVisibility(View.GONE);
				// Example: if the intent omits KEY_TITLE_ID, getInt returns 0, so the activity
				// title becomes the loaded page's HTML title.
				if (params.getTitleId() == 0) { //no title is set
					setTitle(view.getTitle()); //set page title
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean res=false;
				// mailto links are sent to an email app through ACTION_SENDTO. res stays true even
				// when no app handles the link, so the WebView never tries to load a mailto URL
				// itself. Every other URL returns false and loads in place.
				if (url.startsWith("mailto")) {
					try {
						startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no app on the device can handle the email link
					}
					res=true;
				}
				return res;
			}
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
        Ad4PushManager.getAd4PushManager((Application) getApplication()).onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Ad4PushManager.getAd4PushManager((Application) getApplication()).stopActivity(this);
	}
	
	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AdTracker.onActivityStop(this);
		super.onStop();
	}
}
