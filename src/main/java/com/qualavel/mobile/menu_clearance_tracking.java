/*
 * Shows one airwaybill's shipment details and its list of clearance steps, taken from an XML reply
 * that arrives in the "hasil_soap" intent extra. onCreate parses that reply once: each DATA1
 * element fills the shipper, consignee and totals labels, and the LINE elements become maps in
 * arr_list_clearance. Each map is tagged SINGLE, FIRST, MID or LAST, so the adapter can draw a
 * connected dot timeline. Two buttons switch between the details scroll view and the clearance
 * list. Refresh starts checkAWBClearance, which fetches a new reply off the UI thread, parks it in
 * MainMenu.hasil_getmaster and runs the same parsing again in onPostExecute.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_clearance_tracking extends menu_module {
	/**
	 * The adapter is built on this same list object, so clearing and refilling it changes what the
	 * list view shows. Both onCreate and onPostExecute rebuild it from scratch.
	 */
	public ArrayList<HashMap<String, String>> arr_list_clearance = new ArrayList <HashMap<String, String>>();	
	ListView list_clearance_activity;
	String awb_no;
	String hasil_soapclearance;
	ViewDataAdapterStatusClearance adapter_list_clearance;
	Button btshipinfo;
	Button btclearance;
	ScrollView scrollshipinfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_clearance_tracking_status);
		
		// Marks that the main menu is not in front and records this screen as the current one,
		// which go_home later finishes.
		MainMenu.inmainmenu = false;
		MainMenu.actnow = menu_clearance_tracking.this;
		
		// The slide-in animation runs only on a fresh start, not when the activity is recreated
		// from saved state.
		if(savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		}
		
        btshipinfo = (Button) findViewById(R.id.btshipinfo);
        btclearance = (Button) findViewById(R.id.btclearance);
        scrollshipinfo = (ScrollView) findViewById(R.id.scrollshipinfo);
        list_clearance_activity = (ListView) findViewById(R.id.list_clearance_activity);
        
        // If the intent carries no extras bundle, getExtras() returns null and the call throws.
        // The catch then sets both fields to empty strings, so the parse is skipped and the error
        // dialog is shown instead.
        try{
			awb_no = getIntent().getExtras().getString("awb");
			hasil_soapclearance = getIntent().getExtras().getString("hasil_soap");
        }
        catch (Exception e){
        	awb_no = "";
        	hasil_soapclearance = "";
        }

        //Memulai Parsing
		if (!hasil_soapclearance.equals("")) {
			Document doc = XMLfromString(hasil_soapclearance);
			// Every DATA1 element writes to the same labels, so when there are several, the last
			// one is what stays on screen.
			NodeList nl = doc.getElementsByTagName("DATA1");
			// looping, untuk print Name dan Value 
			for (int s = 0; s < nl.getLength(); s++) {
				Element e = (Element)nl.item(s);
				((TextView)findViewById(R.id.lb_shipper_name)).setText(": " + StringDecode(getValue(e, "SHIPPER_NAME")));
				((TextView)findViewById(R.id.lb_shipper_company)).setText(": " + StringDecode(getValue(e, "SHIPPER_COMPANY")));
				((TextView)findViewById(R.id.lb_shipper_address)).setText(": " + StringDecode(getValue(e, "SHIPPER_ADDRESS")));
				((TextView)findViewById(R.id.lb_shipper_city)).setText(": " + StringDecode(getValue(e, "SHIPPER_CITY")));
				
				((TextView)findViewById(R.id.lb_consignee_name)).setText(": " + StringDecode(getValue(e, "CONSIGNEE_NAME")));
				((TextView)findViewById(R.id.lb_consignee_company)).setText(": " + StringDecode(getValue(e, "CONSIGNEE_COMPANY")));
				((TextView)findViewById(R.id.lb_consignee_address)).setText(": " + StringDecode(getValue(e, "CONSIGNEE_ADDRESS")));
				((TextView)findViewById(R.id.lb_consignee_city)).setText(": " + StringDecode(getValue(e, "CONSIGNEE_CITY")));
				
				((TextView)findViewById(R.id.lb_arrival)).setText(": " + StringDecode(getValue(e, "ARRIVAL_DATE")));
				((TextView)findViewById(R.id.lb_quantity)).setText(": " + StringDecode(getValue(e, "TOT_PACKAGE")));
				((TextView)findViewById(R.id.lb_weight)).setText(": " + StringDecode(getValue(e, "TOT_WEIGHT")));
				((TextView)findViewById(R.id.lb_value)).setText(": " + StringDecode(getValue(e, "TOT_VALUE")));
				((TextView)findViewById(R.id.lb_description)).setText(": " + StringDecode(getValue(e, "DESC")));
	        }
			
			// This placeholder row, tagged SINGLE, is what the list shows unless the reply holds
			// at least two LINE elements.
			arr_list_clearance.clear();			
	    	HashMap<String, String> map = new HashMap<String, String>();
	       	map.put("CLEARANCE_DESC", "No data found");
	       	map.put("CLEARANCE_DATE", "");
	       	map.put("CLEARANCE_TIME", "");
	       	map.put("NO", "SINGLE");	       	
	       	arr_list_clearance.add(map);
			
			NodeList nlline = doc.getElementsByTagName("LINE");
			// The first LINE element (index 0) is never turned into a row, so real rows exist only
			// when there are two or more. For example, 4 LINE elements give rows for s = 1, 2, 3.
			if(nlline.getLength() > 1) {
				arr_list_clearance.clear();
				for (int s = 1; s < nlline.getLength(); s++) {
					Element e = (Element) nlline.item(s);	    	
	    	    	HashMap<String, String> map2 = new HashMap<String, String>();
	    	    	map2.put("CLEARANCE_DESC", StringDecode(getValue(e, "CLEARANCE_DESC")));
	    	    	map2.put("CLEARANCE_DATE", StringDecode(getValue(e, "CLEARANCE_DATE")));
	    	    	map2.put("CLEARANCE_TIME", StringDecode(getValue(e, "CLEARANCE_TIME")));	    	    	    	    	
	    	    	// The tag records the row's place in the list. With 4 elements, s=1 is FIRST,
	    	    	// s=2 is MID and s=3 is LAST. With exactly 2 elements, s=1 is both first and
	    	    	// last, so it becomes SINGLE.
	    	    	if(s == 1) {
	    	    		if(s == (nlline.getLength() - 1))
	    	    			map2.put("NO", "SINGLE");
	    	    		else
	    	    			map2.put("NO", "FIRST");
	    	    	}
	    	    	else {
	    		    	if(s == (nlline.getLength() - 1))
	    		    		map2.put("NO", "LAST");
	    		    	else
	    		    		map2.put("NO", "MID");
	    	    	}
	    	    	arr_list_clearance.add(map2);
	            }
			}
			// A new adapter is attached on every parse rather than reusing the old one.
			adapter_list_clearance = new ViewDataAdapterStatusClearance(menu_clearance_tracking.this, arr_list_clearance);
			list_clearance_activity.setAdapter(adapter_list_clearance);
            adapter_list_clearance.notifyDataSetChanged();
		}
		else {
			pesaninfo(0,"Error","Cannot retrieve data.\nPlease refresh.");
		}
	}
 
	/**
	 * Turns each map of arr_list_clearance into one timeline row: date and time joined by a space,
	 * the description, and a dot image chosen by the NO tag.
	 */
	public class ViewDataAdapterStatusClearance extends BaseAdapter {
	
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;
	
		public ViewDataAdapterStatusClearance(Context context, ArrayList<HashMap<String, String>> values) {
			this.context = context;
			this.values = values;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.row_view_status_clearance, parent, false);
			
			((TextView) rowView.findViewById(R.id.lbclerancedatetime)).setText(values.get(position).get("CLEARANCE_DATE") + " " + values.get(position).get("CLEARANCE_TIME"));			
			((TextView) rowView.findViewById(R.id.lbclerancedescription)).setText(values.get(position).get("CLEARANCE_DESC"));
    		
    		ImageView img_dot = (ImageView) rowView.findViewById(R.id.img_dot);
    		// CENTER_CROP is the default so the FIRST, MID and LAST dots line up into one line.
    		// Only a SINGLE dot is fitted whole. A tag outside the four known values keeps
    		// whatever image the row layout defines.
    		img_dot.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		if(values.get(position).get("NO").equals("SINGLE")) {
    			img_dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
    			img_dot.setImageResource(R.drawable.dot_single);
    		}
    		else if(values.get(position).get("NO").equals("FIRST")) {
    			img_dot.setImageResource(R.drawable.dot_first);
    		}
    		else if(values.get(position).get("NO").equals("MID")) {
    			img_dot.setImageResource(R.drawable.dot_mid);
    		}
    		else if(values.get(position).get("NO").equals("LAST")) {
    			img_dot.setImageResource(R.drawable.dot_last);
    		}
               		
			return rowView;
		}
	
		@Override
	    public int getCount() {
			return values.size();
		}
	
		@Override
		public Object getItem(int position) {
			return values.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Row ids are simply list positions.
			return position;
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Back goes through keluar so leaving this screen plays the reverse slide animation.
	    keluar(null);
	}
	
	/**
	 * Shows the details pane. Its own button is disabled and the other is enabled, so at any time
	 * exactly the button for the hidden pane can be pressed.
	 */
	public void ship_info(View v) {
		btshipinfo.setEnabled(false);
		btclearance.setEnabled(true);
		scrollshipinfo.setVisibility(View.VISIBLE);
		list_clearance_activity.setVisibility(View.GONE);
	}

	public void clearance(View v) {
		btshipinfo.setEnabled(true);
		btclearance.setEnabled(false);
		scrollshipinfo.setVisibility(View.GONE);
		list_clearance_activity.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Switches to the details pane first, then re-queries the service for the airwaybill received
	 * at startup.
	 */
	public void refresh(View v) {
		btshipinfo.setEnabled(false);
		btclearance.setEnabled(true);
		scrollshipinfo.setVisibility(View.VISIBLE);
		list_clearance_activity.setVisibility(View.GONE);
		
		new checkAWBClearance().execute(awb_no);				    			
	}	    
	
	/**
	 * Closes whatever screen is stored in MainMenu.actnow (this one, as set in onCreate). If the
	 * main menu is not already in front, it then brings the main menu back, clearing the screens
	 * above it.
	 */
	@Override
	public void go_home(View v) {		
		if(MainMenu.actnow != null) {
        	MainMenu.actnow.finish();
        	MainMenu.actnow.overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
        }
	    if(!MainMenu.inmainmenu) {
			Intent terminal = new Intent(getApplicationContext(), MainMenu.class);
			terminal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(terminal);		
		}
	}
	
	@Override
	public void go_menu(View v) {
	    // Opens the left menu on top of this screen without closing it.
	    Intent myintent = new Intent(getApplicationContext(), menu_left_menu.class);
	    startActivity(myintent);		
	}

	/**
	 * Finishes this screen with the right-slide animation. It takes a View so it can serve as a
	 * click handler, and onBackPressed calls it with null.
	 */
	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
	
	/**
	 * Re-fetches clearance data for one airwaybill. onPreExecute and onPostExecute run on the UI
	 * thread and own the progress dialog. doInBackground makes the network call, and its result is
	 * passed through a static field rather than its return value.
	 */
	public class checkAWBClearance extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			waitdialogl = ProgressDialog.show(menu_clearance_tracking.this, "", "Please wait, Checking Airwaybill...", true);
		}
		
        ProgressDialog waitdialogl;
        String awbx = "";

        @Override
        protected String doInBackground(String... params) {
            // Expects exactly one argument, the airwaybill number; execute() with no arguments
            // would fail here.
            awbx = params[0];
            
            // With no network the shared result is set to an empty string, which onPostExecute
            // reports as an error.
            if(is_NetworkAvailable()) {
				//Passing Parameter
				String strusername = MainMenu.userAPI;
				String strpassword = MainMenu.passAPI;
				String[] arr_param_name = {"user", "password", "awb"};
				String[] arr_param_value = {strusername, strpassword, awbx};
				// The reply is stored in MainMenu.hasil_getmaster and doInBackground returns null,
				// so onPostExecute ignores rslt and reads the static field instead.
				MainMenu.hasil_getmaster = getSoap(MainMenu.rpx_WSDL, "getClearanceAWB", arr_param_name, arr_param_value);
            }
            else {
            	MainMenu.hasil_getmaster = "";
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(String rslt) {
            // The dialog is dismissed before the result is checked, so it also closes on the error
            // path.
            waitdialogl.dismiss();
            if (MainMenu.hasil_getmaster.equals("")) {
				pesaninfo(0,"Error","Cannot retrieve data.\nPlease refresh.");
				return;
			}
            //Memulai Parsing
			Document doc = MainMenu.XMLfromString(MainMenu.hasil_getmaster);
			NodeList nl = doc.getElementsByTagName("DATA1");
			
			// looping, untuk print Name dan Value 
			for (int s = 0; s < nl.getLength(); s++) {
				Element e = (Element)nl.item(s);
				
				((TextView)findViewById(R.id.lb_shipper_name)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "SHIPPER_NAME")));
				((TextView)findViewById(R.id.lb_shipper_company)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "SHIPPER_COMPANY")));
				((TextView)findViewById(R.id.lb_shipper_address)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "SHIPPER_ADDRESS")));
				((TextView)findViewById(R.id.lb_shipper_city)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "SHIPPER_CITY")));
				
				((TextView)findViewById(R.id.lb_consignee_name)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "CONSIGNEE_NAME")));
				((TextView)findViewById(R.id.lb_consignee_company)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "CONSIGNEE_COMPANY")));
				((TextView)findViewById(R.id.lb_consignee_address)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "CONSIGNEE_ADDRESS")));
				((TextView)findViewById(R.id.lb_consignee_city)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "CONSIGNEE_CITY")));
				
				((TextView)findViewById(R.id.lb_arrival)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "ARRIVAL_DATE")));
				((TextView)findViewById(R.id.lb_quantity)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "TOT_PACKAGE")));
				((TextView)findViewById(R.id.lb_weight)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "TOT_WEIGHT")));
				((TextView)findViewById(R.id.lb_value)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "TOT_VALUE")));
				((TextView)findViewById(R.id.lb_description)).setText(": " + MainMenu.StringDecode(MainMenu.getValue(e, "DESC")));
	    	}
			
			arr_list_clearance.clear();			
	    	HashMap<String, String> map = new HashMap<String, String>();
	       	map.put("CLEARANCE_DESC", "No data found");
	       	map.put("CLEARANCE_DATE", "");
	       	map.put("CLEARANCE_TIME", "");
	       	map.put("NO", "SINGLE");	       	
	       	arr_list_clearance.add(map);
			
			NodeList nlline = doc.getElementsByTagName("LINE");
			// The same rule as in onCreate applies: LINE index 0 is skipped, and fewer than two
			// LINE elements leave only the placeholder row.
			if(nlline.getLength() > 1) {
				arr_list_clearance.clear();
				for (int s = 1; s < nlline.getLength(); s++) {
					Element e = (Element) nlline.item(s);	    	
	    	    	HashMap<String, String> map2 = new HashMap<String, String>();
	    	    	map2.put("CLEARANCE_DESC", MainMenu.StringDecode(MainMenu.getValue(e, "CLEARANCE_DESC")));
	    	    	map2.put("CLEARANCE_DATE", MainMenu.StringDecode(MainMenu.getValue(e, "CLEARANCE_DATE")));
	    	    	map2.put("CLEARANCE_TIME", MainMenu.StringDecode(MainMenu.getValue(e, "CLEARANCE_TIME")));	    	    	    	    	
	    	    	if(s == 1) {
	    	    		if(s == (nlline.getLength() - 1))
	    	    			map2.put("NO", "SINGLE");
	    	    		else
	    	    			map2.put("NO", "FIRST");
	    	    	}
	    	    	else {
	    		    	if(s == (nlline.getLength() - 1))
	    		    		map2.put("NO", "LAST");
	    		    	else
	    		    		map2.put("NO", "MID");
	    	    	}
	    	    	arr_list_clearance.add(map2);
	            }
			}
			// Replacing the adapter redraws the list even while the list is hidden behind the
			// details pane.
			adapter_list_clearance = new ViewDataAdapterStatusClearance(menu_clearance_tracking.this, arr_list_clearance);
			list_clearance_activity.setAdapter(adapter_list_clearance);
            adapter_list_clearance.notifyDataSetChanged();            
        }
    }
}
