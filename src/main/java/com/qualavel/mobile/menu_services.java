/*
 * Shows a screen of six services, each with a tappable row, a collapsible info panel, an HTML
 * description and an image. onCreate binds the views, wires each row to go_Info and starts
 * getDataServiceInfo. That task calls the getServiceInfo SOAP operation off the UI thread, then on
 * the UI thread rebuilds the tempo_service_info table from the returned DATA elements. It then
 * fills each WebView in the language chosen under "Language" and starts one DownloadImageTask per
 * image. Panel state is driven only by go_Info, which hides all six panels before showing at most
 * one.
 */
package com.qualavel.mobile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_services	extends MainMenu {
	private View view;
	WebView web1;
	/**
	 * Carries the SOAP reply from doInBackground to onPostExecute; "" means no network and "Error"
	 * is the other value treated as no data.
	 */
	String hasil_soapSS;
	/**
	 * The six panels that go_Info toggles; each pairs with a detail WebView and an ImageView of
	 * the same prefix.
	 */
	LinearLayout hcp_info, sdp_info,mdp_info,ndp_info,rgp_info,rep_info;
	
	WebView hcp_detail, sdp_detail,mdp_detail,ndp_detail,rgp_detail,rep_detail;
	ImageView imghcp,imgsdp,imgmdp,imgndp,imgrgp,imgrep;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_services);
		// Plays the slide-in only on a fresh start, not when the activity is recreated from saved
		// state.
		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left,R.animator.anim_slide_out_left);
		}
		
		// Updates the inherited inmainmenu and actnow before any async work begins.
		inmainmenu=false;
		actnow=this;
		
		hcp_info=(LinearLayout)findViewById(R.id.hcp_Info);
		sdp_info=(LinearLayout)findViewById(R.id.sdp_Info);
		mdp_info=(LinearLayout)findViewById(R.id.mdp_Info);
		ndp_info=(LinearLayout)findViewById(R.id.ndp_Info);
		rgp_info=(LinearLayout)findViewById(R.id.rgp_Info);
		rep_info=(LinearLayout)findViewById(R.id.rep_Info);
		
		imghcp=(ImageView)findViewById(R.id.imghcp);
		imgsdp=(ImageView)findViewById(R.id.imgsdp);
		imgmdp=(ImageView)findViewById(R.id.imgmdp);
		imgndp=(ImageView)findViewById(R.id.imgndp);
		imgrgp=(ImageView)findViewById(R.id.imgrgp);
		imgrep=(ImageView)findViewById(R.id.imgrep);
		
		hcp_detail=(WebView)findViewById(R.id.hcp_detailWebView);
		// All six detail views get identical settings, so a service added later needs the same
		// block.
		hcp_detail.getSettings().setJavaScriptEnabled(true);
		hcp_detail.setBackgroundColor(0xFFC3B479);
		
		sdp_detail=(WebView)findViewById(R.id.sdp_detailWebView);
		sdp_detail.getSettings().setJavaScriptEnabled(true);
		sdp_detail.setBackgroundColor(0xFFC3B479);
		
		mdp_detail=(WebView)findViewById(R.id.mdp_detailWebView);
		mdp_detail.getSettings().setJavaScriptEnabled(true);
		mdp_detail.setBackgroundColor(0xFFC3B479);
		
		ndp_detail=(WebView)findViewById(R.id.ndp_detailWebView);
		ndp_detail.getSettings().setJavaScriptEnabled(true);
		ndp_detail.setBackgroundColor(0xFFC3B479);
		
		rgp_detail=(WebView)findViewById(R.id.rgp_detailWebView);
		rgp_detail.getSettings().setJavaScriptEnabled(true);
		rgp_detail.setBackgroundColor(0xFFC3B479);
		
		rep_detail=(WebView)findViewById(R.id.rep_detailWebView);
		rep_detail.getSettings().setJavaScriptEnabled(true);
		rep_detail.setBackgroundColor(0xFFC3B479);
		
		// Each client invalidates its own view once a page has finished loading, so the newly
		// loaded HTML is redrawn.
		hcp_detail.setWebViewClient(new WebViewClient() {  
			  public void onPageFinished(WebView view, String url) {  
			                    super.onPageFinished(view, url);  
			                    hcp_detail.invalidate();  
			                }  
			            }  
			        ); 
		sdp_detail.setWebViewClient(new WebViewClient() {  
		  public void onPageFinished(WebView view, String url) {  
		                    super.onPageFinished(view, url);  
		                    sdp_detail.invalidate();  
		                }  
		            }  
		        ); 
		mdp_detail.setWebViewClient(new WebViewClient() {  
		  public void onPageFinished(WebView view, String url) {  
		                    super.onPageFinished(view, url);  
		                    mdp_detail.invalidate();  
		                }  
		            }  
		        ); 
		ndp_detail.setWebViewClient(new WebViewClient() {  
		  public void onPageFinished(WebView view, String url) {  
		                    super.onPageFinished(view, url);  
		                    ndp_detail.invalidate();  
		                }  
		            }  
		        ); 
		rgp_detail.setWebViewClient(new WebViewClient() {  
		  public void onPageFinished(WebView view, String url) {  
		                    super.onPageFinished(view, url);  
		                    rgp_detail.invalidate();  
		                }  
		            }  
		        ); 
		rep_detail.setWebViewClient(new WebViewClient() {  
		  public void onPageFinished(WebView view, String url) {  
		                    super.onPageFinished(view, url);  
		                    rep_detail.invalidate();  
		                }  
		            }  
		        ); 
		
		// Each row passes a code that go_Info tests for, so a code spelled differently here would
		// leave every panel hidden.
		LinearLayout mnhcp = (LinearLayout) findViewById(R.id.hcpdata);
		mnhcp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go_Info("HCP");
			}
		});
		
		LinearLayout mnsdp = (LinearLayout) findViewById(R.id.sdpdata);
		mnsdp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go_Info("SDP");
			}
		});
		
		LinearLayout mnmdp = (LinearLayout) findViewById(R.id.mdpdata);
		mnmdp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go_Info("MDP");
			}
		});
		
		LinearLayout mnndp = (LinearLayout) findViewById(R.id.ndpdata);
		mnndp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go_Info("NDP");
			}
		});
		
		LinearLayout mnrgp = (LinearLayout) findViewById(R.id.rgpdata);
		mnrgp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go_Info("RGP");
			}
		});
		
		LinearLayout mnrep = (LinearLayout) findViewById(R.id.repdata);
		mnrep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go_Info("REP");
			}
		});
		
		// Started only after every view is bound, because onPostExecute writes into the WebViews
		// and ImageViews.
		new getDataServiceInfo().execute();
		
		
		ganti_bahasa();
	}
	




	private void ganti_bahasa() {
		TextView txt=(TextView)findViewById(R.id.textView1);
	}




	/**
	 * Back goes through keluar so leaving plays the right-slide animation, the mirror of the
	 * left-slide entry.
	 */
	@Override
	public void onBackPressed() {	
		keluar(view);

	}
	
	/**
	 * Fetches service info in the background, then stores it and fills the screen on the UI
	 * thread.
	 */
	private class getDataServiceInfo extends AsyncTask<String, Void, String> {
		ProgressDialog waitdialogz;

		@Override
		protected void onPreExecute() {
			// The indeterminate dialog stays up until the last line of onPostExecute.
			waitdialogz=ProgressDialog.show(menu_services.this, "",
					"Loading Information, please wait...", true);
		}
		



		@Override
		protected String doInBackground(String... params) {
			// Without a network the field is set to "", which onPostExecute treats the same as a
			// failed call.
			if (is_NetworkAvailable()) {
				String[] ParamName = { "user", "password" };
				String[] ParamValue = { userAPI, passAPI };
				hasil_soapSS = getSoap(rpx_mobileWSDL, "getServiceInfo", ParamName,
							ParamValue);
			} else {
				hasil_soapSS = "";
			}
			
			// The reply travels in hasil_soapSS rather than the return value; AsyncTask makes the
			// background write visible to onPostExecute.
			return null;
		}




		@Override
		protected void onPostExecute(String result) {
			// For "Error" or "" the whole block is skipped: the table, WebViews and images stay as
			// they were, but panels still collapse and the dialog is dismissed below.
			if (!(hasil_soapSS.equals("Error"))&&!(hasil_soapSS.equals(""))){
				// Clears the table before inserting, so each successful fetch replaces the stored
				// rows rather than adding duplicates.
				dbrpxmobile.execSQL("delete from tempo_service_info; ");
				Document doc = XMLfromString(hasil_soapSS);
				NodeList nodes = doc.getElementsByTagName("DATA");
				String sql="";
				// Each DATA element becomes one row, with its five child values bound as
				// parameters in column order; six DATA elements give six rows.
				for (int i=0;i<nodes.getLength();i++){
					Element e = (Element)nodes.item(i);
					sql="insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG) values (?,?,?,?,?);";
					dbrpxmobile.execSQL(sql, new Object[]{getValue(e, "TYPE_ID"),
					getValue(e, "SERVICE_DESC"),getValue(e, "DESC_IND"),getValue(e, "DESC_ENG"),
					getValue(e, "SERVICE_IMG")});
				}
				
				// The same "SysRPX" file must be used wherever Language is written.
				SharedPreferences appref=getSharedPreferences("SysRPX", MODE_PRIVATE);
				// A missing key defaults to "en"; any stored value other than "en" selects the
				// DESC_IND column.
				if (appref.getString("Language", "en").equals("en")){
					// Each lookup passes table, key column, key value and wanted column, and the
					// result goes through StringDecode before being shown as UTF-8 HTML with no
					// base URL.
					hcp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","HCP","DESC_ENG")), "text/html", "utf-8", null);
					sdp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","SDP","DESC_ENG")), "text/html", "utf-8", null);
					mdp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","MDP","DESC_ENG")), "text/html", "utf-8", null);
					ndp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","NDP","DESC_ENG")), "text/html", "utf-8", null);
					rgp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","RGP","DESC_ENG")), "text/html", "utf-8", null);
					rep_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","REP","DESC_ENG")), "text/html", "utf-8", null);
				}else{
					hcp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","HCP","DESC_IND")), "text/html", "utf-8", null);
					sdp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","SDP","DESC_IND")), "text/html", "utf-8", null);
					mdp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","MDP","DESC_IND")), "text/html", "utf-8", null);
					ndp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","NDP","DESC_IND")), "text/html", "utf-8", null);
					rgp_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","RGP","DESC_IND")), "text/html", "utf-8", null);
					rep_detail.loadDataWithBaseURL(null, StringDecode(get_data("tempo_service_info","TYPE_ID","REP","DESC_IND")), "text/html", "utf-8", null);
				}
				// Each image gets its own task, using the decoded SERVICE_IMG value as the URL.
				new DownloadImageTask(imghcp).execute(StringDecode(get_data("tempo_service_info","TYPE_ID","HCP","SERVICE_IMG")));
				new DownloadImageTask(imgsdp).execute(StringDecode(get_data("tempo_service_info","TYPE_ID","SDP","SERVICE_IMG")));
				new DownloadImageTask(imgmdp).execute(StringDecode(get_data("tempo_service_info","TYPE_ID","MDP","SERVICE_IMG")));
				new DownloadImageTask(imgndp).execute(StringDecode(get_data("tempo_service_info","TYPE_ID","NDP","SERVICE_IMG")));
				new DownloadImageTask(imgrgp).execute(StringDecode(get_data("tempo_service_info","TYPE_ID","RGP","SERVICE_IMG")));
				new DownloadImageTask(imgrep).execute(StringDecode(get_data("tempo_service_info","TYPE_ID","REP","SERVICE_IMG")));
			}
			// "NONE" matches no code in go_Info, so all panels start collapsed whether or not the
			// fetch succeeded.
			go_Info("NONE");
			// Dismissed last, after every branch above has run.
			waitdialogz.dismiss();
		}
	}
	
	/**
	 * The argument is not used, so callers may pass any view.
	 */
	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right,R.animator.anim_slide_out_right);
	}
	
		
	
	// Hides every info panel, then shows the one for the given service code (none for an unknown code)
	public void go_Info(String kode) {
		hcp_info.setVisibility(View.GONE);
		sdp_info.setVisibility(View.GONE);
		mdp_info.setVisibility(View.GONE);
		ndp_info.setVisibility(View.GONE);
		rgp_info.setVisibility(View.GONE);
		rep_info.setVisibility(View.GONE);
		
		// kode must not be null, since equals is called on it.
		if (kode.equals("HCP")) {
			hcp_info.setVisibility(View.VISIBLE);
		}else if (kode.equals("SDP")) {
			sdp_info.setVisibility(View.VISIBLE);
		}else if (kode.equals("MDP")) {
			mdp_info.setVisibility(View.VISIBLE);
		}else if (kode.equals("NDP")) {
			ndp_info.setVisibility(View.VISIBLE);
		}else if (kode.equals("RGP")) {
			rgp_info.setVisibility(View.VISIBLE);
		}else if (kode.equals("REP")) {
			rep_info.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads one image from a URL off the UI thread and puts it into the ImageView given at
	 * construction.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        // Only the first argument is read.
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            // Try-with-resources closes the stream even if decoding throws.
	            try (InputStream in = new URL(urldisplay).openStream()) {
	                mIcon11 = BitmapFactory.decodeStream(in);
	            }
	        } catch (Exception e) {
	        }
	        // Stays null when the stream cannot be opened or its contents cannot be decoded.
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // Runs on the UI thread, so setting the bitmap on the view here is permitted.
	        bmImage.setImageBitmap(result);
	    }
	}
}
