/*
 * Lets a user offer a ride for later, sending the start, destination, time and seat count to a web
 * service. onCreate reads the user's identity from the launching intent, shows an ad and starts
 * AsyncCallergetAddresses, which fetches the user's home and office addresses and puts them in the
 * source and destination views. The two radio groups swap each view between home and office.
 * Confirm checks the form and starts AsyncCallerofferLater, which posts the trip and closes the
 * screen once the server replies with success. Both tasks read the shared fields userid, src, dst,
 * ofrtime and ofrseats, and the Confirm button is hidden while a request is in flight.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class OfferLater extends Activity {
	
	/**
	 * Form inputs for the offer time and seat count, sent as the server's OfrTime and OfrSeats
	 * values.
	 */
	private EditText OFRTIME, OFRSEATS;
	private RadioGroup FROM, TO;
    private RadioButton Fseleted, Tseleted;
	/**
	 * offaddr and homeaddr stay null until AsyncCallergetAddresses succeeds; src, dst, ofrtime and
	 * ofrseats are filled by the Confirm handler and then read by AsyncCallerofferLater on its
	 * background thread.
	 */
	String userid, offaddr,homeaddr, sos, gender, name, ofrseats, ofrtime, src, dst, vreg;
    private TextView SRC,DST;
    private View CNF;
    AdView mAdView;
    /**
     * Set to 1 by AsyncCallergetAddresses when its request or JSON parse fails.
     * AsyncCallerofferLater keeps its own field of the same name, so it does not read this one.
     */
    int noconnectionFlag = 0;
    /**
     * Shown by the Confirm handler and dismissed either on a failed check or at the end of
     * AsyncCallerofferLater.onPostExecute, so one dialog spans the whole submit.
     */
    ProgressDialog pdLoading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       setContentView(R.layout.offerlater);
       mAdView = (AdView) findViewById(R.id.adView);
       AdRequest adRequest = new AdRequest.Builder().build();
       mAdView.loadAd(adRequest);
       
       Intent intent = getIntent();
       Bundle extras = intent.getExtras();
       // getExtras() is dereferenced directly, so this screen must be started with extras that
       // include UserId, because both requests encode it.
       userid = extras.getString("UserId");
       sos = extras.getString("sos");
       name = extras.getString("name");
       gender = extras.getString("gender");
       
       pdLoading = new ProgressDialog(OfferLater.this);
       
       OFRTIME = (EditText)findViewById(R.id.OFRTIME);
       OFRSEATS = (EditText)findViewById(R.id.OFRSEATS);
       
       SRC = (TextView)findViewById(R.id.SrcAddr);
       DST = (TextView)findViewById(R.id.DstAddr);
       
       FROM = (RadioGroup)findViewById(R.id.Source);
       TO = (RadioGroup)findViewById(R.id.Destination);
       Fseleted = (RadioButton) findViewById(R.id.FromHome);
       Tseleted = (RadioButton) findViewById(R.id.ToHome);
       
       // Fills SRC with the home address and DST with the office address, which matches FromHome
       // and ToHome being the defaults the layout checks.
       new AsyncCallergetAddresses().execute();
       
       CNF = findViewById(R.id.Confirm);
       CNF.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   // Hiding Confirm before submitting stops a second tap from starting a second post;
        	   // every failure path below makes it visible again.
        	   CNF.setVisibility(View.GONE);
        	   pdLoading.setMessage("\tLoading...");
                pdLoading.show();
                pdLoading.setCancelable(false);
                pdLoading.setCanceledOnTouchOutside(false);
        	   ofrtime = OFRTIME.getText().toString().trim();
        	   ofrseats =  OFRSEATS.getText().toString().trim();
        	   src = SRC.getText().toString().trim();
        	   dst = DST.getText().toString().trim();
        	   
        	   // Values are trimmed first, so a field holding only spaces counts as empty.
        	   if(ofrtime.length() == 0 || ofrseats.length() == 0 || src.length() == 0 || dst.length() == 0){
        	    	pdLoading.dismiss();
        	    	CNF.setVisibility(View.VISIBLE);
                   Toast.makeText(OfferLater.this, "All fields are mandatory.", Toast.LENGTH_LONG).show();
               } else if(src.equals(dst)){
            	   pdLoading.dismiss();
            	   CNF.setVisibility(View.VISIBLE);
                   Toast.makeText(OfferLater.this, "The source and destination cannot be same.", Toast.LENGTH_LONG).show();
               } else{
                   // Only this branch leaves the loading dialog open and Confirm hidden;
                   // AsyncCallerofferLater.onPostExecute undoes both.
                   new AsyncCallerofferLater().execute();
               }
           }
       });
       
       FROM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
               // Fires on any change in the group. If the addresses have not loaded yet, homeaddr
               // or offaddr is still null and the view is set to that.
               if (Fseleted.isChecked()) {
                   SRC.setText(homeaddr);
               } else {
                   SRC.setText(offaddr);
               }
           }
       });
       
       TO.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
               // The Confirm handler reads dst again from DST's text, so the text shown is what
               // gets posted.
               if (Tseleted.isChecked()) {
                   DST.setText(homeaddr);
                   dst = homeaddr;
               } else {
                   DST.setText(offaddr);
                   dst = offaddr;
               }
           }
       });
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mAdView.resume();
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
	 * Posts the user id to the addresses script and expects a one-element JSON array whose object
	 * carries Message, OffAddr and HomeAddr.
	 */
	private class AsyncCallergetAddresses extends AsyncTask<String, Integer, JSONArray> {
        /**
         * This task's own dialog, separate from the activity's pdLoading; it is shown in
         * onPreExecute and dismissed at the end of onPostExecute on every path.
         */
        ProgressDialog pdLoading = new ProgressDialog(OfferLater.this);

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
            try {
                URL url = new URL("http://carpool-service.example/scripts/Pre/getAddresses.php");
                // URLEncoder turns the id into ASCII, so the String length equals the byte count
                // used for the fixed-length body; for example "UId=42" is 6 bytes.
                String urlParametersAddr = "UId=" + URLEncoder.encode(userid, "UTF-8");

                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setConnectTimeout(30000);
                con.setFixedLengthStreamingMode(urlParametersAddr.getBytes().length);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(urlParametersAddr);
                out.close();

                is = new BufferedInputStream(con.getInputStream());

                streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                // readLine drops line breaks, so a reply split over several lines is joined before
                // it is parsed as one JSON array.
                for (String inputStr; (inputStr = streamReader.readLine()) != null; )
                    response.append(inputStr);

                UserReqArray = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Any IO or parse failure leaves UserReqArray as the empty array created above and
                // sets the flag that onPostExecute checks first.
                noconnectionFlag =1;
            }
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (noconnectionFlag == 1){
    			Toast.makeText(OfferLater.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
    		}else{
                try {
                    // Any reply other than exactly one element, including an empty array, is
                    // treated as an error.
                    if (result.length() == 1) {
                        JSONObject json_obj = null;
                        json_obj = result.getJSONObject(0);
                        // endsWith accepts any Message ending in "Success", while the submit task
                        // needs an exact match.
                        if (json_obj.getString("Message").endsWith("Success")) {
                            offaddr = json_obj.getString("OffAddr");
                            homeaddr = json_obj.getString("HomeAddr");
                            // Resets both views to the defaults, home as source and office as
                            // destination.
                            SRC.setText(homeaddr);
                            DST.setText(offaddr);
                        } else {
                            Toast.makeText(OfferLater.this, "There was an error!!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(OfferLater.this, "There was an error..", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OfferLater.this, "There was an error..", Toast.LENGTH_LONG).show();
                }
            }
            pdLoading.dismiss();
        }
    }
	
	/**
	 * Posts UId, Src, Dst, OfrTime and OfrSeats as a form to the offer script and closes the
	 * activity when the reply object's Message is exactly "Success".
	 */
	private class AsyncCallerofferLater extends AsyncTask<String, Integer, JSONArray> {
		/**
		 * Shadows the activity's noconnectionFlag, so this task's result depends only on its own
		 * request.
		 */
		int noconnectionFlag;
        //this method will be running on UI thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            BufferedInputStream is = null;
            HttpURLConnection con = null;
            BufferedReader streamReader;
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            // Cleared at the start of each run, so a failed earlier submit does not block a later
            // one.
            noconnectionFlag = 0;
            try {
                URL url = new URL("http://carpool-service.example/scripts/Pre/offerLater.php");
                // Each value is URL-encoded, so an address containing "&" or "=" cannot split into
                // extra form fields.
                String urlParametersofferLater = "UId=" + URLEncoder.encode(userid, "UTF-8") + "&Src=" +URLEncoder.encode(src, "UTF-8") + "&Dst=" + URLEncoder.encode(dst, "UTF-8") +
                		"&OfrTime=" + URLEncoder.encode(ofrtime, "UTF-8") + "&OfrSeats=" + URLEncoder.encode(ofrseats, "UTF-8");
               
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setConnectTimeout(30000);
                con.setFixedLengthStreamingMode(urlParametersofferLater.getBytes().length);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(urlParametersofferLater);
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
            
    		// Each non-success path restores Confirm so the user can try again with the same
    		// inputs.
    		if (noconnectionFlag == 1){
                Toast.makeText(OfferLater.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
                CNF.setVisibility(View.VISIBLE);
            }else{
                try {
                    if (result.length() == 1) {
                        JSONObject json_obj = null;
                        json_obj = result.getJSONObject(0);
                        if (json_obj.getString("Message").equals("Success")) {
                        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfferLater.this);
                            alertDialogBuilder.setMessage("Your trip has been successfullly created!")
                            .setCancelable(false)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // finish() runs only after the user taps OK, and the dialog
                                    // cannot be cancelled, so the confirmation is always seen
                                    // before the screen closes.
                                    finish();
                                }
                            });

                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                        } else {
                            Toast.makeText(OfferLater.this, "There was an error!!", Toast.LENGTH_LONG).show();
                            CNF.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(OfferLater.this, "There was an error..", Toast.LENGTH_LONG).show();
                        CNF.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OfferLater.this, "There was an error..", Toast.LENGTH_LONG).show();
                    CNF.setVisibility(View.VISIBLE);
                }
            }
            // Dismisses the activity-level dialog shown by the Confirm handler, on both success
            // and failure.
            pdLoading.dismiss();
        }
    }

}
