/*
 * Runs a card payment for a cloud recording rental. A PaymentForm's card is validated with the
 * Stripe Card checks and exchanged for a Stripe token. The token is then sent to the app server's
 * cloud-pay address together with the user name, device id and rental details. gid is taken from
 * the intent in onCreate, and the rental fields are taken from intent extras inside pay. strToken
 * is written by the token callback just before it calls pay, which depends on it being set. The
 * order and the server's reply travel as Base64 text of RC4-encrypted JSON, and the reply's "re"
 * code chooses which result dialog appears.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.example.PaymentForm;
import com.stripe.example.dialog.ErrorDialogFragment;
import com.stripe.example.dialog.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class StripePayActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Key constants serve double duty: they are order JSON field names and, for the last four, the
	 * names of the intent extras holding their values.
	 */
	private static final String JSON_UA = "ua";
	private static final String JSON_STRTOKEN = "strtoken";
	private static final String JSON_DEVNO = "devno";
	private static final String JSON_STORAGERID = "storagerid";
	private static final String JSON_RENTRID = "rentrid";
	private static final String JSON_RENTTIME = "renttime";
	private static final String JSON_FLAG = "flag";
	private static final String RC4KEY = "YOUR_RC4_KEY";
	/**
	 * Initialised from Constants.publicKey when the class loads. onError sets both to empty, so
	 * any later token request in this process uses an empty key.
	 */
	public static String PUBLISHABLE_KEY = Constants.publicKey ;
	private final boolean DEBUG = false;
	private ProgressDialogFragment progressFragment;
	private Token strToken ;
	private String gid ;
	JSONObject stripObject ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_activity);
		// progressFragment must exist before saveCreditCard runs, since startProgress and
		// finishProgress both use it.
		this.progressFragment = ProgressDialogFragment.newInstance(R.string.progressMessage);
		gid = getIntent().getStringExtra("gid") ;
	}

	public void saveCreditCard(final PaymentForm form) {
		Card card = new Card(form.getCardNumber(), form.getExpMonth(), form.getExpYear(), form.getCvc());
		boolean validation = card.validateCard();
		if (validation) {
			startProgress();
			new Stripe().createToken(card, PUBLISHABLE_KEY, new TokenCallback() {
				public void onSuccess(Token token) {
					strToken = token ;
					// Send token to your server
					pay() ;
				}

				public void onError(Exception error) {
					PUBLISHABLE_KEY = "";
					Constants.publicKey = "";
					handleError(getResources().getString(R.string.err_invalid_service));
					finishProgress();
				}
			});
		} else if (!card.validateNumber()) {
			// On a failed validateCard, number is checked first, then expiry, then CVC, and just
			// the first failure is shown; if none fails, a generic detail message appears. No
			// progress dialog appears here.
			handleError(this.getResources().getString(R.string.err_invalid_card));
		} else if (!card.validateExpiryDate()) {
			handleError(this.getResources().getString(R.string.err_invalid_exptime));
		} else if (!card.validateCVC()) {
			handleError(this.getResources().getString(R.string.err_invalid_cvc));
		} else {
			handleError(this.getResources().getString(R.string.err_invalid_detail));
		}
	}

	private void startProgress() {
		progressFragment.show(getSupportFragmentManager(), "progress");
	}

	private void finishProgress() {
		progressFragment.dismiss();
	}

	private void handleError(String error) {
		DialogFragment fragment = ErrorDialogFragment.newInstance(R.string.validationErrors, error);
		fragment.show(getSupportFragmentManager(), "error");
	}

	private void handleError(int title, int resId) {
		DialogFragment fragment = ErrorDialogFragment.newInstance(title, getResources().getString(resId));
		fragment.show(getSupportFragmentManager(), "error");
	}

	private void pay() {
		JSONObject object = new JSONObject() ;
		// If a put fails, the exception is only printed and the partial object is still posted.
		try {
			object.put(JSON_UA, Constants.userName);
			object.put(JSON_DEVNO, gid) ;
			object.put(JSON_STRTOKEN, strToken.getId()) ;
			object.put(JSON_STORAGERID, getIntent().getStringExtra(JSON_STORAGERID)) ;
			object.put(JSON_RENTRID,getIntent().getStringExtra(JSON_RENTRID)) ;
			object.put(JSON_RENTTIME, getIntent().getStringExtra(JSON_RENTTIME)) ;
			object.put(JSON_FLAG, getIntent().getStringExtra(JSON_FLAG)) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil http = HttpUtil.getInstance();
		String url = com.pritevo.anycam.Constants.ServerURL + com.pritevo.anycam.Constants.addrMap.get(Constants.CLOUD_PAY);
		// The JSON text goes to bytes in the default charset, through RC4 with RC4KEY, then to
		// Base64. The reply is Base64-decoded and passed through RC4 with the same key, which
		// reverses the cipher.
		http.post(url, new String(Base64.encode(RC4Test.RC4(object.toString().getBytes(), RC4KEY))), new HttpUtil.IGetHttpResult() {
			@Override
			public void onGetHttpResult(String result) {
				String info = new String(RC4Test.RC4(Base64.decode(result.getBytes()), RC4KEY ));
				try {
					JSONObject object = new JSONObject(info);
					String res = object.optString("re");
					// Success requires "re" to be exactly the string "1". Without an "re" field,
					// opt gives null, the call throws and the catch reports a failed result.
					if (!object.opt("re").equals("1")) {
						finishProgress();

						// Example: "re":"7" maps to the no-rent-id message, and an unlisted number
						// like 8 keeps the no-response default. Text that is not a number throws
						// into the catch.
						int id = Integer.parseInt(res) ;
						int msgId = R.string.err_service_noresponse;
						switch (id) {
							case 2:
								msgId = R.string.err_result_faild;
								break;
							case 3:
								msgId = R.string.err_result_param;
								break;
							case 4:
								msgId = R.string.err_result_noexist_username;
								break;
							case 5:
								msgId = R.string.err_result_wrong_gid;
								break;
							case 6:
								msgId = R.string.err_result_nostoragerid;
								break;
							case 7:
								msgId = R.string.err_result_norentrid;
								break;
							case 9:
								msgId = R.string.err_result_reorder;
								break;
							case 10:
								msgId = R.string.err_result_already_buy;
								break;

							case -1:
								msgId = R.string.err_result_communication;
								break;
							default:
								break;
						}
						handleError(R.string.label_bug_result, msgId);
					} else {
						finishProgress();
						handleError(R.string.label_bug_result, R.string.result_buy_suc);
						// Refreshes the cloud storage info for this device once the purchase
						// succeeds.
						returnCodeResolve.queryDeviceCloudStorageInfo(gid);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handleError(R.string.label_bug_result, R.string.err_result_faild);
					finishProgress();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
