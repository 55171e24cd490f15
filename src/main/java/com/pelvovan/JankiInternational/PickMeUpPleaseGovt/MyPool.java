/*
 * Lets an owner offer seats towards a destination and manage the ride. At start, getmypool tells
 * whether a trip is already on: an empty reply shows the form, otherwise the trip is restored.
 * Offering posts the location, destination, seats and device ids, and once a trip id exists a
 * 5-second poll begins. Each poll pushes the latest location and reloads the request list. Accept
 * or reject buttons on each waiting request answer it and trigger a refresh. Stopping clears the
 * trip and returns to the form. tripid, latitude and longitude are shared between listeners, tasks
 * and the poll.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovan.JankiInternational.PickMeUpPlease.ServerCall;
import com.pelvovan.JankiInternational.PickMeUpPlease.TelephonyInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer a ride now: the owner's side of mapScreen. The owner offers seats towards a destination,
 * sees the requests for them and accepts or rejects each, keeps the car's location current
 * and stops offering.
 */
public class MyPool extends Activity {
	View MPForm,MPOffering,MPOffer,MPStop;
	EditText MPDest,MPSeats;
	TextView MPStatus,MPSeatsInfo,MPWhere,MPReqLabel;
	LinearLayout MPRequests;
	/**
	 * tripid is null whenever no ride is offered; refreshPool, the stop dialog and the location
	 * text all check it.
	 */
	String userid,tripid,destination,seats,imei;
	/**
	 * Seats of the current offer, from the offer form or from getmypool, shown with the accepted
	 * count.
	 */
	int totalSeats;
	/**
	 * latitude and longitude stay 0 until the first fix; 0,0 is treated as unknown by the offer
	 * check and by the poll.
	 */
	double latitude;
	double longitude;
	int noconnectionFlag = 0;
	int shownnoconnection = 0;
	/**
	 * True while an AsyncCallerPool runs, so the 5-second ticks never overlap.
	 */
	private boolean isBusy = false;
	private LocationManager locManager;
	private LocationListener loc;
	/**
	 * Null when no poll is scheduled; startPool creates it and stopPool cancels and clears it.
	 */
	private Timer timerPool;
	/**
	 * Runs the poll ticks and the getmypool retries on the main thread; stopPool clears both kinds
	 * of pending runnable.
	 */
	private final Handler handlerPool = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		userid = extras.getString("UserId");
		setContentView(R.layout.mypool);
		MPStatus = (TextView)findViewById(R.id.MPStatus);
		MPForm = findViewById(R.id.MPForm);
		MPDest = (EditText)findViewById(R.id.MPDest);
		MPSeats = (EditText)findViewById(R.id.MPSeats);
		MPOffer = findViewById(R.id.MPOffer);
		MPOffering = findViewById(R.id.MPOffering);
		MPSeatsInfo = (TextView)findViewById(R.id.MPSeatsInfo);
		MPWhere = (TextView)findViewById(R.id.MPWhere);
		MPReqLabel = (TextView)findViewById(R.id.MPReqLabel);
		MPRequests = (LinearLayout)findViewById(R.id.MPRequests);
		MPStop = findViewById(R.id.MPStop);

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		loc = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
			@Override
			public void onLocationChanged(Location location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// The location text is only updated while a ride is offered.
				if (tripid != null) {
					MPWhere.setText("Your car is at " + latitude + ", " + longitude);
				}
			}
		};
		// Both providers feed the same listener with no minimum time and a 1 m minimum distance,
		// so the latest fix from either overwrites the coordinates.
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1.0f, loc);
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1.0f, loc);

		MPOffer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destination = MPDest.getText().toString().trim();
				seats = MPSeats.getText().toString().trim();
				int n;
				try {
					// Non-numeric input becomes 0, which fails the seat check: "abc" gives n = 0
					// and the seat prompt.
					n = Integer.parseInt(seats);
				} catch (NumberFormatException e) {
					n = 0;
				}
				// Checks run in order, blank fields first, then seats, then location, so only the
				// first problem is reported.
				if (destination.length() == 0 || seats.length() == 0) {
					Toast.makeText(MyPool.this, "Fields should not be left blank..", Toast.LENGTH_SHORT).show();
				} else if (n < 1) {
					Toast.makeText(MyPool.this, "Please enter the number of seats you offer", Toast.LENGTH_SHORT).show();
				} else if (latitude == 0 && longitude == 0) {
					Toast.makeText(MyPool.this, "Location not determined, please try again..", Toast.LENGTH_LONG).show();
				} else {
					// Normalises the count sent, e.g. "03" becomes "3".
					seats = Integer.toString(n);
					TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					imei = tm.getDeviceId();
					TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(MyPool.this);
					String imsiSIM1 = telephonyInfo.getImsiSIM1();
					String imsiSIM2 = telephonyInfo.getImsiSIM2();
					// Sent as device id, ";", SIM1 id, ",", SIM2 id; a null id is concatenated as
					// the text "null".
					imei = imei + ";" + imsiSIM1 + "," + imsiSIM2;
					// Disabled so the offer cannot be sent twice; AsyncCallerOffer enables it
					// again when it finishes.
					MPOffer.setEnabled(false);
					new AsyncCallerOffer().execute();
				}
			}
		});

		MPStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyPool.this);
				alertDialogBuilder.setMessage("Are you sure, you want to stop offering the ride?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						// With no trip id there is nothing to stop, and the dialog just closes.
						if (tripid != null) {
							new AsyncCallerStop().execute(tripid);
						}
					}
				});
				alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
			}
		});

		// The server, not local state, decides whether the form or the current offer is shown
		// first.
		new AsyncCallerGetMyPool().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}

	@Override
	protected void onDestroy() {
		// Stop polling before removing location updates, so no tick starts a task during teardown.
		stopPool();
		locManager.removeUpdates(loc);
		super.onDestroy();
	}

	private void showForm() {
		// Clearing the id stops refreshPool and makes any late poll result be dropped by its trip
		// check.
		tripid = null;
		MPRequests.removeAllViews();
		MPOffering.setVisibility(View.GONE);
		MPForm.setVisibility(View.VISIBLE);
		MPOffer.setEnabled(true);
		MPStatus.setText("You are not offering a ride now");
	}

	private void showOffering() {
		MPForm.setVisibility(View.GONE);
		MPOffering.setVisibility(View.VISIBLE);
		MPStatus.setText("You are offering a ride to " + destination + " (Trip ID " + tripid + ")");
		MPSeatsInfo.setText("Seats offered: " + totalSeats);
		MPReqLabel.setText("No requests yet");
	}

	private void showAlert(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyPool.this);
		alertDialogBuilder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private void startPool() {
		// Cancel any earlier timer first, so at most one poll schedule exists.
		stopPool();
		timerPool = new Timer();
		timerPool.schedule(new TimerTask() {
			@Override
			public void run() {
				handlerPool.post(new Runnable() {
					public void run() {
						refreshPool();
					}
				});
			}
		}, 0, 5000);
	}

	private void stopPool() {
		if (timerPool != null) {
			timerPool.cancel();
			timerPool = null;
		}
		handlerPool.removeCallbacksAndMessages(null);
	}

	private void refreshPool() {
		// A tick does nothing while a poll runs, while no ride is offered, or while the activity
		// finishes.
		if (!isBusy && tripid != null && !isFinishing()) {
			isBusy = true;
			new AsyncCallerPool().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tripid);
		}
	}

	//One row a request: who, how many seats, its state; ACCEPT / REJECT while it waits
	private void showRequests(JSONArray result) throws JSONException {
		// The list is rebuilt from scratch on every reply, so buttons disabled by a click are
		// replaced by the server's state.
		MPRequests.removeAllViews();
		int accepted = 0;
		for (int i = 0; i < result.length(); i++) {
			JSONObject json_obj = result.getJSONObject(i);
			final String requserid = json_obj.getString("UserId");
			String approved = json_obj.getString("requestApproved");
			String seatsRequested = json_obj.getString("seatsRequested");
			String state;
			if (approved.equals("0")) {
				state = "Waiting";
			} else if (approved.equals("1")) {
				state = "Accepted";
				// Only accepted requests count, e.g. accepted 2, waiting 1 and accepted 3 give
				// "accepted: 5". A non-numeric count throws NumberFormatException, which
				// AsyncCallerPool catches.
				accepted += Integer.parseInt(seatsRequested);
			} else {
				state = "Rejected";
			}
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView text = new TextView(this);
			text.setText(json_obj.getString("name") + " (" + json_obj.getString("gender") + ")\n"
					+ seatsRequested + " seat(s) - " + state);
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			if (approved.equals("0")) {
				final Button accept = new Button(this);
				final Button reject = new Button(this);
				accept.setText("ACCEPT");
				reject.setText("REJECT");
				accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both buttons are disabled so a request is answered once; approve "1"
						// accepts and "2" rejects.
						accept.setEnabled(false);
						reject.setEnabled(false);
						new AsyncCallerRespond().execute(tripid, requserid, "1");
					}
				});
				reject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accept.setEnabled(false);
						reject.setEnabled(false);
						new AsyncCallerRespond().execute(tripid, requserid, "2");
					}
				});
				row.addView(accept);
				row.addView(reject);
			}
			MPRequests.addView(row);
		}
		MPReqLabel.setText(result.length() == 0 ? "No requests yet" : "Requests");
		MPSeatsInfo.setText("Seats offered: " + totalSeats + ", accepted: " + accepted);
	}

	//<< <HIT getmypool.php>>
	private class AsyncCallerGetMyPool extends AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(MyPool.this);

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
				UserReqArray = ServerCall.post("http://rideshare.example/scripts/getmypool.php",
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
			// Nothing is shown once the activity is destroyed, and the dialog is not dismissed on
			// that path either.
			if (isDestroyed()) {
				return;
			}
			pdLoading.dismiss();
			if (noconnectionFlag == 1) {
				Toast.makeText(MyPool.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
				MPStatus.setText("Cannot Connect..");
				// Will try again after 5 seconds
				handlerPool.postDelayed(new Runnable() {
					public void run() {
						new AsyncCallerGetMyPool().execute();
					}
				}, 5000);
			} else if (result.length() == 0) {
				// No current trip on the server, so show the offer form.
				showForm();
			} else {
				try {
					JSONObject json_obj = result.getJSONObject(0);
					tripid = json_obj.getString("TripId");
					destination = json_obj.getString("destination");
					// A non-numeric totalSeats throws NumberFormatException, which this catch does
					// not handle.
					totalSeats = Integer.parseInt(json_obj.getString("totalSeats"));
					showOffering();
					MPWhere.setText("Your car is at " + json_obj.getString("lastLat") + ", " + json_obj.getString("lastLong"));
					// Polling starts only after tripid is set, since refreshPool skips ticks while
					// it is null.
					startPool();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//<< <HIT offertrip.php>>
	private class AsyncCallerOffer extends AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(MyPool.this);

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
				String urlParametersOffer = "UId=" + URLEncoder.encode(userid, "UTF-8")
						+ "&lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")
						+ "&long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8")
						+ "&destination=" + URLEncoder.encode(destination, "UTF-8")
						+ "&seats=" + URLEncoder.encode(seats, "UTF-8")
						+ "&IMEI=" + URLEncoder.encode(imei, "UTF-8");
				UserReqArray = ServerCall.post("http://rideshare.example/scripts/offertrip.php", urlParametersOffer);
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				noconnectionFlag = 1;
			}
			return UserReqArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (isDestroyed()) {
				return;
			}
			pdLoading.dismiss();
			// Enabled again on every path that gets past the destroyed check, so a failed offer
			// can be resent.
			MPOffer.setEnabled(true);
			if (noconnectionFlag == 1) {
				Toast.makeText(MyPool.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				if (result.length() == 1) {
					JSONObject json_obj = result.getJSONObject(0);
					String message = json_obj.getString("Message");
					if (message.equals("Success")) {
						tripid = json_obj.getString("TripId");
						// The offer's seat total is the normalised count that was sent.
						totalSeats = Integer.parseInt(seats);
						showOffering();
						MPWhere.setText("Your car is at " + latitude + ", " + longitude);
						Toast.makeText(MyPool.this, "Your ride is offered, riders nearby can now see your car", Toast.LENGTH_LONG).show();
						startPool();
					} else if (message.equals("AlreadyActiveTrip")) {
						showAlert("You cannot offer a ride now, since you already have an ongoing trip.");
					} else if (message.equals("TimeNotAllowed")) {
						showAlert("This service is only available from 7AM till 9PM.");
					} else if (message.equals("NoVehicle")) {
						showAlert("You do not have a verified vehicle registered with us, you cannot offer a ride.");
					} else {
						showAlert("Some error has occured");
					}
				} else {
					showAlert("Some error has occured");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//<< <HIT updateloc.php and getrequests.php>>
	private class AsyncCallerPool extends AsyncTask<String, Integer, JSONArray> {
		String tripOfTask;
		int noconnection = 0;

		@Override
		protected JSONArray doInBackground(String... params) {
			// The trip this poll was started for, kept so a result for an older trip can be
			// recognised.
			tripOfTask = params[0];
			JSONArray UserReqArray = new JSONArray();
			try {
				// The location is pushed only once known, and its reply is ignored; a failure
				// there still skips the request reload.
				if (latitude != 0 || longitude != 0) {
					ServerCall.post("http://rideshare.example/scripts/updateloc.php",
							"UId=" + URLEncoder.encode(userid, "UTF-8")
							+ "&TId=" + URLEncoder.encode(tripOfTask, "UTF-8")
							+ "&lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")
							+ "&long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8"));
				}
				UserReqArray = ServerCall.post("http://rideshare.example/scripts/getrequests.php",
						"TId=" + URLEncoder.encode(tripOfTask, "UTF-8"));
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				// A per-task flag, so overlapping tasks of other kinds do not share it.
				noconnection = 1;
			}
			return UserReqArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// Cleared first, so the next tick can run whatever happens below.
			isBusy = false;
			// A result is dropped if the activity is gone or the trip changed or was stopped while
			// the poll ran.
			if (isDestroyed() || !tripOfTask.equals(tripid)) {
				return;
			}
			if (noconnection == 1) {
				if (shownnoconnection == 0) {
					shownnoconnection = 1;
					Toast.makeText(MyPool.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// A good reply re-arms the one-time connection toast.
			shownnoconnection = 0;
			try {
				showRequests(result);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	//<< <HIT respondreq.php>>
	private class AsyncCallerRespond extends AsyncTask<String, Integer, JSONArray> {
		String approve;
		int noconnection = 0;

		@Override
		protected JSONArray doInBackground(String... params) {
			approve = params[2];
			JSONArray UserReqArray = new JSONArray();
			try {
				UserReqArray = ServerCall.post("http://rideshare.example/scripts/respondreq.php",
						"TId=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&UserId=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&approve=" + URLEncoder.encode(approve, "UTF-8"));
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				noconnection = 1;
			}
			return UserReqArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (isDestroyed()) {
				return;
			}
			if (noconnection == 1) {
				Toast.makeText(MyPool.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Any reply other than exactly one object gives an empty message, which shows
					// the generic error.
					String message = result.length() == 1 ? result.getJSONObject(0).getString("Message") : "";
					if (message.equals("Success")) {
						Toast.makeText(MyPool.this, approve.equals("1") ? "Request accepted" : "Request rejected", Toast.LENGTH_SHORT).show();
					} else if (message.equals("SeatsFull")) {
						showAlert("The seats requested do not fit in the seats left in your car");
					} else {
						showAlert("Some error has occured");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reloads the list right away instead of waiting for the next tick, unless a poll is
			// already running.
			refreshPool();
		}
	}

	//<< <HIT stopoffer.php>>
	private class AsyncCallerStop extends AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(MyPool.this);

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
				UserReqArray = ServerCall.post("http://rideshare.example/scripts/stopoffer.php",
						"UId=" + URLEncoder.encode(userid, "UTF-8")
						+ "&TId=" + URLEncoder.encode(params[0], "UTF-8"));
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				noconnectionFlag = 1;
			}
			return UserReqArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (isDestroyed()) {
				return;
			}
			pdLoading.dismiss();
			if (noconnectionFlag == 1) {
				Toast.makeText(MyPool.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Only an explicit "Success" stops the polling and returns to the form; otherwise
				// the offer stays shown.
				if (result.length() == 1 && result.getJSONObject(0).getString("Message").equals("Success")) {
					stopPool();
					showForm();
					Toast.makeText(MyPool.this, "You have stopped offering the ride", Toast.LENGTH_LONG).show();
				} else {
					showAlert("Some error has occured");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
