/*
 * Runs a rider's map screen for shared trips. It shows nearby offered trips as car markers, lets
 * the user request seats on one and waits for the owner's answer. It then starts and ends the
 * trip, works out a share of the cost and can send an SOS text. The int flag fields act as a state
 * machine: click handlers and server replies switch them, and every AsyncTask reads them to pick a
 * server script and decide which views to show. onCreate launches AsyncCallergetCurrentStatus,
 * whose reply sets the first state and schedules the static timers; these post AsyncCallergettrip
 * (car positions and route) and AsyncCallerifReqApproved (approval) to the main thread every 5 s.
 * Each task posts form-encoded parameters and parses a JSON array in doInBackground, updates views
 * in onPostExecute, and passes failure between the two through noconnectionFlag.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Options;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMarkerClickListener so that taps on the car markers drawn by AsyncCallergettrip
 * fill the trip panel. All trip state lives in plain fields that the main thread and the AsyncTask
 * worker threads both read and write.
 */
public class mapScreen extends FragmentActivity  implements GoogleMap.OnMarkerClickListener{
	private GoogleMap map;
	private Context context;
	private LocationListener loc;

	TextView TID;
	TextView SA;
	TextView SAV;
	TextView DST;
	TextView DSTV;
	TextView UID;
	View REQ;
	TextView WFR;
	View CTT; //Cancel the trip
	TextView ONM; //OwnerName
	TextView CNTL;//contact label
	TextView CNT;//CONTACT
	TextView VNO;//VehicleNO
	TextView VNM;//Vehicle NAME
	TextView VCRL;//Vehicle color label
	TextView VCR;//Vehicle Color
	TextView PAN;//PAN details
	TextView GND;//Gender
	TextView GNDV;//Gender Value
	TextView SR;//Seats Requited
	TextView SRV;//Seats Requited value
	View SOS; 
	View STR;
	View CALL;
	View STP;
	View RRT;//Reroute Car 
	View DOCS;
	View DOC;
	Marker person;
	Circle circle;
	String gender;
	String imei;
	Marker carMY;
	Marker carALL;
	/**
	 * Trip id sent with the request, cancel, start, end, tracking and location updates. It is
	 * taken from TID's text when a request is sent, and from the server's TripId when an existing
	 * trip is restored.
	 */
	String tripIdonReq = new String();
	/**
	 * Seat count kept as text. It must parse as an integer, because the fare in
	 * AsyncCallerStartEndTrip multiplies by Integer.parseInt(seatsReq).
	 */
	String seatsReq = new String();
	String loggedinUseronReq;
	String ownerphone;
	/**
	 * The pair 0,0 means no position yet. Starting and ending a trip, the route fetch, the
	 * location upload and marker drawing all wait until both values are non-zero.
	 */
	double latitude;
	double longitude;
	/**
	 * Set to 1 after the first hint about tapping the car icon, so that toast appears only once
	 * per screen.
	 */
	int alert1flag = 0;
	/**
	 * Screen state flags. allCarProcessflag 1 means browsing nearby cars;
	 * waitingforRequestProcessflag and checkReqflag 1 mean a request awaits the owner;
	 * getCarDetailsflag 1 means approved. starttripflag 1 with endtripflag 0 means ready to start,
	 * and endtripflag 1 means the trip is running. Every task branches on these, so each state
	 * change sets the whole group together.
	 */
	int allCarProcessflag = 0;
	int waitingforRequestProcessflag = 0;
	int checkReqflag = 0;
	int getCarDetailsflag = 0;
	int starttripflag = 0;
	int endtripflag = 0;
	int showpriceflag=0;
	/**
	 * Read by both end-trip tasks. AsyncCallerStartEndTrip builds the end parameters and the price
	 * step only when it is 0; AsyncCallerPaidEndTrip resets the flags itself only when it is 1.
	 */
	int stopthetrip = 0;
	/**
	 * 0 means the route to the destination still has to be fetched and drawn. AsyncCallergettrip
	 * sets it to 1 when drawing, and the reroute button puts it back to 0 to get a new route from
	 * the current position.
	 */
	int showrouteflag = 0;
	/**
	 * Makes the dialog about the offeror stopping the trip in AsyncCallergettrip appear once,
	 * although the empty tracking reply repeats on every poll.
	 */
	int showownertripcancelled =0;
	/**
	 * Limits the automatic retry of the end-of-trip route lookup to one extra
	 * AsyncCallerStartEndTrip run.
	 */
	int routeretryflag = 0;
	/**
	 * km, rate, tsrc and tdst are filled from the directions response when a trip ends. They must
	 * be set before AsyncCallerUpdatecost runs, because it passes each to URLEncoder.encode, which
	 * throws on null.
	 */
	String name,tdst,tsrc,rate,km;
	/**
	 * Holds every marker drawn by the last poll. AsyncCallergettrip removes them all and clears
	 * the list before drawing new positions, so cars from older polls do not stay on the map.
	 */
	private ArrayList<Marker> mMarkerArray = new ArrayList<Marker>();
	Location location;
	String sos;
	String ownerid;
	String isGetTActive;
	String isGiveTActive;
	String OisCab;  //1: for cab
	/**
	 * Free seats of the trip last tapped in onMarkerClick (totalSeats minus occupiedSeats). It
	 * sets the upper limit of the seat picker behind the request button.
	 */
	int availableSeats;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	private LocationManager locManager;
	ProgressDialog pdStart,pdStop;
	ProgressDialog ProgressDialogatStart;
	/**
	 * Both timers are static and never cancelled here, so onDestroy stops polling by cancelling
	 * the TimerTask fields instead. A TimerTask can be scheduled only once: Timer.schedule throws
	 * IllegalStateException for a task that is already scheduled or cancelled.
	 */
	private static Timer timergettrips = new Timer();
	private static Timer timergetReqStatus = new Timer();
	List<Polyline> polylines = new ArrayList<Polyline>();
	/**
	 * Latest trips from gettrips.php or trackCar.php, shared by the poll task and onMarkerClick.
	 * While a trip is tracked, AsyncCallergettrip appends the directions response after the trips,
	 * so index 1 is then the route, not a car.
	 */
	JSONArray TripsActivejsonArray= new JSONArray(); 
	ProgressDialog pdReq ;
    private boolean isBusy = false;
	private boolean stop = false;
	private Handler mHandler = new Handler() ;
	/**
	 * Failure flag shared by most tasks: doInBackground sets it and onPostExecute reads it.
	 * AsyncCallergettrip declares its own field with the same name, so its polls neither set nor
	 * clear this one.
	 */
	int noconnectionFlag =0;
	AdView mAdView;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs an extras bundle holding UserId, sos, name, isGetTActive, isGiveTActive and
		// gender. Intent.getExtras returns null when the intent has no extras, and the reads below
		// would then throw.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		loggedinUseronReq= extras.getString("UserId");
		sos= extras.getString("sos");
		name= extras.getString("name");
		isGetTActive= extras.getString("isGetTActive");
		isGiveTActive= extras.getString("isGiveTActive");
		gender= extras.getString("gender");
		// Starts in the browsing state, so marker taps work before the current-status reply
		// arrives and possibly moves the screen to another state.
		allCarProcessflag =1;
		checkReqflag = 0;
		waitingforRequestProcessflag=0;
		getCarDetailsflag =0;
		starttripflag=0;
		endtripflag=0;
		// This blocking dialog is dismissed only at the end of
		// AsyncCallergetCurrentStatus.onPostExecute, which runs on both its success and failure
		// paths.
		ProgressDialogatStart= new ProgressDialog(this);
		this.ProgressDialogatStart.setMessage("\tLoading...");
		this.ProgressDialogatStart.show();
		ProgressDialogatStart.setCancelable(false);
		ProgressDialogatStart.setCanceledOnTouchOutside(false);
		getSupportFragmentManager();
		setContentView(R.layout.mapscreen_layout);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		TID = (TextView)findViewById(R.id.tripID);
		SA = (TextView)findViewById(R.id.seatsAvailable);
		SAV = (TextView)findViewById(R.id.seatsAvailableValue);
		DST = (TextView)findViewById(R.id.destination);
		DSTV = (TextView)findViewById(R.id.destinationValue);
		UID = (TextView)findViewById(R.id.loggedinUser);
		REQ = findViewById(R.id.request);
		WFR = (TextView)findViewById(R.id.waitingForResponse);
		ONM=(TextView)findViewById(R.id.Name);
		CNTL=(TextView)findViewById(R.id.contactLabel);
		CNT=(TextView)findViewById(R.id.contact);
		VNO=(TextView)findViewById(R.id.VehicleNo);
		VNM=(TextView)findViewById(R.id.VehicleName);
		VCRL=(TextView)findViewById(R.id.VehicleColorLabel);
		VCR=(TextView)findViewById(R.id.VehicleColor);
		PAN=(TextView)findViewById(R.id.PANU);
		GND=(TextView)findViewById(R.id.gender);
		GNDV=(TextView)findViewById(R.id.genderValue);
		CTT=findViewById(R.id.StoponWait);
		SR=(TextView)findViewById(R.id.seatsRequiredLabel);
		SRV=(TextView)findViewById(R.id.seatsRequired);
		STR=findViewById(R.id.start);
		STP=findViewById(R.id.stop);
		CALL = findViewById(R.id.Call);
		RRT = findViewById(R.id.reRouteC);
		SOS = findViewById(R.id.SOSU);
		DOCS = findViewById(R.id.Docs);
		DOC = findViewById(R.id.Docs1);
		// The map is taken through the framework fragment manager, not the support one, because
		// the layout's map is a MapFragment. The marker listener set here is this activity's
		// onMarkerClick.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		map.getUiSettings().setZoomGesturesEnabled(true);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setMapToolbarEnabled( false );
		map.setOnMarkerClickListener(this);
		// Starts on a wide fixed view at zoom 3.7. The first location fix from the listener below
		// moves the camera to zoom 14.4 around the user.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.593684, 78.96288), 3.7f));
		// Seeds tripIdonReq from the layout's TID text. It is replaced when a car is requested or
		// an existing trip is restored.
		tripIdonReq = TID.getText().toString();
		UID.setText(loggedinUseronReq);
		// The current-status task decides the starting state and schedules the polling timers.
		// setLocCordAtStart fills latitude and longitude from the map if no listener fix arrives
		// first.
		new AsyncCallergetCurrentStatus().execute();
		setLocCordAtStart();
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {}
		try {
			network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {} 
		// Each fix overwrites latitude and longitude, which the tasks read on their next run, and
		// recentres the camera at zoom 14.4.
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
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14.4f));
			}			
		};
		// Both providers feed the same listener with no minimum time and a 1 m minimum distance,
		// so the latest report from either provider wins.
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1.0f, loc);
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1.0f, loc);
	
		
		
		//When Request button is tapped
		REQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pdReq is created on every tap and is dismissed in
				// AsyncCalleronrequest.onPostExecute on every path.
				pdReq=new ProgressDialog(mapScreen.this);
				pdReq.setMessage("\tLoading...");
				pdReq.setCancelable(false);
				pdReq.setCanceledOnTouchOutside(false);
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// The IMEI parameter is built as deviceId;imsi1,imsi2 from TelephonyManager and
				// TelephonyInfo, and it is sent with the request.
				imei = tm.getDeviceId();
				TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(mapScreen.this);
				String imsiSIM1 = telephonyInfo.getImsiSIM1();
				String imsiSIM2 = telephonyInfo.getImsiSIM2();
				imei = imei +";"+ imsiSIM1 +","+imsiSIM2;
				List<String> listItems = new ArrayList<String>();
				// Offers seats 1 to availableSeats. With availableSeats 3 the items are 1, 2 and
				// 3; tapping the second (which = 1) sets seatsReq to 2. With 0 or fewer free seats
				// the list is empty and nothing can be chosen.
				for(int i=1; i<=availableSeats;i++) {
					listItems.add(Integer.toString(i));
				}
				CharSequence[] SeatsREQ = listItems.toArray(new CharSequence[listItems.size()]);
				// Use the Builder class for convenient dialog construction
				AlertDialog.Builder builder = new AlertDialog.Builder(mapScreen.this);
				builder.setTitle("Seats Required");
				builder.setItems(SeatsREQ, new DialogInterface.OnClickListener() {
							   @Override
					           public void onClick(DialogInterface dialog, int which) {
					        	   seatsReq = Integer.toString(which+1);
					        	   SRV.setText(seatsReq);
					        	   
					        	   // The button stays hidden while the request is in flight so it
					        	   // cannot be sent twice. AsyncCalleronrequest shows it again
					        	   // after a connection failure or an Error or TimeNotAllowed
					        	   // reply.
					        	   REQ.setVisibility(View.GONE);
					        	   pdReq.show();

					        	   // Read again because onMarkerClick may have put another trip id
					        	   // into TID since the screen opened.
					        	   tripIdonReq = TID.getText().toString();
					        	   UID.setText(loggedinUseronReq);
					        	   // Runs on the thread pool so the request is not queued behind
					        	   // the polling tasks on AsyncTask's default serial executor.
					        	   new AsyncCalleronrequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							       
							   }
				});	
				builder.show();
			}
		});
		
		
		
		CTT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
				alertDialogBuilder.setMessage("Are you sure, you want to cancel the trip?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int id) {
				    	dialog.cancel();
				    	// No local state changes here. AsyncCallercancelreq resets the flags and
				    	// relaunches the screen only when the server's reply ends with Success.
				    	new AsyncCallercancelreq().execute();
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
		STR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// pdStart is dismissed at the end of AsyncCallerStartEndTrip.onPostExecute when
				// the start branch is active.
				pdStart = new ProgressDialog(mapScreen.this);
				pdStart.setMessage("\tLoading...");
				pdStart.setCancelable(false);
				pdStart.setCanceledOnTouchOutside(false);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
				alertDialogBuilder.setMessage("SAFETY FIRST!!\n1. Be sure to verify the offeror's ID before sitting in the car, if his ID does not match, please inform us ASAP.\n2. Start the trip only when you are seated in the car.\n3. Please do not take lift in case of any suspicion, in that case just start the trip and then immediately stop the trip.")
				.setCancelable(false)
				.setPositiveButton("Start Trip", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int id) {
				    	dialog.cancel();
				    	pdStart.show();
				    	// The start, call and documents buttons stay hidden until the reply
				    	// arrives. AsyncCallerStartEndTrip shows them again after a connection
				    	// failure or an unexpected reply.
				    	STR.setVisibility(View.GONE);
				    	CALL.setVisibility(View.GONE);
				    	DOCS.setVisibility(View.GONE);
				    	new AsyncCallerStartEndTrip().execute();
						starttripflag = 1;
				    	endtripflag = 0;
				    }
				});
				alertDialogBuilder.setNegativeButton("Dont start trip", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int id) {
				    	dialog.cancel();
				    }
				});
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();		
			}
		});
		
		DOCS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both documents buttons open the same screen for ownerid. That id is filled only
				// when AsyncCallergetCarDetails receives valid details, and is null before that.
				Intent intent = new Intent(mapScreen.this, Documents.class);
				Bundle extras = new Bundle();
				extras.putString("UserId",ownerid);
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
			}
		});
		DOC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mapScreen.this, Documents.class);
				Bundle extras = new Bundle();
				extras.putString("UserId",ownerid);
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
			}
		});
		
		
		STP.setOnClickListener(new StopTripListener(this));
		CALL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   // ownerphone is set by AsyncCallergetCarDetails. ACTION_CALL places the call
				   // directly, without the dialer's confirmation, and needs the call permission.
				   Intent intent = new Intent(Intent.ACTION_CALL, 
						   Uri.parse("tel:"+ownerphone));
				   startActivity(intent);	
			}
		});
		RRT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
					alertDialogBuilder.setMessage("Do you want us to Re-Route the route for you based on your current location and cars's destination. Tap YES to proceed and wait for few seconds to Re-route")
					.setCancelable(false)
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	// Clearing showrouteflag makes the next AsyncCallergettrip run fetch
					    	// directions from the current position and draw them again.
					    	showrouteflag=0;
					    	if (polylines.size() != 0) 
					    	{
					    		dialog.cancel();
					    	// Old segments are greyed and moved to z-index 1, below new segments
					    	// drawn at 2, and the destination circle is removed. The list is
					    	// emptied so the next route starts fresh. If no route has been drawn
					    	// yet, only the flag is reset.
					    	circle.remove();
					    	for (Polyline pline : polylines) {
				    			
				    			pline.setColor(Color.argb(180,153,153,153));
				    			pline.setZIndex(1);
					    	}
					    	 polylines.clear();
					    	}
					    }
					});
					alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.cancel();
					    }
					});
					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
				
			}
		});
		SOS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		    	// The task posts the SOS to the server first and sends the SMS from onPostExecute
		    	// through sendMessage.
		    	new AsyncCallerSOS().execute();
		    
				
				}		
		});
		
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// super.onBackPressed normally finishes the activity. While browsing, the trip poll task
		// is also cancelled and pending posts on handlerGettrips are dropped, so no new
		// AsyncCallergettrip starts after leaving.
		if (allCarProcessflag == 1) {
			doAsynchronousTaskgettrip.cancel();
			finish();
			handlerGettrips.removeCallbacksAndMessages(null);
		}
	}
	@Override
    protected void onPause() {
        mAdView.pause();
        super.onPause();
    }
	@Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }
	@Override
    protected void onDestroy() {
        mAdView.destroy();
        // The timers are static and keep running, so cancelling the two tasks is what stops
        // further polls. removeUpdates stops the location listener from moving the camera after
        // the screen is gone.
        doAsynchronousTaskgettrip.cancel();
        doAsynchronousTaskReqStatus.cancel();
        locManager.removeUpdates(loc);
        super.onDestroy();
    }
	protected void setLocCordAtStart() {
		//Take the map's location after 2 seconds, retrying until a location is known.
		 Handler handler = new Handler();
		     handler.postDelayed(new Runnable() {
		       public void run() {
		    	   locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    	   // locManager is fetched again on each run. A map position is copied only while
		    	   // both coordinates are still 0, and the method reposts itself while both remain
		    	   // 0, so a single non-zero coordinate ends the loop.
		    	   if (locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) || locManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
		        		Location locationAtStart = map.getMyLocation();
		    			if (locationAtStart != null && latitude==0 && longitude==0) {
			    			latitude = locationAtStart.getLatitude();
			    			longitude = locationAtStart.getLongitude();
		    			}
		    			
		    		} 
		    	   if (latitude==0 && longitude==0) {
		    		   setLocCordAtStart();
		    	   } 
		       }
		     }, 2000);
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Taps act only while browsing. The method always returns true, which tells the map the
		// event was handled, so the map's default info window and camera move do not happen.
		if (allCarProcessflag == 1) {
			String tripId 		= new String();
			JSONObject json_obj = new JSONObject();
			String gndr;
			String title = marker.getTitle();
			//check if title is me
			if (title.equals("Me")) {
				Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
				if (allCarProcessflag == 1) {
					TID.setText("");
					SA.setVisibility(View.GONE);
					SAV.setText("");
					SR.setVisibility(View.GONE);
					SRV.setVisibility(View.GONE);
					SAV.setVisibility(View.GONE);
					DST.setVisibility(View.GONE);
					DSTV.setText("");
					DSTV.setVisibility(View.GONE);
					GND.setVisibility(View.GONE);
					GNDV.setText("");
					GNDV.setVisibility(View.GONE);
					REQ.setVisibility(View.GONE);
				}
			} else {
				try {
					REQ.setVisibility(View.GONE);
				    // Linear search for the trip whose TripId equals the marker title; car markers
				    // carry TripId as their title, so a match is expected. If nothing matches,
				    // json_obj stays at the last element. On an empty array it stays an empty
				    // object whose getString throws, which lands in the catch.
				    for (int i = 0; i < TripsActivejsonArray.length(); i++) {
				        json_obj = TripsActivejsonArray.getJSONObject(i);
				        tripId=json_obj.getString("TripId");
				        if (title.equals(tripId)) {
				        	break;
				        }
				    }
				    OisCab=json_obj.getString("isCab");
				    // Example: totalSeats 4 and occupiedSeats 1 give availableSeats 3. That value
				    // is shown in SAV and limits the seat picker.
				    int totalSeats=Integer.parseInt(json_obj.getString("totalSeats"));
				    String destination;
				    if (!OisCab.equals("1")) {
				    	destination=json_obj.getString("destination");
				    } else {
				    	destination=json_obj.getString("destination")+" (SHARED CAB)";
				    }
				    	int occupiedSeats=Integer.parseInt(json_obj.getString("occupiedSeats"));
				    	gndr=json_obj.getString("OGender");
				        availableSeats =totalSeats- occupiedSeats;	        	    
				        TID.setText(tripId);
				        SA.setVisibility(View.VISIBLE);
				        SAV.setText(Integer.toString(availableSeats));
				        SAV.setVisibility(View.VISIBLE);
				        DST.setVisibility(View.VISIBLE);
				        DSTV.setText(destination);
				        DSTV.setVisibility(View.VISIBLE);
				        GND.setVisibility(View.VISIBLE);
				        GNDV.setText(gndr);
				        GNDV.setVisibility(View.VISIBLE);
				        if(!OisCab.equals("1")) {  //So if its for a cab, i dont need to check for male female
					        // For a trip that is not a cab, the request button appears only when
					        // OGender equals the gender extra; otherwise it stays hidden and a
					        // dialog explains the rule.
					        if (gndr.equals(gender)) {
					        	REQ.setVisibility(View.VISIBLE);
					        } else{
					        	REQ.setVisibility(View.GONE);
					        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
								alertDialogBuilder.setMessage("Sorry, cannot proceed, lift can only be requested from the same gender")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog,int id) {
								    	dialog.cancel();
								    }
								});
								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
					        }
				        } else {
				        	REQ.setVisibility(View.VISIBLE);
				        }
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	/**
	 * Looks the drawable up by name at runtime with getIdentifier, then scales it to width by
	 * height pixels without filtering. For example, car5 is drawn at 52 by 45.
	 */
	public Bitmap resizeMapIcons(String iconName,int width, int height) {
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
	    return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}
	
	//SOS for the app
	private class AsyncCallerSOS extends  AsyncTask<String, Integer, String> {
		String SOSC;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			JSONArray SOSURL = new JSONArray();
			StringBuilder responseOut = new StringBuilder();
			noconnectionFlag=0;
			
			try {
				//Wait until a location is known
				do {
				}while (latitude==0 || longitude==0);
				if (responseOut.toString().contains("id")){
						SOSC="SOS from "+name+", I am currently at "+SOSURL.getJSONObject(0).getString("id")+"\n"
										            + "or\n"					
													+ "http://maps.google.com" + "?q=" + latitude + "," + longitude;
				} else {
						SOSC="SOS from "+name+", I am currently at http://maps.google.com" + "?q=" + latitude + "," + longitude;
				}
					
				URL url = new URL("http://rideshare.example/scripts/SOSU.php");
				// Each value is URL-encoded as UTF-8 and posted together with the SOS text, the
				// trip id and the user id.
				String urlParametersSOS = "SOSContent=" + URLEncoder.encode(SOSC, "UTF-8")+"&TripId=" + URLEncoder.encode(tripIdonReq,"UTF-8")+"&UserId="+URLEncoder.encode(loggedinUseronReq,"UTF-8");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setFixedLengthStreamingMode(urlParametersSOS.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParametersSOS);
				out.close();
				BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
		        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
		        String inputStr;
		        while ((inputStr = streamReader.readLine()) != null)
		            responseOut.append(inputStr);
				
			} catch (IOException | JSONException e) {
				noconnectionFlag=1;
				e.printStackTrace();
			}
			
			return SOSC;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String SMSContent=new String();
			if (noconnectionFlag==1) {
			}
			if (result==null) {
				SMSContent="SOS from "+name+", I am currently at http://maps.google.com" + "?q=" + latitude + "," + longitude;

			}
			// The SMS text is rebuilt from name and the current coordinates whatever the server
			// step returned. So an SMS goes out even when the post failed or the result was null.
			SMSContent="SOS from "+name+", I am currently at http://maps.google.com" + "?q=" + latitude + "," + longitude;
			sendMessage(SMSContent);
		}
	}

	public void sendMessage(String content){
	   	 SmsManager smsManager = SmsManager.getDefault();
	   	 // The SMS goes to the sos number passed in the screen's extras.
	   	 String phoneNumber = sos;
	   	 String smsBody = content;
	   	 String SMS_SENT = "SMS_SENT";
	   	 String SMS_DELIVERED = "SMS_DELIVERED";
	   	 // These PendingIntents broadcast the SMS_SENT and SMS_DELIVERED actions that the two
	   	 // receivers registered next filter on. Each call of this method registers a new pair of
	   	 // receivers.
	   	 PendingIntent sentPendingIntent = PendingIntent.getBroadcast(this, 0,new Intent(SMS_SENT), 0);
	   	 PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(this, 0,new Intent(SMS_DELIVERED), 0);
	   	
	   	// For when the SMS has been sent
	   	 registerReceiver(new BroadcastReceiver(){
	   	  @Override
	   	  public void onReceive(Context context, Intent intent) {
	   	   // getResultCode holds the outcome the SMS stack attached to the sent broadcast. Codes
	   	   // not listed below produce no toast.
	   	   switch (getResultCode())
	   	   {
	   	    case Activity.RESULT_OK:
	   	     Toast.makeText(context, "SMS sent successfully", Toast.LENGTH_SHORT).show();
	   	     break;
	   	    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	   	     Toast.makeText(context, "SMS not sent, Generic failure cause", Toast.LENGTH_SHORT).show();
	   	     break;
	   	    case SmsManager.RESULT_ERROR_RADIO_OFF:
	   	     Toast.makeText(context, "SMS not sent, Radio was explicitly turned off", Toast.LENGTH_SHORT).show();
	   	     break;
	   	    case SmsManager.RESULT_ERROR_NULL_PDU:
	   	     Toast.makeText(context, "SMS not sent, No pdu provided", Toast.LENGTH_SHORT).show();
	   	     break;
	   	    case SmsManager.RESULT_ERROR_NO_SERVICE:
	   	     Toast.makeText(context, "SMS not sent,Service is currently unavailable", Toast.LENGTH_SHORT).show();
	   	     break;
	   	   }
	   	  }
	   	
	   	 }, new IntentFilter(SMS_SENT));
	   	
	   	 //For when the SMS has been delivered
	   	 registerReceiver(new BroadcastReceiver(){
	   	  @Override
	   	  public void onReceive(Context context, Intent intent) {
	   	   switch (getResultCode())
	   	   {
	   	    case Activity.RESULT_OK:
	   	     Toast.makeText(getBaseContext(), "SMS delivered", 
	   	       Toast.LENGTH_SHORT).show();
	   	     break;
	   	    case Activity.RESULT_CANCELED:
	   	     Toast.makeText(getBaseContext(), "SMS not delivered", 
	   	       Toast.LENGTH_SHORT).show();
	   	     break;
	   	   }
	   	  }
	   	 }, new IntentFilter(SMS_DELIVERED));
	   	 // divideMessage splits a body too long for a single SMS into parts, and
	   	 // sendMultipartTextMessage sends those parts as one message.
	   	 ArrayList<String> smsBodyParts=smsManager.divideMessage(smsBody);
	   	  
	   	  ArrayList<PendingIntent> sentPendingIntents=new ArrayList<PendingIntent>();
	   	  ArrayList<PendingIntent> deliveredPendingIntents=new ArrayList<PendingIntent>();
	   	  // The same sent and delivered intents are attached to every part, so each receiver runs
	   	  // once per part. A body split into three parts can show up to three toasts of each kind.
	   	  for(int i = 0; i<smsBodyParts.size();i++){
	   	                      sentPendingIntents.add(sentPendingIntent);
	   	                      deliveredPendingIntents.add(deliveredPendingIntent);
	   	  }
	   	  smsManager.sendMultipartTextMessage(phoneNumber, null, smsBodyParts, sentPendingIntents, deliveredPendingIntents);
	   	}

	private class AsyncCallerPaidEndTrip extends  AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray UserReqArray = new JSONArray();
			StringBuilder responseOut = new StringBuilder();
			noconnectionFlag=0;
			try {
					
				URL url = new URL("http://rideshare.example/scripts/endtrip.php");
				// Ends the trip with the fixed values -99 and -199 for lat and long, instead of
				// the current position that AsyncCallerStartEndTrip sends.
				String urlParametersPidEndTrip = "UId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8")+"&TId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&lat=" + URLEncoder.encode("-99", "UTF-8")+"&long=" + URLEncoder.encode("-199", "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(30000);
				conn.setFixedLengthStreamingMode(urlParametersPidEndTrip.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParametersPidEndTrip);
				out.close();
				Scanner inStream = new Scanner(conn.getInputStream());
				BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
		        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
		        String inputStr;
		        while ((inputStr = streamReader.readLine()) != null)
		            responseOut.append(inputStr);
		        // The reply must be a JSON array. onPostExecute treats a one-element array as
		        // success, and anything else as an error, including the empty array left after a
		        // failure.
		        UserReqArray = new JSONArray(responseOut.toString());
		        if (stopthetrip==1) {
		        	if (UserReqArray.length()==1) {
		        		checkReqflag = 0;
		    			allCarProcessflag = 1;
		    			waitingforRequestProcessflag=0;
		    			getCarDetailsflag =0;
		    			starttripflag=0;
		    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
						alertDialogBuilder.setMessage("The Trip has been ended")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						    	dialog.cancel();
						    }
						});
						AlertDialog alert = alertDialogBuilder.create();
						alert.show();
		        	}
		        }
			} catch (IOException | JSONException e) {
				noconnectionFlag=1;
				e.printStackTrace();
			}
			return UserReqArray;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (noconnectionFlag==1) {
				Toast.makeText(mapScreen.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
			}
			if (result.length()==1) {
    	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
					alertDialogBuilder.setMessage("The Trip has been ended")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.cancel();
					    }
					});
					AlertDialog alert = alertDialogBuilder.create();
					alert.show();

					// After success the user is sent to Options with UserId, sos, name and gender.
					// This screen then finishes, and its onDestroy cancels the polling tasks.
					Intent intent = new Intent(mapScreen.this, Options.class);
					Bundle extras = new Bundle();
					extras.putString("UserId",loggedinUseronReq);
					extras.putString("sos",sos);
					extras.putString("name", name);
					extras.putString("gender", gender);
					extras.putString("gender", gender);
					intent.putExtras(extras);
					startActivity(intent);	
					finish();
			} 
			else {
				// On error the stop-phase buttons are shown again so the user can retry ending the
				// trip.
				STP.setVisibility(View.VISIBLE);
				DOC.setVisibility(View.VISIBLE);
		    	RRT.setVisibility(View.VISIBLE);
		    	SOS.setVisibility(View.VISIBLE);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
				alertDialogBuilder.setMessage("Some error has occurred while ending trip")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int id) {
				    	dialog.cancel();
				    }
				});
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
			}
		}
	}

	// Sends the computed distance, rate, source and destination of the trip to the server.
	private class AsyncCallerUpdatecost extends  AsyncTask<String, Integer, JSONArray> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray UserReqArray = new JSONArray();
			StringBuilder responseOut = new StringBuilder();
			noconnectionFlag=0;
			try {	
				URL url = new URL("http://rideshare.example/scripts/updatecost.php");
				// All four trip values must already be set, and each is URL-encoded as UTF-8. A
				// failure only sets noconnectionFlag and is not retried.
				String urlParametersCost = "UId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8")+"&TId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&km=" + URLEncoder.encode(km, "UTF-8")+"&rate=" + URLEncoder.encode(rate, "UTF-8")+"&src=" + URLEncoder.encode(tsrc, "UTF-8")+"&dst=" + URLEncoder.encode(tdst, "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(30000);
				conn.setFixedLengthStreamingMode(urlParametersCost.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParametersCost);
				out.close();
				Scanner inStream = new Scanner(conn.getInputStream());
				BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
		        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
		        String inputStr;
		        while ((inputStr = streamReader.readLine()) != null)
		            responseOut.append(inputStr);
		        UserReqArray = new JSONArray(responseOut.toString());				
			} catch (IOException | JSONException e) {
				noconnectionFlag=1;
				e.printStackTrace();
			}
			return UserReqArray;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
		}
	}

	//Starts or ends the trip; on ending, the driven route is fetched to calculate distance and rate (km, rate, tsrc and tdst are fields).
	class AsyncCallerStartEndTrip extends  AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			StringBuilder response = new StringBuilder();
			StringBuilder responseRoute = new StringBuilder();
			noconnectionFlag=0;
			JSONArray UserReqArray = new JSONArray();
			String urlParametersstartstop= new String();
			try {
				// Neither start nor end is sent without a position. The else branch reports this
				// through runOnUiThread, because doInBackground runs off the main thread, where a
				// Toast cannot be shown.
				if (latitude !=0 & longitude !=0){
					// The flags pick the server script. starttripflag 1 with endtripflag 0 posts
					// the current position to starttrip.php; endtripflag 1 posts to endtrip.php.
					if (starttripflag==1 & endtripflag==0) {
						URL url = new URL("http://rideshare.example/scripts/starttrip.php");
						 urlParametersstartstop = "UId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8")+"&TId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")+"&long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setConnectTimeout(30000);
						conn.setFixedLengthStreamingMode(urlParametersstartstop.getBytes().length);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						PrintWriter out = new PrintWriter(conn.getOutputStream());
						out.print(urlParametersstartstop);
						out.close();
						BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
				        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
				        String inputStr;
				        while ((inputStr = streamReader.readLine()) != null)
				            response.append(inputStr);
				        UserReqArray = new JSONArray(response.toString());
					}
					else if (endtripflag==1){
						URL url = new URL("http://rideshare.example/scripts/endtrip.php");
						// Parameters and the price step are prepared only when stopthetrip is 0.
						// showpriceflag then makes this same run fetch the driving route.
						if (stopthetrip==0) {
							 urlParametersstartstop = "UId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8")+"&TId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")+"&long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8");
							 showpriceflag=1;  
						}
						
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setConnectTimeout(30000);
						conn.setFixedLengthStreamingMode(urlParametersstartstop.getBytes().length);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						PrintWriter out = new PrintWriter(conn.getOutputStream());
						out.print(urlParametersstartstop);
						out.close();
						Scanner inStream = new Scanner(conn.getInputStream());
						BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
				        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
				        String inputStr;
				        while ((inputStr = streamReader.readLine()) != null)
				            response.append(inputStr);
				        UserReqArray = new JSONArray(response.toString());
					}
					if (showpriceflag == 1) {
						// The end reply's first object carries the start and end coordinates.
						// Directions between them are requested and appended, so a complete end
						// reply is a two-element array such as [{SLat, SLong, ELat, ELong},
						// {geocoded_waypoints, routes}], which onPostExecute checks with count ==
						// 2.
						JSONObject getcord=UserReqArray.getJSONObject(0);
						String latstart   	=getcord.getString("SLat");	
						String longstart 	=getcord.getString("SLong");
						String latend   	=getcord.getString("ELat");	
						String longend 		=getcord.getString("ELong");
						//get the route
						URL urlroute = new URL("http://maps.googleapis.com/maps/api/directions/json?origin=" + latstart+","+longstart +"&destination=" + latend+","+longend+"&sensor=false&units=metric&mode=driving");
						TripsActivejsonArray = new JSONArray("[{}]");
							HttpURLConnection conn = (HttpURLConnection) urlroute.openConnection();
							conn.setConnectTimeout(30000);
							noconnectionFlag=0;
							BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
					        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
					        String inputStr;
					        while ((inputStr = streamReader.readLine()) != null)
					            responseRoute.append(inputStr);
					    UserReqArray.put(new JSONObject(responseRoute.toString()));
					    

					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mapScreen.this, "Location not determined, please try again..", Toast.LENGTH_LONG).show();
						}
					});
				}
				
			} catch (IOException | JSONException e) {
				noconnectionFlag=1;
				e.printStackTrace();
			}
			return UserReqArray;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
				// On failure, the buttons the click handler hid are restored for the phase in
				// which the call was made, so the user can try again.
				if (noconnectionFlag==1) {
					Toast.makeText(mapScreen.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
					if (starttripflag==1 & endtripflag==0) {	
						STR.setVisibility(View.VISIBLE);
						CALL.setVisibility(View.VISIBLE);
						DOCS.setVisibility(View.VISIBLE);
					   
					} else if(endtripflag==1){
					   STP.setVisibility(View.VISIBLE);
					   DOC.setVisibility(View.VISIBLE);
					   RRT.setVisibility(View.VISIBLE);
					   SOS.setVisibility(View.VISIBLE);
					   
					}
				} 
				else
				{
					// A reply is read only when the position is known, matching the guard in
					// doInBackground; otherwise a dialog explains the location was not determined.
					if (latitude !=0 & longitude !=0) {
					try {
						JSONObject json_obj0 = result.getJSONObject(0);
						int count = result.length();
						String res=new String();
						if (starttripflag==1 & endtripflag==0) {	
								// A start succeeds only with a one-element reply whose Message is
								// Success. The stop, documents, reroute and SOS buttons then
								// replace the start ones.
								if (count == 1 ) {
							    	res = json_obj0.getString("Message"); 
							    	if (res.equals("Success")) {
							    		//start the trip 
							    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
										alertDialogBuilder.setMessage("The trip has been started")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	dialog.cancel();
										    }
										});
										AlertDialog alert = alertDialogBuilder.create();
										alert.show();
										STP.setVisibility(View.VISIBLE);
										DOC.setVisibility(View.VISIBLE);
								    	RRT.setVisibility(View.VISIBLE);
								    	SOS.setVisibility(View.VISIBLE);
							    	} 
								} else {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									alertDialogBuilder.setMessage("Unexpected error starting/stopping the trip..")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	dialog.cancel();
									    }
									});
									AlertDialog alert = alertDialogBuilder.create();
									alert.show();
									   STR.setVisibility(View.VISIBLE);
									   CALL.setVisibility(View.VISIBLE);
									   DOCS.setVisibility(View.VISIBLE);
								}
							
						}
						else if (endtripflag==1){
							// The end reply must hold the trip object plus the directions
							// response. A geocoded_waypoints key in the second object shows the
							// directions call returned data.
							if (count == 2 ) { 
								JSONObject json_obj1 = result.getJSONObject(1);
								if (json_obj1.has("geocoded_waypoints")) {
										ONM.setVisibility(View.GONE);
										PAN.setVisibility(View.GONE);
										CNTL.setVisibility(View.GONE);
										CNT.setVisibility(View.GONE);
										VNO.setVisibility(View.GONE);
										VNM.setVisibility(View.GONE);
										VCRL.setVisibility(View.GONE);
										VCR.setVisibility(View.GONE);
										STR.setVisibility(View.GONE);
										CALL.setVisibility(View.GONE);
										DOCS.setVisibility(View.GONE);
										STP.setVisibility(View.GONE);
										DOC.setVisibility(View.GONE);
										RRT.setVisibility(View.GONE);
										SOS.setVisibility(View.GONE);
						        		// Distance comes from the first leg of the first route:
						        		// the text form is used for display and km, and the value
						        		// in metres is used for the fare.
						        		JSONArray routesArray = json_obj1.getJSONArray("routes");
						            	JSONObject route = routesArray.getJSONObject(0);
						                JSONArray legs = route.getJSONArray("legs");	    							
						                JSONObject leg = legs.getJSONObject(0);
						                JSONObject distObject=leg.getJSONObject("distance");
						                String distance=distObject.getString("text");
						                int distanceVal=Integer.parseInt(distObject.getString("value"));
						                String endloc=leg.getString("end_address");
						                String startloc=leg.getString("start_address");
						                km=distance;
						                // Integer fare: metres times 4, divided by 1000, times
						                // seats. Example: 12500 m and 2 seats give 50000 / 1000 =
						                // 50, then 50 * 2 = 100. 12750 m gives 51 per seat,
						                // because the division truncates.
						                rate= Integer.toString((((((distanceVal*4)/1000))*Integer.parseInt(seatsReq))));
						                tsrc=startloc;
						                tdst=endloc;
						                // Sends the values just set to the server; the dialog
						                // below is shown without waiting for that call.
						                new AsyncCallerUpdatecost().execute();
						                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
					                	// A trip that is not a cab shows the computed share. A cab
					                	// (OisCab 1) shows a rate-card prompt instead. In both
					                	// cases the positive button starts AsyncCallerPaidEndTrip.
					                	if(!OisCab.equals("1")) {  //Here not a cab
						                alertDialogBuilder.setMessage(Html.fromHtml("<h3><b><u>Your "
																				+ "recommended share Rs "+ (((((distanceVal*4)/1000))*Integer.parseInt(seatsReq)))+"</u></b></h3></br>"
																				+ "Hi, you have requested for <b>"+seatsReq+ " seat(s)</b> "
																				+ "and travelled<br/><b>"+distance+"</b><br/>from<br/><b>"+startloc
																				+"</b><br/>to<br/><b>"+endloc+"."
																				+ "<br/>Hope you had a nice journey. :)"))
						                .setCancelable(false)
						                .setPositiveButton("Paid, End My Trip", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	new AsyncCallerPaidEndTrip().execute();
										    }
										});
						                alertDialogBuilder.create().show();
					                	} else {   //Here a cab
							                alertDialogBuilder.setMessage(Html.fromHtml("<h4><b><u>Please "
																					+ "pay the fare according to the rate card</u></b></h4></br>"
																					+ "You have requested for <b>"+seatsReq+ " seat(s)</b> "
																					+ "and travelled<br/><b>"+distance+"</b><br/>from<br/><b>"+startloc
																					+"</b><br/>to<br/><b>"+endloc+"."
																					+ "<br/>Hope you had a nice journey. :)"))
							                .setCancelable(false)
							                .setPositiveButton("Paid, End My Trip", new DialogInterface.OnClickListener() {
											    public void onClick(DialogInterface dialog,int id) {
											    	new AsyncCallerPaidEndTrip().execute();
											    }
											});
							                alertDialogBuilder.setNegativeButton("View Pune Rate Card", new DialogInterface.OnClickListener() {
											    public void onClick(DialogInterface dialog,int id) {
											    	// Pressing a dialog button dismisses the dialog. A
											    	// new dialog is built from the same builder and
											    	// shown, so the payment prompt is still waiting when
											    	// the user comes back from the rate card.
											    	Intent intent = new Intent(mapScreen.this, PuneRateCard.class);
											    	startActivity(intent);
											    	overridePendingTransition(R.anim.animation, R.anim.animation2);
											    	AlertDialog alert = alertDialogBuilder.create();
													alert.show();
											    }
											});
							                alertDialogBuilder.create().show();
					                	}
		                
									}  else {
										//route not found: tried once more, then left to the stop button
										if (routeretryflag == 0) {
											routeretryflag = 1;
											new AsyncCallerStartEndTrip().execute();
										}
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
										alertDialogBuilder.setMessage("Error while ending the trip")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	dialog.cancel();
										    }
										});
										alertDialogBuilder.create().show();
										   STP.setVisibility(View.VISIBLE);
										   RRT.setVisibility(View.VISIBLE);
									}
								} else
									{
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
										alertDialogBuilder.setMessage("Error while ending the trip")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	dialog.cancel();
										    }
										});
										alertDialogBuilder.create().show();
										   STP.setVisibility(View.VISIBLE);
										   DOC.setVisibility(View.VISIBLE);
								    	   RRT.setVisibility(View.VISIBLE);
								    	   SOS.setVisibility(View.VISIBLE);
									}
								
							} 
						else {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									alertDialogBuilder.setMessage("Error while starting/Ending the trip")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	dialog.cancel();
									    }
									});
									alertDialogBuilder.create().show();
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
						alertDialogBuilder.setMessage("Could not proceed since the location was not determined")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						    	dialog.cancel();
						    }
						});
						alertDialogBuilder.create().show();
						}
				}
					// The progress dialog of the active phase is dismissed on every outcome:
					// pdStart for a start, pdStop for an end.
					if (starttripflag==1 & endtripflag==0) {	
						pdStart.dismiss();
					}
					else if (endtripflag==1) {
						pdStop.dismiss();
					}
		}	
	}

	//<< <HIT getCurrentTrip.php>>
		private class AsyncCallergetCurrentStatus extends  AsyncTask<String, Integer, JSONArray> {
			ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected JSONArray doInBackground(String... params) {
				JSONArray UserReqArray = new JSONArray();
				StringBuilder responseOut = new StringBuilder();
				noconnectionFlag=0;
				try {
					URL url = new URL("http://rideshare.example/scripts/getCurrentTrip.php");
					// Asks for the user's current trip. An empty reply array is treated as no
					// trip, and the first object's requestApproved chooses the state.
					String urlParametersgetstatus = "UserId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setFixedLengthStreamingMode(urlParametersgetstatus.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(urlParametersgetstatus);
					out.close();
					BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
			        String inputStr;
			        while ((inputStr = streamReader.readLine()) != null)
			            responseOut.append(inputStr);
			        UserReqArray = new JSONArray(responseOut.toString());
				} catch (IOException | JSONException e) {
					noconnectionFlag=1;
					e.printStackTrace();
				}
				return UserReqArray;
			}
			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);
				if (noconnectionFlag==1) {
					Toast.makeText(mapScreen.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
					// Retries after 5 s. The TimerTask runs on the timer's own thread, cancels
					// that one-shot timer, and posts the new task through a Handler created here
					// on the main thread, because AsyncTask.execute must be called from the main
					// thread.
					Handler handler = new Handler();
					Timer notconnectedonstart = new Timer();
					TimerTask retry = new TimerTask() {
						public void run() {
							notconnectedonstart.cancel();
							handler.post(new Runnable() {
								public void run() {
									new AsyncCallergetCurrentStatus().execute();
								}
							});
						}
					};
					notconnectedonstart.schedule(retry, 5000);
				}
				else {
					// Empty reply: the browsing state is set, and nearby trips are polled from 500
					// ms later, then 5 s after each previous run (fixed delay).
					if (result.length() == 0) {
		        		checkReqflag = 0;
		    			allCarProcessflag = 1;
		    			waitingforRequestProcessflag=0;
		    			getCarDetailsflag =0;
		    			  timergettrips.schedule(doAsynchronousTaskgettrip, 500, 5000);
		        	} else {
					    try {
					        JSONObject json_obj = result.getJSONObject(0);	        
				        	 //IF the request is not yet approved
				        	if (json_obj.getString("requestApproved").equals("0")) {
				        		TID.setText(json_obj.getString("TripId"));
				        		tripIdonReq=json_obj.getString("TripId");
				        		SRV.setText(json_obj.getString("seatsRequested"));
				        		seatsReq = json_obj.getString("seatsRequested");
				        		checkReqflag = 1;
				    			allCarProcessflag = 0;
				    			waitingforRequestProcessflag=1;
				    			getCarDetailsflag =0;
				    			starttripflag=0;
				    			endtripflag=0;
				    			timergetReqStatus.scheduleAtFixedRate(doAsynchronousTaskReqStatus, 100, 5000);
				    			timergettrips.schedule(doAsynchronousTaskgettrip, 500, 5000);
				    			Toast.makeText(mapScreen.this, "Waiting for response from owner...", Toast.LENGTH_LONG).show();
				    			map.clear();
				    			WFR.setVisibility(View.VISIBLE);
				    			CTT.setVisibility(View.VISIBLE);
				        	} else if (json_obj.getString("requestApproved").equals("1")) {
				        		TID.setText(json_obj.getString("TripId"));
				        		tripIdonReq=json_obj.getString("TripId");
				        		SRV.setText(json_obj.getString("seatsRequested"));
				        		seatsReq = json_obj.getString("seatsRequested");
				        		  allCarProcessflag = 0;
				      			waitingforRequestProcessflag=0;
				      			checkReqflag = 0;
				      			getCarDetailsflag =1;
				      			starttripflag=1;
				      			// A null UstartTime means the approved trip has not started, so
				      			// the start button will be offered. Otherwise the trip is running
				      			// and the stop button is offered.
				      			if(json_obj.isNull("UstartTime")){
				      				starttripflag=1;
				      				endtripflag=0;
				      			} else {
				      				starttripflag=0;
				      				endtripflag=1;
				      			}
				    			timergettrips.schedule(doAsynchronousTaskgettrip, 500, 5000);
				      			new AsyncCallergetCarDetails().execute();
				        	} else {
				        		checkReqflag = 0;
				    			allCarProcessflag = 1;
				    			waitingforRequestProcessflag=0;
				    			getCarDetailsflag =0;
				    			starttripflag=0;
				    			timergettrips.schedule(doAsynchronousTaskgettrip, 500, 5000);
				        	}
					    } catch (JSONException e) {
							e.printStackTrace();
						}
					}	
			
				}
				// Reached on every path, including a failed call whose retry is still pending, so
				// the loading dialog is always closed after the first attempt.
				ProgressDialogatStart.dismiss();
			}
		}
		//<< <HIT getcardetails.php>>
			private class AsyncCallergetCarDetails extends  AsyncTask<String, Integer, JSONArray> {
				ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected JSONArray doInBackground(String... params) {
					JSONArray  UserReqArray= new JSONArray();
					StringBuilder responseOut = new StringBuilder();
					noconnectionFlag=0;
					try {
						// Fetches only once a request is approved. Otherwise the empty array
						// passes through onPostExecute without effect.
						if (getCarDetailsflag == 1) {
							URL url = new URL("http://rideshare.example/scripts/getcardetails.php");
							noconnectionFlag=0;
							String urlParametersgetdet = "idoftrip=" + URLEncoder.encode(tripIdonReq, "UTF-8");
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setDoInput(true);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							conn.setConnectTimeout(30000);
							conn.setFixedLengthStreamingMode(urlParametersgetdet.getBytes().length);
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							PrintWriter out = new PrintWriter(conn.getOutputStream());
							out.print(urlParametersgetdet);
							out.close();
							BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
							BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
					        String inputStr;
					        while ((inputStr = streamReader.readLine()) != null)
					            responseOut.append(inputStr);
					        UserReqArray = new JSONArray(responseOut.toString());
						    
						}
					} catch (IOException | JSONException e) {
						noconnectionFlag=1;
						e.printStackTrace();
					}
					return UserReqArray;
				}
				@Override
				protected void onPostExecute(JSONArray result) {
					super.onPostExecute(result);
					int n=result.length();
					if (noconnectionFlag==0){	
						try {
							if (getCarDetailsflag==1) {
								if (n == 1) {
									JSONObject json_obj = result.getJSONObject(0);
								    String Valid=json_obj.getString("Valid");
								    OisCab =json_obj.getString("isCab");
								    // Valid 1 replaces the request panel with the owner's name,
								    // contact, vehicle number, name and colour, and ID details.
								    // ownerphone and ownerid are kept for the call and documents
								    // buttons.
								    if (Valid.equals("1")) {
								    	  WFR.setVisibility(View.GONE);
								    	  SA.setVisibility(View.GONE);
								    	  SAV.setVisibility(View.GONE);
								    	  SR.setVisibility(View.GONE);
								    	  SRV.setVisibility(View.GONE);
								    	  DST.setVisibility(View.GONE);
								    	  DSTV.setVisibility(View.GONE);
								    	  GND.setVisibility(View.GONE);
								    	  GNDV.setVisibility(View.GONE);
								    	  CTT.setVisibility(View.GONE);
								     	  ONM.setText(json_obj.getString("userFname"));
								     	  ONM.setVisibility(View.VISIBLE);
								    	  CNTL.setVisibility(View.VISIBLE);
								    	  CNT.setText(json_obj.getString("userContactNo"));
								    	  ownerphone=json_obj.getString("userContactNo");
								    	  CNT.setVisibility(View.VISIBLE);
								    	  VNO.setText(json_obj.getString("VNo"));
								    	  VNO.setVisibility(View.VISIBLE);
								    	  VNM.setText(json_obj.getString("VName"));
								    	  VNM.setVisibility(View.VISIBLE);
								    	  VCRL.setVisibility(View.VISIBLE);
								    	  VCR.setText(json_obj.getString("VColor"));
								    	  VCR.setVisibility(View.VISIBLE);
								    	  PAN.setText(json_obj.getString("IDdetails"));
								    	  ownerid=json_obj.getString("userId");
								    	  // The flags set by the status or approval task decide
								    	  // which buttons appear: start, call and documents before
								    	  // the trip starts; stop, reroute, documents and SOS
								    	  // while it runs.
								    	  if (starttripflag==1 & endtripflag==0) {	
								    		  STR.setVisibility(View.VISIBLE);
								    		  CALL.setVisibility(View.VISIBLE);
								    		  DOCS.setVisibility(View.VISIBLE);
								    	  }
								    	  else if(endtripflag==1){
								    		  STP.setVisibility(View.VISIBLE);
								    		  RRT.setVisibility(View.VISIBLE);
								    		  DOC.setVisibility(View.VISIBLE);
								    		  SOS.setVisibility(View.VISIBLE);
								    	  }
										Toast.makeText(mapScreen.this, "Details of the car is provided", Toast.LENGTH_LONG).show();
										checkReqflag = 0;
						    			allCarProcessflag = 0;
						    			waitingforRequestProcessflag=0;
						    			getCarDetailsflag =1;
								    } else {
							        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
										alertDialogBuilder.setMessage("Your offeror has stopped his the trip or the seats got full, Cancel the request if you are not in the car")
										.setCancelable(false)
										.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	dialog.cancel();
										    }
										});
										AlertDialog alert = alertDialogBuilder.create();
										alert.show();
							    		  CTT.setVisibility(View.VISIBLE);
							    		  SOS.setVisibility(View.VISIBLE);
								    }
								} else {
									//typical error
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									// A reply that is not exactly one object ends the request. The
									// button sends a cancellation, and the screen relaunches
									// itself with the same extras to start over.
									alertDialogBuilder.setMessage("There is discrepancy in the database for this owner.. cannot book the ride, please try another ride")
									.setCancelable(false)
									.setPositiveButton("End This Trip", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	new AsyncCallercancelreq().execute();
									    	dialog.cancel();
											// getIntent returns the intent that started this
											// activity. It is refilled with the extras and started
											// again after finish, so a fresh instance with reset
											// fields replaces this one.
											Intent intent = getIntent();
									    	finish();
									    	Bundle extras = new Bundle();
											extras.putString("UserId", loggedinUseronReq);
											extras.putString("sos", sos);
											extras.putString("name",name);
											extras.putString("gender", gender);
											extras.putString("isGetTActive", isGetTActive);
											extras.putString("isGiveTActive", isGiveTActive);
											intent.putExtras(extras);
											startActivity(intent);
									    }
									});
									AlertDialog alert = alertDialogBuilder.create();
									alert.show();
								}
								
							}
					    } catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						Toast.makeText(mapScreen.this, "Cannot connect..", Toast.LENGTH_SHORT).show();
						// Same one-shot retry after 5 s as the status task, posted from the
						// main-thread Handler for the same reason.
						Handler handler = new Handler();
						// Will try again after 5 seconds
						Timer notconnectedgetdetails = new Timer();
						TimerTask retry = new TimerTask() {
							public void run() {
								notconnectedgetdetails.cancel();
								handler.post(new Runnable() {
									public void run() {
										new AsyncCallergetCarDetails().execute();
									}
								});
							}
						};
						notconnectedgetdetails.schedule(retry, 5000);
					}
				}
			}
			//<< <HIT cancelreq.php>>
		private class AsyncCallercancelreq extends  AsyncTask<String, Integer, String> {
			ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				noconnectionFlag=0;
				String response ="";
				try {
					URL url = new URL("http://rideshare.example/scripts/cancelreq.php");
					String urlParameterscancelreq = "TId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&UId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(30000);
					conn.setFixedLengthStreamingMode(urlParameterscancelreq.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(urlParameterscancelreq);
					out.close();
					Scanner inStream = new Scanner(conn.getInputStream());
					// Lines are joined without separators. An IOException leaves the response as
					// the empty string.
					while (inStream.hasNextLine())
						response+=(inStream.nextLine());
				} catch (IOException e) {
					e.printStackTrace();
					noconnectionFlag=1;
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (noconnectionFlag==1) {
					CTT.setVisibility(View.VISIBLE);
				} 
				// Success is any reply ending in Success, so text before it is allowed. The empty
				// reply after a failure goes to the error dialog, and CTT is shown again so the
				// user can retry.
				if (result.endsWith("Success")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
					alertDialogBuilder.setMessage("Your Trip has been cancelled")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.cancel();
					    }
					});
					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
		    		checkReqflag = 0;
					allCarProcessflag = 1;
					waitingforRequestProcessflag=0;
					getCarDetailsflag =0;
					starttripflag=0;
					// Relaunches this screen with the same extras, which resets every field and
					// runs the status check again.
					Intent intent = getIntent();
					finish();
					Bundle extras = new Bundle();
					extras.putString("UserId", loggedinUseronReq);
					extras.putString("sos", sos);
					extras.putString("name",name);
					extras.putString("gender", gender);
					extras.putString("isGetTActive", isGetTActive);
					extras.putString("isGiveTActive", isGiveTActive);
					intent.putExtras(extras);
					startActivity(intent);
				} else { 
					//WENT WRONG.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
					alertDialogBuilder.setMessage("There was an error while cancelling the trip")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.cancel();
					    }
					});
					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
				}
			}
		}
			//reqstatus.php
			private class AsyncCallerifReqApproved extends  AsyncTask<String, Integer, JSONArray> {
				ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected JSONArray doInBackground(String... params) {
					JSONArray UserReqArray = new JSONArray();
					StringBuilder responseOut = new StringBuilder();
					noconnectionFlag=0;
					try {
						// Polls reqstatus.php only while a request is waiting. After approval or
						// rejection the fixed-rate timer still fires every 5 s, but this returns
						// an empty array and onPostExecute does nothing.
						if (waitingforRequestProcessflag==1) {
							URL url = new URL("http://rideshare.example/scripts/reqstatus.php");
							noconnectionFlag=0;
							String urlParametersifapproved = "UserId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8");
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setDoInput(true);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							conn.setFixedLengthStreamingMode(urlParametersifapproved.getBytes().length);
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							PrintWriter out = new PrintWriter(conn.getOutputStream());
							out.print(urlParametersifapproved);
							out.close();
							BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
							BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
					        String inputStr;
					        while ((inputStr = streamReader.readLine()) != null)
					            responseOut.append(inputStr);
					        UserReqArray = new JSONArray(responseOut.toString());
						}
					} catch (IOException | JSONException e) {
						noconnectionFlag=1;
						e.printStackTrace();
					}
					return UserReqArray;
				}
				@Override
				protected void onPostExecute(JSONArray result) {
					super.onPostExecute(result);
					int n=result.length();
					String isApproved=new String();
					// Failures are ignored here; the next timer tick asks again.
					if (noconnectionFlag==1) {
					} else {
						try {
							if (checkReqflag == 1){
								if (n == 1) {
								    JSONObject json_obj = result.getJSONObject(0);	    						   
								    // Only 1 and 2 are acted on. A reply of 0 or any other value
								    // changes nothing until the next poll.
								    isApproved=json_obj.getString("requestApproved");
								    // Accepted: switches to the approved, not-started state and
								    // loads the owner's details, which then shows the start
								    // button.
								    if (isApproved.equals("1")) {
								    	  WFR.setVisibility(View.GONE);
								    	  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
											alertDialogBuilder.setMessage("Owner has accepted your request")
											.setCancelable(false)
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											    public void onClick(DialogInterface dialog,int id) {
											    	dialog.cancel();
											    }
											});
										AlertDialog alert = alertDialogBuilder.create();
										alert.show();
									    checkReqflag = 0;
						    			allCarProcessflag = 0;
						    			waitingforRequestProcessflag=0;
						    			getCarDetailsflag =1;
						    			starttripflag=1;
						    			new AsyncCallergetCarDetails().execute();
								    } else if(isApproved.equals("2")) {
								    	WFR.setVisibility(View.GONE);
								    	DST.setVisibility(View.GONE);
								    	DSTV.setVisibility(View.GONE);
							    		GND.setVisibility(View.GONE);;
							    		GNDV.setVisibility(View.GONE);;
							    		SA.setVisibility(View.GONE);;
						    			SAV.setVisibility(View.GONE);;
						    			SR.setVisibility(View.GONE);;
						    			SRV.setVisibility(View.GONE);;
								    	map.clear();
								    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
										alertDialogBuilder.setMessage("The offeror has rejected your Request :(.. try for another ride.")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	dialog.cancel();
										    	Intent intent = getIntent();
											    Bundle extras = new Bundle();
											    extras.putString("UserId", loggedinUseronReq);
											    extras.putString("sos", sos);
											    extras.putString("name",name);
											    extras.putString("gender", gender);
											    extras.putString("isGetTActive", isGetTActive);
												extras.putString("isGiveTActive", isGiveTActive);
											    intent.putExtras(extras);
											    startActivity(intent);
											    finish();
										    }
										});
										AlertDialog alert = alertDialogBuilder.create();
										alert.show();
										
										checkReqflag = 0;
						    			allCarProcessflag = 1;
						    			waitingforRequestProcessflag=0;
						    			getCarDetailsflag =0;
						    			starttripflag=0;
						    			endtripflag=0;
								    }
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			//onRequest.php
			private class AsyncCalleronrequest extends  AsyncTask<String, Integer, JSONArray> {
				ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected JSONArray doInBackground(String... params) {
					noconnectionFlag =0;
					JSONArray UserReqArray = new JSONArray();
					StringBuilder responseOut = new StringBuilder();
					noconnectionFlag=0;
					
						try {
								  URL url = new URL("http://rideshare.example/scripts/onRequest.php");
								noconnectionFlag=0;
								// The request carries the current position, the chosen seat count
								// and the composed IMEI string. latitude and longitude can still
								// be 0 if no position is known.
								String urlParametersonreq = "TripId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&UserId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8")
															+"&Lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")+"&Long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8")
															+"&seatsReq=" + URLEncoder.encode(seatsReq, "UTF-8")+"&IMEI=" + URLEncoder.encode(imei, "UTF-8");
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("POST");
								conn.setDoInput(true);
								conn.setDoOutput(true);
								conn.setUseCaches(false);
								conn.setFixedLengthStreamingMode(urlParametersonreq.getBytes().length);
								conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								PrintWriter out = new PrintWriter(conn.getOutputStream());
								out.print(urlParametersonreq);
								out.close();
								BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
						        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
						        String inputStr;
						        while ((inputStr = streamReader.readLine()) != null)
						            responseOut.append(inputStr);
						        UserReqArray = new JSONArray(responseOut.toString());
						} catch (IOException | JSONException e) {
							noconnectionFlag=1;
							e.printStackTrace();
						}
						
					return UserReqArray;
				}
				@Override
				protected void onPostExecute(JSONArray result) {
					super.onPostExecute(result);
					if (noconnectionFlag==1) {
						Toast.makeText(mapScreen.this, "Cannot Connect..", Toast.LENGTH_SHORT).show();
						REQ.setVisibility(View.VISIBLE);
					} 
					else{
						try {
							if (result.length() == 1 ) {
						    	String message = result.getJSONObject(0).getString("Message"); 	
						    	// Success enters the waiting state. The approval poll starts at
						    	// once (delay 0) every 5 s, other cars are cleared from the map,
						    	// and the waiting label appears.
						    	if (message.equals("Success")) {
						    		allCarProcessflag = 0;
					    			waitingforRequestProcessflag=1;
					    			checkReqflag =1;
					    			getCarDetailsflag =0;
							    	timergetReqStatus.scheduleAtFixedRate(doAsynchronousTaskReqStatus, 0, 5000);
					    			Toast.makeText(mapScreen.this, "Waiting for response from owner...", Toast.LENGTH_LONG).show();
					    			map.clear();
					    			WFR.setVisibility(View.VISIBLE);
					    			
					    			// Offer cancelling if the owner has not answered within 3 minutes
					    			new Handler().postDelayed(new Runnable() {
	
					    	           @Override
								       public void run() {
					    	        	   // If an approval or rejection has already reset both
					    	        	   // flags within the delay, the cancel button stays
					    	        	   // hidden.
					    	        	   if (waitingforRequestProcessflag==1 | checkReqflag==1){
					    	        	   CTT.setVisibility(View.VISIBLE);  
					    	        	   }
								       }
								    }, 180000);
						    	} 
						    	else if (message.equals("SeatsFull")) {
						    		// SeatsFull and AlreadyActiveTrip return to browsing with the
						    		// panel hidden and the markers cleared. Error and
						    		// TimeNotAllowed keep the panel and show the request button
						    		// again for a retry.
						    		checkReqflag = 0;
									allCarProcessflag = 1;
									waitingforRequestProcessflag=0;
									getCarDetailsflag =0;
						    	    WFR.setVisibility(View.GONE);
							    	DST.setVisibility(View.GONE);
							    	DSTV.setVisibility(View.GONE);
						    		GND.setVisibility(View.GONE);;
						    		GNDV.setVisibility(View.GONE);;
						    		SR.setVisibility(View.GONE);;
					    			SRV.setVisibility(View.GONE);;
						    		SA.setVisibility(View.GONE);;
					    			SAV.setVisibility(View.GONE);;
									map.clear();
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									alertDialogBuilder.setMessage("Number of seats requested is not available now")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	dialog.cancel();
									    }
									});
									AlertDialog alert = alertDialogBuilder.create();
									alert.show();
						    	} else if (message.equals("Error")) {
						    		REQ.setVisibility(View.VISIBLE);
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									alertDialogBuilder.setMessage("Some error has occured")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	dialog.cancel();
									    }
									});
									AlertDialog alert = alertDialogBuilder.create();
									alert.show();
						    	} else if (message.equals("AlreadyActiveTrip")) {
						    		checkReqflag = 0;
									allCarProcessflag = 1;
									waitingforRequestProcessflag=0;
									getCarDetailsflag =0;
						    	    WFR.setVisibility(View.GONE);
							    	DST.setVisibility(View.GONE);
							    	DSTV.setVisibility(View.GONE);
						    		GND.setVisibility(View.GONE);;
						    		GNDV.setVisibility(View.GONE);;
						    		SR.setVisibility(View.GONE);;
					    			SRV.setVisibility(View.GONE);;
						    		SA.setVisibility(View.GONE);;
					    			SAV.setVisibility(View.GONE);;
									map.clear();
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									alertDialogBuilder.setMessage("You cannot ride now, since you already have an ongoing trip.")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	dialog.cancel();
									    }
									});
									AlertDialog alert = alertDialogBuilder.create();
									alert.show();
						    	} else if (message.equals("TimeNotAllowed")) {
						    		REQ.setVisibility(View.VISIBLE);
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
									alertDialogBuilder.setMessage("This service is only available from 7AM till 9PM.")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog,int id) {
									    	dialog.cancel();
									    }
									});
									AlertDialog alert = alertDialogBuilder.create();
									alert.show();
						    	} 
							}
							else {
								// A reply that is not exactly one object is reported as a generic
								// error, and the request button stays hidden.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
								alertDialogBuilder.setMessage("Some error has occured")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog,int id) {
								    	dialog.cancel();
								    }
								});
								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						
					}
					// Dismissed on every path, including a JSONException caught above.
					pdReq.dismiss();
				}
			}
	///////////////////ASYNC TO GET TRIPS
	private class AsyncCallergettrip extends  AsyncTask<String, Integer, JSONArray> {
		ProgressDialog pdLoading = new ProgressDialog(mapScreen.this);
		/**
		 * Shadows the activity's noconnectionFlag, so these frequent polls neither overwrite nor
		 * read the flag used by the other tasks.
		 */
		int noconnectionFlag;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			StringBuilder responseOut = new StringBuilder();
			noconnectionFlag=0;
			try {
				String urlParametersgetcar = new String();
				// While browsing, gettrips.php is asked for trips near the current position. Once
				// a request is pending or approved, trackCar.php is asked for the one trip
				// instead. Either reply replaces TripsActivejsonArray.
				if (allCarProcessflag==1) {
					URL url = new URL("http://rideshare.example/scripts/gettrips.php");
					noconnectionFlag=0;
					 urlParametersgetcar = "lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")+"&long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setFixedLengthStreamingMode(urlParametersgetcar.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(urlParametersgetcar);
					out.close();
					BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
			        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
			        String inputStr;
			        while ((inputStr = streamReader.readLine()) != null)
			            responseOut.append(inputStr);
			        TripsActivejsonArray = new JSONArray(responseOut.toString());
				} else if(waitingforRequestProcessflag==1 | getCarDetailsflag==1){
					URL url = new URL("http://rideshare.example/scripts/trackCar.php");
					noconnectionFlag=0;
					urlParametersgetcar = "TripId=" + URLEncoder.encode(tripIdonReq,"UTF-8");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setFixedLengthStreamingMode(urlParametersgetcar.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(urlParametersgetcar);
					out.close();
					// A non-200 tracking reply leaves the previous trip list in place.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
			        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
			        String inputStr;
			        while ((inputStr = streamReader.readLine()) != null)
			            responseOut.append(inputStr);
			        TripsActivejsonArray = new JSONArray(responseOut.toString());
					}
				}
				if (latitude !=0 & longitude !=0){
					if (allCarProcessflag != 1){
						//Location is reported only while a request or trip is in progress
					URL updatelocation = new URL("http://rideshare.example/scripts/updateloc.php");
					String urlParametersupdateloc  = "UId=" + URLEncoder.encode(loggedinUseronReq, "UTF-8")+"&TId=" + URLEncoder.encode(tripIdonReq, "UTF-8")+"&lat=" + URLEncoder.encode(Double.toString(latitude), "UTF-8")+"&long=" + URLEncoder.encode(Double.toString(longitude), "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) updatelocation.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setFixedLengthStreamingMode(urlParametersupdateloc.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(urlParametersupdateloc);
					out.close();			
					BufferedInputStream is = new BufferedInputStream(conn.getInputStream());

			        }
					//If start trip flag is set then we will show route too
					
					if ((starttripflag==1 | endtripflag ==1) & showrouteflag==0) { 
						//showrouteflag makes sure that the route is fetched and painted only once
						StringBuilder responseRoute = new StringBuilder();
						BufferedInputStream isRoute = null;
						if (TripsActivejsonArray.length()!=0) {
						JSONObject json_objfrdest = TripsActivejsonArray.getJSONObject(0);
						String dst=json_objfrdest.getString("destination");
						String PlaceId=json_objfrdest.getString("placeId");
						// The destination sent to the directions service is the trip's placeId,
						// given the place_id: prefix when it lacks one (X1 becomes place_id:X1).
						// When placeId is empty, the destination text is used instead.
						if (PlaceId.equals("")){
							PlaceId=dst; 
						} else if (!PlaceId.contains("place_id:")){
							PlaceId="place_id:"+PlaceId;
						}
						
						URL urlroute = new URL("https://maps.googleapis.com/maps/api/directions/json?origin=" + latitude+","+longitude +"&destination="+URLEncoder.encode(PlaceId, "UTF-8")+"&sensor=false&units=metric&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY");
						urlroute = new URL(urlroute.toString().replace(" ", ""));
						HttpURLConnection conn = (HttpURLConnection) urlroute.openConnection();
						conn.setConnectTimeout(30000);
						noconnectionFlag=0;
						isRoute = new BufferedInputStream(conn.getInputStream());
				        BufferedReader streamReader = new BufferedReader(new InputStreamReader(isRoute, "UTF-8")); 
				        String inputStr;
				        while ((inputStr = streamReader.readLine()) != null)
				        	responseRoute.append(inputStr);
				        // The directions reply is appended after the trips. onPostExecute then
				        // leaves it out of the car count and reads it at index 1.
				        TripsActivejsonArray.put(new JSONObject(responseRoute.toString()));
						}
					} 
				}			
				
			} catch (IOException | JSONException e) {
				noconnectionFlag=1;
				e.printStackTrace();
			} 
			// Returns the shared field itself, so result and TripsActivejsonArray are the same
			// array in onPostExecute. After a failure it holds whatever the last successful poll
			// stored.
			return TripsActivejsonArray;
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			int n = TripsActivejsonArray.length();
			String title = new String();
			String destination = new String();
			String gndr = new String();
			// An empty reply from a successful poll means no cars. While browsing, the hint toast
			// appears once, and No cars nearby appears on every poll once a coordinate is known.
			if (result.length() == 0 & noconnectionFlag==0) {	        		
    				if (allCarProcessflag== 1){ //No cars nearby
	        			if (alert1flag == 0) {
	        				alert1flag = 1;
	        	            Toast.makeText(mapScreen.this, "You can tap on the car icon to know its destination or to request a car", Toast.LENGTH_LONG).show();
	        			}
	        			if ((latitude!=0 | longitude!=0)) { 
	        				Toast.makeText(mapScreen.this, "No cars nearby...", Toast.LENGTH_LONG).show();
	        			}  
	    				
	        		} else if ((waitingforRequestProcessflag==1 | checkReqflag==1 | starttripflag == 1 & endtripflag == 0 ) && allCarProcessflag != 1) {
	        			if (showownertripcancelled==0) {
	        				showownertripcancelled=1;
	        				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
							alertDialogBuilder.setMessage("Your offeror has stopped his the trip or the seats got full in case request is pending, if you are in the car please be aware, and click SOS to send sms in case of emergency")
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog,int id) {
							    	dialog.cancel();
							    }
							});
							AlertDialog alert = alertDialogBuilder.create();
							alert.show();
	        			}
						CTT.setVisibility(View.VISIBLE);
	        		}	
			}
		    try { 	
		    	//first remove all the cars added on the maps 			
					for (Marker marker : mMarkerArray) {
					    marker.remove();
					} 
					mMarkerArray.clear();
		    	  // A failed poll while browsing also empties the trip panel and hides the request
		    	  // button.
		    	  if (noconnectionFlag==1) {
		    			if (allCarProcessflag == 1){
		        			TID.setText("");
		        			SA.setVisibility(View.GONE);
		        			SAV.setText("");
		        			SR.setVisibility(View.GONE);
			    			SRV.setVisibility(View.GONE);
		        			SAV.setVisibility(View.GONE);
		        			DST.setVisibility(View.GONE);
		        			DSTV.setText("");
		        			DSTV.setVisibility(View.GONE);
		        			GND.setVisibility(View.GONE);
		        			GNDV.setText("");
		        			GNDV.setVisibility(View.GONE);
		        			REQ.setVisibility(View.GONE);       			
		        		} 
		        	} 
		    	  else {
		    	
					if ((latitude !=0 & longitude !=0)) {
							//Add your marker on first position
							person = map.addMarker(new MarkerOptions()
						        .position(new LatLng(latitude,longitude))
						        .title("Me")
						        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("person2",75,60))));
							mMarkerArray.add(person);
							//The appended route object is not a trip
							if ((starttripflag == 1 | endtripflag == 1) & showrouteflag == 0 && TripsActivejsonArray.toString().contains("geocoded_waypoints")) {
								n--;
							}
					        for (int i = 0; i < n; i++) {
					            JSONObject json_obj = TripsActivejsonArray.getJSONObject(i);
					            String lati	= json_obj.getString("lastLat");
					            String longi	= json_obj.getString("lastLong");
					            String tripId = json_obj.getString("TripId");
					            destination =json_obj.getString("destination");
					            // Browsing cars use the car5 icon and the tracked car uses
					            // car5green. Both use TripId as the title so onMarkerClick can
					            // find the trip.
					            if (allCarProcessflag == 1){
					            	//adding car icon
					            carALL = map.addMarker(new MarkerOptions()
						        .position(new LatLng(Double.parseDouble(lati),Double.parseDouble(longi)))
						        .title(tripId)
						        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("car5",52,45)))
						        .snippet("Available seats"));         
					            mMarkerArray.add(carALL);
					        	} else {
						        	carMY = map.addMarker(new MarkerOptions()
							        .position(new LatLng(Double.parseDouble(lati),Double.parseDouble(longi)))
							        .title(tripId)
							        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("car5green",52,45)))
							        .snippet("Available seats"));
						        	mMarkerArray.add(carMY);
					        	}
					        	//if car is selected >>> update processing
					        	if (waitingforRequestProcessflag == 1 | checkReqflag == 1){
					        		int totalSeats=Integer.parseInt(json_obj.getString("totalSeats"));
					    			int occupiedSeats=Integer.parseInt(json_obj.getString("occupiedSeats"));
						        	gndr=json_obj.getString("OGender");
						            int availableSeats =totalSeats- occupiedSeats;
						            TID.setText(tripId);
						            SA.setVisibility(View.VISIBLE);
						            SAV.setText(Integer.toString(availableSeats));
						            SR.setVisibility(View.VISIBLE);
						            SRV.setVisibility(View.VISIBLE);
						            SAV.setVisibility(View.VISIBLE);
						            DST.setVisibility(View.VISIBLE);
						            DSTV.setText(destination);
						            DSTV.setVisibility(View.VISIBLE);
						            GND.setVisibility(View.VISIBLE);
						            GNDV.setText(gndr);
						            GNDV.setVisibility(View.VISIBLE);
					        	} 
					        }
					      //check if starttripflag/Endtrip flag is set and if yes then we show the route too
					        if (latitude !=0 & longitude !=0 & (starttripflag == 1 | endtripflag == 1) & showrouteflag == 0) {
					        	// Set before parsing, so the route is drawn at most once until the
					        	// next reroute, even if the reply has no route. getJSONObject(1)
					        	// throws when no route was appended, and the catch absorbs it.
					        	showrouteflag=1;
					        	 JSONObject json_objRoute = TripsActivejsonArray.getJSONObject(1);
					        	 if (json_objRoute.toString().contains("overview_polyline")) {
					        		JSONArray routeArray = json_objRoute.getJSONArray("routes");
						             JSONObject routes = routeArray.getJSONObject(0);
						             JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
						             String encodedString = overviewPolylines.getString("points");
						             // The overview polyline is decoded into points and drawn as
						             // one 10 px segment per consecutive pair at z-index 2, above
						             // greyed rerouted segments.
						             List<LatLng> list = decodePoly(encodedString);
						             for(int z = 0; z<list.size()-1;z++){
							             LatLng src= list.get(z);
							             LatLng dest= list.get(z+1);
							             // z equal to size - 2 is the last segment, whose end is
							             // the final point, and a 400 m circle marks it. Example:
							             // 3 points give segments z = 0 and 1, and the circle is
							             // centred on point 2.
							             if (z == (list.size()-2)) {
								             circle = map.addCircle(new CircleOptions()
										     .center(dest)
										     .radius(400)
										     .fillColor(Color.argb(100,153,0,18)));
							            }
							             Polyline line = map.addPolyline(new PolylineOptions()
							                          .add(src, dest)
							                          .width(10)
							                          .zIndex(2)
							                          .color(Color.rgb(0,191,255))
							                          .geodesic(true)
							              );
							              polylines.add(line);
						              }
					              
					             } else {
					            	 //route not able to found
					            	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapScreen.this);
										alertDialogBuilder.setMessage("Sorry, route not fetched for the destination provided")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,int id) {
										    	dialog.cancel();
										    }
										});
										alertDialogBuilder.create().show();
					             }
					        }
		    	  	} 
			}
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		}
	}
	/**
	 * Decodes an encoded polyline string. Each value is a run of 5-bit chunks, lowest bits first,
	 * stored as characters offset by 63; a chunk of 0x20 or more means another chunk follows.
	 * Values alternate latitude and longitude as deltas from the previous point, in units of 1e-5
	 * degrees.
	 */
	private List<LatLng> decodePoly(String encoded) {

	    List<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;

	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // The string must hold complete latitude and longitude pairs. A truncated value
	            // makes charAt run past the end and throw StringIndexOutOfBoundsException.
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The lowest bit carries the sign: odd results become ~(result >> 1), which is
	        // negative. Example: character @ is 64, so b = 1, result 1 and dlat = ~0 = -1, which
	        // is -0.00001 degrees; A gives result 2 and dlat +1.
	        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lng += dlng;

	        // The running sums in 1e-5 degree units are turned into degrees; for example, a sum of
	        // 1850000 becomes 18.5.
	        LatLng p = new LatLng((lat / 1E5),
	                     (lng / 1E5));
	         poly.add(p);
	            }

	    return poly;
	}
	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the main
	 * looper. onBackPressed drops its pending posts.
	 */
	final Handler handlerGettrips = new Handler();
	/**
	 * run executes on the timer thread and only posts to the main thread, because an AsyncTask
	 * must be started from the main thread.
	 */
	TimerTask doAsynchronousTaskgettrip = new TimerTask() {       
	  @Override
	  public void run() {
	    handlerGettrips.post(new Runnable() {
	      public void run() {       
	        // Any exception from starting the task, such as a rejected execution, is swallowed so
	        // the main-thread runnable does not crash the app; the next tick tries again.
	        try {
					// executeOnExecutor exists from API 11 (Honeycomb). There it puts each poll on
					// the thread pool so it does not wait behind other tasks on the default serial
					// executor; older versions use execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						new AsyncCallergettrip().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					} else {
						new AsyncCallergettrip().execute();
					}
					
	        	
	        } catch (Exception e) {
	        }
	      }
	    });
	  }
	};
	/**
	 * Same pattern for the approval poll, which the status and request tasks schedule at a fixed
	 * rate.
	 */
	final Handler handlerReqStatus = new Handler();
	TimerTask doAsynchronousTaskReqStatus = new TimerTask() {       
	  @Override
	  public void run() {
	    handlerReqStatus.post(new Runnable() {
	      public void run() {       
	        try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						new AsyncCallerifReqApproved().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					} else {
						new AsyncCallerifReqApproved().execute();
					}
	
	        } catch (Exception e) {
	        }
	      }
	    });
	  }
	};
}
