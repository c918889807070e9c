/*
 * Presents a request form for opening an account or adding services. Four service checkboxes each
 * reveal their own group of sub-option checkboxes, alongside contact fields and Clear and Submit
 * buttons that both ask for confirmation. When a user is logged in, contact fields are prefilled
 * from the local t_user table, and getZipShipper can fill the address fields from the device
 * location. Submitting turns every box and field into a hand-built JSON string, sends it through
 * getSoap on a worker thread, and reports the parsed reply on the UI thread, clearing the form on
 * success. Progress dialogs and the reply go through the inherited waitdialog and hasil_soap
 * fields.
 */
package com.qualavel.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class menu_sales_center extends MainMenu {
	private View view;
	/**
	 * These are the top-level service boxes; each one's click listener shows or hides its own
	 * group of sub-options.
	 */
	private CheckBox cbexpress;
	private CheckBox cblogistic;
	private CheckBox cbagency;
	private CheckBox cbproperty;
	
	/**
	 * In these sub-option boxes, the digit before the underscore is the group: 1 express, 2
	 * logistic, 3 agency, 4 property, matching the listeners below.
	 */
	private CheckBox cb1_1;
	private CheckBox cb1_2;
	private CheckBox cb1_13;
	private CheckBox cb1_14;
	private CheckBox cb2_3;
	private CheckBox cb2_4;
	private CheckBox cb2_5;
	private CheckBox cb3_6;
	private CheckBox cb3_7;
	private CheckBox cb3_8;
	private CheckBox cb3_9;
	private CheckBox cb4_10;
	private CheckBox cb4_11;
	
	private EditText ednamecompany;
	private EditText edname;
	private EditText edaddress;
	private EditText edcity;
	private EditText edprovince;
	private EditText edzip;
	private EditText edphone;
	private EditText edmobileno;
	private EditText edemail;
	private EditText edmessage;
	
	WebView webabout;
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.menu_sales_center);
		
		if (savedInstanceState == null) {
            overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
        }
		
		inmainmenu=false;
		actnow=this;
		final TextView txtatas = (TextView) findViewById(R.id.txtatas);
		SharedPreferences shpref = getSharedPreferences("SysRPX",MODE_PRIVATE);		
		String langnow = shpref.getString("Language", "en");
		// Any stored language other than "en" gets the second text.
		if (langnow.equals("en"))
			txtatas.setText(Html.fromHtml("The latest feature that allows you to have an account from Northwind or add services needed by you.<br><br>" +
                    "Northwind provides comprehensive and integrated services that are <b><i>Express, Logistic, Port Services</i></b> dan <b><i>Property.</i></b>" +
                    "Overall, the main commitment of all business units in providing quality services under the auspices of <b><i>Northwind Holdings.</i></b><br><br>" +
                    "For account creation or addition of services, please fill out the form below :"));
		else
			txtatas.setText(Html.fromHtml("Fitur terbaru yang memudahkan anda untuk memiliki akun dari Northwind atau menambah layanan yang dibutuhkan oleh anda.<br><br>" +
                    "Northwind memberikan layanan komprehensif dan terintegrasi yaitu <b><i>Express, Logistic, Port Services</i></b> dan <b><i>Property.</i></b>" +
                    "Secara keseluruhan, menjadi komitmen utama dari semua unit bisnis dalam menyediakan layanan berkualitas dibawah naungan <b><i>Northwind Holdings.</i></b><br><br>" +
                    "Untuk pembuatan akun atau penambahan layanan, silahkan isi form dibawah ini :"));
	
		// The listener reads cb1_1 and its siblings, which are only assigned further down. This
		// works because clicks are delivered only after onCreate has returned.
		cbexpress=(CheckBox)findViewById(R.id.cbexpress);
		cbexpress.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (cbexpress.isChecked()) {		
	            	cb1_1.setVisibility(View.VISIBLE);
					cb1_2.setVisibility(View.VISIBLE);
					cb1_13.setVisibility(View.VISIBLE);
					cb1_14.setVisibility(View.VISIBLE);
				}
				else {					
					cb1_1.setVisibility(View.GONE);
					cb1_2.setVisibility(View.GONE);
					cb1_13.setVisibility(View.GONE);
					cb1_14.setVisibility(View.GONE);
				}				
			}
		});
		
		cblogistic=(CheckBox)findViewById(R.id.cblogistic);
		cblogistic.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (cblogistic.isChecked()) {		
					cb2_3.setVisibility(View.VISIBLE);
					cb2_4.setVisibility(View.VISIBLE);
					cb2_5.setVisibility(View.VISIBLE);
				}
				else {					
					cb2_3.setVisibility(View.GONE);
					cb2_4.setVisibility(View.GONE);
					cb2_5.setVisibility(View.GONE);
				}				
			}
		});
		
		cbagency=(CheckBox)findViewById(R.id.cbagency);
		cbagency.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (cbagency.isChecked()) {		
					cb3_6.setVisibility(View.VISIBLE);
					cb3_7.setVisibility(View.VISIBLE);
					cb3_8.setVisibility(View.VISIBLE);
					cb3_9.setVisibility(View.VISIBLE);
				}
				else {					
					cb3_6.setVisibility(View.GONE);
					cb3_7.setVisibility(View.GONE);
					cb3_8.setVisibility(View.GONE);
					cb3_9.setVisibility(View.GONE);
				}				
			}
		});
		
		cbproperty=(CheckBox)findViewById(R.id.cbproperty);
		cbproperty.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (cbproperty.isChecked()) {		
					cb4_10.setVisibility(View.VISIBLE);
					cb4_11.setVisibility(View.VISIBLE);
				}
				else {					
					cb4_10.setVisibility(View.GONE);
					cb4_11.setVisibility(View.GONE);
				}				
			}
		});	
		
		cb1_1=(CheckBox)findViewById(R.id.cb1_1);
		cb1_2=(CheckBox)findViewById(R.id.cb1_2);
		cb1_13=(CheckBox)findViewById(R.id.cb1_13);
		cb1_14=(CheckBox)findViewById(R.id.cb1_14);
		cb2_3=(CheckBox)findViewById(R.id.cb2_3);
		cb2_4=(CheckBox)findViewById(R.id.cb2_4);
		cb2_5=(CheckBox)findViewById(R.id.cb2_5);
		cb3_6=(CheckBox)findViewById(R.id.cb3_6);
		cb3_7=(CheckBox)findViewById(R.id.cb3_7);
		cb3_8=(CheckBox)findViewById(R.id.cb3_8);
		cb3_9=(CheckBox)findViewById(R.id.cb3_9);
		cb4_10=(CheckBox)findViewById(R.id.cb4_10);
		cb4_11=(CheckBox)findViewById(R.id.cb4_11);
		
		ednamecompany = (EditText)findViewById(R.id.ednamecompany);		    
        edname = (EditText)findViewById(R.id.edname);
        edaddress = (EditText)findViewById(R.id.edaddress);
        edcity = (EditText)findViewById(R.id.edcity);
        edprovince = (EditText)findViewById(R.id.edprovince);
        edzip = (EditText)findViewById(R.id.edzip);
        edphone = (EditText)findViewById(R.id.edphone);
        edmobileno = (EditText)findViewById(R.id.edmobileno);
        edemail = (EditText)findViewById(R.id.edemail);
        edmessage = (EditText)findViewById(R.id.edmessage);
        
        if (is_loggedin)
        {
        	Cursor getdatauser = dbrpxmobile.rawQuery("SELECT * FROM t_user WHERE email_address = ?", new String[] { String.valueOf(vuser) });			
    		// If several rows match, each one overwrites the fields, so the last row's values
    		// remain. With no row, the fields keep whatever the layout gave them.
    		while (getdatauser.moveToNext()){
    			// Company name, province and landline are not read from t_user, so they are
    			// blanked here.
    			ednamecompany.setText("");
    			edname.setText(getdatauser.getString(getdatauser.getColumnIndex("full_name")));
    			edaddress.setText(getdatauser.getString(getdatauser.getColumnIndex("address")));
    			edcity.setText(getdatauser.getString(getdatauser.getColumnIndex("city")));
    			edprovince.setText("");
    			edzip.setText(getdatauser.getString(getdatauser.getColumnIndex("postal_code")));
    			edphone.setText("");
    			edmobileno.setText(getdatauser.getString(getdatauser.getColumnIndex("phone_no")));
    			// The email comes from vuser, the same value used as the query key, not from a
    			// column.
    			edemail.setText(vuser);       			
    		}
    		getdatauser.close();
        }
        
        final TextView txtalready = (TextView) findViewById(R.id.txtalready);
        // The fixed web address is handed to whichever app handles ACTION_VIEW.
        txtalready.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://corporate.example"));
				startActivity(in);
			}
        });
        
        final Button btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				// Clearing happens only after the user confirms. Cancel's listener does nothing,
				// so the dialog just closes and the form stays as it was.
				AlertDialog.Builder builder = new AlertDialog.Builder(menu_sales_center.this);
	        	builder.setTitle("Clear Data");
	        	builder.setMessage("Are you sure want to clear data ?");
	        	final AlertDialog alert1 = builder.create();  
	        	alert1.setIcon(R.drawable.icon);
	        	alert1.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
	            alert1.setButton("Clear", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int which) {   
	                    clear_inputan();
	            	}
	            });
	            alert1.setButton2("Cancel", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int which) {   
	            	}
	            });	            
	            alert1.show();	
			}
        });
        
        // This uses the same confirm pattern as Clear. Submit calls submit_data_now, which does
        // its own network check.
        final Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				AlertDialog.Builder builder = new AlertDialog.Builder(menu_sales_center.this);
	        	builder.setTitle("Submit Data");
	        	builder.setMessage("Ready to submit data now ?\n\nNote : Please re-check your typing before submit.");
	        	final AlertDialog alert1 = builder.create();  
	        	alert1.setIcon(R.drawable.icon);
	        	alert1.getWindow().getAttributes().windowAnimations = R.style.NewDialog;
	            alert1.setButton("Submit", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int which) {   
	            		submit_data_now();
	            	}
	            });
	            alert1.setButton2("Cancel", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int which) {   
	            	}
	            });	            
	            alert1.show();	
			}
        });
        
    }	
	
	/**
	 * Decodes an image file off the UI thread into the shared whatimg field, then shows it in
	 * imageabout.
	 */
	private class LoadFileAboutAsync extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) 
		{
			try {
				// params[0] is a file path, and a decode exception leaves whatimg null.
				whatimg = BitmapFactory.decodeFile(params[0]);
			}
			catch (Exception e) {
				whatimg=null;
			}						
			return null;
		}
		
        @Override
        protected void onPostExecute(String result)
        {    
        	// onPostExecute runs on the UI thread, so the ImageView is updated here. A null bitmap
        	// leaves the current image untouched.
        	if (whatimg!=null) {
        		((ImageView) findViewById(R.id.imageabout)).setImageBitmap(whatimg);
        	}
        }
    }	
	
	/**
	 * Location lookup requires tracking to be enabled. Otherwise this only shows the tracker's
	 * settings prompt and fills nothing.
	 */
	public void getZipShipper(View view)
	{
		final GPSTracker gpstrack = new GPSTracker(this);		
		
		if(gpstrack.getIsGPSTrackingEnabled()) {
			waitdialog = ProgressDialog.show(this, "", "Getting your Location info, please wait...",true); 				
	        // The address parts are looked up on a worker thread, and the EditTexts are written
	        // only inside runOnUiThread.
	        Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
			    	try {			
			    		// The address is the address line, a space, then the locality; for
			    		// example, "A" and "B" become "A B".
			    		final String vaddress = gpstrack.getAddressLine()+" "+gpstrack.getLocality();
			    		final String vcity = gpstrack.getCity();
			    		// The province field receives the country name.
			    		final String vprovince = gpstrack.getCountryName();
			    		final String vzip = gpstrack.getPostalCode();
			    		
			    		runOnUiThread(new Runnable() {
							public void run() {	
								if (waitdialog.isShowing()) {
									waitdialog.dismiss();					    			
								}
								edaddress.setText(vaddress);
				    			edcity.setText(vcity);
				    			edprovince.setText(vprovince);
				    			edzip.setText(vzip);
				    			// stopUsingGPS runs once the values are applied, or in the catch
				    			// when a lookup throws, so the tracker is stopped on both paths.
				    			gpstrack.stopUsingGPS();
				    		}
				    	});				    				    		 	 
					} catch (Exception e1) {
						if (waitdialog.isShowing()) {
							waitdialog.dismiss();					    			
						}
						gpstrack.stopUsingGPS();	    		
					}				
				}
	        });			 
	        thread.start();	        
	    }
		else
		{		
			gpstrack.showSettingsAlert();
		}		
	}
	
	@Override
	public void go_menu(View view) {
		// Opens a new MainMenu on top without finishing this screen.
		startActivity(new Intent(getApplicationContext(), MainMenu.class));
	}
	
	@Override
	public void onBackPressed() {
		// Back always leaves the form, and anything typed is lost.
		keluar(view);
	}
	
	public void keluar(View view)
	{
        // Finishes and plays the right-slide pair, the reverse of the left-slide played on entry.
        finish();
        overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
	
	// Escapes text for use inside a JSON string literal (without the surrounding quotes)
	private static String escapeJson(String value)
	{
		// quote returns the value wrapped in double quotes, with quotes, backslashes and control
		// characters escaped. For example, say "hi" becomes "say \"hi\"", and dropping the first
		// and last characters leaves say \"hi\" to splice between the literal quotes in the JSON
		// below.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	private void submit_data_now()
	{
		// With no network, only an error message is shown, and no dialog or thread is started.
		if(is_NetworkAvailable())
		{			
			waitdialog = ProgressDialog.show(this, "", "Submitting Data, Please Wait...",true);
	        Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
			    	try {							
			    		String cbexpress_yn = (cbexpress.isChecked())?"Y":"N";
			    		String cblogistic_yn = (cblogistic.isChecked())?"Y":"N";
			    		String cbagency_yn = (cbagency.isChecked())?"Y":"N";
			    		String cbproperty_yn = (cbproperty.isChecked())?"Y":"N";
			    		
			    		// A sub-option is sent as Y only when its parent is also checked. For
			    		// example, if express and cb1_1 are ticked and express is then unticked,
			    		// cb1_1 is hidden but still checked, yet it is sent as "N".
			    		String cb1_1_yn = (cbexpress.isChecked() && cb1_1.isChecked())?"Y":"N";
			    		String cb1_2_yn = (cbexpress.isChecked() && cb1_2.isChecked())?"Y":"N";
			    		String cb1_13_yn = (cbexpress.isChecked() && cb1_13.isChecked())?"Y":"N";
			    		String cb1_14_yn = (cbexpress.isChecked() && cb1_14.isChecked())?"Y":"N";
			    		String cb2_3_yn = (cblogistic.isChecked() && cb2_3.isChecked())?"Y":"N";
			    		String cb2_4_yn = (cblogistic.isChecked() && cb2_4.isChecked())?"Y":"N";
			    		String cb2_5_yn = (cblogistic.isChecked() && cb2_5.isChecked())?"Y":"N";
			    		String cb3_6_yn = (cbagency.isChecked() && cb3_6.isChecked())?"Y":"N";
			    		String cb3_7_yn = (cbagency.isChecked() && cb3_7.isChecked())?"Y":"N";
			    		String cb3_8_yn = (cbagency.isChecked() && cb3_8.isChecked())?"Y":"N";
			    		String cb3_9_yn = (cbagency.isChecked() && cb3_9.isChecked())?"Y":"N";			    		
			    		String cb4_10_yn = (cbproperty.isChecked() && cb4_10.isChecked())?"Y":"N";
			    		String cb4_11_yn = (cbproperty.isChecked() && cb4_11.isChecked())?"Y":"N";
			    		
			    		// The flags are fixed "Y"/"N" values and go in as they are. Every
			    		// free-text field passes through escapeJson, so quotes or newlines typed
			    		// by the user cannot break the string literals.
			    		String strjson = "{\"cbexpress\": \""+cbexpress_yn+"\","+
			    						 "\"cblogistic\": \""+cblogistic_yn+"\","+
			    						 "\"cbagency\": \""+cbagency_yn+"\","+
			    						 "\"cbproperty\": \""+cbproperty_yn+"\","+
			    						 "\"cb1_1\": \""+cb1_1_yn+"\","+
			    						 "\"cb1_2\": \""+cb1_2_yn+"\","+
			    						 "\"cb1_13\": \""+cb1_13_yn+"\","+
			    						 "\"cb1_14\": \""+cb1_14_yn+"\","+
			    						 "\"cb2_3\": \""+cb2_3_yn+"\","+
			    						 "\"cb2_4\": \""+cb2_4_yn+"\","+
			    						 "\"cb2_5\": \""+cb2_5_yn+"\","+
			    						 "\"cb3_6\": \""+cb3_6_yn+"\","+
			    						 "\"cb3_7\": \""+cb3_7_yn+"\","+
			    						 "\"cb3_8\": \""+cb3_8_yn+"\","+
			    						 "\"cb3_9\": \""+cb3_9_yn+"\","+
			    						 "\"cb4_10\": \""+cb4_10_yn+"\","+
			    						 "\"cb4_11\": \""+cb4_11_yn+"\","+
			    						 "\"name_company\": \""+escapeJson(ednamecompany.getText().toString())+"\","+
			    						 "\"name\": \""+escapeJson(edname.getText().toString())+"\","+
			    						 "\"address\": \""+escapeJson(edaddress.getText().toString())+"\","+
			    						 "\"city\": \""+escapeJson(edcity.getText().toString())+"\","+
			    						 "\"province\": \""+escapeJson(edprovince.getText().toString())+"\","+
			    						 "\"zip_code\": \""+escapeJson(edzip.getText().toString())+"\","+
			    						 "\"phone\": \""+escapeJson(edphone.getText().toString())+"\","+
			    						 "\"mobile_phone\": \""+escapeJson(edmobileno.getText().toString())+"\","+
			    						 "\"email\": \""+escapeJson(edemail.getText().toString())+"\","+
			    						 "\"message\": \""+escapeJson(edmessage.getText().toString())+"\"}";
                        // keys and values are parallel arrays: user pairs with userAPI, password
                        // with passAPI, and data with the JSON text.
                        String[] keys = {
                                "user",
                                "password",
                                "data"
                        };
                        String[] values = {userAPI,passAPI,strjson};
                        // getSoap blocks this worker thread, and its reply is stored in the
                        // inherited hasil_soap field that the UI-thread block below reads.
                        hasil_soap = getSoap(rpx_mobileWSDL,"submitSalesCenter",keys,values);
			    		
			    		runOnUiThread(new Runnable() {
							public void run() {	
								if (waitdialog.isShowing()) {
									waitdialog.dismiss();					    			
								}
								// An empty reply or the literal "Error" is treated as a connection
								// failure.
								if ((hasil_soap.equals("")) || (hasil_soap.equals("Error")))
									pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");							
				    			else
				    			{
				    				// Otherwise, RESULT under DATA decides the outcome: only
				    				// "SUCCESS" clears the form. In every case, the RESULT value
				    				// and XML_RESULT_MSG are shown through pesaninfo with code 99.
				    				String xmlresult = ambil_isi_field_xml(hasil_soap,"DATA","RESULT", 0);
				    				if (xmlresult.equals("SUCCESS"))
				    					clear_inputan();
				    				pesaninfo(99, xmlresult, ambil_isi_field_xml(hasil_soap,"DATA","XML_RESULT_MSG", 0));
				    			}
				    		}
				    	});
					} catch (Exception e1) {
						// If building the request or calling the service throws, the dialog is
						// dismissed and no message is shown.
						if (waitdialog.isShowing())
							waitdialog.dismiss();					    			
					}				
				}
	        });			 
	        thread.start();	        
		}
		else		
			pesaninfo(0, "Error", "No Internet Connection Available");						
	}
	
	/**
	 * Resets the form to its empty state; it is called after a confirmed Clear and after a
	 * successful submit.
	 */
	private void clear_inputan()
	{
		// setChecked does not fire the click listeners, so unchecking the parents would leave
		// their sub-options visible. That is why they are hidden explicitly below.
		cbexpress.setChecked(false);
		cblogistic.setChecked(false);
		cbagency.setChecked(false);
		cbproperty.setChecked(false);
		cb1_1.setChecked(false);
		cb1_2.setChecked(false);
		cb1_13.setChecked(false);
		cb1_14.setChecked(false);
		cb2_3.setChecked(false);
		cb2_4.setChecked(false);
		cb2_5.setChecked(false);
		cb3_6.setChecked(false);
		cb3_7.setChecked(false);
		cb3_8.setChecked(false);
		cb3_9.setChecked(false);
		cb4_10.setChecked(false);
		cb4_11.setChecked(false);

		cb1_1.setVisibility(View.GONE);
		cb1_2.setVisibility(View.GONE);
		cb1_13.setVisibility(View.GONE);
		cb1_14.setVisibility(View.GONE);
		cb2_3.setVisibility(View.GONE);
		cb2_4.setVisibility(View.GONE);
		cb2_5.setVisibility(View.GONE);
		cb3_6.setVisibility(View.GONE);
		cb3_7.setVisibility(View.GONE);
		cb3_8.setVisibility(View.GONE);
		cb3_9.setVisibility(View.GONE);
		cb4_10.setVisibility(View.GONE);
		cb4_11.setVisibility(View.GONE);
		
		ednamecompany.setText("");
		edname.setText("");
		edaddress.setText("");
		edcity.setText("");
		edprovince.setText("");
		edzip.setText("");
		edphone.setText("");
		edmobileno.setText("");
		edemail.setText("");
		edmessage.setText("");
		// Focus returns to the first field so the user can start again from the top.
		ednamecompany.requestFocus();
	}	
}
