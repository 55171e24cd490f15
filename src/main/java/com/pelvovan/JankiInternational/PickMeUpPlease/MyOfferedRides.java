/*
 * Shows the current user's offered trips as a stack of cards, each with a button that opens the
 * co-traveller screen for that trip. onCreate reads the user id from the launching intent, starts
 * the ad banner and then runs AsyncCallergetmyRides. That task posts the id to the server off the
 * main thread and gets back a JSON array. Its onPostExecute builds one CardView per element into
 * the RelativeLayout rl, keeping each trip id in a hidden TextView whose index matches the
 * button's view id. The progress dialog blocks input from onPreExecute until that build finishes.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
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

public class MyOfferedRides extends Activity {
    String booktripid;
    /**
     * Per-row stores of trip ids; they are never attached to a layout and exist only so the click
     * handler can read a trip id back by row index.
     */
    TextView[] tvtripid;
    /**
     * One button per row; each button's view id is its row index, which the shared click code uses
     * to index tvtripid.
     */
    Button[] trav;
    View CALL;
    LinearLayout Cards;
    RelativeLayout mRelativeLayout;
    private Context mContext;
    String userid,sos, name, gender;
    /**
     * Set to 1 by doInBackground on any I/O or JSON parse failure and read by onPostExecute;
     * onCreate starts the task once per activity instance, so the flag is not reset.
     */
    int noconnectionFlag=0;
    AdView mAdView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myofferedrides);

        // The launching intent must carry extras: userid is sent to the server, while sos, name
        // and gender are only stored here.
        Intent intent=getIntent();
        Bundle extras = intent.getExtras();
        userid=extras.getString("UserId");
        sos=extras.getString("sos");
        name=extras.getString("name");
        gender=extras.getString("gender");

        mAdView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mContext = this.getApplicationContext();

        mRelativeLayout = (RelativeLayout)findViewById(R.id.rl);

        // Started last so that userid and mRelativeLayout are already set when the background and
        // post-execute steps read them.
        new AsyncCallergetmyRides().execute();
    }

    private class AsyncCallergetmyRides extends AsyncTask<String,Integer,JSONArray>{

        /**
         * Built when the task object is created on the main thread; a dialog needs the activity
         * context, not the application context held in mContext.
         */
        ProgressDialog pdLoading = new ProgressDialog(MyOfferedRides.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            pdLoading.show();
            // Non-cancelable and immune to outside touches, so the user cannot reach the
            // half-built list; onPostExecute dismisses it at its end.
            pdLoading.setCancelable(false);
            pdLoading.setCanceledOnTouchOutside(false);
        }

        @Override
        protected JSONArray doInBackground(String... params) {

            JSONArray UserReqArray = new JSONArray();

            StringBuilder response = new StringBuilder();
            try {
                URL url = new URL("https://carpool.example/scripts/Pre/myRideOffered.php");
                // URL-encoding keeps the body ASCII, so its character count equals its byte count;
                // for user id 42 the body is UId=42, six bytes.
                String urlParametersList = "UId=" + URLEncoder.encode(userid, "UTF-8");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // 30,000 ms bounds only the connect phase; no read timeout is set.
                conn.setConnectTimeout(30000);
                // Fixed-length streaming sends the body without buffering it and expects exactly
                // this many bytes, which the single print below writes.
                conn.setFixedLengthStreamingMode(urlParametersList.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParametersList);
                out.close();

                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks between tokens are only whitespace.
                while(true){
                    String inputStr = streamReader.readLine();
                    if(inputStr == null) break;
                    response.append(inputStr);
                }
                // The whole reply must be a JSON array; an object or a non-JSON page throws
                // JSONException and is reported as a connection failure.
                UserReqArray = new JSONArray(response.toString());

            } catch ( IOException | JSONException e) {
                e.printStackTrace();
                noconnectionFlag=1;
            }
            // On failure this is still the empty array made above, but onPostExecute checks the
            // flag before using it.
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            if(noconnectionFlag==1)
            {
                Toast.makeText(MyOfferedRides.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
            }else {
                try {
                    // An empty array from the server falls to the 'No Trips Found!' toast instead
                    // of building cards.
                    if(result.length()>=1){
                        tvtripid=new TextView[result.length()];
                        trav=new Button[result.length()];
                        // All buttons and listeners are made first and their ids are set later in
                        // the row loop; clicks can only arrive after this method returns on the
                        // main thread, so every id is in place by then.
                        for (int h=0;h<trav.length;h++) {
                            trav[h] = new Button(mContext);
                            trav[h].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // the button id is the row index into tvtripid
                                    Intent intent=new Intent(MyOfferedRides.this,SeeCoTravellers.class);
                                    Bundle extras=new Bundle();
                                    extras.putString("TripId",tvtripid[v.getId()].getText().toString());
                                    intent.putExtras(extras);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.animation, R.anim.animation2);
                                }});
                        }
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json_obj = result.getJSONObject(i);
                            String tripId=json_obj.getString("tripId");
                            String gender=json_obj.getString("gender");
                            // The value is discarded, but getString still throws JSONException
                            // when contactNo is missing, which stops card building at that row.
                            json_obj.getString("contactNo");
                            String source=json_obj.getString("source");
                            String destination=json_obj.getString("destination");
                            String datentime=json_obj.getString("dayntime");
                            String seatsleft=json_obj.getString("SeatsLeft");
                            // These locals shadow the activity's name and gender fields, so each
                            // card shows the offer owner's values, not the user's.
                            String name=json_obj.getString("ownerName");
                            String vno=json_obj.getString("VRegNo");

                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Cards form a vertical chain: card ids are i+1, so rule BELOW i names
                            // the previous card; for i=2 the card gets id 3 and sits below id 2,
                            // the card of row 1.
                            if (i==0) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            } else {
                                params1.addRule(RelativeLayout.BELOW, i);
                            }
                            params1.setMargins(2,2,2,2);

                            CardView cardView=new CardView(new ContextThemeWrapper(MyOfferedRides.this,R.style.CardViewStyle),null,0);
                            cardView.setId(i+1);
                            LinearLayout ll1 = new LinearLayout(new ContextThemeWrapper(MyOfferedRides.this,R.style.Widget_CardContent));
                            LinearLayout ll3 = new LinearLayout(new ContextThemeWrapper(MyOfferedRides.this,R.style.Widget_CardContent));
                            // CardView stacks its children like a FrameLayout, so this gravity
                            // puts the button in the card's lower right corner over the text held
                            // in ll3.
                            ll1.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                            TextView tv = new TextView(mContext);
                            // Html.fromHtml turns the br tags into line breaks and bolds the
                            // source and destination.
                            tv.setText(Html.fromHtml(name+"<br>Source:<br> <b>"+source+"</b><br>Destination: <br><b>"+destination+"</b><br>"+vno+"<br>"+datentime+"<br>Seats Remaining: "+seatsleft+"<br>Gender: "+gender));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                            tv.setTextColor(Color.BLACK);

                            // Index i matches the id given to trav[i] below, which is how the
                            // click handler finds this trip id.
                            tvtripid[i] = new TextView(mContext);
                            tvtripid[i].setText(tripId);
                            tvtripid[i].setVisibility(View.GONE);

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params2.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());

                            trav[i].setText("View your Co-travellers");
                            trav[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


                            // Button ids can equal card ids of other rows without clash, since
                            // RelativeLayout rules only resolve among its direct children, the
                            // cards.
                            trav[i].setId(i);

                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            ll3.addView(tv);
                            ll1.addView(trav[i], params2);

                            cardView.addView(ll1);
                            cardView.addView(ll3);

                            mRelativeLayout.addView(cardView, params1);
                        }
                    }else{
                        // Reached when the server returns an empty array.
                        Toast.makeText(MyOfferedRides.this, "No Trips Found!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed row stops the loop; cards already added stay on screen and no
                    // message is shown.
                    e.printStackTrace();
                }
            }
            // Runs after both branches, so the dialog closes whether the list loaded, was empty or
            // failed to connect.
            pdLoading.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, as the ads library
        // expects.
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
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, which finishes the activity, so this exit animation
        // replaces the default one.
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }
}
