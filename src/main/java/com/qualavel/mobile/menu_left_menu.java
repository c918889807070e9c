package com.qualavel.mobile;

import android.os.Bundle;
import android.view.View;

/**
 * Side menu opened by go_menu: the home screen's entries (res/layout/menu_entries.xml, handlers
 * inherited from MainMenu) and a button back to the home screen.
 */
public class menu_left_menu extends MainMenu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_left_menu);
		if (savedInstanceState == null) {
			overridePendingTransition(R.animator.anim_slide_in_left, R.animator.anim_slide_out_left);
		}
		inmainmenu = false;
		actnow = this;
	}

	@Override
	public void onBackPressed() {
		keluar(null);
	}

	public void keluar(View v) {
		finish();
		overridePendingTransition(R.animator.anim_slide_in_right, R.animator.anim_slide_out_right);
	}
}
