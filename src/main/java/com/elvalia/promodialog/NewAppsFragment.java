/*
 * Shows a dialog promoting one of several apps, chosen by a counter kept in the default shared
 * preferences and advanced on each showing, so successive dialogs step through a twelve-slot
 * cycle. onCreateView reads the count, picks an image, title and text for it, then saves the
 * advanced count. The click listener reads that saved value, steps back by one to recover the slot
 * shown, and opens the matching market page. Both must keep the same count-to-app mapping, and the
 * listener relies on onCreateView having saved first.
 */
package com.elvalia.promodialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class NewAppsFragment extends DialogFragment {

  private static final String TAG = "NewAppsFragment";

  /**
   * A stored count equal to this value always shows the rush promo and is never advanced, so the
   * dialog stays on it; since -22 % 12 is -10, it matches none of the slot branches.
   */
  public static final int COPTER_SENTINEL = -22;

  /**
   * Length of the rotation: a non-negative count reduced modulo this value gives a slot from 0 to
   * 11, and each such slot is claimed by exactly one constant below.
   */
  final int PROMO_LIMIT = 12;

  /**
   * Seven of the twelve slots (0, 1, 2, 4, 6, 8, 10) show the collage promo, so it appears more
   * often than any other app; isCollageId tests membership.
   */
  final int COLLAGE_ID_0 = 0;

  final int COLLAGE_ID_1 = 1;

  final int COLLAGE_ID_2 = 2;

  //Mirror
  final int MIRROR_ID = 3;

  final int COLLAGE_ID_3 = 4;

  //HDRFX
  final int HDRFX_ID = 5;

  final int COLLAGE_ID_4 = 6;

  //Tiny Planet
  final int TINY_PLANET_ID = 7;

  final int COLLAGE_ID_5 = 8;

  //Clone
  final int CLONE_ID = 9;

  final int COLLAGE_ID_6 = 10;

  //Color Splash
  final int COLORSPLASH_ID = 11;

  /**
   * Image pools per app; the image is picked as randomNumber % length, so a draw of 37 gives index
   * 1 here and 37 % 6 = 1 in the six-entry collage pool.
   */
  final int[] mirrorIdArray = new int[] {
      R.drawable.promo_mirror_1, R.drawable.promo_mirror_2
  };

  final int[] tinyPlanetIdArray = new int[] {
      R.drawable.promo_tiny_planet_2, R.drawable.promo_tiny_planet_5
  };

  final int[] hdrIdArray = new int[] {
      R.drawable.promo_hdr_5, R.drawable.promo_hdr_2
  };

  final int[] colorSplashIdArray = new int[] {
      R.drawable.promo_color_splash_1
  };

  final int[] collageIdArray = new int[] {
      R.drawable.promo_collage_0, R.drawable.promo_collage_1, R.drawable.promo_collage_2,
      R.drawable.promo_collage_3, R.drawable.promo_collage_4, R.drawable.promo_collage_5,
  };

  /**
   * Set in onCreateView and used by the listener to read preferences and start the market
   * activity, so clicks assume the view was created first.
   */
  Context context;

  Button yes;

  Button no;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_newapps, container);

    context = getActivity();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Default 0 means the first showing lands on slot 0, a collage promo.
    int promo_count = prefs.getInt("promo_count", 0);

    //eğer aynı uyguama için iki farklı reklam çıkmasını istemezseniz
    // kendi uygulamanızın promo_id'si ile random'u önlemek için aşağıdaki yapıyı kullanabilirsiniz.
    if (promo_count % PROMO_LIMIT == MIRROR_ID && context.getPackageName()
        .toLowerCase()
        .contentEquals("com.elvalia.mirror")) {
      // Skips the mirror slot inside the mirror app itself; e.g. stored 3 becomes 4, a collage
      // slot, and 5 is saved afterwards, so the count advances by two this time.
      promo_count++;
    }
    ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
    TextView tvTitle = (TextView) view.findViewById(R.id.textView_title);
    TextView tvText = (TextView) view.findViewById(R.id.textView_message);
    Random random = new Random();
    // Value 0–49 only selects within an image pool; it does not affect which app is promoted.
    int randomNumber = random.nextInt(50);

    imageView1.setOnClickListener(listener);

    // The sentinel is tested first; the branches below compare the slot, and for slots 0 to 11
    // exactly one matches.
    if (promo_count == COPTER_SENTINEL) {
      //promo_rush
      imageView1.setImageResource(R.drawable.promo_rush);
      tvTitle.setText(getString(R.string.title_rush));
      tvText.setText(getString(R.string.text_rush));
    } else if (promo_count % PROMO_LIMIT == MIRROR_ID) {
      //promo_mirror
      imageView1.setImageResource(mirrorIdArray[randomNumber % mirrorIdArray.length]);
      tvTitle.setText(getString(R.string.title_mirror_image));
      tvText.setText(getString(R.string.text_mirror_image));
    } else if (promo_count % PROMO_LIMIT == CLONE_ID) {
      // The new badge is hidden for clone, color splash, tiny planet and HDR, and left visible for
      // rush, mirror and collage.
      view.findViewById(R.id.button_new_badge).setVisibility(View.GONE);
      //promo_clone
      imageView1.setImageResource(R.drawable.promo_clone_1);
      tvTitle.setText(getString(R.string.title_clone));
      tvText.setText(getString(R.string.text_clone));
    } else if (promo_count % PROMO_LIMIT == COLORSPLASH_ID) {
      view.findViewById(R.id.button_new_badge).setVisibility(View.GONE);
      //promo_colorsplash
      imageView1.setImageResource(colorSplashIdArray[randomNumber % colorSplashIdArray.length]);
      tvTitle.setText(getString(R.string.title_splash));
      tvText.setText(getString(R.string.text_splash));
    } else if (promo_count % PROMO_LIMIT == TINY_PLANET_ID) {
      view.findViewById(R.id.button_new_badge).setVisibility(View.GONE);
      //promo_tinyplanet
      imageView1.setImageResource(tinyPlanetIdArray[randomNumber % tinyPlanetIdArray.length]);
      tvTitle.setText(getString(R.string.title_planet));
      tvText.setText(getString(R.string.text_planet));
    } else if (promo_count % PROMO_LIMIT == HDRFX_ID) {
      view.findViewById(R.id.button_new_badge).setVisibility(View.GONE);
      //promo_hdr
      imageView1.setImageResource(hdrIdArray[randomNumber % hdrIdArray.length]);
      tvTitle.setText(getString(R.string.title_hdr));
      tvText.setText(getString(R.string.text_hdr));
    } else if (isCollageId(promo_count % PROMO_LIMIT)) {
      //promo_collage
      imageView1.setImageResource(collageIdArray[randomNumber % collageIdArray.length]);
      tvTitle.setText(getString(R.string.title_collage_image));
      tvText.setText(getString(R.string.text_collage_image));
    }

    SharedPreferences.Editor editor = prefs.edit();
    // Saving the next count makes the next dialog show the following slot and lets the listener
    // subtract one to recover this one; commit writes synchronously, so the value is in place
    // before any click.
    if (promo_count != COPTER_SENTINEL) {
      editor.putInt("promo_count", ++promo_count);
    }
    editor.commit();

    yes = (Button) view.findViewById(R.id.button_promo_dialog_yes);
    no = (Button) view.findViewById(R.id.button_promo_dialog_no);

    yes.setOnClickListener(listener);
    no.setOnClickListener(listener);
    // Only sets the yes button's visual pressed state; it does not trigger a click.
    yes.setPressed(true);

    // Removes the dialog's title bar; window features must be requested before the dialog's
    // content is set, which is why this runs in onCreateView.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    return view;
  }

  View.OnClickListener listener = new View.OnClickListener() {

    @Override public void onClick(View v) {

      switch (v.getId()) {

        case R.id.imageView1:
        case R.id.imageView2:
        case R.id.button_promo_dialog_yes:

          Intent intent = null;

          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
          // Default 1 gives promoStep 0, the collage link, if the preference were absent.
          int promo_count = prefs.getInt("promo_count", 1);

          // The stored count was already advanced when the dialog was shown
          int promoStep = promo_count - 1;
          // The sentinel is checked on the raw value because it is stored without advancing;
          // otherwise, e.g., a dialog shown at count 7 stored 8, and promoStep 7 opens the tiny
          // planet page.
          if (promo_count == COPTER_SENTINEL) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.rush"));
          } else if (promoStep % PROMO_LIMIT == MIRROR_ID) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.mirror"));
          } else if (promoStep % PROMO_LIMIT == CLONE_ID) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.clone"));
          } else if (promoStep % PROMO_LIMIT == COLORSPLASH_ID) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.colorsplasheffect.pro"));
          } else if (promoStep % PROMO_LIMIT == HDRFX_ID) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.hdr"));
          } else if (promoStep % PROMO_LIMIT == TINY_PLANET_ID) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.tinyplanet"));
          } else if (isCollageId(promoStep % PROMO_LIMIT)) {
            intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.elvalia.collage"));
          }

          // With no matching slot the intent stays null and the dialog just closes.
          if (intent != null) context.startActivity(intent);
          dismiss();
          break;

        case R.id.button_promo_dialog_no:
          dismiss();
          break;

        default:
          break;
      }
    }
  };

  /**
   * True for the seven collage slots; callers pass a count already reduced modulo PROMO_LIMIT.
   */
  boolean isCollageId(int promo) {
    return promo == COLLAGE_ID_0
        || promo == COLLAGE_ID_1
        || promo == COLLAGE_ID_2
        || promo == COLLAGE_ID_3
        || promo == COLLAGE_ID_4
        || promo == COLLAGE_ID_5
        || promo == COLLAGE_ID_6;
  }
}
