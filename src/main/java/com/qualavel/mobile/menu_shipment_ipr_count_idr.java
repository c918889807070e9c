/*
 * Fetches the USD-to-IDR rate through getSoap on a worker thread and shows it in txtUSDCurrency as
 * "1 USD = IDR rate (date)". Parsing and all view updates run inside runOnUiThread, after the
 * progress dialog is dismissed. An empty response, "Error" or a non-SUCCESS result message is
 * shown through pesaninfo instead.
 */
package com.qualavel.mobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_shipment_ipr_count_idr extends menu_module {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_shipment_ipr_count_idr);
		getRateUSD();
	}
	
    public void getRateUSD(){
		// This dialog is dismissed on every branch.
		waitdialog = ProgressDialog.show(menu_shipment_ipr_count_idr.this,"", "Getting Rate info, please wait...", true);
		 
        new Thread(new Runnable() {
                public void run() {
                try{
					String[] namaparameter = { "user","password"  };				
					String[] isiparameter = {MainMenu.userAPI,MainMenu.passAPI};
		    		
					final String 	hasil_getcurrency = getSoap(MainMenu.rpx_mobileWSDL, "getCurrencyUSD",namaparameter,isiparameter);
	       	
	       	        // update the UI (this is executed on UI thread)
                    runOnUiThread(new Runnable() {
                        public void run() {
							// The isShowing check guards this dismiss because the exception path
							// can also dismiss the dialog.
							if (waitdialog.isShowing()) {
								waitdialog.dismiss();
							}
							if (!hasil_getcurrency.equals("") & !hasil_getcurrency.equals("Error")) {
						         Document doc = MainMenu.XMLfromString(hasil_getcurrency);
						         
						         //cek jika Error
						         NodeList nlX;
						         Element eX;
						         nlX = doc.getElementsByTagName("RPX");

						         // RESULT_MESSAGE in the first RPX element decides success. Any
						         // other value is shown as the error text, while the rate and date
						         // are read from the first DATA element.
						         eX = (Element) nlX.item(0);
						         
						         String RESULT_MESSAGE = MainMenu.getValue(eX, "RESULT_MESSAGE");
				        		 if(RESULT_MESSAGE.equals("SUCCESS")){
						             
						             Element eD = (Element) doc.getElementsByTagName("DATA").item(0);
						             ((TextView) findViewById(R.id.txtUSDCurrency)).setText("1 USD = IDR " + MainMenu.getValue(eD, "USD_CURRENCY") + " (" + MainMenu.getValue(eD, "DATE_TODAY") + ")");
				        		 }else{
				        			 pesaninfo(0,"Error", MainMenu.getValue(eX, "RESULT_MESSAGE"));				        					        					        		 
				        		 }

				        	}else{
				        		pesaninfo(0,"Error", "Connection Error.\nPlease try again later.");
				        	}
                         }
                    });
                } catch (Exception e) {
                	pesaninfo(0,"Error", "Error");
                	if (waitdialog.isShowing()) {
    					waitdialog.dismiss();
    				}
                }
           }
        }).start();	
    	
    }

    @Override
    public void go_home(View v) {
		finish();
	}
 
}
