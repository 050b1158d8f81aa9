package com.hp.hp15c15;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

	class PdfConfirmListener implements DialogInterface.OnClickListener {

		private final calculator calc;

		PdfConfirmListener( calculator c ){
			super();
			calc = c;
		}

		@Override
		public void onClick( DialogInterface dialog, int which ) {
			// Searches the app store for an app that can view the user guide.
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=pdf%20viewer" ) );
			calc.startActivity( intent );
		}

	}
