/*
 * Acts as the menu that sends a user either to ask for a ride (mapScreen) or to offer one
 * (MyPool). Each onResume asks the server for the user's current trip and vehicle state and checks
 * that GPS is on. The getPool and myPool click handlers use the fetched flags, so they fail with
 * "Cannot Connect.." until a status request has succeeded. The user's identity comes from the
 * launching intent's extras and is passed on to the next screen.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import com.pelvovan.JankiInternational.PickMeUpPlease.mapScreen;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Options extends Activity {
	
	/**
	 * isGiveTActive, isGetTActive and verified are null until AsyncCallergetgivestatus succeeds;
	 * vreg starts from the intent extras and is then replaced by the server's value.
	 */
	String userid,sos,name,gender,vreg,isGiveTActive,isGetTActive,verified;
	AdView mAdView;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Reset to 0 at the start of every status request and set to 1 if that request or its JSON
	 * parse fails.
	 */
	int noconnectionFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.options);
	    
	    mAdView = (AdView) findViewById(R.id.adView);
	    
	    AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);
	    
	    Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        userid = extras.getString("UserId");
        sos = extras.getString("sos");
        name = extras.getString("name");
        vreg = extras.getString("vreg");
        gender = extras.getString("gender");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mAdView.resume();
		// Running the status request on every resume means the flags are fresh after the user
		// returns from a ride screen, for example after stopping an active trip.
		new AsyncCallergetgivestatus().execute();
		// Also runs after the user comes back from the location settings opened by the GPS dialog,
		// so the prompt shows again if GPS is still off.
		checkGPSEnabled();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		mAdView.pause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mAdView.destroy();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }
	
	/**
	 * Only the GPS provider is checked, so network-based location being on does not stop the
	 * prompt.
	 */
	public void checkGPSEnabled(){
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showGPSDisabledAlertToUser();
    }
	
	public void turnGPSOn(){
        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
        intent.putExtra("enabled", true);
        this.sendBroadcast(intent);
    }
	
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
	
	protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
    }
	
	/**
	 * The dialog cannot be dismissed with Back; the user must either open the location settings or
	 * leave for the home screen.
	 */
	private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Please enable GPS the on your device")
        .setCancelable(false)
        .setPositiveButton("Enable GPS",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
                Intent callGPSSettingIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
                overridePendingTransition(R.anim.animation, R.anim.animation2);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
                // Starting the home screen puts the app in the background without finishing this
                // activity, so onResume checks GPS again when the user returns.
                Intent homeIntent=new Intent(Intent.ACTION_MAIN);
    			homeIntent.addCategory(Intent.CATEGORY_HOME);
    			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(homeIntent);
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
	 
	public void getPool(View view) {
		// A null flag means no status reply has succeeded yet, which is reported as a connection
		// problem rather than a refusal.
		if(isGiveTActive == null){
			Toast.makeText(Options.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
		}else if(isGiveTActive.equals("0")){
			Intent intent = new Intent(Options.this, mapScreen.class);
	    	Bundle extras = new Bundle();                                    
	    	extras.putString("UserId", userid);       
	    	extras.putString("sos", sos);
	    	extras.putString("name", name);
	    	extras.putString("gender", gender);
	    	extras.putString("isGetTActive", isGetTActive);
	    	extras.putString("isGiveTActive", isGiveTActive);
	    	intent.putExtras(extras);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.animation, R.anim.animation2);
		}else{
			Toast.makeText(Options.this,"You have an active trip in 'offer a ride'. Please stop it first", Toast.LENGTH_LONG).show();
		}
	}

	public void myPool(View view) {
		// Offering a ride passes three gates in order: a registered vehicle (vreg "1"), a verified
		// vehicle (verified "1"), and no active ride request (isGetTActive "0").
		if(vreg.equals("1") ){
			// verified is set only by a successful status reply, which sets isGetTActive from the
			// same reply, so the isGetTActive check below runs only after that value has been
			// fetched.
			if(verified == null){
				Toast.makeText(Options.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
			}else if(verified.equals("1")){
				if(isGetTActive.equals("0")){
					Intent intent = new Intent(Options.this, MyPool.class);
			    	Bundle extras = new Bundle();                                    
			    	extras.putString("UserId", userid);       
			    	extras.putString("sos", sos);
			    	extras.putString("name", name);
			    	extras.putString("gender", gender);
			    	extras.putString("isGetTActive", isGetTActive);
			    	extras.putString("isGiveTActive", isGiveTActive);
			    	intent.putExtras(extras);
			    	startActivity(intent);
			    	overridePendingTransition(R.anim.animation, R.anim.animation2);
				}else{
					Toast.makeText(Options.this, "You have an active trip in 'Pick me up please'. Please stop it first", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(Options.this, "Your vehicle is not yet verified, kindly wait for us to verify it first..", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(Options.this, "You have not registered your vehicle with us. You are not eligible to 'OFFER A RIDE'", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Posts the user id to the status script and stores the four state flags from a one-element
	 * JSON array whose Message ends with "Success".
	 */
	private class AsyncCallergetgivestatus extends AsyncTask<String, Integer, JSONArray> {
        ProgressDialog pdLoading = new ProgressDialog(Options.this);

        //this method will be running on UI thread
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
            BufferedInputStream is = null;
            HttpURLConnection con = null;
            BufferedReader streamReader;
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            // Writes the activity's shared flag, so each resume's request clears the outcome of
            // the previous one.
            noconnectionFlag = 0;
            try {
                URL url = new URL("http://carpool-service.example/scripts/getgivestatus.php");
                String urlParametersgetgivest = "UId=" + URLEncoder.encode(userid, "UTF-8") ;
               
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setConnectTimeout(30000);
                con.setFixedLengthStreamingMode(urlParametersgetgivest.getBytes().length);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(urlParametersgetgivest);
                out.close();

                is = new BufferedInputStream(con.getInputStream());

                streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                for (String inputStr; (inputStr = streamReader.readLine()) != null; )
                    response.append(inputStr);

                UserReqArray = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            	noconnectionFlag =1;
            }
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            
    		if (noconnectionFlag == 1){
                Toast.makeText(Options.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
            }else{
                try {
                    if (result.length() == 1) {
                        JSONObject json_obj = null;
                        json_obj = result.getJSONObject(0);
                        // On any error the earlier flag values are kept, so a failed refresh after
                        // a success leaves the buttons acting on the older state.
                        if (json_obj.getString("Message").endsWith("Success")) {
                            isGiveTActive = json_obj.getString("isGiveTActive");
                            isGetTActive = json_obj.getString("isGetTActive");
                            verified = json_obj.getString("verified");
                            // Overwrites the vreg passed in by the launching intent, so myPool
                            // goes by the server's registration state once a reply has arrived.
                            vreg = json_obj.getString("vreg");
                        } else {
                            Toast.makeText(Options.this, "There was an error!!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Options.this, "There was an error..", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A parse error in the reply is only logged with no toast, but the dialog is still
            // dismissed so the screen does not stay blocked.
            pdLoading.dismiss();
        }
    }
}
