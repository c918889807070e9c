/*
 * Loads measurement units and a USD exchange rate from a SOAP service and lets the user multiply
 * an amount by that rate in a dialog. On creation getUnitMeasure shows a progress dialog, calls
 * getSoap on a background thread, then on the UI thread parses the XML reply, rewrites table
 * t_unit_measure and binds the spinner to it. The count button calls getCurrencyUSD, which stores
 * the rate and date in static fields and then opens showShipmentCountIDRDialog. Both fetches share
 * the inherited waitdialog field.
 */
package com.qualavel.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_shipment_ipr_detail_komoditi extends menu_module {

    Button btnCountIDR;

    /**
     * Static, so the rate and date outlive this activity instance; both start empty and are set
     * only after a successful getCurrencyUSD reply.
     */
    public static String strCurrencyUSD = "";
    public static String strDateToday = "";
    /**
     * Static holder for the last product computed in the dialog, as decimal text.
     */
    public static String strResultIDR;

    Spinner spn_measurement_unit;

    private ArrayAdapter<String> adapter_measurement_unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_shipment_ipr_detail_komoditi);

        spn_measurement_unit = (Spinner) findViewById(R.id.spnMeasurementUnit);
        // Starts the unit fetch as soon as the spinner view is found, because the reply handler
        // binds its adapter to spn_measurement_unit.
        getUnitMeasure();

        btnCountIDR = (Button) findViewById(R.id.btnCommodityHitungIDR);
        btnCountIDR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rate is fetched only once; afterwards the cached values are reused
                if (strCurrencyUSD.isEmpty() && strDateToday.isEmpty()) {
                    getCurrencyUSD();
                }
                else {
                    showShipmentCountIDRDialog();
                }
            }
        });
    }

    public void getUnitMeasure() {
        waitdialog = ProgressDialog.show(this, "", "Getting Measurement Unit info, please wait...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] paramnames = new String[]{"user", "password"};
                    // Credentials come from static fields on MainMenu and are sent as the user and
                    // password SOAP parameters.
                    String[] paramvalues = new String[]{MainMenu.userAPI, MainMenu.passAPI};
                    final String hasil_getunitmeasure = getSoap(MainMenu.rpx_mobileWSDL, "getUnitMeasure", paramnames, paramvalues);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The wait ends on every answer.
                            if (waitdialog.isShowing()) {
                                waitdialog.dismiss();
                            }
                            // An empty reply or the literal "Error" is treated as a connection
                            // failure, and no XML parsing is attempted.
                            if (hasil_getunitmeasure.equals("") || hasil_getunitmeasure.equals("Error")) {
                                pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
                            } else {
                                Document doc = MainMenu.XMLfromString(hasil_getunitmeasure);
                                // The status sits in RESULT_MESSAGE of the first RPX element, and
                                // only the exact text SUCCESS counts as success.
                                Element el = (Element) doc.getElementsByTagName("RPX").item(0);
                                String s = MainMenu.getValue(el, "RESULT_MESSAGE");

                                if (s.equals("SUCCESS")) {
                                    NodeList nl = doc.getElementsByTagName("DATA");
                                    // The table is cleared before inserting, so repeated fetches
                                    // replace the old list instead of adding duplicates.
                                    MainMenu.dbrpxmobile.execSQL("delete from t_unit_measure");
                                    // The placeholder row with code '--' is inserted before the
                                    // DATA rows so the spinner offers a "select" prompt.
                                    MainMenu.dbrpxmobile.execSQL("insert into t_unit_measure(unit_measure_code, description) " +
                                            " values ('--', '--- Select Measurement Unit ---')");

                                    for (int i = 0; i < nl.getLength(); i++) {
                                        el = (Element) nl.item(i);
                                       // Bound parameters carry each code and description, so
                                       // quotes inside the service text do not break the SQL.
                                       MainMenu.dbrpxmobile.execSQL("insert into t_unit_measure(unit_measure_code, description) " +
                                                " values (?, ?)", new Object[]{MainMenu.getValue(el, "UNIT_MEASURE_CODE"), MainMenu.getValue(el, "DESC")});
                                    }

                                    // The adapter is built from the freshly written table rather
                                    // than straight from the XML.
                                    adapter_measurement_unit = get_dataadapter("select description from t_unit_measure ", "description", default_empty_service(), "spinner");
                                    spn_measurement_unit.setAdapter(adapter_measurement_unit);
                                } else {
                                    // On any non-SUCCESS status the service's own RESULT_MESSAGE
                                    // text is shown to the user.
                                    el = (Element) doc.getElementsByTagName("RPX").item(0);
                                    pesaninfo(0, "Error", MainMenu.getValue(el, "RESULT_MESSAGE"));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    pesaninfo(0, "Error", "Error");
                    if (waitdialog.isShowing()) {
                        waitdialog.dismiss();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns a new list holding one empty string, passed to get_dataadapter alongside the query.
     */
    public List<String> default_empty_service() {
        List<String> list = new ArrayList<String>();

        list.clear();
        list.add("");

        return list;
    }

    public void showShipmentCountIDRDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable off, the back key and outside touches leave the dialog open, so
        // btnFinish is the way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.menu_shipment_ipr_count_idr2);

        final TextView txtUSDCurrency = (TextView) dialog.findViewById(R.id.txtUSDCurrency);
        txtUSDCurrency.setText(strCurrencyUSD);

        final TextView txtNominal = (TextView) dialog.findViewById(R.id.txtIDRNominal);

        TextView txtDate = (TextView) dialog.findViewById(R.id.txtDate);
        txtDate.setText(strDateToday);

        final TextView txtResult = (TextView) dialog.findViewById(R.id.txtResult);

        Button btnCount = (Button) dialog.findViewById(R.id.btnCount);
        btnCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rate is read back from the dialog's text view at click time rather than from
                // strCurrencyUSD.
                String strCurrency = txtUSDCurrency.getText().toString();
                // Both texts must be whole numbers, since Integer.parseInt throws
                // NumberFormatException on empty or decimal input. For example, 100 and "15000"
                // give "1500000". The product is a long, so large amounts do not wrap.
                strResultIDR = String.valueOf((long) Integer.parseInt(txtNominal.getText().toString()) * Integer.parseInt(strCurrency));
                // The result is shown in the dialog and also kept in the static strResultIDR.
                txtResult.setText(strResultIDR);
            }
        });

        ImageButton btnFinish = (ImageButton) dialog.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void getCurrencyUSD() {
        waitdialog = ProgressDialog.show(this, "", "Getting Currency info, please wait...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] paramnames = new String[]{"user", "password"};
                    String[] paramvalues = new String[]{MainMenu.userAPI, MainMenu.passAPI};
                    final String hasil_getcurrency = getSoap(MainMenu.rpx_mobileWSDL, "getCurrencyUSD", paramnames, paramvalues);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The wait ends on every answer.
                            if (waitdialog.isShowing()) {
                                waitdialog.dismiss();
                            }
                            if (hasil_getcurrency.equals("") || hasil_getcurrency.equals("Error")) {
                                pesaninfo(0, "Error", "Connection Error.\nPlease try again later.");
                            } else {
                                Document doc = MainMenu.XMLfromString(hasil_getcurrency);
                                Element el = (Element) doc.getElementsByTagName("RPX").item(0);
                                String s = MainMenu.getValue(el, "RESULT_MESSAGE");

                                if (s.equals("SUCCESS")) {
                                    // Only the first DATA element is read; it must hold both
                                    // USD_CURRENCY and DATE_TODAY.
                                    el = (Element) doc.getElementsByTagName("DATA").item(0);
                                    strCurrencyUSD = MainMenu.getValue(el, "USD_CURRENCY");
                                    strDateToday = MainMenu.getValue(el, "DATE_TODAY");

                                    // The dialog opens only after both static fields are set, so
                                    // it shows the new rate and date.
                                    showShipmentCountIDRDialog();

                                } else {
                                    el = (Element) doc.getElementsByTagName("RPX").item(0);
                                    pesaninfo(0, "Error", MainMenu.getValue(el, "RESULT_MESSAGE"));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    pesaninfo(0, "Error", "Error");
                    if (waitdialog.isShowing()) {
                        waitdialog.dismiss();
                    }
                }
            }
        }).start();
    }

    @Override
    public void go_home(View v) {
        // Closes only this activity, returning to whatever screen started it.
        finish();
    }

}
