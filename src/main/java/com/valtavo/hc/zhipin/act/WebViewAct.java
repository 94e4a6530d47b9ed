/*
 * A web page is shown from one Serializable map passed as the extra "map". init fixes the header
 * title, either from the map or from the page itself when noTitle is true. It shows the share
 * button only when shareUrl is present, then loads url with JavaScript enabled. Back first walks
 * the page history, then closes the screen.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.entity.Share;

import java.util.Map;

/**
 * 网页浏览（活动、帮助、关于我们、附件简历预览）
 * Everything comes in one Serializable "map": url, title, noTitle (true: the page's own title is
 * shown), shareUrl (image of the share card; the share button shows only when it is set), descp.
 */
public class WebViewAct extends BaseAct implements View.OnClickListener {

	private ImageView mBaseBack, mShare;
	private TextView mBaseTitle;
	private WebView mWebView;
	/**
	 * Must contain url; sharing also reads shareUrl.
	 */
	private Map<String, Object> mMap;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mMap = (Map<String, Object>) getIntent().getSerializableExtra("map");
		init();
	}

	private void init() {
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mShare = (ImageView) findViewById(R.id.web_view_share);
		mWebView = (WebView) findViewById(R.id.web_view);
		mBaseBack.setOnClickListener(this);
		mShare.setOnClickListener(this);

		// Compared as text, so Boolean true and the string "true" both count; a missing key gives
		// "null", which counts as false.
		final boolean noTitle = "true".equals(String.valueOf(mMap.get("noTitle")));
		// Without noTitle, the fixed title from the map is used if there is one; otherwise the
		// header stays as the layout set it.
		if (!noTitle && mMap.containsKey("title")) {
			mBaseTitle.setText(mMap.get("title").toString());
		}
		if (mMap.containsKey("shareUrl")) {
			mShare.setVisibility(View.VISIBLE);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's title overrides the header only in noTitle mode.
				if (noTitle) {
					mBaseTitle.setText(title);
				}
			}
		});
		mWebView.loadUrl(mMap.get("url").toString());
	}

	/**
	 * This is reachable only from the share button, which is visible only when shareUrl exists.
	 */
	private void share() {
		Share share = new Share();
		// Without a title in the map, the header text is used, which may be the page's own title;
		// the description falls back to the title.
		String title = mMap.containsKey("title") ? mMap.get("title").toString() : mBaseTitle.getText().toString();
		share.setTitle(title);
		share.setDescription(mMap.containsKey("descp") ? mMap.get("descp").toString() : title);
		share.setUrl(mMap.get("url").toString());
		share.setImageUrl(mMap.get("shareUrl").toString());
		Intent intent = new Intent(this, ShareAct.class);
		intent.putExtra("share", share);
		startActivity(intent);
		// The share screen opens with a push-up animation.
		animActPushUp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.web_view_share:
			share();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Pages opened inside the page are left one by one before the screen closes.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
