package com.elvalia.promodialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

public class PromoActivity extends FragmentActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_promo);


    // Each new screen shows the dialog, and each showing advances the stored promo count. A
    // screen made anew (turned) gets its dialog back from the fragment manager.
    if (savedInstanceState == null) {
      showPromoDialog();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.promo, menu);
    // Returning true makes the inflated menu visible.
    return true;
  }

  void showPromoDialog() {
    FragmentManager fm = getSupportFragmentManager();
    NewAppsFragment promoDialog = new NewAppsFragment();
    promoDialog.show(fm, "fragment_promo_dialog");
  }
}
