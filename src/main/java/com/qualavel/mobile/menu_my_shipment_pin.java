/*
 * Asks for a mobile number and an email and asks the service to resend the PIN mail for the
 * airwaybill in MainMenu.awb_pin. Resendmail shows a progress dialog and runs the service call on
 * a plain background thread. It then returns to the UI thread to close the dialog and turn the
 * reply's MESSAGE code into a toast. Code 0 also closes the screen. Navigation and back handling
 * work the same way as on the clearance tracking screen.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.w3c.dom.NodeList;

public class menu_my_shipment_pin extends menu_module {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_my_shipment_pin);
		
		MainMenu.inmainmenu = false;
		MainMenu.actnow = menu_my_shipment_pin.this;
		
		if(savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		}
	}

	public void Resendmail(View v) {
		final EditText input_mobileno = (EditText) findViewById(R.id.pin_mobileno);
		final EditText input_email = (EditText) findViewById(R.id.pin_email);
		final String pin_mobileno = input_mobileno.getText().toString().trim();
		final String pin_mail = input_email.getText().toString().trim();
		// Without a network connection the tap does nothing and shows no message.
		if(is_NetworkAvailable()) {
			// The dialog is kept in the field waitdialogx so that the UI-thread callback and the
			// catch block can both close it.
			waitdialogx = ProgressDialog.show(this, "", "Sending Data, please wait...", true);
			new Thread(new Runnable() {
				public void run() {
					try {
						final String strUsername = MainMenu.userAPI;
						final String strPassword = MainMenu.passAPI;
	
						// Passing Parameter
						String[] arr_param_name = { "user", "password", "awb", "mobileno", "email" };
						String[] arr_param_value = { strUsername, strPassword, MainMenu.awb_pin, pin_mobileno, pin_mail };
						// The service call blocks, which is why it runs on the background thread
						// and only the result handling is posted to the UI thread.
						final String hasil_mailpin = getSoap(MainMenu.rpx_jows, "resendmail_pin", arr_param_name, arr_param_value);
		
						runOnUiThread(new Runnable() {
							public void run() {
								if (waitdialogx.isShowing()) {
									waitdialogx.dismiss();
								}
								
								// An "Error" reply or an empty reply counts as a connection
								// failure and is not parsed.
								if (hasil_mailpin.equals("Error") || hasil_mailpin.equals("")) {
									pesaninfo(0, "Error", "Connection Error");
									return;
								}
								
								NodeList nl_baru = XMLfromString(hasil_mailpin).getElementsByTagName("DATA");
								// Reads the result code from the MESSAGE field of the DATA
								// elements at index 0.
								String result_code = ambil_isi_field_xml(nl_baru, "MESSAGE", 0);
								// Codes 0 to 4 each show one toast. Any other code shows nothing
								// and leaves the screen open.
								if(result_code.equals("0")) {
									toast_msg("Success resend Email, please check your inbox");
									finish();
								}								
								if(result_code.equals("1")) {
									toast_msg("Mobile No. and/or Email can not be empty");
								}								
								if(result_code.equals("2")) {
									toast_msg("Mobile No. and/or Email does not match");
								}								
								if(result_code.equals("3")) {
									toast_msg("This AWB has already been Delivered to Consignee or Returned");
								}								
								if(result_code.equals("4")) {
									toast_msg("Your shipment has not arrived at the store");
								}									
							}//run
						});
					} catch (Exception e) {
						// A failure during the service call only closes the dialog; the user gets
						// no message.
						if (waitdialogx.isShowing()) {
							waitdialogx.dismiss();
						}
					}// catch
				}// run
			}).start();//new Thread			
		}//if network
	}
	
	/**
	 * Posts through runOnUiThread so it can be called from any thread. It uses the application
	 * context and a short duration.
	 */
	public void toast_msg(final String isi_content){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), isi_content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void go_home(View v) {
		// Closes the screen stored in MainMenu.actnow (set to this one in onCreate). It then
		// returns to the main menu with the screens above it cleared, unless the main menu is
		// already in front.
		if (MainMenu.actnow != null) {
			MainMenu.actnow.finish();
	        MainMenu.actnow.overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
        }
		if (!MainMenu.inmainmenu) {
			Intent terminal = new Intent(getApplicationContext(), MainMenu.class);
			terminal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(terminal);
		}		
	}
	
	@Override
	public void go_menu(View v) {
	    Intent myintent = new Intent(getApplicationContext(), menu_left_menu.class);
	    startActivity(myintent);		
	}

	/**
	 * Finishes with the right-slide animation. It is shared by the back key (called with null) and
	 * any click handler that uses it.
	 */
	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
	    keluar(null);
	}		
}
