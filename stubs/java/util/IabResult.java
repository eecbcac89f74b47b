/* Stand-in for the in-app billing result. */
package util;

public class IabResult {

	final int mResponse;
	final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Shows the raw response code, not its description.
	 */
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
