/*
 * Shows a remote page in a WebView, or an inline message when no network is available. The page's
 * query string is chosen from the stored "Language" preference. Each page load is covered by a
 * progress dialog that is opened in onPageStarted and closed in onPageFinished through the shared
 * waitdialogx field. Back moves through the WebView's history before the screen closes with a
 * slide-out animation.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class menu_rpxupdate extends MainMenu {
	private View view;
	
	WebView webrpxupdate;
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.menu_rpxupdate);
			
		// The slide-in plays only on first creation, not when the activity is recreated from saved
		// state.
		if (savedInstanceState == null) {
            overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
        }
		
		inmainmenu=false;
		actnow=this;
		webrpxupdate = (WebView) findViewById(R.id.webrpxupdate);
		WebSettings webrpxupdateSettings = webrpxupdate.getSettings();
		// Together with the wide viewport, overview mode renders the page zoomed out to fit the
		// screen width.
		webrpxupdateSettings.setLoadWithOverviewMode(true);
		webrpxupdateSettings.setUseWideViewPort(true);
		webrpxupdateSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webrpxupdateSettings.setJavaScriptEnabled(true);
		webrpxupdate.setWebViewClient(new WebViewClient(){
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
			  super.onPageStarted(view, url, favicon);
			  // onPageFinished dismisses whichever dialog waitdialogx holds when the page
			  // completes; a redirect starts a page again before that, so an earlier one goes first.
			  if (waitdialogx != null && waitdialogx.isShowing()) waitdialogx.dismiss();
			  waitdialogx = ProgressDialog.show(menu_rpxupdate.this, "", "Loading...please wait",true);
		  }
		  
		  public void onPageFinished(WebView view, String url) {
			  super.onPageFinished(view, url);
			  waitdialogx.dismiss();			 		
			  webrpxupdate.invalidate();
		  }
		});
	    webrpxupdate.setBackgroundColor(Color.TRANSPARENT);
	    
	    SharedPreferences shpref = getSharedPreferences("SysRPX",MODE_PRIVATE);		
		// The language defaults to "en" when none is stored, and any other stored value selects
		// the second URL.
		String langnow = shpref.getString("Language", "en");
		
	    if(is_NetworkAvailable())
		{	    	
	    	if (langnow.equals("en"))
	    		webrpxupdate.loadUrl("https://updates.example/mobile/?lang=EN");
	    	else
	    		webrpxupdate.loadUrl("https://updates.example/mobile/?lang=ID");
		}
		else
		{
			// When offline, the localized string is wrapped in HTML and loaded with a null base
			// URL instead of fetching anything.
			webrpxupdate.loadDataWithBaseURL(null, "<font face='Arial' size='5'><center>"+getResources().getString(R.string.str_internet_connection)+"</center></font>", "text/html", "utf-8", null);
		}
    }	
	
	@Override
	public void onBackPressed() {
		// Back steps through page history first, and the screen closes only when there is no
		// earlier page.
		if (webrpxupdate.canGoBack())
			webrpxupdate.goBack();
		else			
			keluar(view);
	}
	
	public void keluar(View view)
	{
        finish();
        overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}

}
