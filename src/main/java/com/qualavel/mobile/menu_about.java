/*
 * Shows an about screen that loads a language-specific remote page in a WebView when the network
 * is up, or a fixed text block when it is not. The language comes from the "Language" key in the
 * "SysRPX" preferences, and a progress dialog covers each page load. Taps on the contact links at
 * the bottom open social pages in another app, or place phone calls after asking for CALL_PHONE.
 * Back steps through WebView history first. At the root, back offers a store rating until the
 * "Rating" flag is saved, then finishes with a slide-out animation.
 */
package com.qualavel.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class menu_about extends MainMenu {

	/**
	 * Looked up in onCreate whether online or not, so onBackPressed can ask it for history in both
	 * cases.
	 */
	WebView webabout;
	private View view = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_about);

		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left,
					R.animator.anim_slide_out_left);
		}

		// Records in MainMenu's static fields that the main menu is not showing and that this
		// activity is the current one.
		MainMenu.inmainmenu=false;
		MainMenu.actnow=menu_about.this;

		// Final so the WebViewClient below can hide or show this panel of contact links after each
		// page load.
		final LinearLayout layout_link 		= (LinearLayout) findViewById(R.id.layout_bawah);
		webabout = (WebView) findViewById(R.id.webabout);
		if (is_NetworkAvailable()) {
			LinearLayout online = (LinearLayout) findViewById(R.id.onlineabout);
			online.setVisibility(View.VISIBLE);
			WebSettings webSettings = webabout.getSettings();
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setJavaScriptEnabled(true);

			webabout.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// a redirect starts a page again before the first one finishes: one dialog at a time
					if (waitdialogx != null && waitdialogx.isShowing()) waitdialogx.dismiss();
					// waitdialogx is an inherited field shared with onPageFinished, which
					// dismisses the dialog created here.
					waitdialogx=ProgressDialog.show(menu_about.this, "", "Loading...please wait", true);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Relies on onPageStarted having run for this load, since that is where
					// waitdialogx is created.
					waitdialogx.dismiss();
					webabout.invalidate();  
					
					// the contact links are shown only on the first page
					if (webabout.canGoBack()) {
						layout_link.setVisibility(View.GONE);
					} else {
						layout_link.setVisibility(View.VISIBLE);
					}
				}
			});
			// Transparent so the layout's own background shows behind the loaded page.
			webabout.setBackgroundColor(Color.TRANSPARENT);
			SharedPreferences sharedPref = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
			// A missing key defaults to "en" and loads the EN page; any other stored value loads
			// the ID page.
			String set_lang = sharedPref.getString("Language", "en");
			if (set_lang.equals("en")) {
				String url = "http://acme.example/mobile/about.php?lang=EN";
				webabout.loadUrl(url);
			} else {
				String url = "http://acme.example/mobile/about.php?lang=ID";
				webabout.loadUrl(url);
			}
		
		} else {
			LinearLayout offline = (LinearLayout) findViewById(R.id.offlineabout);
			offline.setVisibility(View.VISIBLE);
			TextView txtabout = (TextView) findViewById(R.id.txtabout);
			// The HTML string is rendered with its bold markup and set as fixed offline text.
			CharSequence about = Html.fromHtml("<b>ACME</b> merupakan perusahaan penyedia layanan pengiriman dan solusi logistik terpadu (One Stop Logistics) memiliki jaringan domestik dan internasional yang luas sebagai berikut :");
			txtabout.setText(about);
			txtabout.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					// Plays a raw sound resource through the inherited soundme; returning false
					// leaves the long click unconsumed.
					soundme(R.raw.about);
					return false;
				}
			});
		}

		TextView link = (TextView) findViewById(R.id.txtRPXtwitter);  
		link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any exception, for example when no app can open the link, is swallowed, so the
				// tap does nothing.
				try { 
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/AcmeCourier"));   
					startActivity(browserIntent);   
				} catch (Exception e) {
				}
			}
		});
		link = (TextView) findViewById(R.id.txtRPXfb);  
		link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try { 
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/acme.courier")); 
					startActivity(browserIntent);   
				} catch (Exception e) {
				}
			}
		});
		
		link = (TextView) findViewById(R.id.txtrpxphone);  
		link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent callIntent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:02100000000")); 
					// Without the CALL_PHONE grant, this tap only asks for it (request code 1) and
					// returns; a later tap places the call once it is granted.
					if (ActivityCompat.checkSelfPermission(menu_about.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(menu_about.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return;
					}
					startActivity(callIntent);
				} catch (Exception e) {
				}
			}
		});
		
		link = (TextView) findViewById(R.id.txtrpxtollfree);  
		link.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				try { 				
					Intent callIntent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:08000000000")); 
					// Same permission gate as the other phone link: the first tap without the
					// grant only asks for it.
					if (ActivityCompat.checkSelfPermission(menu_about.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(menu_about.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return;
					}
					startActivity(callIntent);
				} catch (Exception e) {
				}
			}
		});
		
 
	}

	@Override
	public void onBackPressed() {
		// Offline the WebView never loaded anything, so it has no history and back goes straight
		// to the rating check.
		if (webabout.canGoBack()) {
			webabout.goBack();
		} else {
			SharedPreferences sharedPref = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);
			// The flag becomes true only once the store page opened; until then every back press
			// at the root shows this dialog, and either button then leaves.
			Boolean rating_it = sharedPref.getBoolean("Rating", false);
			if (!rating_it) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(menu_about.this);
				builder1.setMessage("Enjoying our apps?\nPlease give a rating in Play Store");

				AlertDialog alert11x = builder1.create();
				alert11x.setIcon(R.drawable.icon);
				alert11x.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
				DialogInterface.OnClickListener okx = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						final String appPackageName = getPackageName();
						// The market: scheme opens this app's store listing; if no app handles it,
						// ActivityNotFoundException leaves the flag false and shows a message.
						final Uri url = Uri.parse("market://details?id=" + appPackageName);
						Intent rateIntent = new Intent(Intent.ACTION_VIEW, url); 
						try {  
							startActivity(rateIntent); 
							SharedPreferences sharedPref = getSharedPreferences("SysRPX", Context.MODE_PRIVATE);  
							SharedPreferences.Editor myPrefs = sharedPref.edit();    
							myPrefs.putBoolean("Rating",true);  
							myPrefs.commit(); 
						}catch (ActivityNotFoundException e) {  
							pesaninfo(99, "", "Unable to find market app");  
						} 
						// Leaves in both outcomes, whether the store opened or the error message
						// was shown.
						keluar(view);  
					}
				};
				DialogInterface.OnClickListener cancelx = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						keluar(view);
					}
				};
				
				// setButton and setButton2 attach the positive and negative buttons respectively.
				alert11x.setButton("Rating", okx);
				alert11x.setButton2("Remind me later", cancelx); 
				alert11x.show();
			} else {
				keluar(view);
			}
		}
	}

	/**
	 * The transition is overridden right after finish() so the closing uses the slide-right
	 * animation instead of the default.
	 */
	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
	
	/**
	 * Decodes an image file off the UI thread into the inherited whatimg field and shows it in
	 * imageabout afterwards; the String result is always null.
	 */
	private class LoadFileAboutAsync extends AsyncTask<String, Void, String> { 
	
		protected String doInBackground(String... param) {
			try {        
		        // decodeFile yields null for an unreadable file, and the catch also sets null, so
		        // onPostExecute then leaves the image untouched.
		        whatimg = BitmapFactory.decodeFile(param[0]);  
		    } catch (Exception    e) {    
		    	whatimg=null;    
		    } 
			
			return null; 
		}

		@Override 
		protected void onPostExecute(String result) {   
			if(whatimg != null) {
				ImageView uRpx = (ImageView) findViewById(R.id.imageabout);
				uRpx.setImageBitmap(whatimg);
			}
		}
	}
}
