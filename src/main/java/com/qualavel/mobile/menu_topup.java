/*
 * Shows a top-up web page inside a WebView, with a slide animation on entry and exit. The page
 * language follows the "Language" value in the "SysRPX" preferences: "en", which is also the
 * default, loads the EN page, and any other value loads the ID page. Without a network a local
 * HTML notice is shown instead. Back first steps through the WebView's history and closes the
 * screen only when there is none left.
 */
package com.qualavel.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class menu_topup extends MainMenu {
	
	private View view;
	WebView webrpxupdate;

	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.menu_topup);
       
       // The entry animation plays only on a fresh start, not when the activity is recreated from
       // saved state.
       if (savedInstanceState == null) {
    	   overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
       }
       inmainmenu = false;
       actnow = this;
       
       webrpxupdate = (WebView)findViewById(R.id.webrpxupdate);

       WebSettings websetting = webrpxupdate.getSettings();
       // Overview mode together with a wide viewport zooms the page out to fit the screen width.
       websetting.setLoadWithOverviewMode(true);
       websetting.setUseWideViewPort(true);
       websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
       websetting.setJavaScriptEnabled(true);

       // Setting a WebViewClient keeps link navigation inside this WebView; both overrides only
       // call the superclass.
       webrpxupdate.setWebViewClient(new WebViewClient() {
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
           super.onPageStarted(view, url, favicon);
         }
         public void onPageFinished(WebView view, String url) {
           super.onPageFinished(view, url);
         }
       });

       // A transparent background lets the layout's background show behind the page.
       webrpxupdate.setBackgroundColor(Color.TRANSPARENT);
       SharedPreferences settings = getSharedPreferences("SysRPX", MODE_PRIVATE);
       if (is_NetworkAvailable()) {
        if (settings.getString("Language", "en").equals("en")) {
          webrpxupdate.loadUrl("https://courier.example/mobileportal/?lang=EN&fritz=topup");
        } else {
          webrpxupdate.loadUrl("https://courier.example/mobileportal/?lang=ID&fritz=topup");
        }
      }
      else {
        // A null base URL is passed, and the message text comes from the str_internet_connection
        // string resource.
        webrpxupdate.loadDataWithBaseURL(null, "<font face='Arial' size='5'><center>" + getResources().getString(R.string.str_internet_connection) + "</center></font>", "text/html", "utf-8", null);
      }

    }


    @Override
    public void go_menu(View v)
    {
       keluar(v);
    }

    public void go_main_menu(View v)
    {
       // Starts a MainMenu screen without finishing this one, so this activity stays on the back
       // stack.
       Intent mn = new Intent(getApplicationContext(), MainMenu.class);
       startActivity(mn);
    }
    
    @Override
    public void onBackPressed() {
       if (webrpxupdate.canGoBack()) {
         webrpxupdate.goBack(); 
       }
       else{
         // keluar ignores its View argument, so the view field is only passed along.
         keluar(view);
       }
    }
    
    public void keluar(View v)
    {
        this.finish();
        // Called after finish, this sets the slide-right exit animation, the reverse of the entry
        // animation.
        overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
    }
    
}
