package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.HTMLParams;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsHtml;

/**
 * Shows a bundled or localized page in a WebView with the title and URL given by setParams or
 * setUrlParams.
 */
public class HtmlFragment extends SlideMenuFragment {

	@SuppressWarnings("unused")
	private static final String TAG = HtmlFragment.class.getSimpleName();

	private HTMLParams params;

	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * Either setter must be called before the fragment is shown, because onCreateView reads the
	 * URL and title from the saved parameters.
	 */
	public void setParams(int title, String folderName, String page) {

		params = new HTMLParams();
		params.setUrl(UtilsHtml.getLocalizedUrl(folderName, page));
		params.setTitleId(title);

		//Save obj to recover instance
		saveObject(params);
	}

	/**
	 * Same as setParams, but the URL comes from getLocalizedInternalUrl.
	 */
	public void setUrlParams(int title, String folderName, String page) {

		params = new HTMLParams();
		params.setUrl(UtilsHtml.getLocalizedInternalUrl(folderName, page));
		params.setTitleId(title);

		//Save obj to recover instance
		saveObject(params);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//Recover instance
		params = (HTMLParams)recoverObject(savedInstanceState);

		View res = inflater.inflate(R.layout.fragment_html, null);
		webView = (WebView)res.findViewById(R.id.webView);
		progressBar = (ProgressBar)res.findViewById(R.id.progressBar);

		// API 11 is the level where setLayerType was added; older devices skip the software-layer
		// switch.
		if (Build.VERSION.SDK_INT >= 11) {
			// render the web view in software
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		//Set fragment's title
		if (params.getTitleId() != 0) {
			// A title id of 0 means "no fixed title", and the page's own title is used once it has
			// loaded.
			getActivity().setTitle(getResources().getString(params.getTitleId()));
		}

		//Ponemos transparente el background
        webView.setBackgroundColor(000000000);

		//Lanzamos la carga del la pagina
		webView.loadUrl(params.getUrl());
		// The client is set after loadUrl, so callbacks for pages that finish very early may
		// arrive at the default client instead.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);

				//Set page's title to fragment's title
				if (params.getTitleId() == 0 && getActivity() != null) {
					// If the page has finished after the fragment was detached, getActivity()
					// returns null and the title is not set.
					getActivity().setTitle(view.getTitle());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links starting with mailto are handed to an email app through ACTION_SENDTO;
				// every other URL stays in the WebView.
				if (url.startsWith("mailto")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app on the device can handle the email link
					}
					return true;
				} else {
					return false;
				}
			}
		});

		return res;
	}
}
