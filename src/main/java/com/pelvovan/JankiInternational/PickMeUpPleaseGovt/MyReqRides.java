/*
 * Shows the rides the current user has requested as a stack of cards, each with a Call button that
 * dials that ride's contact number. onCreate reads the user's extras, starts the banner ad and
 * launches one background task. The task posts the user id to the server and parses the reply as a
 * JSON array, then builds one card per element on the UI thread. Hidden text views hold each row's
 * phone number in an array parallel to the buttons, and a button's id equals its row index, so a
 * click can find its number.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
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

public class MyReqRides extends Activity {
    LinearLayout Cards;
    String userid,booktripid,sos,name,gender;
    View CALL;
    AdView mAdView;
    private Context mContext;
    RelativeLayout mRelativeLayout;
    /**
     * Both arrays are sized in onPostExecute to the number of returned rides, and index i of each
     * belongs to the same card.
     */
    TextView[] tvcontact;
    Button[] Call;
    /**
     * Set by the background thread on any IO or JSON failure and read on the UI thread to decide
     * whether cards are built.
     */
    int noconnectionFlag=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreqrides);
        final Intent intent=getIntent();
        final Bundle extras=intent.getExtras();
        // UserId is required: it is URL-encoded into the request, and URLEncoder.encode throws on
        // a null value.
        userid=extras.getString("UserId");
        sos=extras.getString("sos");
        name=extras.getString("name");
        gender=extras.getString("gender");
        mAdView =(AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Used for the plain TextViews and Buttons, while cards are created from themed wrappers
        // around the activity.
        mContext=getApplicationContext();
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl);
        // The load runs once when the activity is created, and the result arrives in onPostExecute
        // on the main thread.
        new AsyncCallergetmyRides().execute();
    }
    @Override
    protected void onResume() {
        super.onResume();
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
        overridePendingTransition(R.anim.animation3,R.anim.animation4);
    }
    private class AsyncCallergetmyRides extends AsyncTask<String, Integer, JSONArray> {
        /**
         * Created along with the task on the UI thread in onCreate, so it belongs to this
         * activity's window.
         */
        ProgressDialog pdLoading = new ProgressDialog(MyReqRides.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            pdLoading.show();
            pdLoading.setCancelable(false);
            // The user cannot close the dialog; it stays up until onPostExecute dismisses it,
            // whichever way the load ends.
            pdLoading.setCanceledOnTouchOutside(false);
        }
        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            try {
                URL url = new URL("https://carpool.example/scripts/Pre/myRideReq.php");
                // The only form field is UId, URL-encoded so the body remains valid form data
                // whatever the id contains.
                String urlParametersList = "UId=" + URLEncoder.encode(userid, "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(30000);
                // The declared length must match the bytes written below; the encoded body is
                // ASCII, so its character count and byte count are equal.
                conn.setFixedLengthStreamingMode(urlParametersList.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParametersList);
                // Closing the writer sends the complete body; only after that is the response
                // read.
                out.close();
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String inputStr;
                // Lines are joined without separators, which JSON tolerates since line breaks may
                // only appear between tokens.
                while ((inputStr = streamReader.readLine()) != null)
                    response.append(inputStr);
                // Anything other than a JSON array in the reply throws JSONException and is
                // treated like a failed connection.
                UserReqArray = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                // On failure the empty array from the start of the method is returned, so the UI
                // step never receives null.
                e.printStackTrace();
                noconnectionFlag=1;
            }
            return UserReqArray;
        }
        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // Checking the flag first keeps a failed request from being shown as an empty list.
            if(noconnectionFlag==1)
                Toast.makeText(MyReqRides.this,"Cannot Connect..",Toast.LENGTH_LONG).show();
            else {
                try {
                    if(result.length()>=1) {
                        tvcontact = new TextView[result.length()];
                        Call=new Button[result.length()];
                        // Listeners are attached before the rows exist; each one reads tvcontact
                        // when tapped, by which time the second loop has filled the array.
                        for(int i=0;i<Call.length;i++) {
                            Call[i] = new Button(mContext);
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // which requires the CALL_PHONE permission.
                            Call[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The button id is its row index, used to look up the hidden contact number
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", tvcontact[v.getId()].getText().toString(), null));
                                    startActivity(callIntent);
                                }
                            });
                        }
                        // All eight keys must exist in each element; a missing one throws, ends
                        // the loop and leaves earlier cards on screen.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json_obj = result.getJSONObject(i);     //Get the JSONObject
                            String tripId = json_obj.getString("tripId");
                            String gender = json_obj.getString("gender");
                            String contact = json_obj.getString("contactNo");
                            String source = json_obj.getString("source");
                            String destination = json_obj.getString("destination");
                            String datentime = json_obj.getString("dayntime");
                            String seatsleft = json_obj.getString("SeatsLeft");
                            String name = json_obj.getString("ownerName");
                            RelativeLayout.LayoutParams params1;
                            params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Cards get id i + 1, so BELOW i places a card under its predecessor:
                            // row 1 gets id 2 and sits below id 1, the card of row 0, which is
                            // aligned to the parent's top.
                            if(i==0)
                                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            else
                                params1.addRule(RelativeLayout.BELOW,i);
                            params1.setMargins(5,5,5,5);
                            CardView card = new CardView(new ContextThemeWrapper(MyReqRides.this, R.style.CardViewStyle), null, 0);
                            card.setId(i + 1);
                            final LinearLayout cardInner = new LinearLayout(new ContextThemeWrapper(MyReqRides.this, R.style.Widget_CardContent));
                            TextView tv = new TextView(mContext);
                            // Server text is HTML-escaped before being placed between the fixed
                            // tags, so markup characters in a name or address are shown as plain
                            // text.
                            tv.setText(Html.fromHtml(TextUtils.htmlEncode(name) + "<br>Source:<br> <b>" + TextUtils.htmlEncode(source) + "</b><br>Destination: <br><b>" + TextUtils.htmlEncode(destination) + "</b><br>" + TextUtils.htmlEncode(datentime) + "<br>Seats Remaining: " + TextUtils.htmlEncode(seatsleft) + "<br>Gender: " + TextUtils.htmlEncode(gender) + "<br>Contact: " + TextUtils.htmlEncode(contact)));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            tv.setTextColor(Color.BLACK);
                            tvcontact[i] = new TextView(mContext);
                            tvcontact[i].setText(contact);
                            // Kept out of the layout; it exists only so the Call button can look
                            // up this row's number.
                            tvcontact[i].setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params2.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
                            Call[i].setText("Call");
                            // Setting the id to the row index is what lets the click handler pick
                            // tvcontact[i]; cards use i + 1, one higher.
                            Call[i].setId(i);
                            cardInner.addView(tv);
                            cardInner.addView(Call[i], params2);
                            card.addView(cardInner);
                            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params3.addRule(RelativeLayout.ALIGN_RIGHT, Call[i].getId());
                            mRelativeLayout.addView(card, params1);
                        }
                    }
                    else
                        Toast.makeText(MyReqRides.this, "No Trips Found!", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Dismissed after both branches so the blocking dialog always closes.
            pdLoading.dismiss();
        }
    }
}
