/*
 * Dialog button listener: any button it handles cancels the dialog that delivered the click.
 */
package com.hp.hp15c15;

import android.content.DialogInterface;

	class CancelClickListener implements DialogInterface.OnClickListener {

		CancelClickListener( calculator c ){
			super();
		
		}
		
		@Override
		public void onClick( DialogInterface dialog, int which ) {
			dialog.cancel();
		}
	
	}
