/*
 * Adds, edits or deletes one personal event for calendarMain, writing rows of type PERSONAL_EVENT
 * into t_holiday through the inherited dbrpxmobile. onCreate reads the selected date, an is_update
 * flag and an optional dataKey from the intent. A dataKey puts the screen into editing mode: the
 * date is locked and Delete is shown. Without one, a date picker fills the date field.
 * dooEventSave and dooEventDelete find the old row by the original selected date and the name part
 * of dataKey, and each of their successful paths starts calendarMain and finishes this activity.
 */
package com.qualavel.mobile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class calendarEventActivity extends calendarMain{
	
	/**
	 * Dialog id passed to showDialog and matched again in onCreateDialog.
	 */
	static final int DATE_DIALOG_calldate = 0;
	/**
	 * Picker state is seeded with today in onCreate and updated by each date choice; the month is
	 * zero-based, as in Calendar.
	 */
	public int mYearcalldate, mMonthcalldate, mDaycalldate;
	
	/**
	 * These are static, so each onCreate overwrites the views and intent values that the other
	 * methods and the date listener read.
	 */
	public static EditText edtDate, edtNameEvent;
	public static Button bSaveEventCalendar, bDeleteEventCalendar;
	public static String selectedDate, is_update, is_prev_val;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_event);			
		
		// The slide-in runs only on a fresh start, not when the activity is recreated from saved
		// state.
		if(savedInstanceState==null) overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		
		inmainmenu=false;
		actnow=this;
		
		// Today's date is where the picker opens until a date has been chosen.
		Date date = new Date();				
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);				
        mYearcalldate=cal.get(Calendar.YEAR);
  	    mMonthcalldate=cal.get(Calendar.MONTH);
  	    mDaycalldate=cal.get(Calendar.DAY_OF_MONTH); 
		        
		edtDate=(EditText)findViewById(R.id.edtDate);
        edtNameEvent=(EditText)findViewById(R.id.edtNameEvent);
        bSaveEventCalendar=(Button)findViewById(R.id.bSaveEventCalendar);
        bDeleteEventCalendar=(Button)findViewById(R.id.bDeleteEventCalendar);
               
        Intent Intentz = getIntent();
        // The date passed in is kept in selectedDate, and the update and delete SQL match old rows
        // by it, not by the edited field.
        selectedDate=Intentz.getStringExtra("current_selected");
        is_update=Intentz.getStringExtra("is_update");
        is_prev_val=Intentz.getStringExtra("dataKey");
                        
        edtDate.setText(selectedDate);
        
        // Delete stays hidden unless a dataKey came with the intent.
        bDeleteEventCalendar.setVisibility(View.GONE);
        
        // Editing an existing event: the date is fixed and only the name can change
        if( is_prev_val!=null ){
        	edtDate.setFocusable(false);
        	edtDate.setClickable(false);
        	
        	// the key is "name:type": the name may hold ":" itself, the type never does
        	String[] pisah=is_prev_val.toString().split(":(?=[^:]*$)");
            // If the key holds no ":" at all, the split yields one element and the whole key
            // becomes the name.
            edtNameEvent.setText(pisah[0]); 
            
            bDeleteEventCalendar.setVisibility(View.VISIBLE);
        }else{
        	// Both listeners open the same picker; onTouch returns false so the EditText still
        	// handles the touch itself.
        	edtDate.setOnClickListener(new View.OnClickListener() {		
        		@Override
        		public void onClick(View v) {
        			showDialog(DATE_DIALOG_calldate);
        		}
        	});		
        	edtDate.setOnTouchListener(new View.OnTouchListener() {		
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
        			showDialog(DATE_DIALOG_calldate);
        			return false;
        		}
        	});
        }
        
        bSaveEventCalendar.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
            	dooEventSave();
            }
        });
        
        bDeleteEventCalendar.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
            	dooEventDelete();
            }
        });         
                          
        ganti_bahasa();       
	}
	
	private void ganti_bahasa(){

	}
	
	/**
	 * Returns to calendarMain with recheck=Y, an extra that the save and delete exits do not send.
	 */
	public void go_back (View v){
		Intent intent = new Intent(calendarEventActivity.this, calendarMain.class);
		intent.putExtra("recheck", "Y");
		startActivityForResult(intent, 0);
		finish();
	}
	
	public void dooEventSave(){
		// The date comes from the field, either in the picker's year-month-day form or as passed
		// in by the intent.
		String tgljam = edtDate.getText().toString();
		String edttheevents = edtNameEvent.getText().toString();
		
		// An empty name stops here with a toast, and nothing is written.
		if(edttheevents.isEmpty()){
    		Toast.makeText(calendarEventActivity.this,"Please enter event Name",Toast.LENGTH_SHORT).show();
    		return; 
    	}
		
		// An update replaces the old row by deleting on the original date and name, then inserting
		// the new values; with is_update Y a write happens only when dataKey is present.
		if( is_update.equals("Y") ){
			if( is_prev_val!=null ){
				// For "Team: lunch:PERSONAL_EVENT" the split is at the last colon, so "Team:
				// lunch" is the name to delete.
				String[] pisah=is_prev_val.toString().split(":(?=[^:]*$)");
				String sqldelete = "delete from t_holiday where " +
		        		" date_holiday=? and "+
		        		" holiday_desc=? and "+
		        		" tipe_event='PERSONAL_EVENT'";	        
		        // Values are bound to the ? placeholders, so quotes in a name need no escaping.
		        dbrpxmobile.execSQL(sqldelete, new Object[]{selectedDate, pisah[0]});
		        
		        String sql =
						" insert into t_holiday (date_holiday, holiday_desc, tipe_event) "+
								"values (" +
								"?," +
								"?," +								
								"'PERSONAL_EVENT'" +
								
								") ";
	        
					dbrpxmobile.execSQL(sql, new Object[]{tgljam, edttheevents});	
			}
		}else{
			// SQLite's insert or replace drops any row that conflicts on a uniqueness constraint
			// of t_holiday before inserting.
			String sql =
					" insert or replace into t_holiday (date_holiday, holiday_desc, tipe_event) "+
							"values (" +
							"?," +
							"?," +								
							"'PERSONAL_EVENT'" +
							
							") ";
        
				dbrpxmobile.execSQL(sql, new Object[]{tgljam, edttheevents});
		}
		
		Toast.makeText(calendarEventActivity.this,"Save successfull",Toast.LENGTH_SHORT).show();
       
        edtNameEvent.setText("");
        
        // calendarMain is started again and this screen is finished, without the recheck extra.
        startActivityForResult(new Intent(calendarEventActivity.this,calendarMain.class), 0);
        finish();
	}
	
	public void dooEventDelete(){
		// Without a dataKey there is nothing to delete, and the button does nothing.
		if( is_prev_val!=null ){
        	String[] pisah=is_prev_val.toString().split(":(?=[^:]*$)");
			String sqldelete = "delete from t_holiday where " +
	        		" date_holiday=? and "+
	        		" holiday_desc=? and "+
	        		" tipe_event='PERSONAL_EVENT'";	        
	        dbrpxmobile.execSQL(sqldelete, new Object[]{selectedDate, pisah[0]});
	        
	        Toast.makeText(calendarEventActivity.this,"Delete successfull",Toast.LENGTH_SHORT).show();
	        
	        startActivityForResult(new Intent(calendarEventActivity.this,calendarMain.class), 0);
	        finish();
        }
	}
	
    @Override
    protected Dialog onCreateDialog(int idx) {
        // showDialog calls this once per id and then reuses the managed dialog, so the picker
        // starts from the field values at its first use.
        switch (idx) {
        case DATE_DIALOG_calldate:
            return new DatePickerDialog(this, mDateListener_calldate , mYearcalldate, mMonthcalldate, mDaycalldate);   
        }
        return null;   
    }	
	
    private DatePickerDialog.OnDateSetListener mDateListener_calldate =new DatePickerDialog.OnDateSetListener() {   
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {   
        	mYearcalldate = year;
        	mMonthcalldate = month;
        	mDaycalldate = day;
        	
        	// The month is zero-based, hence the +1: month 2, day 5 of year Y is written as
        	// Y-03-05.
        	edtDate.setText(
        			mYearcalldate+"-"+pad(mMonthcalldate+1)+"-"+pad(mDaycalldate)
        			);        	        	        	
        }   
    };
    
	/**
	 * Values below 10 get one leading zero: 7 gives "07", while 12 stays "12".
	 */
	public static String pad(int x){
		if (x>=10) return String.valueOf(x);
	    else return "0"+String.valueOf(x);		
	}
	
    @Override
    public void onBackPressed() {
    	
    	// Same return as go_back, followed by the slide-out-right animation, which applies because
    	// it comes right after finish.
    	Intent intent = new Intent(calendarEventActivity.this, calendarMain.class);
		intent.putExtra("recheck", "Y");
		startActivityForResult(intent, 0);
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
    }
	
}
