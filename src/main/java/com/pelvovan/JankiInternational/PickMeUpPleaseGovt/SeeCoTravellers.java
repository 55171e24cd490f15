/*
 * Lists the co-travellers of one trip, each with a Call button. onCreate reads the trip id from
 * the "TripId" extra and starts AsyncCallergetcotrav. That task POSTs the id to the co-travellers
 * script and expects an array whose first object holds "Names" and "Contacts" as
 * semicolon-separated strings. onPostExecute splits both strings, pairs them by position and adds
 * one CardView per name to the layout's RelativeLayout, chained vertically by id. noconnectionFlag
 * carries a network or parse failure from the background thread to the UI thread.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeCoTravellers extends Activity
{
	String userid,sos,name,gender,tripid;
	RelativeLayout mRelativeLayout;
	/**
	 * Parallel arrays indexed by co-traveller position. Each Call button's id is its index, which
	 * is used to look up the hidden contact view.
	 */
	TextView[] tvcontact;
	Button[] Call;
	private Context mContext;
	AdView mAdView;
	/**
	 * Starts at 0 and is set to 1 only by a failed request; this activity issues a single request,
	 * so nothing resets it.
	 */
	int noconnectionFlag =0;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seecotravellers);        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Only the trip id is read from the extras, and a missing extras bundle makes this line
        // throw.
        tripid = extras.getString("TripId");
        
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        mContext  = getApplicationContext();
        mRelativeLayout = (RelativeLayout)findViewById(R.id.rl);
        
        // The request starts right after setup, with the progress dialog shown over the empty
        // list.
        new AsyncCallergetcotrav().execute();
    }
	
	protected void onResume() {
	    super.onResume();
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
	    overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
	
	private class AsyncCallergetcotrav extends AsyncTask<String, Integer, JSONArray>
	{
     ProgressDialog pdLoading = new ProgressDialog(SeeCoTravellers.this);
      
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
			try 
			{
				URL url = new URL("https://carpool.example/scripts/Pre/getcotravellers.php");
				// URL-encoding keeps the body ASCII, so its character count matches the byte count
				// passed to setFixedLengthStreamingMode.
				String urlParameterstrav = "TId="+URLEncoder.encode(tripid, "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(30000);
	
				conn.setFixedLengthStreamingMode(urlParameterstrav.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParameterstrav);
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
				// Network and JSON failures both end here and are reported as "Cannot Connect..".
				e.printStackTrace();
				noconnectionFlag=1;
			}
			return UserReqArray;	    
	    }
	    @Override
	    protected void onPostExecute(JSONArray result) 
	    {
	        super.onPostExecute(result);
	        //this method will be running on UI thread
	        if(noconnectionFlag==1){Toast.makeText(SeeCoTravellers.this,"Cannot Connect..",Toast.LENGTH_LONG).show();}
	        else
	        {
	        try 
	        {
	        	// An empty array is reported as an error; otherwise only the first object is read.
	        	if(result.length()!=0)
	        	{
		        	JSONObject cotrav_obj = result.getJSONObject(0);
					//Collecting data
					String names = cotrav_obj.getString("Names");		
					String contacts = cotrav_obj.getString("Contacts");		
					//saving the co-travellers into respective lists 
					List<String> nameslist= new ArrayList<String>(Arrays.asList(names.split(";")));
					List<String> contactslist= new ArrayList<String>(Arrays.asList(contacts.split(";", -1)));
					
					// An empty Names string splits into a single empty element, which is how a
					// ride with no co-travellers is detected.
					if(nameslist.size()==1 && nameslist.get(0).isEmpty())
					{
						Toast.makeText(SeeCoTravellers.this, "No co-travellers in this ride!", Toast.LENGTH_LONG).show();
					}
					else
					{
					int lenn = nameslist.size();

	        		tvcontact = new TextView[lenn];
	        		Call= new Button[lenn];

	        		int i;
					// Each listener reads v.getId() when clicked, after setId(i) below has made it
					// the row index.
					for(i=0;i<Call.length;i++)
					{
						Call[i] = new Button(mContext);
						Call[i].setOnClickListener(new View.OnClickListener() 
						{
						    public void onClick(View v) 
						    {
						    	// Calls the clicked row's hidden contact number directly through
						    	// ACTION_CALL.
						    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvcontact[v.getId()].getText()));
				    			startActivity(intent); 	                   
						    }	
						});	
					}
					for(i=0;i<lenn;i++)
					{
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						// Card i gets id i+1 and sits below id i; for example, the second name
						// (i=1) has id 2 and is placed below card 1.
						if(i==0)
							params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);					
						else
							params1.addRule(RelativeLayout.BELOW, i);
						params1.setMargins(5, 5, 5, 5);
						CardView card = new CardView(new ContextThemeWrapper(SeeCoTravellers.this, R.style.CardViewStyle), null, 0);
						card.setId(i+1);
						LinearLayout cardInner = new LinearLayout(new ContextThemeWrapper(SeeCoTravellers.this, R.style.Widget_CardContent));
						// co-traveller name
						TextView tv =new TextView(mContext);
						tv.setText(Html.fromHtml("<b>"+nameslist.get(i)+"</b>"));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
						tv.setTextColor(Color.BLACK);
						tvcontact[i] = new TextView(mContext);
						// contactslist needs at least as many entries as nameslist, since get(i)
						// uses the name index.
						tvcontact[i].setText(contactslist.get(i));
						tvcontact[i].setVisibility(View.GONE);
						// layout aligned to the bottom of the name text
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
						// Call button
						Call[i].setText("Call");
						Call[i].setId(i);
						
						cardInner.addView(tv);
						cardInner.addView(Call[i],params2);

						card.addView(cardInner);
						RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params3.addRule(RelativeLayout.ALIGN_RIGHT,Call[i].getId());

						// Only the card is attached to the screen; params1 positions it in the
						// vertical chain.
						mRelativeLayout.addView(card,params1);
					}//end for


	        		}//end else
	        	}//end if	
	        	else
	        	{
	        		Toast.makeText(SeeCoTravellers.this, "Some Error Occurred!", Toast.LENGTH_LONG).show();
	        	}
			} 
	        catch (JSONException e) 
			{
				// JSON errors here are only logged, and any cards already added remain.
				e.printStackTrace();
			}
	        }
	        // Dismissed on every path, including connection failure and JSON errors.
	        pdLoading.dismiss();
		}	
	}//END
	
}
