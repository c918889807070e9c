/*
 * Sits between MainMenu and the screen activities and adds three shared pieces. These are a lookup
 * of one field in an XML reply, an insert-or-update of a "last checked" timestamp per data type
 * and user in t_checked_information, and a folder path on external storage.
 */
package com.qualavel.mobile;

import android.database.Cursor;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class menu_module extends MainMenu {
	
	/**
	 * Parses the whole reply on every call, then takes the index-th parenttag element (0 for the
	 * first) and returns the trimmed text of its namafield child.
	 */
	@Override
	public String ambil_isi_field_xml(String hasil, String parenttag, String namafield, Integer index) {
		Document doc = XMLfromString(hasil);	
		NodeList nl_baru = doc.getElementsByTagName(parenttag);		
		Element e_baru = (Element) nl_baru.item(index);
		String value = getValue(e_baru, namafield);
		return value.trim();
	}
	
	/**
	 * Stamps the current local time, formatted like 2024-01-31 13:05:00. It inserts when the current
	 * user has no row for jenis_data, otherwise it updates that row.
	 */
	public static void update_checked_information(String jenis_data) {
		Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String insertedTime = formatter.format(currentTime);
        
        // The cursor is used only to count matching rows and is closed before the write. Both keys
        // are bound as strings through String.valueOf.
        Cursor q = dbrpxmobile.rawQuery("SELECT * FROM t_checked_information where jenis_data=? and account_no=?", new String[] { String.valueOf(jenis_data), String.valueOf(vuser) });
        final int n = q.getCount();
        q.close();
        if(n == 0) {
        	String query = "insert into t_checked_information (jenis_data, account_no, last_checked_datetime) values (?,?,?)";
        	dbrpxmobile.execSQL(query, new Object[] { String.valueOf(jenis_data), String.valueOf(vuser), insertedTime });
        }
        else {
        	String query = "update t_checked_information set last_checked_datetime = ? where account_no=? and jenis_data=?";
        	dbrpxmobile.execSQL(query, new Object[] { insertedTime, String.valueOf(vuser), String.valueOf(jenis_data) });        	
        }
	}
	
	/**
	 * The path is built when each activity instance is created, as the external storage root
	 * followed by "/rpx_mobile".
	 */
	final String folder_image = Environment.getExternalStorageDirectory() + "/rpx_mobile";
}
