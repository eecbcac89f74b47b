/*
 * Runs in-app billing for a single premium product through IabHelper. startSetup builds the public
 * key by XOR-decoding the input string with Utility.key, starts the helper and, on success,
 * queries the inventory. The inventory and purchase listeners both record premium status in
 * Utility.purchased and in the default SharedPreferences under is_premium, then call
 * removeAdsListener.onRemoveAds when premium. onUpgradeAppButtonClicked uses mHelper, so
 * startSetup must run before it.
 */
package com.elvalia.clone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class InAppHelper {
	
	Context context;
	Activity activity;
	String TAG = "InAppHelper";
	IabHelper mHelper;
	
	static final String SKU_PREMIUM = "pro_features";
	boolean mIsPremium = false;
	RemoveAdsListener removeAdsListener;
	/**
	 * Request code passed to launchPurchaseFlow to tag the purchase activity's result.
	 */
	static final int RC_REQUEST = 10001; // arbitrary code
	SharedPreferences appPreferences;
	
	/**
	 * Implemented by the caller to hide ads once premium is known or bought.
	 */
	interface RemoveAdsListener {
		public void onRemoveAds();
	}
	
	public InAppHelper(Context context, Activity activity, RemoveAdsListener removeAdsListener) {
		this.context = context;
		this.activity = activity;
		this.removeAdsListener = removeAdsListener; 
	}
	
	String input = "";
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// On failure nothing is written, so a stored is_premium value stays as it was.
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			else {
				Log.d(TAG, "Query inventory was successful.");

				// Preferences are fetched lazily because the constructor does not set them; the
				// purchase listener does the same.
				if(appPreferences == null){
					appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				}

				// Do we have the premium upgrade?
				Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				// Premium only when the inventory holds a purchase of the premium SKU and it
				// passes verifyDeveloperPayload; otherwise false is stored, overwriting an earlier
				// true.
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				Utility.purchased  = mIsPremium;
				SharedPreferences.Editor editor = appPreferences.edit();
				editor.putBoolean("is_premium", mIsPremium);
				editor.commit();
				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

				if(mIsPremium){
					removeAdsListener.onRemoveAds();
				}
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				
				Log.e(TAG, "has purchase "+ inventory.hasPurchase(SKU_PREMIUM));
			}

		}
	  };
	  
	  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		        // Either failure returns before any state changes.
		        if (result.isFailure()) {
		            complain("Error purchasing: " + result);
		            return;
		        }
		        if (!verifyDeveloperPayload(purchase)) {
		            complain("Error purchasing. Authenticity verification failed.");
		            return;
		        }

		        Log.d(TAG, "Purchase successful.");
		        

		        // Purchases of other SKUs end here with only a log line.
		        if (purchase.getSku().equals(SKU_PREMIUM)) {
		            // bought the premium upgrade!
		            Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
		            alert("Thank you for upgrading to premium!");
		            mIsPremium = true;
		            mIsPremium = true;
		            Utility.purchased = true;
		            if(appPreferences == null){
		                appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		            }
		            SharedPreferences.Editor editor = appPreferences.edit();
		            editor.putBoolean("is_premium", mIsPremium);
		            editor.commit();
		            
		            removeAdsListener.onRemoveAds();
		            
		        }
		    }
		};
		
		boolean verifyDeveloperPayload(Purchase p) {
		    p.getDeveloperPayload();
		    // The payload is not checked; every purchase is accepted.
		    return true;
		}
		
		/**
		 * Logs the message at error level and hands it, prefixed, to alert.
		 */
		void complain(String message) {
			Log.e(TAG, "**** TrivialDrive Error: " + message);
			alert("Error: " + message);
		}

		void alert(String message) {
		}

	/**
	 * Base64-decodes str, XORs each byte with a byte of enckey picked by cycling the index, and
	 * builds a String from the result with the platform default charset.
	 */
	public static String xorDecrypt(String str,String enckey){
		byte[] message = Base64.decode(str, Base64.DEFAULT);
		int ml = message.length;
		String key = enckey;
		byte[]keys = key.getBytes();
		int kl = keys.length-1;
		byte[] newmsg = new byte[ml];
		   
		for (int i=0; i<ml; i++)
		{
		  newmsg[i] = (byte)(message[i] ^ keys[i%kl]);
		}
		return new String(newmsg);
	}
	
	private String produce() {
		String base64EncodedPublicKey = xorDecrypt(input,Utility.key);
		return base64EncodedPublicKey;
	}

	void startSetup() {

		String base64EncodedPublicKey = produce();

		mHelper = new IabHelper(context, base64EncodedPublicKey);
		// Setup is asynchronous; the inventory query starts only from this callback after success,
		// and a failed setup is only logged.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				} else {
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}
	
	public  void onUpgradeAppButtonClicked() {
	    Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
	    // The payload sent with the purchase is empty.
	    String payload = "";

	    mHelper.launchPurchaseFlow(activity, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
	}
	
}
