/*
 * Inflates the info_dialog layout into this frame from every constructor and handles clicks on its
 * dismiss button itself. A click on that button notifies the InfoDialogListener and then calls
 * dismiss, so setListener must be called before the button can be clicked.
 */
package com.elvalia.clone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class InfoDialog extends FrameLayout implements View.OnClickListener {

	Context context;
	VerticalTextView dismissButton;
	InfoDialogListener listener;
	
	public InfoDialog(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public InfoDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public InfoDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}
	
	private void initialize(){
		LayoutInflater layoutInflater = 
	            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		layoutInflater.inflate(R.layout.info_dialog, this);
		
		dismissButton = (VerticalTextView)findViewById(R.id.button_info_dismiss);
		// The dialog itself is the click handler, so onClick receives the button.
		dismissButton.setOnClickListener(InfoDialog.this);
	}
	
	public void setListener(InfoDialogListener listener) {
		this.listener = listener;
	}

	public void setText(String infoText){
	}
	
	public void dismiss(){ // dismiss action.
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_info_dismiss:
			listener.onInfoDialogDismiss();
			break;
	
		default:
			break;
		}
		
		// Runs after every click, including ids that reach the default branch.
		dismiss();
	}


}
