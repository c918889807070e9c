/*
 * Drives a remote API through the inherited getSoap call, using the userAPI and passAPI
 * credentials. On creation a worker thread asks cekMyStatus and labels btAPI ON or OFF.
 * togglestatus sends setMyStatus with the opposite of that label, then re-reads the status.
 * run_query sends the edx text through sendData, and kill_query sends the spinner choice and the
 * edtime text through killMe. Each request runs on its own thread behind the shared waitdialogx
 * progress dialog, only when is_NetworkAvailable holds, and posts its results to the UI thread.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class control_panel extends MainMenu {
	
	protected View view; 
	
	/**
	 * btAPI's label is both display and state, because togglestatus reads it to decide which way
	 * to switch.
	 */
	Button btAPI;
	Spinner cbq;
	EditText isi,wkt;
	
	@Override
    public void onBackPressed() {
		keluar(view);
    }
	
	public void keluar(View v){
    	// The animation call follows finish so that it applies to this exit.
    	finish();
    	overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_panel);
		
		// The slide-in runs only on a fresh start, not on recreation from saved state.
		if(savedInstanceState==null) overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		
		inmainmenu=false;
		actnow=this;
		
		isi=(EditText)findViewById(R.id.edx);
		wkt=(EditText)findViewById(R.id.edtime);
		btAPI=(Button)findViewById(R.id.cpAPI);
		cbq=(Spinner)findViewById(R.id.cbquery);
		
		// The dialog is shown before the thread starts and is dismissed from the UI thread once
		// the check returns.
		waitdialogx = ProgressDialog.show(this, "", "Checking Status", true);
		Thread checker = new Thread(new Runnable() {
			public void run() {
				try{	
					cekstatusAPI();
					
					runOnUiThread(new Runnable() {
		                public void run() {        	
		                	if (waitdialogx.isShowing()) { waitdialogx.dismiss();}
		                }
		            });
				}catch(Exception ex){
					if (waitdialogx.isShowing()) { waitdialogx.dismiss();}
				}
			}
		});
		checker.start();
	}
	
	// Called on a worker thread: the request runs there, the button is set on the UI thread.
	private void cekstatusAPI(){
		String[] namaparameter={"user", "password"};
		String[] isiparameter={userAPI, passAPI};
		
		// With no network no request is made, and the button keeps its layout text.
		if (is_NetworkAvailable()) {
			final String soapstat=getSoap(rpx_mobileWSDL, "cekMyStatus", namaparameter, isiparameter);
			runOnUiThread(new Runnable() {
				public void run() {
					// Any reply other than exactly "ON", including an error text, is shown as OFF.
					if (soapstat.equals("ON"))
						btAPI.setText("BagusS API (ON)");
					else
						btAPI.setText("BagusS API (OFF)");
				}
			});
		}
	}	
	
	public void togglestatus(View v){
		final String[] namaparameter={"user", "password", "ONOFF"};
		
		// With no network nothing happens: no dialog, no request and no message.
		if (is_NetworkAvailable()) {
			waitdialogx = ProgressDialog.show(this, "", "Checking Status...", true);
			Thread checker = new Thread(new Runnable() {
				public void run() {
					try{
						final String[] isiparameter;
						
						// A running API is switched off ("0"), a stopped one on ("1")
						if (btAPI.getText().toString().contains("ON"))
							isiparameter = new String[]{userAPI, passAPI, "0"};
						else
							isiparameter = new String[]{userAPI, passAPI, "1"};
						
						// hasil_soap is an inherited field rather than a local, and the UI
						// runnable below reads the value this thread stores in it.
						hasil_soap=getSoap(rpx_mobileWSDL, "setMyStatus", namaparameter, isiparameter);
						// the new status is read here, off the UI thread; its button text is set before the runnable below
						if (hasil_soap.equals("OK")) cekstatusAPI();
						
						runOnUiThread(new Runnable() {
			                public void run() {   
			                	if (hasil_soap.equals("OK")){
				                	// By this point the label shows the refreshed status, so ON
				                	// means the API was just switched on.
				                	if (btAPI.getText().toString().contains("ON"))
				                		pesaninfo(99,"","API Restart Success");
				                	else
				                		pesaninfo(99,"","API Shutdown Success");
			                	}else{
				                    pesaninfo(99,"","Toggle API Failed");
			                	}		                	
			                	if(waitdialogx.isShowing()) { waitdialogx.dismiss(); }
			                }
			            });		
					}catch(Exception e){
						 pesaninfo(99,"","Toggle API Failed");
						 if(waitdialogx.isShowing()) { waitdialogx.dismiss(); }
					}
				}
				
			});
			checker.start();
		}
	}
	
	public void run_query(View v){
		final String[] namaparameter={"user", "password", "query"};
		
		if (is_NetworkAvailable()) {
			waitdialogx = ProgressDialog.show(this, "", "Running Query...", true);
			Thread checker = new Thread(new Runnable() {
				public void run() {
					try{
						// The query text is read when the thread runs, not when the button was
						// pressed.
						final String[] isiparameter = new String[]{userAPI, passAPI, isi.getText().toString() };
						
						final String hasil_soap=getSoap(rpx_mobileWSDL, "sendData", namaparameter, isiparameter); // its own reply: a query and a kill can answer at once
						
						runOnUiThread(new Runnable() {
			                public void run() {   
			                	// Only the replies -1, 0 and 1 produce a message; any other reply
			                	// just closes the dialog.
			                	if (hasil_soap.equals("-1"))
			                		pesaninfo(99,"","Error Connecting Database");
			                	else if (hasil_soap.equals("0"))
			                		pesaninfo(99,"","Send Query Failed");
			                	else if (hasil_soap.equals("1"))
			                		pesaninfo(99,"","Send Query Success");	                		               	
			                	if(waitdialogx.isShowing()) { waitdialogx.dismiss(); }
			                }
			            });		
					}catch(Exception e){
						 pesaninfo(99,"","Send Query Failed");
						 if(waitdialogx.isShowing()) { waitdialogx.dismiss(); }
					}
				}
				
			});
			checker.start();
		}
	}
	
	public void kill_query(View v){
		final String[] namaparameter={"user", "password", "wq", "time"};
		
		if (is_NetworkAvailable()) {
			waitdialogx = ProgressDialog.show(this, "", "Killing Query...", true);
			Thread checker = new Thread(new Runnable() {
				public void run() {
					try{
						// The spinner selection and the time text are sent as given; the time is
						// not checked as a number here.
						final String[] isiparameter = new String[]{userAPI, passAPI, 
								cbq.getSelectedItem().toString(), 
								wkt.getText().toString() };
						
						final String hasil_soap=getSoap(rpx_mobileWSDL, "killMe", namaparameter, isiparameter); // its own reply: a query and a kill can answer at once
						
						runOnUiThread(new Runnable() {
			                public void run() {   
			                	if (hasil_soap.equals("-1"))
			                		pesaninfo(99,"","Error Connecting Database");
			                	else if (hasil_soap.equals("0"))
			                		pesaninfo(99,"","Kill Query "+cbq.getSelectedItem().toString()+" Failed");
			                	else if (hasil_soap.equals("1"))
			                		pesaninfo(99,"","Kill Query "+cbq.getSelectedItem().toString()+" Success");	                		               	
			                	if(waitdialogx.isShowing()) { waitdialogx.dismiss(); }
			                }
			            });		
					}catch(Exception e){
						 // On an exception only the dialog is closed, and no message is shown.
						 if(waitdialogx.isShowing()) { waitdialogx.dismiss(); }
					}
				}
				
			});
			checker.start();
		}
	}
}
