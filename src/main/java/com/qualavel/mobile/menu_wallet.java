/*
 * Shows the signed-in user's wallet: photo, name and account number come from local data, then a
 * background task fetches the balance and recent transactions from a SOAP service. The task reads
 * the reply through the inherited field hasil_getmaster and fills the inherited list
 * arr_list_transaction, which the row adapter and the detail dialog both index by the same
 * position. Two buttons switch between the balance panel and the transaction list. Refreshing, and
 * returning from any screen opened for a result, re-run the fetch, which rebuilds the list and
 * binds a new adapter.
 */
package com.qualavel.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_wallet extends MainMenu {
    private View view;
    ImageView user_photo;
	TextView login_namax;
	TextView login_accx;
	private Button btxbalance,btxtransact;
	private ScrollView scrollView1;
	private LinearLayout layout_bawah;
	ViewDataAdapter_transaction adapter_list_transaction;
	ListView dataList_transaction;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_wallet);
        // The slide-in animation runs only on a fresh start, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
        }
		// Fields inherited from MainMenu, set here so shared code sees this screen as the current
		// activity.
		inmainmenu = false;
		actnow = this;
		
		user_photo = (ImageView) findViewById(R.id.user_photo);
		login_namax = (TextView) findViewById(R.id.login_nama);
		login_accx = (TextView) findViewById(R.id.login_acc);
		btxbalance = (Button) findViewById(R.id.btxbalance);
		btxtransact = (Button) findViewById(R.id.btxtransact);

		
		File image = new File(dataPath + "/user_photo"+vuser+".jpg");
		if (image.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			user_photo.setImageBitmap(myBitmap);
		} else {
			user_photo.setImageResource(R.drawable.user);
		}
		
		// Name and account number both come from the t_user row looked up by the address held in
		// vuser.
		login_namax.setText(get_data("t_user", "email_address", vuser, "full_name"));
		login_accx.setText(get_data("t_user", "email_address", vuser, "account_number"));
		
        ganti_bahasa();
        
		// The screen opens on the balance panel with the transaction list hidden, the same layout
		// that show_balance sets.
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.VISIBLE);
		
		layout_bawah = (LinearLayout) findViewById(R.id.layout_bawah);
		layout_bawah.setVisibility(View.GONE);	
		
		LinearLayout layout_balance=(LinearLayout) findViewById(R.id.layout_balance);
		TextView txtransact=(TextView) findViewById(R.id.txtransact);
		dataList_transaction = (ListView) findViewById(R.id.dataList_transaction);
	   	// The clicked position indexes arr_list_transaction directly, which works because the
	   	// adapter is built over that same list.
	   	dataList_transaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
	   			show_detail_transaction(position);
			}
	   	});
	   	// First fetch of balance and transactions; the list stays empty until it completes.
	   	new getLastTransaction().execute();
    }
	
	/**
	 * Disabling the button for the visible panel leaves only the other one usable, so the two
	 * buttons work as a tab pair.
	 */
	public void show_balance(View v){
		scrollView1.setVisibility(View.VISIBLE);
		layout_bawah.setVisibility(View.GONE);
		btxbalance.setEnabled(false);
		btxtransact.setEnabled(true);
	}

	public void show_transaction(View v){
		scrollView1.setVisibility(View.GONE);
		layout_bawah.setVisibility(View.VISIBLE);
		btxbalance.setEnabled(true);
		btxtransact.setEnabled(false);
	}

	/**
	 * Only rows whose status is credit and whose info is shipment, ignoring case and outer spaces,
	 * open a dialog; the placeholder row fails the first test because its status is "-".
	 */
	private void show_detail_transaction(int acposition){
		if(arr_list_transaction.get(acposition).get("TRANSACTION_STAT").toLowerCase().trim().equals("credit") 
				&& arr_list_transaction.get(acposition).get("INFO_TRANSACTION").toLowerCase().trim().equals("shipment")){
			// check_resolusi is called before screenwidth and screenheight are read; the dialog
			// takes 80 percent of each, e.g. 1080 by 1920 gives 864 by 1536.
			check_resolusi();
		    Double popw=screenwidth  * 0.8;
		    Double poph=screenheight * 0.8;
		    final Dialog dialog = new Dialog(this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.transaction_detail);
		    dialog.getWindow().setLayout(popw.intValue(), poph.intValue());
		    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    dialog.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		    dialog.getWindow().setGravity(Gravity.CENTER);
		    dialog.setCancelable(true);
		    dialog.setCanceledOnTouchOutside(true);	
		    
			TextView txawb = (TextView)dialog.findViewById(R.id.txawb);
			TextView txshipper = (TextView)dialog.findViewById(R.id.txshipper);
			TextView txconsignee = (TextView)dialog.findViewById(R.id.txconsignee);
			TextView txfrom = (TextView)dialog.findViewById(R.id.txfrom);
			TextView txto = (TextView)dialog.findViewById(R.id.txto);
			TextView su_info_service = (TextView)dialog.findViewById(R.id.su_info_service);
			TextView su_info_weight = (TextView)dialog.findViewById(R.id.su_info_weight);
			TextView su_info_val = (TextView)dialog.findViewById(R.id.su_info_val);
			TextView su_info_comd = (TextView)dialog.findViewById(R.id.su_info_comd);
			TextView txbasefare = (TextView)dialog.findViewById(R.id.txbasefare);
			TextView txadditional = (TextView)dialog.findViewById(R.id.txadditional);
			TextView txadditional_value = (TextView)dialog.findViewById(R.id.txadditional_value);
			TextView txtotalamount = (TextView)dialog.findViewById(R.id.txtotalamount);
			TextView txppn = (TextView)dialog.findViewById(R.id.txppn);
			TextView txtotalfare = (TextView)dialog.findViewById(R.id.txtotalfare);
			TextView txtpaymentmethod = (TextView)dialog.findViewById(R.id.txtpaymentmethod);
			TextView txday = (TextView)dialog.findViewById(R.id.txday);
			TextView txdate = (TextView)dialog.findViewById(R.id.txdate);
			TextView txtime = (TextView)dialog.findViewById(R.id.txtime);
			
			txawb.setText(arr_list_transaction.get(acposition).get("TRANSACTION_CODE"));
			txshipper.setText(arr_list_transaction.get(acposition).get("SHIPPER_NAME"));
			txconsignee.setText(arr_list_transaction.get(acposition).get("CONSIGNEE_NAME"));
			txfrom.setText(arr_list_transaction.get(acposition).get("ORIGIN"));
			txto.setText(arr_list_transaction.get(acposition).get("DESTINATION"));
			su_info_service.setText(arr_list_transaction.get(acposition).get("SERVICE_TYPE_DESC"));
			su_info_weight.setText(arr_list_transaction.get(acposition).get("TOT_WEIGHT"));
			su_info_val.setText(arr_list_transaction.get(acposition).get("TOT_DECLARE_VALUE"));
			su_info_comd.setText(arr_list_transaction.get(acposition).get("DESC_OF_GOODS"));
			txbasefare.setText(arr_list_transaction.get(acposition).get("BASE_FARE"));
			txadditional.setText(arr_list_transaction.get(acposition).get("ADDITIONAL"));
			txadditional_value.setText(arr_list_transaction.get(acposition).get("ADDITIONAL_VALUE"));
			txtotalamount.setText(arr_list_transaction.get(acposition).get("TOTAL_AMOUNT"));
			txppn.setText(arr_list_transaction.get(acposition).get("PPN"));
			txtotalfare.setText(arr_list_transaction.get(acposition).get("AMOUNT"));
			txtpaymentmethod.setText(arr_list_transaction.get(acposition).get("PAYMENT_TYPE"));
			// The timestamp is split on "##" into day, date and time, so a value longer than four
			// characters must hold at least two separators; "-" and "" skip this and leave the
			// fields as laid out.
			if(arr_list_transaction.get(acposition).get("TRANSACTION_DATETIME").length()>4){
				String[] temp = arr_list_transaction.get(acposition).get("TRANSACTION_DATETIME").split("##");
				txday.setText(temp[0]);
				txdate.setText(temp[1]);
				txtime.setText(temp[2]);}
			dialog.show();
		}

	}

	/**
	 * Holds the list it is given by reference, so rows reflect the inherited list as it was when
	 * the adapter last redrew.
	 */
	public class ViewDataAdapter_transaction extends BaseAdapter {
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;

		public ViewDataAdapter_transaction(Context context, ArrayList<HashMap<String, String>> values) {
			this.context = context;
			this.values = values;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row_transaction, parent, false);
	
			TextView txawb= (TextView) rowView.findViewById(R.id.txawb);
			TextView txfrom= (TextView) rowView.findViewById(R.id.txfrom);
			TextView txto= (TextView) rowView.findViewById(R.id.txto);
			TextView txamount= (TextView) rowView.findViewById(R.id.txamount);
			TextView txdate= (TextView) rowView.findViewById(R.id.txdate);
			TextView txtime= (TextView) rowView.findViewById(R.id.txtime);

			// The placeholder row is recognised by its code text and shows only that text.
			if(!values.get(position).get("TRANSACTION_CODE").equals("No transaction yet")){
				// Credit rows show money going out: blue code with the decoded info in brackets,
				// amount prefixed "- " and the route; other rows show money coming in with a green
				// "+ " amount and empty route.
				if(values.get(position).get("TRANSACTION_STAT").toLowerCase().trim().equals("credit")){
					txawb.setText(values.get(position).get("TRANSACTION_CODE")+" ("+MainMenu.StringDecode(values.get(position).get("INFO_TRANSACTION"))+")");
					txawb.setTextColor(Color.BLUE);
					txamount.setTextColor(Color.BLACK);
					txamount.setText("- "+values.get(position).get("AMOUNT"));
					txfrom.setText("From "+values.get(position).get("ORIGIN")+" to : "+values.get(position).get("DESTINATION"));}
				else{
					txawb.setText(MainMenu.StringDecode(values.get(position).get("TRANSACTION_CODE")));
					txamount.setTextColor(Color.GREEN);
					txamount.setText("+ "+values.get(position).get("AMOUNT"));
					txfrom.setText("");
					txto.setText("");}
				// Same "##" format as the detail dialog, but only the date and time parts are
				// shown in the row.
				if(values.get(position).get("TRANSACTION_DATETIME").length()>4){
					String[] temp = values.get(position).get("TRANSACTION_DATETIME").split("##");
					txdate.setText(temp[1]);
					txtime.setText(temp[2]);}}
			else
				txawb.setText(values.get(position).get("TRANSACTION_CODE"));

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
			// Ids are plain positions, matching how clicks index the list.
			return position;
		}
	
	}
	
	/**
	 * Runs a new fetch; each run rebuilds the list from scratch.
	 */
	public void btn_refresh(View v){
		new getLastTransaction().execute();
	}

	/**
	 * Request and result codes are not checked, so any return from the cash-on-delivery or
	 * duty-tax screens triggers a fetch; top_up_wallet uses startActivity and causes no fetch this
	 * way.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new getLastTransaction().execute();
	}
		
	public void go_menu(View v) {
   		// Starts the main menu as a new activity while this one stays on the back stack.
   		Intent dashboard = new Intent(getApplicationContext(), MainMenu.class);
   		startActivity(dashboard);
	}
	
	public void top_up_wallet(View view) {
		Intent i = new Intent(this, menu_topup.class);
		startActivity(i);
	}
	
	public void cod_wallet(View view) {
		Intent i = new Intent(this, menu_cashdelivery.class);
    	// Opened for a result so that returning here reloads the balance through onActivityResult.
    	startActivityForResult(i, 271111);
	}
		
	public void dutytax_wallet(View view) {
		Intent i = new Intent(this, menu_wallet_duty_tax.class);
    	startActivityForResult(i, 16654);
	}

	private void ganti_bahasa(){
		TextView txtlbl1=(TextView) findViewById(R.id.textView1);
		TextView txtlbl2=(TextView) findViewById(R.id.balanceContent);
	}
	
	/**
	 * The reply travels through the inherited hasil_getmaster field rather than the task's result:
	 * doInBackground returns null and onPostExecute reads the field.
	 */
	public class getLastTransaction extends AsyncTask<String, Void, String> {
		ProgressDialog waitdialogl;

		@Override
		protected void onPreExecute() {
			// The refresh icon spins without end until onPostExecute clears it, on success and on
			// failure alike.
			Animation rotateAnimation = AnimationUtils.loadAnimation(menu_wallet.this, R.animator.rotate_refresh);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			ImageView imgv = (ImageView) findViewById(R.id.btn_refresh);
			imgv.startAnimation(rotateAnimation);
			waitdialogl = ProgressDialog.show(menu_wallet.this, "", "Please wait, Checking your Deposit info...", true);
		}
		@Override
		protected String doInBackground(String... params) {
			// With no network the reply is set empty, which onPostExecute reports as a connection
			// error.
			if(is_NetworkAvailable()){
				// Names and values are paired by index: user with userAPI, password with passAPI,
				// email_address with vuser.
				String[] namaparameter = {"user","password","email_address",};
				String[] isiparameter = {userAPI,passAPI,vuser};
				// With no logged-in address, no request is sent and no earlier reply is shown.
				if(!vuser.equals("")){
					hasil_getmaster = getSoap(rpx_mobileWSDL,"getLastTransaction",namaparameter,isiparameter);
				}else{
					hasil_getmaster = "";
					waitdialogl.dismiss();
				}
			}else{
				hasil_getmaster = "";
			}
			return null;
		}
		@Override
		protected void onPostExecute(String  resp){
			// The dialog is dismissed here on every path, including the one where doInBackground
			// already dismissed it.
			waitdialogl.dismiss();
			try{
			// An empty reply or the literal "Error" counts as failure, and so does any exception
			// while parsing; both show the same message.
			if(!hasil_getmaster.equals("") && !hasil_getmaster.equals("Error")){
				Document doc = MainMenu.XMLfromString(hasil_getmaster);
				NodeList nodelist = doc.getElementsByTagName("BALANCE");
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element e = (Element) nodelist.item(i); 
					TextView txtbalance=(TextView) findViewById(R.id.balance);
					// AMOUNT_ASLI is parsed as an integer into saldo_mycash while AMOUNT is shown
					// as text; a non-numeric value throws, skips the rest and shows the error.
					// With several BALANCE elements, the last one wins.
					saldo_mycash = Integer.valueOf(getValue(e,"AMOUNT_ASLI"));
					txtbalance.setText(getValue(e,"AMOUNT")); 
				}
				// Clearing first keeps a refresh from adding to the rows of an earlier fetch.
				arr_list_transaction.clear();
				// placeholder row, replaced when the response contains transactions
				HashMap<String, String> map = new HashMap<String, String>();
					map.put("AMOUNT", "-");
					map.put("TRANSACTION_STAT", "-");
					map.put("TRANSACTION_DATETIME", "-");
					map.put("TRANSACTION_TYPE", "-");
					map.put("TRANSACTION_CODE", "No transaction yet");
					map.put("INFO_TRANSACTION", "");
					map.put("ORIGIN", "-");
					map.put("DESTINATION", "-");
					map.put("SHIPPER_NAME", "-");
					map.put("CONSIGNEE_NAME", "-");
					map.put("SERVICE_TYPE_DESC", "-");
					map.put("TOT_WEIGHT", "-");
					map.put("TOT_DECLARE_VALUE", "-");
					map.put("DESC_OF_GOODS", "-");
					map.put("BASE_FARE", "-");
					map.put("TOTAL_AMOUNT", "-");
					map.put("ADDITIONAL", "-");
					map.put("ADDITIONAL_VALUE", "");
					map.put("PPN", "-");
					map.put("PAYMENT_TYPE", "-");
				arr_list_transaction.add(map);
				
				// Any TRANSACTION_DATA element drops the placeholder; each becomes a map with the
				// same keys as the placeholder, so row and dialog lookups find every key.
				nodelist = doc.getElementsByTagName("TRANSACTION_DATA");
				if(nodelist.getLength()>0){
					arr_list_transaction.clear();
					for (int i = 0; i < nodelist.getLength(); i++) {
						Element e = (Element) nodelist.item(i); 
						HashMap<String, String> map2 = new HashMap<String, String>();
							map2.put("AMOUNT", getValue(e,"AMOUNT"));
							map2.put("TRANSACTION_STAT", getValue(e,"TRANSACTION_STAT"));
							map2.put("TRANSACTION_DATETIME", getValue(e,"TRANSACTION_DATETIME"));
							map2.put("TRANSACTION_TYPE", getValue(e,"TRANSACTION_TYPE"));
							map2.put("TRANSACTION_CODE", getValue(e,"TRANSACTION_CODE"));
							map2.put("INFO_TRANSACTION", getValue(e,"INFO_TRANSACTION"));
							map2.put("ORIGIN", getValue(e,"ORIGIN"));
							map2.put("DESTINATION", getValue(e,"DESTINATION"));
							map2.put("SHIPPER_NAME", getValue(e,"SHIPPER_NAME"));
							map2.put("CONSIGNEE_NAME", getValue(e,"CONSIGNEE_NAME"));
							map2.put("SERVICE_TYPE_DESC", getValue(e,"SERVICE_TYPE_DESC"));
							map2.put("TOT_WEIGHT", getValue(e,"TOT_WEIGHT"));
							map2.put("TOT_DECLARE_VALUE", getValue(e,"TOT_DECLARE_VALUE"));
							map2.put("DESC_OF_GOODS", getValue(e,"DESC_OF_GOODS"));
							map2.put("BASE_FARE", getValue(e,"BASE_FARE"));
							map2.put("TOTAL_AMOUNT", getValue(e,"TOTAL_AMOUNT"));
							map2.put("ADDITIONAL", getValue(e,"ADDITIONAL"));
							map2.put("ADDITIONAL_VALUE", getValue(e,"ADDITIONAL_VALUE"));
							map2.put("PPN", getValue(e,"PPN"));
							map2.put("PAYMENT_TYPE", getValue(e,"PAYMENT_TYPE"));
						arr_list_transaction.add(map2);
					}
				}
				// A new adapter is bound on every successful fetch, so the list view always reads
				// the freshly rebuilt list.
				adapter_list_transaction = new ViewDataAdapter_transaction(menu_wallet.this, arr_list_transaction);
				dataList_transaction.setAdapter(adapter_list_transaction);
				adapter_list_transaction.notifyDataSetChanged();
			}else{
						pesaninfo(0,"Error","Connection Error.\nPlease refresh.");
			}
			}catch (Exception e) {
				pesaninfo(0,"Error","Connection Error.\nPlease refresh.");
			}
			// Runs after both success and error so the icon never stays spinning.
			ImageView imgv = (ImageView) findViewById(R.id.btn_refresh);
			imgv.clearAnimation();
		}
	}

	@Override
	public void onBackPressed() 
		{
		// Back leaves the same way as keluar, with the slide-right exit.
		keluar(view);
	}

	public void keluar (View view) {
		this.finish();
		// Set after finish so the slide-right exit mirrors the slide-left entry used in onCreate.
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
}
