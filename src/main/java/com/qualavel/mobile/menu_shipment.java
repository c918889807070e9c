/*
 * Builds and sends one shipment. onCreate fills the form from the MainMenu ship* statics, looks up
 * the service's TYPE_ID in tempo_service_info and clears the tempStore* picks. onResume shows the
 * store chosen on dialog_store_location. send_shipment posts twelve named values to the SOAP
 * service on a worker thread and reports the XML answer back on the UI thread. currentService and
 * the tempStore* values are static state shared with the store dialog, so a store has to be picked
 * after onCreate has cleared them.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Create-shipment screen opened by "ship now": service, origin, destination and weight come from
 * MainMenu.shipservice/shiporig/shipdest/shipweight; the consignee is typed and the store picked
 * with dialog_store_location. Send calls sendShipment and shows the AWB it returns.
 */
public class menu_shipment extends MainMenu {

	/** TYPE_ID of the chosen service; dialog_store_location sends it with getStoreInfo. */
	public static String currentService = "";

	View view;
	TextView txtservice, txtstore, txtawb;
	EditText edorigin, eddestination, edweight, edname, edaddress, edphone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_shipment);
		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		}
		inmainmenu = false;
		actnow = this;

		txtservice = (TextView) findViewById(R.id.ms_service);
		edorigin = (EditText) findViewById(R.id.ms_origin);
		eddestination = (EditText) findViewById(R.id.ms_destination);
		edweight = (EditText) findViewById(R.id.ms_weight);
		edname = (EditText) findViewById(R.id.ms_consignee_name);
		edaddress = (EditText) findViewById(R.id.ms_consignee_address);
		edphone = (EditText) findViewById(R.id.ms_consignee_phone);
		txtstore = (TextView) findViewById(R.id.ms_store);
		txtawb = (TextView) findViewById(R.id.ms_awb);

		txtservice.setText(shipservice);
		edorigin.setText(shiporig);
		eddestination.setText(shipdest);
		edweight.setText(shipweight);
		// shipservice is the decoded SERVICE_DESC; the table keeps it as getServiceInfo sent it (URL-encoded).
		currentService = "";
		// Every row is read and decoded. If several rows decode to the same description, the last
		// one wins; if none matches, currentService stays "".
		Cursor c = dbrpxmobile.rawQuery("SELECT TYPE_ID, SERVICE_DESC FROM tempo_service_info", null);
		while (c.moveToNext()) {
			if (StringDecode(c.getString(1)).equals(shipservice)) currentService = StringDecode(c.getString(0));
		}
		c.close();

		// A store is picked anew for each shipment.
		tempStoreCode = "";
		tempGudangCode = "";
		tempStorename = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the store picked in dialog_store_location, which fills tempStore* and finishes.
		txtstore.setText(tempStorename);
	}

	public void pick_store(View v) {
		startActivity(new Intent(getApplicationContext(), dialog_store_location.class));
	}

	public void send_shipment(View v) {
		// Names and values are matched by position, so this array and isiparameter must keep the
		// same order and length (twelve each).
		final String[] namaparameter = {"user", "password", "email_address", "service_type", "origin", "destination", "weight",
				"consignee_name", "consignee_address", "consignee_phone", "store_code", "warehouse_code"};
		// Text fields are read and trimmed when Send is pressed. The store and warehouse codes
		// stay "" if no store was picked after onCreate.
		final String[] isiparameter = {userAPI, passAPI, vuser, currentService, edorigin.getText().toString().trim(),
				eddestination.getText().toString().trim(), edweight.getText().toString().trim(), edname.getText().toString().trim(),
				edaddress.getText().toString().trim(), edphone.getText().toString().trim(), tempStoreCode, tempGudangCode};

		// Shown before the worker starts; each branch of the answer handler dismisses it.
		waitdialog = ProgressDialog.show(this, "", "Sending shipment, please wait...", true);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Without a network the call is skipped, and "" takes the same
					// connection-error path as an "Error" answer.
					final String hasil = is_NetworkAvailable() ? getSoap(rpx_mobileWSDL, "sendShipment", namaparameter, isiparameter) : "";
					runOnUiThread(new Runnable() {
						public void run() {
							if (waitdialog.isShowing()) waitdialog.dismiss();
							// Empty or "Error" means no usable answer. Otherwise RESULT under DATA
							// decides: for <DATA><RESULT>SUCCESS</RESULT><AWB>…</AWB></DATA> the
							// AWB goes both to txtawb and into the dialog.
							if (hasil.equals("") || hasil.equals("Error")) {
								pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
							} else if (ambil_isi_field_xml(hasil, "DATA", "RESULT", 0).equals("SUCCESS")) {
								String awb = ambil_isi_field_xml(hasil, "DATA", "AWB", 0);
								txtawb.setText("AWB : " + awb);
								pesaninfo(0, "Create Shipment Success", "AWB : " + awb);
							} else {
								// Any other RESULT, including a missing one read as "", shows the
								// server's XML_RESULT_MSG text.
								pesaninfo(0, "Create Shipment Failed", ambil_isi_field_xml(hasil, "DATA", "XML_RESULT_MSG", 0));
							}
						}
					});
				} catch (Exception e) {
					// On an exception only the progress dialog is closed; no message is shown.
					if (waitdialog.isShowing()) waitdialog.dismiss();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		keluar(view);
	}

	/**
	 * The slide-right pair reverses the slide-in-left played in onCreate.
	 */
	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
}
