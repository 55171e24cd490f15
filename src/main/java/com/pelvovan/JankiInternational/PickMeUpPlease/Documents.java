/*
 * Loads one user's ID documents from the server and shows them. onCreate reads the "UserId" extra,
 * binds the views and starts AsyncCallerDocuments. That task shows a blocking progress dialog,
 * posts the id as "UId", and fills the views from the single JSON object that comes back. The
 * Message field decides what is shown: name and card for "SuccessUser", plus vehicle and RC for
 * "SuccessVehicle" or "DiscrepancyVehicle". Any other reply gives an error toast.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the ID documents of the user given by the "UserId" extra: name, ID card and,
 * for a user with a vehicle, the vehicle and its RC.
 */
public class Documents extends Activity {
	TextView DName,DCardType,DCardNo,DVNo,DVName,DVColor,DRCNo,DRCch,DRCOwner;
	View DVehicle;
	String userid;
	/**
	 * Reset to 0 at the start of the background request and set to 1 if the request or its JSON
	 * fails; onPostExecute reads it to choose the connection toast.
	 */
	int noconnectionFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Read before the task starts, because doInBackground encodes it into the request body.
		userid = extras.getString("UserId");
		setContentView(R.layout.documents);
		DName = (TextView)findViewById(R.id.DName);
		DCardType = (TextView)findViewById(R.id.DCardType);
		DCardNo = (TextView)findViewById(R.id.DCardNo);
		DVehicle = findViewById(R.id.DVehicle);
		DVNo = (TextView)findViewById(R.id.DVNo);
		DVName = (TextView)findViewById(R.id.DVName);
		DVColor = (TextView)findViewById(R.id.DVColor);
		DRCNo = (TextView)findViewById(R.id.DRCNo);
		DRCch = (TextView)findViewById(R.id.DRCch);
		DRCOwner = (TextView)findViewById(R.id.DRCOwner);
		// Started only after every view is bound, because onPostExecute writes into them.
		new AsyncCallerDocuments().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}

	//<< <HIT profileDetails.php>>
	private class AsyncCallerDocuments extends AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(Documents.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading.setMessage("\tLoading...");
			pdLoading.show();
			pdLoading.setCancelable(false);
			pdLoading.setCanceledOnTouchOutside(false);
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray UserReqArray = new JSONArray();
			noconnectionFlag = 0;
			try {
				// If this fails, UserReqArray stays an empty array, but the flag set below makes
				// onPostExecute skip the length check.
				UserReqArray = ServerCall.post("http://rideshare.example/scripts/profileDetails.php",
						"UId=" + URLEncoder.encode(userid, "UTF-8"));
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				noconnectionFlag = 1;
			}
			return UserReqArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (noconnectionFlag == 1) {
				Toast.makeText(Documents.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
			} else {
				try {
					// The reply must hold exactly one object; an empty or longer array counts as
					// an error.
					if (result.length() == 1) {
						JSONObject json_obj = result.getJSONObject(0);
						String message = json_obj.getString("Message");
						if (message.equals("SuccessUser") || message.equals("SuccessVehicle")
								|| message.equals("DiscrepancyVehicle")) {
							// getString throws if a key is missing; the catch below then leaves
							// the views filled only up to that point.
							DName.setText(json_obj.getString("fn") + " " + json_obj.getString("ln"));
							DCardType.setText(json_obj.getString("CrdTyp"));
							DCardNo.setText(json_obj.getString("CrdNo"));
							if (message.equals("SuccessVehicle") || message.equals("DiscrepancyVehicle")) {
								// optString yields an empty string for a missing vehicle field, so
								// absent vehicle data blanks the view instead of aborting.
								DVNo.setText(json_obj.optString("Vno"));
								DVName.setText(json_obj.optString("VName"));
								DVColor.setText(json_obj.optString("VColor"));
								DRCNo.setText(json_obj.optString("RCEgNo"));
								DRCch.setText(json_obj.optString("RCchasisNo"));
								DRCOwner.setText(json_obj.optString("RCOwnerName"));
								DVehicle.setVisibility(View.VISIBLE);
							}
							// With a discrepancy the vehicle details are still shown, and the
							// warning toast comes after them.
							if (message.equals("DiscrepancyVehicle")) {
								Toast.makeText(Documents.this, "There is discrepancy in the vehicle details of this user..", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Documents.this, "There was an error..", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Documents.this, "There was an error..", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including a JSONException, because that catch sits inside the
			// else branch.
			pdLoading.dismiss();
		}
	}
}
