/* Stand-in for an in-app billing purchase. */
package util;

public class Purchase {

	final String mSku;
	final String mDeveloperPayload;

	/**
	 * No purchase JSON is parsed here.
	 */
	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase:" + mSku;
	}
}
