/*
 * Shows the rate_me_dialog layout in a dialog without a title bar and draws the yes button as
 * pressed.
 */
package com.elvalia.clone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class DialogRateMe extends  Dialog{

	Context mContext;
	
	public DialogRateMe(Context context) {	
		super(context);
		mContext = context;
		// Must be called before any content is set, which first happens in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		//Create the dialog layout
		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.rate_me_dialog, null);
		setContentView(mLayout);
			
		((Button)findViewById(R.id.btn_rate_me_yes)).setPressed(true);
		
		
	}

}
