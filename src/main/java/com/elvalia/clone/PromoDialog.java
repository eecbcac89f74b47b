/*
 * Shows a two-button promotion dialog: yes passes control to a listener given through setListener
 * or, if none was set, opens the app's store page from a market URI, and both buttons then dismiss
 * the dialog.
 */
package com.elvalia.clone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class PromoDialog extends DialogFragment{

    Button yes,no;
    Context context;
    MainActivity.PromoDialogListener promoListener;

    /**
     * Call before the user clicks yes; a null listener makes yes fall back to the store link.
     */
    void setListener(MainActivity.PromoDialogListener listener){
        promoListener=listener;
    }

    View.OnClickListener listener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id=v.getId();
            switch (id){
                case R.id.button_promo_dialog_yes:
                    if(promoListener!=null){
                        promoListener.onYesButtonClicked();
                    }else{
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvalia.clone"));
                        context.startActivity(i);
                    }

                    dismiss();
                    break;
                case R.id.button_promo_dialog_no:
                    // No break here, so control falls through to the default case's break.
                    dismiss();
                default:
                    break;
            }

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.dialog_promo, container);
        // Kept so the click handler can start the store activity.
        context=getActivity();
        yes = (Button) v.findViewById(R.id.button_promo_dialog_yes);
        no = (Button) v.findViewById(R.id.button_promo_dialog_no);
        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);
        yes.setPressed(true);
        // Hides the dialog's title bar; this runs before the view is returned and becomes the
        // dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }
}
