/*
 * Shows a list of rides fetched from a web service and lets the user book seats on one or start a
 * call to its offeror. Creating the activity starts AsyncCallergetRides, which posts the user id,
 * parses the JSON array of trips and builds one card per trip, each with a book button and a call
 * button. Those buttons copy the chosen row's trip id, seat count or contact number from per-row
 * arrays into activity fields, then start AsyncCallerbookSeat or AsyncCallerchargedcall, which
 * read those fields in the background. All three tasks share noconnectionFlag and follow the same
 * post-and-parse pattern.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqLater extends Activity {
	/**
	 * userid comes from the launching intent; booktripid, seatsreq and callTo are written by the
	 * card button handlers just before a task is started, and the task's background thread reads
	 * them when building its request.
	 */
	String userid,sos,name,booktripid,gender,callTo;
	int seatsreq,seatsintrip;
	/**
	 * Parallel per-row arrays indexed by trip position in the server response, created anew each
	 * time the ride list is built.
	 */
	TextView[] tvcontact,tvtripid,tvseatsavailable;
	private Context mContext;
	View CALL;
	AdView mAdView;
	Button[] Call,Bookmyseat;
	RelativeLayout mRelativeLayout;
	/**
	 * Set to 0 at the start of each request's background work and to 1 on a network or JSON parse
	 * failure, then read in onPostExecute to choose the "Cannot Connect" message; every task
	 * writes the same field.
	 */
	int noconnectionFlag=0;
	LinearLayout Cards;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reqlater);
		
		Intent i = getIntent();
		Bundle extras=i.getExtras();
		// The launching intent must carry extras, since getExtras() is dereferenced directly;
		// "UserId" is the value sent with every request.
		userid=extras.getString("UserId");
		sos=extras.getString("sos");
		name=extras.getString("name");
		gender=extras.getString("gender");
		mAdView = (AdView) findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	  mContext = getApplicationContext();
	  mRelativeLayout = (RelativeLayout) findViewById(R.id.rl);
		// The ride list is requested as soon as the layout is set, so the cards appear without
		// user action.
		new AsyncCallergetRides().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is paused, resumed and destroyed alongside the activity's own lifecycle
		// callbacks.
		mAdView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.destroy();
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Applies the custom exit animation after the default back handling finishes the activity.
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
	/**
	 * Books seatsreq seats on trip booktripid for the current user and reports the server's answer
	 * in a dialog; the book-seat picker starts it after setting both fields.
	 */
	private class AsyncCallerbookSeat extends AsyncTask<String, Integer, JSONArray> {
    ProgressDialog pdLoading = new ProgressDialog(ReqLater.this);
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdLoading.setMessage("\tLoading...");
        pdLoading.show();
        // The dialog cannot be dismissed by back or outside taps, so it stays up until
        // onPostExecute dismisses it.
        pdLoading.setCancelable(false);
        pdLoading.setCanceledOnTouchOutside(false);
    }
    @Override
    protected JSONArray doInBackground(String... params) {
			JSONArray UserReqArray=new JSONArray();
        StringBuilder response = new StringBuilder();
        noconnectionFlag=0;
        try {
            URL url = new URL("https://rides.example/scripts/Pre/bookseat.php");
						// Each value is URL-encoded, so the body is plain ASCII form data, for
						// example UId=7&TId=42&SeatsReq=2.
						String urlParametersBook = "UId="+URLEncoder.encode(userid,"UTF-8")+
						"&TId="+URLEncoder.encode(booktripid,"UTF-8")+
						"&SeatsReq="+URLEncoder.encode(Integer.toString(seatsreq),"UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setConnectTimeout(30*1000);
						// Because the encoded body is ASCII, its byte count equals its character
						// count, matching what PrintWriter writes, so the declared fixed length
						// fits the body.
						conn.setFixedLengthStreamingMode(urlParametersBook.getBytes().length);
						conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(urlParametersBook);
            out.close();
            BufferedInputStream is =new  BufferedInputStream(conn.getInputStream());
            BufferedReader streamReader = new  BufferedReader(new InputStreamReader(is, "UTF-8"));
            String inputStr;
            // Lines are appended without separators; a JSON document does not depend on newlines,
            // so the joined text still parses.
            while ((inputStr = streamReader.readLine()) != null)
                response.append(inputStr);
						UserReqArray=new JSONArray(response.toString());
        }
        catch (IOException e){
        e.printStackTrace();
				noconnectionFlag=1;
				}
				catch (JSONException e) {
					e.printStackTrace();
					noconnectionFlag=1;
				}
        // On failure the empty array created above is returned and the flag tells onPostExecute
        // not to inspect it.
        return UserReqArray;
    }
    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
				if(noconnectionFlag==1)
				{
					Toast.makeText(ReqLater.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
				}
				else
				{
				try {
				// The reply is expected to be exactly one object with a "Message" key; any other
				// length shows the generic error toast.
				if(result.length()==1)
					{
					String Message=result.getJSONObject(0).getString("Message");
					// "Success" shows a confirmation whose OK button closes this activity;
					// "SeatsFull" shows a notice and keeps the list open so a smaller count can be
					// chosen.
					if(Message.equals("Success")){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReqLater.this);
						 
						// set dialog message
						alertDialogBuilder
							.setMessage("Your seats has been booked in this car.\nKindly keep in touch with the offeror")
							.setCancelable(false)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									// Finishing returns to the previous screen once the booking is
									// confirmed.
									finish();
								}
							  });
						 
							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();
							// show it
							alertDialog.show();
							}
					else if(Message.equals("SeatsFull")){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReqLater.this);
						 
						// set dialog message
						alertDialogBuilder
							.setMessage("The number of seat(s) requested is not available now!\nTry with a lesser number of seats.")
							.setCancelable(false)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							  });
						 
							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();
							// show it
							alertDialog.show();
							}
					}
				else
					{
					Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();
					}
			}
					catch (JSONException e){
						e.printStackTrace();
						Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();				}
		}
		// Reached after either branch, so the loading dialog closes whether the request succeeded,
		// failed or returned bad JSON.
		pdLoading.dismiss();
	}
}
	/**
	 * Posts the user id, parses the returned array of trip objects and adds one card per trip to
	 * mRelativeLayout, wiring the row's buttons to the booking and call tasks.
	 */
	private class AsyncCallergetRides extends AsyncTask<String, Integer, JSONArray> {
    ProgressDialog pdLoading = new ProgressDialog(ReqLater.this);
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
			JSONArray UserReqArray=new JSONArray();
        StringBuilder response = new StringBuilder();
        noconnectionFlag=0;
        try {
            URL url = new URL("https://rides.example/scripts/Pre/rideLists.php");
						String urlParametersList = "UId="+URLEncoder.encode(userid,"UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setConnectTimeout(30*1000);
						conn.setFixedLengthStreamingMode(urlParametersList.getBytes().length);
						conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(urlParametersList);
            out.close();
            BufferedInputStream is =new  BufferedInputStream(conn.getInputStream());
            BufferedReader streamReader = new  BufferedReader(new InputStreamReader(is, "UTF-8"));
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                response.append(inputStr);
						UserReqArray=new JSONArray(response.toString());
        }
        catch (IOException e){
        e.printStackTrace();
				noconnectionFlag=1;
				}
				catch (JSONException e) {
					e.printStackTrace();
					noconnectionFlag=1;
				}
        return UserReqArray;
    }
    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
				if(noconnectionFlag==1)
				{
					Toast.makeText(ReqLater.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
				}
				else
				{
				try {
				// An empty array "[]" parses without error and reaches the "No Trips Found!"
				// branch instead of the connection-error toast.
				if(result.length()>=1)
					{
					// These locals hide the activity's name and gender fields, so the loop's
					// assignments do not change those fields.
					String tripId,gender,contact,source,destination,datentime,seatsleft,name;TextView tv;
					// All five arrays share the result length so that index i refers to the same
					// trip in each.
					tvcontact=new TextView[result.length()];
					tvtripid=new TextView[result.length()];
					tvseatsavailable=new TextView[result.length()];
					Call=new Button[result.length()];
					Bookmyseat=new Button[result.length()];
					// Listeners are attached before the buttons get their ids; the ids are set
					// later in the loop, before any click can happen.
					for(int i=0;i<Bookmyseat.length;i++)
		{
			Bookmyseat[i]=new Button(mContext);
			Bookmyseat[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button's id equals its row index, so v.getId() picks that row's hidden
					// trip id and seat count.
					booktripid=(tvtripid[v.getId()]).getText().toString();
					seatsintrip=Integer.parseInt((tvseatsavailable[v.getId()]).getText().toString());
					List<String> listItems = new ArrayList<String>();
				    // One choice per remaining seat: with 3 seats left the list reads "1", "2",
				    // "3".
				    for(int i=1;i<=seatsintrip;i++){
				    	listItems.add(Integer.toString(i));
				    }

				    CharSequence[]  SeatsREQ = listItems.toArray(new CharSequence[listItems.size()]);

				    AlertDialog.Builder builder = new AlertDialog.Builder(ReqLater.this);
					builder.setTitle("Seats Required");
					builder.setItems(SeatsREQ, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							// which is the zero-based position tapped, so choosing "2" (which = 1)
							// sets seatsreq to 2.
							seatsreq=which+1;
							new AsyncCallerbookSeat().execute();
						}
					});
					builder.show();					
				}
			});			
			
		}
		for(int i=0;i<Call.length;i++)
		{
			Call[i]=new Button(mContext);
			Call[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both the trip id and the contact number are taken from the same row before
					// the call task runs, since it sends the trip id and dials callTo.
					booktripid=(tvtripid[v.getId()]).getText().toString();
					callTo=(tvcontact[v.getId()]).getText().toString();
					new AsyncCallerchargedcall().execute();
				}
			});			
			
		}
        for (int i=0;i<result.length();i++)
		                   {
		                      // getString throws JSONException for any missing key, which ends the
		                      // loop and shows the generic error toast; cards already added stay
		                      // on screen.
		                      JSONObject json_obj = result.getJSONObject(i);
		                        tripId = json_obj.getString("tripId");
							    gender = json_obj.getString("gender");
							    contact = json_obj.getString("contactNo");
							    source = json_obj.getString("source");
							    destination = json_obj.getString("destination");
							    datentime = json_obj.getString("dayntime");
							    seatsleft = json_obj.getString("SeatsLeft");
							    name = json_obj.getString("name");
        RelativeLayout.LayoutParams params1 =
          new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cards are stacked by id: card i gets id i+1 and is placed below id i, so the card at
        // index 2 (id 3) sits below the card at index 1 (id 2).
        if(i==0){
        	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        else{
        	params1.addRule(RelativeLayout.BELOW,i);
        }
			params1.setMargins(2, 2, 2, 2);
						final CardView card = new CardView(new ContextThemeWrapper(ReqLater.this, R.style.CardViewStyle),null,0);
						// Ids start at 1 so that each rule referring to a card id above matches
						// the card added one step earlier.
						card.setId((i+1));
						final LinearLayout cardInner=new LinearLayout(new ContextThemeWrapper(ReqLater.this, R.style.Widget_CardContent));
						final LinearLayout cardInner2=new LinearLayout(new ContextThemeWrapper(ReqLater.this, R.style.Widget_CardContent));
						final LinearLayout cardInner3=new LinearLayout(new ContextThemeWrapper(ReqLater.this, R.style.Widget_CardContent));
            cardInner.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
            cardInner2.setGravity(Gravity.RIGHT|Gravity.TOP);
            tv = new TextView(mContext);
						// The summary is built as HTML so that source and destination render bold,
						// with line breaks between fields.
						tv.setText(Html.fromHtml(name + "<br>Source:<br> <b>" + source + "</b><br>Destination: <br><b>" + destination + "</b><br>" + datentime + "<br>Seats Remaining: " + seatsleft + "<br>Gender: " + gender));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
						tv.setTextColor(Color.BLACK);
						// These hidden views only store per-row values for the click handlers,
						// indexed the same way as the buttons.
						tvcontact[i]=new TextView(mContext);
						tvcontact[i].setText(contact);
						tvcontact[i].setVisibility(View.GONE);
						tvtripid[i]=new TextView(mContext);
						tvtripid[i].setText(tripId);
						tvtripid[i].setVisibility(View.GONE);
						tvseatsavailable[i]=new TextView(mContext);
						tvseatsavailable[i].setText(seatsleft);
						tvseatsavailable[i].setVisibility(View.GONE);
						RelativeLayout.LayoutParams params2 =
          new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_BOTTOM,tv.getId());
			Call[i].setText("CALL");
			Call[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12.0f);
			// The id is the row index, which the click listeners use to look up the hidden row
			// data.
			Call[i].setId(i);
			
			Bookmyseat[i].setText("BOOK MY SEAT");
			Bookmyseat[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12.0f);
			Bookmyseat[i].setId(i);
			
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
           LinearLayout ll = new LinearLayout(mContext);
            ll.setGravity(Gravity.LEFT);
            // The book button sits in a bottom-right-aligned container, the call button in a
            // top-right-aligned one and the text in a third, all stacked inside the card.
            cardInner.addView(Bookmyseat[i], ll_params);
            cardInner2.addView(Call[i], ll_params);
            cardInner3.addView(tv);
        card.addView(cardInner);
        card.addView(cardInner3);
        card.addView(cardInner2);
						TextView tv2 = new TextView(mContext);
						tv2.setText(Html.fromHtml(name + "<br>Source:<br> <b>" + source + "</b><br>Destination: <br><b>" + destination + "</b><br>" + datentime + "<br>Seats Remaining: " + seatsleft + "<br>Gender: " + gender));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
						tv2.setTextColor(Color.BLACK);
						RelativeLayout.LayoutParams newParams =new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
						newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						newParams.addRule(RelativeLayout.ALIGN_BOTTOM,tv.getId());
            tv2.setLayoutParams(newParams);
						newParams.setMargins(5,5,5,5);

						// params1 carries the stacking rule chosen above, so cards must be added
						// in index order.
						mRelativeLayout.addView(card, params1);
		                   }
		       }
       else
       {
       	// Shown when the server returns an empty list.
       	Toast.makeText(ReqLater.this, "No Trips Found!", Toast.LENGTH_LONG).show();
       }
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();
		}
	  }
    pdLoading.dismiss();
}
}	
	/**
	 * Posts the user id and selected trip id and, if the server answers "Success", starts a phone
	 * call to callTo, the contact number copied from the tapped row.
	 */
	private class AsyncCallerchargedcall extends AsyncTask<String, Integer, JSONArray> {
    ProgressDialog pdLoading = new ProgressDialog(ReqLater.this);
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
			JSONArray UserReqArray=new JSONArray();
        StringBuilder response = new StringBuilder();
        // Reset here so a failure left over from an earlier task does not affect this result.
        noconnectionFlag=0;
        try {
            URL url = new URL("https://rides.example/scripts/Pre/chargedCall.php");
						String urlParametersCharge = "UId="+URLEncoder.encode(userid,"UTF-8")+
						"&TId="+URLEncoder.encode(booktripid,"UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setConnectTimeout(30*1000);
						conn.setFixedLengthStreamingMode(urlParametersCharge.getBytes().length);
						conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(urlParametersCharge);
            out.close();
            BufferedInputStream is =new  BufferedInputStream(conn.getInputStream());
            BufferedReader streamReader = new  BufferedReader(new InputStreamReader(is, "UTF-8"));
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                response.append(inputStr);
						UserReqArray=new JSONArray(response.toString());
        }
        catch (IOException e){
        e.printStackTrace();
				noconnectionFlag=1;
				}
				catch (JSONException e) {
					e.printStackTrace();
					noconnectionFlag=1;
				}
        return UserReqArray;
    }
    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
				if(noconnectionFlag==1){
					Toast.makeText(ReqLater.this, "Cannot Connect, please make sure you have an active internet connection", Toast.LENGTH_LONG).show();
				}
				else
				{
				try {
				// Only a single-object reply is examined; a "Message" other than "Success" shows
				// nothing.
				if(result.length()==1)
					{
					String Message=result.getJSONObject(0).getString("Message");
					if(Message.equals("Success")){
							// ACTION_CALL dials directly rather than opening the dialer, which
							// requires the call-phone permission at runtime.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+callTo));
							startActivity(intent);						}
				}
				else
					{
					Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();
					}
			}
					catch (JSONException e){
						// A malformed reply is only logged here, with no toast, before the loading
						// dialog is dismissed.
						e.printStackTrace();				}
		}
		pdLoading.dismiss();
	}
}
}
