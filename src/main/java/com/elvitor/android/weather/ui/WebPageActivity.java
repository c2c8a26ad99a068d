/*
 * Shows a configured web page in a WebView on a feature screen, taking its URL, title and
 * link-depth limit from one tab of the application settings. onCreate inflates the layout and
 * calls initWebContent, which installs a CustomWebViewClient, sets the WebView options and then
 * either loads the URL or finishes the activity when none is set. The on-screen back button and
 * the device back key both go through goBack, which steps back through the WebView history before
 * closing. The WebView history is carried across activity recreation through the
 * saved-instance-state bundle.
 */
package com.elvitor.android.weather.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.helpers.ConfigInfo;

public class WebPageActivity extends AbstractFeatureScreenActivity {
	/**
	 * Package-visible so the inner CustomWebViewClient can log under the same tag.
	 */
	static final String TAG = WebPageActivity.class.getSimpleName();

	private WebView webView;
	protected View backButton;
	private WebViewClient webViewClient;

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.web_page_layout);

		initWebContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	private void initWebContent() {
		webView = (WebView) findViewById(R.id.web_view);
		if (webView != null) {
			final Tab webTab = getWeatherApp().getSettingsAccessor().getTabs()
					.get(9);
			if (webTab != null) {

				// If the parameter is not a valid integer (Integer.parseInt also rejects null),
				// the limit stays 0, so the client blocks every link followed from a loaded page.
				int maxLinkDepth = 0;
				String key = getString(R.string.tab_params_max_link_depth_key);
				try {
					maxLinkDepth = Integer.parseInt(webTab.getParameter(key));
				} catch (final NumberFormatException nfe) {
					Log.e(TAG, "Cannot parse the " + key + " parameter value.",
							nfe);
				}
				webViewClient = new CustomWebViewClient(maxLinkDepth);
				webView.setWebViewClient(webViewClient);

				final WebSettings webSettings = webView.getSettings();
				// Passwords and form data are not stored, while JavaScript and zoom are turned on
				// for the loaded page.
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);

				String webUrl = webTab.getParameter(
						getString(R.string.tab_params_url_key));

				// A null or empty URL ends the activity, but the back-button wiring below still
				// runs before it closes.
				if (webUrl == null || "".equals(webUrl)) {
					Log.e(TAG, "The web URL is not specified.");

					finish();
				} else {
					webView.loadUrl(webUrl);

					String title = webTab.getTitle();

					if (title != null && !"".equals(title)) {
						TextView titleText = (TextView) findViewById(
								R.id.web_page_title);

						if (titleText != null) {
							titleText.setText(title);
						}
					}
				}
			}
		}

		// This runs whether or not the web view and tab were found, so the back button is always
		// wired.
		backButton = findViewById(R.id.web_page_back);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Pops one page of WebView history if there is one; otherwise closes the screen.
	 */
	protected void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected int getActiveMenuItemId() {
		return 9;
	}

	@Override
	protected String getScreenName() {
		return "WebPage";
	}

	/**
	 * Treats the WebView history index as the link depth; for example, with maxLinkDepth 2 links
	 * are followed from index 0 and 1 but blocked at index 2.
	 */
	class CustomWebViewClient extends WebViewClient {
		private final int maxLinkDepth;

		public CustomWebViewClient(final int maxLinkDepth) {
			this.maxLinkDepth = maxLinkDepth;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The current index of the back/forward list counts the steps taken since the first
			// loaded page.
			final int currentLinkDepth = view.copyBackForwardList()
					.getCurrentIndex();
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "shouldOverrideUrlLoading: current history depth = "
						+ currentLinkDepth);
			}

			boolean handled;
			if (currentLinkDepth >= maxLinkDepth) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG,
							"shouldOverrideUrlLoading: maximum depth reached");
				}
				// Returning true tells the WebView the load was handled, so it stays on the
				// current page.
				handled = true;
			} else {
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}

	}
}
