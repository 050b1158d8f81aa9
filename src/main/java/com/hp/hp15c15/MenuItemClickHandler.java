/*
 * Routes popup-menu choices to the calculator activity: settings, the reset confirmation, the user
 * guide, app help and the about splash. The bug-report item opens the URL stored in the bugreport
 * string resource with an ACTION_VIEW intent.
 */
package com.hp.hp15c15;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
	final calculator calc;

	MenuItemClickHandler(calculator calc) {
		this.calc = calc;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_settings:
				calc.showSettingsDialog();
				break;
			case R.id.menu_reset:
				calculator.showResetConfirm(calc);
				break;
			case R.id.menu_user_guide:
				calculator.openUserGuide(calc);
				break;
			case R.id.menu_apphelp:
				calc.showAppHelp();
				break;
			case R.id.menu_about:
				calc.showSplashDialog();
				break;
			case R.id.menu_bugreport:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(calc.getResources().getString(R.string.bugreport)));
				calc.startActivity(intent);
				break;
		}
		// Every click is reported as handled, even an id that matches no case and does nothing.
		return true;
	}
}
