/*
 * Shows the rides offered to the user as cards and lets them book a seat or call the offeror.
 * onCreate reads the user id from the launching intent and starts AsyncCallergetRides. That task
 * POSTs the id to the ride-list script and, on the UI thread, builds one CardView per returned
 * ride inside the layout's RelativeLayout. Each card's "Book My Seat" button stores its trip id in
 * booktripid and starts AsyncCallerbookSeat, which POSTs the user and trip ids and shows a
 * confirmation dialog that finishes the activity on success. Both tasks share noconnectionFlag:
 * doInBackground sets it and onPostExecute reads it to choose the "Cannot Connect.." toast.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqLater extends Activity
{
	/**
	 * userid comes from the "UserId" extra and is sent with both requests. booktripid is written
	 * by a Book My Seat click just before AsyncCallerbookSeat starts, and its doInBackground reads
	 * it, so it must be set before execute.
	 */
	String userid,sos,name,gender,booktripid;
	RelativeLayout mRelativeLayout;
	/**
	 * Parallel arrays sized to the ride count: index i holds row i's hidden contact and trip-id
	 * views and its two buttons. The button ids equal i, so the click listeners can index back
	 * into these arrays.
	 */
	TextView[] tvcontact,tvtripid;
	Button[] Call,Bookmyseat;
	private Context mContext;
	View CALL;
	LinearLayout Cards;
	AdView mAdView;
	/**
	 * Set to 1 by either task's doInBackground when the request or JSON parsing fails.
	 * onPostExecute checks this flag rather than the result, because a failed request still
	 * returns an empty array.
	 */
	int noconnectionFlag =0;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reqlater);        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // extras is dereferenced without a check, so the launching intent must carry an extras
        // bundle or this line throws.
        userid = extras.getString("UserId");
        sos = extras.getString("sos");
        name = extras.getString("name");
        gender =extras.getString("gender");
        
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        // The application context creates the plain text views and buttons. The CardViews and
        // their inner layouts use ReqLater.this wrapped in a theme so the card styles apply.
        mContext  = getApplicationContext();
        mRelativeLayout = (RelativeLayout)findViewById(R.id.rl);
        
        // The fetch starts as soon as the layout is set, so the progress dialog covers the empty
        // ride area until the list arrives.
        new AsyncCallergetRides().execute();
    }
	
	protected void onResume() {
	    super.onResume();
	    // AdView lifecycle calls are forwarded so the ad pauses, resumes and is destroyed along
	    // with the activity.
	    mAdView.resume();
	  }
	protected void onPause() {
	    super.onPause();
	    mAdView.pause();
	  }
	  /** Called before the activity is destroyed */
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    mAdView.destroy();
	  }
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // Applies the custom animation pair after the default back handling has finished the
	    // activity.
	    overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
	
	/**
	 * Books the seat named by booktripid for userid; it is started only from a Book My Seat click.
	 */
	private class AsyncCallerbookSeat extends AsyncTask<String, Integer, JSONArray>
	{
     ProgressDialog pdLoading = new ProgressDialog(ReqLater.this);
      
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        //this method will be running on UI thread
	        pdLoading.setMessage("\tLoading...");
	        pdLoading.show();
	        // Cancelling is disabled so the user cannot dismiss the dialog while the request is
	        // pending; onPostExecute dismisses it on every path.
	        pdLoading.setCancelable(false);
	        pdLoading.setCanceledOnTouchOutside(false);
	    }
	    @Override
	    protected JSONArray doInBackground(String... params) 
	    {
	    	JSONArray UserReqArray = new JSONArray();
			StringBuilder response = new StringBuilder();
			// Reset here because the flag is shared with the ride-list task and may still hold 1
			// from an earlier failure.
			noconnectionFlag=0;
			try 
			{
			URL url = new URL("https://carpool.example/scripts/Pre/bookseat.php");
				// Both values are URL-encoded, so the body is ASCII and its character count equals
				// the byte count used for fixed-length streaming below; for example, UId 42 and
				// TId 7 give "UId=42&TId=7", which is 12 bytes.
				String urlParametersBook = "UId="+ URLEncoder.encode(userid, "UTF-8") + "&TId="+ URLEncoder.encode(booktripid, "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(30000);

				// Fixed-length mode streams the body without buffering it and requires exactly
				// this many bytes to be written, which printing the same string does.
				conn.setFixedLengthStreamingMode(urlParametersBook.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParametersBook);
				out.close();

				// Getting the input stream waits for the reply. Lines are joined without their
				// line breaks before parsing, and JSON treats breaks between tokens as whitespace,
				// so the parse is unaffected.
				BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
				response.append(inputStr);
				UserReqArray = new JSONArray(response.toString());
			} 
			catch (IOException |JSONException e) 
			{
				e.printStackTrace();
				noconnectionFlag=1;
			}
			// On failure this is still the empty array created above and is never null, so
			// onPostExecute can call length() on it.
			return UserReqArray;	    
	    }
	    @Override
	    protected void onPostExecute(JSONArray result) 
	    {
	        super.onPostExecute(result);
	        //this method will be running on UI thread
	        if(noconnectionFlag==1){Toast.makeText(ReqLater.this,"Cannot Connect..",Toast.LENGTH_LONG).show();}
	        else
	        {
	        try 
	        {
	        	// Any answer with more or fewer than one element, or a Message other than "Success",
	        	// is treated as an error.
	        	if(result.length()==1)
	        	{
		        	JSONObject  booked_obj = result.getJSONObject(0);
		    	 	String message = booked_obj.getString("Message"); 
		    	 	if(message.equals("Success"))
		    	 	{
		    	 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReqLater.this);
						// set dialog message
						alertDialogBuilder.setMessage("Your seats has been booked in this car. Kindly keep in touch with the offeror")
								.setCancelable(false)
								.setPositiveButton("OK",new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int id) 
									{
										dialog.cancel();
										// Closing the dialog also finishes the activity, returning
										// to the screen that launched it.
										finish();
									}
							  	});
						// create alert dialog
						AlertDialog alert = alertDialogBuilder.create();
						// show it
						alert.show();
		    	 	}
		    	 	else
		    	 	{
		    	 		Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();
		    	 	}
	        	}
	        	else
	        	{
	        		Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();
	        	}
			} 
	        catch (JSONException e) 
			{
				e.printStackTrace();
				Toast.makeText(ReqLater.this, "Some Error has occurred!", Toast.LENGTH_LONG).show();
			}
	        }
	        pdLoading.dismiss();
		}	
	}//END
	
	/**
	 * Loads the ride list for userid and builds the cards; it runs once, from onCreate.
	 */
	private class AsyncCallergetRides extends AsyncTask<String, Integer, JSONArray>
	{
     ProgressDialog pdLoading = new ProgressDialog(ReqLater.this);
      
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        //this method will be running on UI thread
	        pdLoading.setMessage("\tLoading...");
	        pdLoading.show();
	        pdLoading.setCancelable(false);
	        pdLoading.setCanceledOnTouchOutside(false);
	    }
	    @Override
	    protected JSONArray doInBackground(String... params) 
	    {
	    	JSONArray UserReqArray = new JSONArray();
			StringBuilder response = new StringBuilder();
			noconnectionFlag=0;
			try 
			{
			URL url = new URL("https://carpool.example/scripts/Pre/rideLists.php");
				String urlParametersList = "UId="+ URLEncoder.encode(userid, "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(30000);

				conn.setFixedLengthStreamingMode(urlParametersList.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParametersList);
				out.close();

				BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
				response.append(inputStr);
				UserReqArray = new JSONArray(response.toString());
			} 
			catch (IOException |JSONException e) 
			{
				e.printStackTrace();
				noconnectionFlag=1;
			}
			return UserReqArray;	    
	    }

	    @Override
	    protected void onPostExecute(JSONArray result) {
	        super.onPostExecute(result);
	        //this method will be running on UI thread
	        if(noconnectionFlag==1){Toast.makeText(ReqLater.this,"Cannot Connect..",Toast.LENGTH_LONG).show();}
	        else
	        {
	        try 
	        {
	        	// An empty array means no rides, and shows "No Trips Found!" instead of building
	        	// cards.
	        	if(result.length()>=1)
	        	{
	        		tvcontact = new TextView[result.length()];
	        		tvtripid = new TextView[result.length()];
	        		Call= new Button[result.length()];
	        		Bookmyseat = new Button[result.length()];
	        		int i;
	        		// Buttons and listeners are made before the rows are built. Each listener
	        		// reads v.getId() at click time, after setId(i) below has made the id the row
	        		// index.
	        		for(i=0;i<Bookmyseat.length;i++)
					{
						Bookmyseat[i] = new Button(mContext);
						Bookmyseat[i].setOnClickListener(new View.OnClickListener() 
						{
						    public void onClick(View v) 
						    {
						    	// The button id is its row index (set below), so v.getId() picks
						    	// this ride's trip id from tvtripid.
						    	booktripid = tvtripid[v.getId()].getText().toString();
						    	new AsyncCallerbookSeat().execute();
						    }	
						});	
					}
					for(i=0;i<Call.length;i++)
					{
						Call[i] = new Button(mContext);
						Call[i].setOnClickListener(new View.OnClickListener() 
						{
						    public void onClick(View v) 
						    {
						    	// The number comes from the clicked row's hidden contact view.
						    	// ACTION_CALL starts the call directly instead of opening the
						    	// dialer.
						    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvcontact[v.getId()].getText()));
				    			startActivity(intent); 	                   
						    }	
						});	
					}
	        		for(i=0;i<result.length();i++) 
					{
						JSONObject json_obj = result.getJSONObject(i);  
						// These locals shadow the activity's name and gender fields, so the values
						// taken from the intent stay unchanged. A missing key throws
						// JSONException, which ends the loop and leaves the cards already added on
						// screen.
						String tripId = json_obj.getString("tripId");		
						String gender = json_obj.getString("gender");		
						String contact = json_obj.getString("contactNo");
						String source = json_obj.getString("source");		
						String destination = json_obj.getString("destination");		
						String datentime = json_obj.getString("dayntime");
						String seatsleft = json_obj.getString("SeatsLeft");
						String name = json_obj.getString("name");
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						// Cards are chained vertically: card i gets id i+1 and is placed below id
						// i, the previous card. For example, the third ride (i=2) gets id 3 and
						// sits below id 2, the second ride's card.
						if(i==0)
							params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);					
						else
							params1.addRule(RelativeLayout.BELOW,i);
						params1.setMargins(5, 5, 5, 5);
						CardView card = new CardView(new ContextThemeWrapper(ReqLater.this, R.style.CardViewStyle), null, 0);
						card.setId(i+1);
						LinearLayout cardInner = new LinearLayout(new ContextThemeWrapper(ReqLater.this, R.style.Widget_CardContent));
						// trip details
						TextView tv =new TextView(mContext);
						// Server values are inserted into HTML so that source and destination
						// render bold.
						tv.setText(Html.fromHtml(name+
						"<br>Source:<br> <b>"+source+"</b><br>"+
						"Destination: <br><b>"+destination+"</b><br>"+datentime+
						"<br>Seats Remaining: "+seatsleft+
						"<br>Gender: "+gender+
						"<br>Contact: "+contact));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
						tv.setTextColor(Color.BLACK);
						// These hidden views are never added to a layout; they only store the
						// row's contact number and trip id for the click listeners.
						tvcontact[i] = new TextView(mContext);
						tvcontact[i].setText(contact);
						tvcontact[i].setVisibility(View.GONE);
						tvtripid[i] = new TextView(mContext);
						tvtripid[i].setText(tripId);
						tvtripid[i].setVisibility(View.GONE);
						// layout aligned to the bottom of the details text
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
						// Call button
						Call[i].setText("Call");
						// Both buttons in a row get id i, the row index, which is how their
						// listeners find the row's data.
						Call[i].setId(i);
						// layout to the right of the Call button
						RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParam.addRule(RelativeLayout.RIGHT_OF, Call[i].getId());																																										
						// Book My Seat button
						Bookmyseat[i].setText("Book My Seat");
						Bookmyseat[i].setId(i);

						cardInner.addView(tv);
						cardInner.addView(Call[i],params2);
						cardInner.addView(Bookmyseat[i],layoutParam);
						card.addView(cardInner);
						TextView tv2= new TextView(mContext);
						tv2.setText(name+
			        		"\nSource: "+source+
			        		"\nDestination: "+destination+"\n"+datentime+
			        		"\nSeats Remaining: "+seatsleft+
			        		"\nGender: "+gender+
			        		"\nContact: "+contact);
						tv2.setText(Html.fromHtml(name+
							"<br>Source:<br> <b>"+source+"</b><br>"+
			        		"Destination: <br><b>"+destination+"</b><br>"+datentime+
			        		"<br>Seats Remaining: "+seatsleft+
			        		"<br>Gender: "+gender+
			        		"<br>Contact: "+contact));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
						tv2.setTextColor(Color.BLACK);
						RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						newParams.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
						newParams.setMargins(5, 5, 5, 5);
						tv2.setLayoutParams(newParams);
						// Only the card is attached to the screen's RelativeLayout; params1
						// carries its position in the vertical chain.
						mRelativeLayout.addView(card,params1);
					}//end for
	        	}//end if	
	        	else
	        	{
	        		Toast.makeText(ReqLater.this, "No Trips Found!", Toast.LENGTH_LONG).show();
	        	}
			} 
	        catch (JSONException e) 
			{
				// JSON errors while building the list are only logged: no toast is shown, and
				// cards built so far remain.
				e.printStackTrace();
			}
	        }
	        // Reached on every path, including connection failure and JSON errors, so the dialog
	        // never stays open.
	        pdLoading.dismiss();
	    }
	}//END

}
