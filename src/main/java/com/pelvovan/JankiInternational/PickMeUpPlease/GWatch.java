/*
 * Polls the server every 5 seconds for one watched user's current trip and shows its state. A
 * Timer tick posts to a main-thread Handler. The Handler starts one AsyncCallerWatch only when no
 * earlier one is still running. Each run makes up to three chained requests: the current trip,
 * then the car's last position for that trip, then the car and owner details once the request is
 * approved. onPostExecute then shows or hides each section. The shared flags isBusy,
 * noconnectionFlag and shownnoconnection carry state between the background and main threads.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guardian watch: shows the watched user's current trip and where the car is,
 * refreshed every 5 seconds.
 */
public class GWatch extends Activity {
	TextView GWTitle,GWStatus,GWTrip,GWSeats,GWDest,GWWhere,GWCar,GWOwner;
	View GWCarDetails;
	String userid,name;
	/**
	 * Reset at the start of each background run and set to 1 on any IO or JSON failure;
	 * onPostExecute reads it.
	 */
	int noconnectionFlag = 0;
	/**
	 * 1 after a "Cannot Connect.." toast has been shown, so repeated failures every 5 seconds
	 * toast only once; the next good reply resets it.
	 */
	int shownnoconnection = 0;
	/**
	 * True while an AsyncCallerWatch is in flight; only touched on the main thread, by the Handler
	 * runnable and onPostExecute.
	 */
	private boolean isBusy = false;
	ProgressDialog ProgressDialogatStart;
	private Timer timerWatch = new Timer();
	/**
	 * Created with the activity on the main thread, so runnables posted from the Timer's thread
	 * run where views can be touched.
	 */
	private final Handler handlerWatch = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		userid = extras.getString("UserId");
		name = extras.getString("name");
		setContentView(R.layout.gwatch);
		GWTitle = (TextView)findViewById(R.id.GWTitle);
		GWStatus = (TextView)findViewById(R.id.GWStatus);
		GWTrip = (TextView)findViewById(R.id.GWTrip);
		GWSeats = (TextView)findViewById(R.id.GWSeats);
		GWDest = (TextView)findViewById(R.id.GWDest);
		GWWhere = (TextView)findViewById(R.id.GWWhere);
		GWCarDetails = findViewById(R.id.GWCarDetails);
		GWCar = (TextView)findViewById(R.id.GWCar);
		GWOwner = (TextView)findViewById(R.id.GWOwner);
		GWTitle.setText("Watching " + name);
		ProgressDialogatStart = new ProgressDialog(this);
		ProgressDialogatStart.setMessage("\tLoading...");
		ProgressDialogatStart.setCancelable(false);
		ProgressDialogatStart.setCanceledOnTouchOutside(false);
		ProgressDialogatStart.show();
		// First tick immediately, then every 5000 ms until onDestroy cancels the timer.
		timerWatch.schedule(doAsynchronousTaskWatch, 0, 5000);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}

	@Override
	protected void onDestroy() {
		// Cancel the timer first so no new ticks are posted, then drop any tick already queued on
		// the handler.
		timerWatch.cancel();
		handlerWatch.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	//<< <HIT getCurrentTrip.php, then trackCar.php and getcardetails.php>>
	private class AsyncCallerWatch extends AsyncTask<String, Integer, JSONArray[]> {
		@Override
		protected JSONArray[] doInBackground(String... params) {
			// [0] current trip, [1] the car on that trip, [2] the car's details
			JSONArray[] answers = new JSONArray[] {new JSONArray(), new JSONArray(), new JSONArray()};
			noconnectionFlag = 0;
			try {
				answers[0] = ServerCall.post("http://rideshare.example/scripts/getCurrentTrip.php",
						"UserId=" + URLEncoder.encode(userid, "UTF-8"));
				// An empty trip reply means no active trip, and the car requests are skipped.
				if (answers[0].length() != 0) {
					String tripId = answers[0].getJSONObject(0).getString("TripId");
					answers[1] = ServerCall.post("http://rideshare.example/scripts/trackCar.php",
							"TripId=" + URLEncoder.encode(tripId, "UTF-8"));
					// Car and owner details are fetched only when the request is approved, marked
					// "1".
					if (answers[0].getJSONObject(0).getString("requestApproved").equals("1")) {
						answers[2] = ServerCall.post("http://rideshare.example/scripts/getcardetails.php",
								"idoftrip=" + URLEncoder.encode(tripId, "UTF-8"));
					}
				}
			} catch (IOException | JSONException e) {
				noconnectionFlag = 1;
				e.printStackTrace();
			}
			return answers;
		}

		@Override
		protected void onPostExecute(JSONArray[] result) {
			super.onPostExecute(result);
			// Cleared before the destroyed check, so the guard in the timer runnable can never
			// stay stuck at true.
			isBusy = false;
			if (isDestroyed()) {
				return;
			}
			ProgressDialogatStart.dismiss();
			if (noconnectionFlag == 1) {
				if (shownnoconnection == 0) {
					shownnoconnection = 1;
					Toast.makeText(GWatch.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			shownnoconnection = 0;
			try {
				// No trip: hide every detail section and keep only the status line.
				if (result[0].length() == 0) {
					GWStatus.setText(name + " has no active trip");
					GWTrip.setVisibility(View.GONE);
					GWSeats.setVisibility(View.GONE);
					GWDest.setVisibility(View.GONE);
					GWWhere.setVisibility(View.GONE);
					GWCarDetails.setVisibility(View.GONE);
					return;
				}
				JSONObject trip = result[0].getJSONObject(0);
				String approved = trip.getString("requestApproved");
				// requestApproved "0" means waiting and "1" means accepted; an accepted trip has
				// started once UstartTime is non-null. Any other value is treated as rejected.
				if (approved.equals("0")) {
					GWStatus.setText(name + " has requested a ride and is waiting for the owner's response");
				} else if (approved.equals("1")) {
					if (trip.isNull("UstartTime")) {
						GWStatus.setText(name + "'s ride request is accepted, the trip has not started yet");
					} else {
						GWStatus.setText(name + " is on a trip, started at " + trip.getString("UstartTime"));
					}
				} else {
					GWStatus.setText(name + "'s ride request was rejected");
				}
				GWTrip.setText("Trip ID: " + trip.getString("TripId"));
				GWTrip.setVisibility(View.VISIBLE);
				GWSeats.setText("Seats requested: " + trip.getString("seatsRequested"));
				GWSeats.setVisibility(View.VISIBLE);
				// result[1] is empty when trackCar gave nothing, or when it failed before being
				// asked.
				if (result[1].length() != 0) {
					JSONObject car = result[1].getJSONObject(0);
					String lati = car.getString("lastLat");
					String longi = car.getString("lastLong");
					GWDest.setText("Destination: " + car.getString("destination"));
					// Shows the raw coordinate strings, then a map query link built from the same
					// two strings joined by a comma with no space.
					GWWhere.setText("The car is at " + lati + ", " + longi + "\nhttp://maps.google.com?q=" + lati + "," + longi);
				} else {
					GWDest.setText("");
					GWWhere.setText("The car's location is not available, the trip may have been stopped");
				}
				GWDest.setVisibility(View.VISIBLE);
				GWWhere.setVisibility(View.VISIBLE);
				// Details are shown only for exactly one object with Valid "1"; anything else
				// hides the section.
				if (result[2].length() == 1 && result[2].getJSONObject(0).getString("Valid").equals("1")) {
					JSONObject det = result[2].getJSONObject(0);
					GWCar.setText("Vehicle: " + det.getString("VNo") + ", " + det.getString("VName") + ", " + det.getString("VColor"));
					GWOwner.setText("Owner: " + det.getString("userFname") + ", " + det.getString("userContactNo"));
					GWCarDetails.setVisibility(View.VISIBLE);
				} else {
					GWCarDetails.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	TimerTask doAsynchronousTaskWatch = new TimerTask() {
		@Override
		public void run() {
			handlerWatch.post(new Runnable() {
				public void run() {
					// Skips the tick while the previous run is still busy or the activity is
					// finishing. The thread pool executor keeps the task from queuing behind other
					// AsyncTasks on the serial executor.
					if (!isBusy && !isFinishing()) {
						isBusy = true;
						new AsyncCallerWatch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		}
	};
}
