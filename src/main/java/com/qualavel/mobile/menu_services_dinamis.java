/*
 * Shows a list of shipping services split into a domestic and an international group, backed by
 * the local table tempo_service_info. On creation it starts getDataServiceInfo, which fetches
 * service data through getSoap when the network is available, replaces the table's rows with the
 * parsed DATA elements, and then calls tampilkan. tampilkan seeds the table from input_manual if
 * it is empty, keeps rows whose SHIP_TYPE matches the selected group, sorts them by TYPE_ID and
 * binds them to a new ViewDataAdapterSVC. The adapter expands at most one row at a time through
 * each row map's VISIBLE flag, and loads row icons from the image folder or the network through
 * DownloadImageTask. title_active holds the selected group and is shared by the radio handlers and
 * the load task.
 */
package com.qualavel.mobile;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_services_dinamis extends menu_module
{
	private View view;
	/**
	 * Rows currently shown. Each map holds the table columns plus a VISIBLE flag of "Y" or "N".
	 * The adapter holds this same list, so expand toggles change these maps in place.
	 */
	ArrayList<HashMap<String, String>> list_of_service = new ArrayList<HashMap<String, String>>();
	ViewDataAdapterSVC adapter;
	ListView dataList;
	/**
	 * Either "domestic" or "international". In tampilkan, any value other than "domestic"
	 * underlines the international button, but rows are taken only for the two exact strings.
	 */
	String title_active;
	/**
	 * Written by getDataServiceInfo on its background thread and read in its onPostExecute. ""
	 * means there was no network, and "Error" is treated as a failed call.
	 */
	String hasil_soapSS;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_services_dinamis);
        // The enter animation runs only on a fresh start, not when the activity is restored from
        // saved state.
        if (savedInstanceState == null)
		{
        	overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
        }
        
        MainMenu.inmainmenu=false;
        MainMenu.actnow=this;
        
    	// Domestic is the default group, and the radio setup below matches it. The checked button
    	// is disabled so the active tab cannot be clicked again.
    	title_active="domestic";
    	
    	RadioButton dom = (RadioButton) findViewById(R.id.dom_radio);
    	RadioButton intz = (RadioButton)findViewById(R.id.int_radio); 
    	
    	dom.setEnabled(false);
    	intz.setEnabled(true);
		
    	dom.setChecked(true);
    	intz.setChecked(false);

		intz.setTextColor(Color.BLACK);
		dom.setTextColor(Color.WHITE);
	
    	// The list is filled only when this task finishes, in its onPostExecute, so the list stays
    	// empty behind the progress dialog until then.
    	new getDataServiceInfo().execute();
    	
    	ganti_bahasa();
	}
	
    private void ganti_bahasa() {
    }
    
	@Override
	public void onBackPressed (){
		keluar(view);
	}
	
	/**
	 * overridePendingTransition is called after finish() so the reverse slide applies to the exit.
	 */
	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);		
	}
	
	/**
	 * Flips between the two group names. Any value other than "domestic" becomes "domestic".
	 */
	public void change_title_active()
	{
		if (title_active.equals("domestic"))
		{
			title_active="international";
		}else{
			title_active="domestic";
		}
	}
	
	/**
	 * Mirrors int_click. The chosen button is disabled and drawn white, the other is enabled and
	 * drawn black, then the list is rebuilt for the new group and the note text is replaced.
	 */
	public void dom_click(View view)
	{
		TextView catatan = (TextView) findViewById(R.id.textView10);
		
    	RadioButton dom = (RadioButton) findViewById(R.id.dom_radio);
    	RadioButton intz = (RadioButton)findViewById(R.id.int_radio); 
    	
		dom.setTextColor(Color.WHITE);
		intz.setTextColor(Color.BLACK);
		dom.setEnabled(false);
		intz.setEnabled(true);
		
		title_active="domestic";
		tampilkan(title_active);
		
		catatan.setText("Note: untuk customer B2B/corporate, informasi layanan dapat dilihat pada RPX Corporate (corporate.rpx.co.id)");
	}
	
	public void int_click(View view)
	{
		TextView catatan = (TextView) findViewById(R.id.textView10);
		
    	RadioButton dom = (RadioButton) findViewById(R.id.dom_radio);
    	RadioButton intz = (RadioButton)findViewById(R.id.int_radio);
    	
		intz.setTextColor(Color.WHITE);
		dom.setTextColor(Color.BLACK);
		dom.setEnabled(true);
		intz.setEnabled(false);
		
		title_active="international";
		tampilkan(title_active);
		
		catatan.setText("Note: *Sementara tersedia untuk customer B2B/Corporate\n\t\t\t\t**Sementara tersedia pada outlet RPX");
	}
	
    /**
     * Sorts in place by the string under key, so the order is lexicographic. For example, IE, IEF,
     * IP and IPF sort as IE < IEF < IP < IPF. Each map must hold a non-null value for key, because
     * compareTo is called on it.
     */
    public void urut_array(ArrayList<HashMap<String, String>> fileList, final String key)
    {
    	Collections.sort( fileList, new Comparator<HashMap<String, String >>() 
    	{
    		public int compare( HashMap<String, String> m1, HashMap<String, String> m2 ) 
    		{
    			return  m1.get(key).compareTo( m2.get(key) );
    		}
    	});
    }
	
    /**
     * Replaces the view's layout params with match-parent width and wrap-content height.
     */
    public void expand_view(View myview)
    {
    		ActionBar.LayoutParams elayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);		    			
    		myview.setLayoutParams(elayoutParams);	
    }
    
	/**
	 * The parameter shadows the field of the same name. Each call rebuilds list_of_service from
	 * the table and sets a fresh adapter on the list view.
	 */
	public void tampilkan(String title_active) {
		RadioButton dom = (RadioButton) findViewById(R.id.dom_radio);
    	RadioButton intz = (RadioButton)findViewById(R.id.int_radio); 
    	
    	// Resetting the paint flags to 0 first removes the underline from both buttons, so only
    	// the selected one ends up underlined.
    	dom.setPaintFlags(0);
    	dom.setTypeface(null, Typeface.BOLD);
    	
    	intz.setPaintFlags(0);
    	intz.setTypeface(null, Typeface.BOLD);
    	
		if (title_active.equals("domestic"))
    	{
			dom.setPaintFlags( dom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);		
    	}else{
			intz.setPaintFlags( intz.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    	}
		
		// The list is cleared first so that repeated calls replace the rows instead of appending
		// to them.
		list_of_service.clear();
		Cursor c = dbrpxmobile.rawQuery("SELECT * FROM tempo_service_info", null);  	   
		// An empty table, as on a first run without a successful download, is seeded by
		// input_manual and queried again. The list then has at least the built-in rows.
		if (c.getCount()==0)
		{
			input_manual();
			c.close();
			c = dbrpxmobile.rawQuery("SELECT * FROM tempo_service_info", null); 
		}
		
        if (c.getCount() > 0) 
          {
        	c.moveToFirst();
              while ( c.isAfterLast() == false ) 
              {
            	  	String TYPE_ID=c.getString(c.getColumnIndex("TYPE_ID"));
            	  	String SERVICE_DESC=c.getString(c.getColumnIndex("SERVICE_DESC"));
            	  	String DESC_IND=c.getString(c.getColumnIndex("DESC_IND"));
            	  	String DESC_ENG=c.getString(c.getColumnIndex("DESC_ENG"));
            	  	String SERVICE_IMG=c.getString(c.getColumnIndex("SERVICE_IMG"));
            	  	String SHIP_TYPE=c.getString(c.getColumnIndex("SHIP_TYPE"));
            	  	
            	  	
                	HashMap<String, String> map = new HashMap<String, String>();
                	
                	Boolean take_data=false;
                	
                	// Both the group name and the row's SHIP_TYPE must match. For example,
                	// "international" with SHIP_TYPE "DOM" leaves take_data false, and a SHIP_TYPE
                	// other than DOM or INT is never shown.
                	if (title_active.equals("domestic") & SHIP_TYPE.equals("DOM")) {take_data=true;}
                	else if (title_active.equals("international") & SHIP_TYPE.equals("INT")) {take_data=true;}
                	
                	if (take_data)
                	{
                		map.put("isi", "ada_data");
                		
                		map.put("TYPE_ID", TYPE_ID);
                		map.put("SERVICE_DESC", SERVICE_DESC);
                		map.put("DESC_IND", DESC_IND);
                		map.put("DESC_ENG", DESC_ENG);
                		map.put("SERVICE_IMG", SERVICE_IMG);
                		map.put("SHIP_TYPE", SHIP_TYPE);
                		
                		// Every row starts collapsed. Because the adapter is recreated on each
                		// call, switching groups also collapses any expanded row.
                		map.put("VISIBLE", "N");
                		
                		list_of_service.add(map);
                	}
                	
                    c.moveToNext();
              }
              
              // Sorting happens after filtering, so only the shown group's rows are ordered.
              urut_array(list_of_service,"TYPE_ID");
              
              adapter = new ViewDataAdapterSVC(this, list_of_service);
              dataList = (ListView) findViewById(R.id.dataList_service);
              dataList.setAdapter(adapter);
              
          }	
        c.close();
	}
	
	/**
	 * Seeds six DOM and four INT services with empty descriptions and an empty image value. It is
	 * called only when tempo_service_info has no rows.
	 */
	public void input_manual() {
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('HCP','HandCarry Package','','','','DOM');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('MDP','MidDay Package','','','','DOM');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('NDP','NextDay Package','','','','DOM');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('REP','Retail Package','','','','DOM');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('RGP','Regular Package','','','','DOM');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('SDP','SameDay Package','','','','DOM');");
		
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('IE','International Economy','','','','INT');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('IEF','International Economy Freight','','','','INT');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('IP','International Priority','','','','INT');");
		dbrpxmobile.execSQL("insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values ('IPF','International Priority Freight','','','','INT');");
		
	}
	
	
	//***********Swipe**********
	public class OnSwipeTouchListener implements View.OnTouchListener {

	    /**
	     * Each touch event is forwarded to this detector. Its listener turns horizontal flings
	     * into onSwipeRight or onSwipeLeft calls, and both of those hooks are empty here, so a
	     * subclass must override them to react.
	     */
	    private final GestureDetector gestureDetector;

	    public OnSwipeTouchListener (Context ctx){
	        gestureDetector = new GestureDetector(ctx, new GestureListener());
	    }

	    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	        @Override
	        public boolean onDown(MotionEvent e) {
	            return true;
	        }

	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            boolean result = false;
	            float distanceX = e2.getX() - e1.getX();
	            float distanceY = e2.getY() - e1.getY();
	            // A fling counts as a swipe only if it is more horizontal than vertical and
	            // exceeds both 100 pixels of distance and 100 pixels per second of velocity. For
	            // example, dx=150, dy=40 and vx=300 is a right swipe, while dx=80 does nothing and
	            // returns false.
	            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
	                if (distanceX > 0)
	                    onSwipeRight();
	                else
	                    onSwipeLeft();
	                result = true;
	            } 
	            return result;
	        }
	    }

	    public void onSwipeRight() {
	    }

	    public void onSwipeLeft() {
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        return gestureDetector.onTouchEvent(event);
	    }
	    
	}
	
	//===============Showing DataList==================
	public class ViewDataAdapterSVC extends BaseAdapter {
	    /**
	     * The adapter reads and writes the row maps directly. The row state shown comes entirely
	     * from each map's VISIBLE flag.
	     */
	    private final Context context;
	   	/**
	   	 * This is the same list instance that tampilkan passes in, so VISIBLE changes made here
	   	 * persist in the activity's list.
	   	 */
	   	private final ArrayList<HashMap<String, String>> values;
	    /**
	     * Holds the header of the most recently inflated row, because it is reassigned on each
	     * getView call.
	     */
	    LinearLayout headerSvc;
	    
		public ViewDataAdapterSVC(Context context, ArrayList<HashMap<String, String>> values) {
			this.context = context;
			this.values = values;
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
		    return position;
		}

    /**
     * A new row is inflated on every call without reusing convertView. Each call therefore also
     * starts a new icon load and reloads the WebView.
     */
    @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View view = inflater.inflate(R.layout.row_view_menu_services_dinamis, parent, false);     
		    
		    headerSvc=(LinearLayout)view.findViewById(R.id.svc_header);
			
	    	String gambarx= values.get(position).get("SERVICE_IMG");
	    	gambarx= MainMenu.StringDecode(gambarx);
		    
	    	ImageView iconImageView = (ImageView) view.findViewById(R.id.svc_img);
	    	new DownloadImageTask(iconImageView).execute(gambarx);
	    	
			String TYPE_ID=values.get(position).get("TYPE_ID");
	    	TYPE_ID= MainMenu.StringDecode(TYPE_ID);
	    	
			final String SERVICE_DESC= MainMenu.StringDecode(values.get(position).get("SERVICE_DESC"));
		    
	    	TextView svc_title = (TextView) view.findViewById(R.id.svc_title);
	    	svc_title.setText(SERVICE_DESC+" ("+TYPE_ID+")");	    	
	    	
	    	// Converts dp to pixels by screen density. At density 2.0, 25 dp becomes 50 px and 10
	    	// dp becomes 20 px. International titles get the smaller 10 dp indent.
	    	float scale = context.getResources().getDisplayMetrics().density;
	    	int dpAsPixels = (int) (25*scale);
	    	int dpAsPixels2 = (int) (10*scale);
	    	
	    	String xTYPE = values.get(position).get("SHIP_TYPE");
	    	if (xTYPE.equals("INT"))
	    	{
	    		svc_title.setPadding(dpAsPixels2, 0, 0, 0);
	    	}else{
	    		svc_title.setPadding(dpAsPixels, 0, 0, 0);
	    	}
	    
		    Button btnSC = (Button) view.findViewById(R.id.btn_shipnow);
		    
			String DESC_IND=values.get(position).get("DESC_IND");
	    	DESC_IND= MainMenu.StringDecode(DESC_IND);
			String DESC_ENG=values.get(position).get("DESC_ENG");
	    	DESC_ENG= MainMenu.StringDecode(DESC_ENG);
		    
	    	// The "Language" preference selects the description. "en", which is also the default
	    	// when the preference is unset, shows DESC_ENG; any other value shows DESC_IND.
	    	SharedPreferences getPref = getSharedPreferences("SysRPX", MODE_PRIVATE);
	        String lang = getPref.getString("Language", "en");
	        
	        String desc_choosed=DESC_IND;
	        if (lang.equals("en")) { desc_choosed=DESC_ENG;}

		    final WebView WV = (WebView)view.findViewById(R.id.svc_detailWebView);
		    WV.loadData(desc_choosed, "text/html", "utf-8");
		    
		    WV.setVerticalScrollBarEnabled(false);
		    WV.setBackgroundColor(Color.TRANSPARENT);
		    WV.setBackgroundResource(R.drawable.background);
		    
		    // A collapsed row hides both the details and the ship button. An expanded
		    // international row shows its details but keeps the button hidden.
		    if (values.get(position).get("VISIBLE").equals("N"))
		    {
		    	WV.setVisibility(View.GONE);
		    	btnSC.setVisibility(View.GONE);
		    }else{
		    	WV.setVisibility(View.VISIBLE);
		    	if (xTYPE.equals("INT")){
		    		btnSC.setVisibility(View.GONE);
		    	}else{
		    		btnSC.setVisibility(View.VISIBLE);
		    	}
		    }
	
		    // toggle this row's details and collapse all other rows
		    headerSvc.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v) {
		        for (int i = 0; i < values.size(); i++) {
		        	if (i==position)
		        	{
		        		// The toggle reads the WebView's current visibility rather than the map.
		        		// notifyDataSetChanged then redraws the rows, and getView applies the new
		        		// VISIBLE flags.
		        		if (WV.getVisibility()==View.VISIBLE)
		        		{
		        			values.get(position).put("VISIBLE", "N");
		        		}else{
		        			values.get(position).put("VISIBLE", "Y");
		        		}
		        		adapter.notifyDataSetChanged();
		        	}else{
		        		values.get(i).put("VISIBLE", "N");
		        		adapter.notifyDataSetChanged();
		        	}
		        	
		        }
		    	
		    }
		    
		    });
		    
		    btnSC.setOnClickListener(new View.OnClickListener()
		    {
			public void onClick(View v) {
				// Creating a shipment requires being logged in. It sets MainMenu's shared shipment
				// fields to an empty origin and destination, a weight of "1" and this row's
				// decoded SERVICE_DESC before starting menu_shipment.
				if (MainMenu.is_loggedin == true)
				{
					MainMenu.menu_shipmentz="CREATE_SHIPMENT2";
					
		    		MainMenu.shiporig="";
		    		MainMenu.shipdest="";
		    		MainMenu.shipweight="1";
		    		
		    		MainMenu.shipservice=SERVICE_DESC;
		    		
					Intent i1 = new Intent(menu_services_dinamis.this, menu_shipment.class);
					startActivityForResult(i1, 0);
				}else{
					pesaninfo(0, "Info", "Cannot create shipment.\nPlease login first.");
				}
		    }
		    
		    });
	
		    return view;
		    
		  }
	
		
	    /**
	     * Loads a row icon from folder_image under the URL's last path segment when that file
	     * exists, and downloads it from the URL otherwise. onPostExecute shows the image and
	     * caches a downloaded one as PNG.
	     */
	    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	        ImageView bmImage;
			Boolean image_file_is_exist;
			String fileName;
	 
	        public DownloadImageTask(ImageView bmImage) {
	            this.bmImage = bmImage;
	        }
	 
	        protected Bitmap doInBackground(String... urls) {
	        	String urldisplay = urls[0];
	        	Bitmap mIcon11 = null;   
				// For example, "a/b/c.png" gives "c.png". A string with no '/' gives the whole
				// string, because lastIndexOf returns -1.
				fileName = urldisplay.substring(urldisplay.lastIndexOf('/') + 1);
				
	        	if (is_filename_exists(folder_image+ "/" + fileName))
	        	{
	        		image_file_is_exist = true;
	        		mIcon11 = BitmapFactory.decodeFile(folder_image+ "/" + fileName);
				}
	        	else{
	        		image_file_is_exist = false;
	        		try {
	        			InputStream in = (InputStream) new URL(urldisplay).getContent();
						mIcon11 = BitmapFactory.decodeStream(in);
			            in.close();
	        	    } catch (Exception e) {
			            Log.e("Error", e.getMessage());
			            e.printStackTrace();
			        }
	        	}
	            
	            return mIcon11;
	        }
	        
	        public Boolean is_filename_exists(String file_path){
				Boolean is_exists=false;
		    	File file = new File(file_path);
		    	if(file.exists()){
		    		is_exists=true;
		    	}else{
		    		is_exists=false;
		    	}
				return is_exists; 
		    }
	 
	        protected void onPostExecute(Bitmap result) {
            	// A bitmap of 10 pixels or fewer in either dimension is neither shown nor cached,
            	// and the ImageView keeps its layout visibility.
            	if (result != null && result.getWidth()>10 & result.getHeight()>10 )
            	{
		            bmImage.setVisibility(View.VISIBLE); // set imageview's visibility to VISIBLE  
	            	bmImage.setImageBitmap(result);
	            	// Only downloaded images are written, so an icon already read from the folder
	            	// is not rewritten. The PNG format ignores the quality value of 85.
	            	if (image_file_is_exist==false)
	            	{
		            //===cache the downloaded image here
	            	   
					OutputStream fOut = null;
					
				    //create a file to write bitmap data
					File myfile = new File(folder_image, fileName);
					// Write failures are swallowed. The image is still shown and is downloaded
					// again next time.
					try {
						fOut = new FileOutputStream(myfile);

						result.compress(Bitmap.CompressFormat.PNG, 85, fOut);
						fOut.flush();
				        
				    } catch (FileNotFoundException e) {
				        // image is simply not cached
				    } catch (IOException e) {
				        // image is simply not cached
				    }finally{
				        if (fOut != null) {
				            try {
				                fOut.close();
				            } catch (IOException e) {
				            }
				        }
				    }
		            
	            	}
            	}
	        }
	    }
	
	}
	
	//=================Service Info=========
	private class getDataServiceInfo extends AsyncTask<String, Void, String> {
		/**
		 * A modal spinner shown in onPreExecute and dismissed at the end of onPostExecute.
		 */
		ProgressDialog waitdialogz;

		@Override
		protected void onPreExecute() {
            waitdialogz = ProgressDialog.show(menu_services_dinamis.this,"", "Loading Information, please wait...", true);
	    }		
		
		@Override
		protected String doInBackground(String... params) {
			
	    	// The result travels through hasil_soapSS rather than the return value. With no
	    	// network, the field is set to "".
	    	if (is_NetworkAvailable()){
				String[] namaparameter = { "user","password"  };				
				String[] isiparameter = {MainMenu.userAPI,MainMenu.passAPI};
	    		hasil_soapSS = getSoap(MainMenu.rpx_mobileWSDL, "getServiceInfo",namaparameter,isiparameter);
			}else{
				hasil_soapSS = "";
			}
			return null;
		}
        	
		@Override
		   protected void onPostExecute(String result) {
			
			// Only a non-empty response other than "Error" replaces the table. All rows are
			// deleted first, then one row is inserted per DATA element, so the table mirrors the
			// latest response.
			if (!hasil_soapSS.equals("Error") & !hasil_soapSS.equals("")) {
			
			MainMenu.dbrpxmobile.execSQL("delete from tempo_service_info; ");	
			
			NodeList nl;
			
	        Document doc = MainMenu.XMLfromString(hasil_soapSS);
	        nl = doc.getElementsByTagName("DATA");
	        for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				String TYPE_ID= MainMenu.getValue(e, "TYPE_ID");
	        	String SERVICE_DESC= MainMenu.getValue(e, "SERVICE_DESC");
	        	String DESC_IND= MainMenu.getValue(e, "DESC_IND");
	        	String DESC_ENG= MainMenu.getValue(e, "DESC_ENG");
	        	String SERVICE_IMG= MainMenu.getValue(e, "SERVICE_IMG");
	        	String SHIP_TYPE= MainMenu.getValue(e, "SHIP_TYPE");
        	
        	String query="insert into tempo_service_info (TYPE_ID,SERVICE_DESC,DESC_IND,DESC_ENG,SERVICE_IMG,SHIP_TYPE) values (?,?,?,?,?,?);";
        	// Values are bound as parameters. String.valueOf turns a null value into the text
        	// "null" before storing it.
        	MainMenu.dbrpxmobile.execSQL(query, new Object[] { String.valueOf(TYPE_ID), String.valueOf(SERVICE_DESC), String.valueOf(DESC_IND), String.valueOf(DESC_ENG), String.valueOf(SERVICE_IMG), String.valueOf(SHIP_TYPE) }); 			
				
			}
	        
			}
			
	        
	        
			// Both run on every path, including when nothing was refreshed: offline or on an error
			// the stored rows, or the built-in list, are shown.
			tampilkan(title_active);
			waitdialogz.dismiss();
		}
		
	}
	
}
