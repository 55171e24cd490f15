/*
 * Shows the co-travellers of one trip as a stack of cards. onCreate reads the trip id from the
 * launching intent, loads a banner ad and starts a background task. That task posts the id to a
 * PHP script and parses the reply as a JSON array. onPostExecute splits the first object's
 * semicolon-joined fields into parallel lists and builds one card per name, each with a call
 * button and an ID button. Each button finds its row's contact number and user id through its view
 * id, which equals the row index into tvcontact and rid.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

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

public class SeeCoTravellers extends Activity {

    private Context mContext;
    /**
     * Set to 1 by the background task on any network or JSON parse failure, then read in
     * onPostExecute to pick the "Cannot Connect.." branch. It starts at 0 and nothing resets it.
     */
    int noconnectionFlag = 0;
    /**
     * Per-row arrays, allocated in onPostExecute with one slot per name. tvcontact and rid serve
     * as lookup tables indexed by button id.
     */
    TextView[] rid, tvcontact, tvseatsreq;
    Button[] Call, ViewID;
    RelativeLayout mRelativeLayout;
    String userid, name, sos, gender, tripid;
    AdView mAdView;
    /**
     * Kept in a field so onDestroy can cancel the running request.
     */
    AsyncTask<String, Integer, JSONArray> getcotrav;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seecotravellers);
        Intent intent = getIntent();
        // The launching intent must carry a TripId extra. getExtras() returns null when there are
        // no extras at all, and this line would then throw.
        tripid = intent.getExtras().getString("TripId");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mContext = getApplicationContext();
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl);
        // execute runs onPreExecute on the calling UI thread before it returns, so the loading
        // dialog is already showing when onCreate ends.
        getcotrav = new AsyncCallergetcotrav().execute();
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
        // cancel(true) may interrupt the background thread. A cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so no cards are added to a destroyed activity.
        getcotrav.cancel(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the exit transition of the finishing activity uses the
        // animation3/animation4 pair.
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    private class AsyncCallergetcotrav extends AsyncTask<String, Integer, JSONArray> {
        /**
         * Built with the activity context when the task object is created on the UI thread.
         */
        ProgressDialog pdLoading = new ProgressDialog(SeeCoTravellers.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading...");
            pdLoading.show();
            // Back and outside touches can't close the dialog, so the user waits until
            // onPostExecute dismisses it.
            pdLoading.setCancelable(false);
            pdLoading.setCanceledOnTouchOutside(false);

        }

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            try {
                URL url = new URL("https://carpool-service.example/scripts/Pre/getcotravellers.php");
                // The body is form-encoded as TId=<trip id>. Encoding keeps characters such as &
                // or = in the id from splitting the parameter.
                String urlParameterstrav = "TId=" +
                        URLEncoder.encode(tripid, "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(30000);
                // URLEncoder output is pure ASCII, so this byte count matches what the PrintWriter
                // writes and fixed-length streaming gets the exact body size.
                conn.setFixedLengthStreamingMode(urlParameterstrav.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParameterstrav);
                out.close();
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String inputStr;
                // Lines are joined without separators, which is harmless for JSON because newlines
                // are only whitespace there.
                while ((inputStr = streamReader.readLine()) != null)
                    response.append(inputStr);
                // The whole reply must be a JSON array; an object or an HTML error page raises
                // JSONException and takes the failure path.
                UserReqArray = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                noconnectionFlag = 1;
            }
            // On failure this is the empty array created above, never null.
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (noconnectionFlag == 1) {
                Toast.makeText(SeeCoTravellers.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Failures already took the branch above, so an empty array here means the
                    // server answered with "[]".
                    if (result.length() != 0) {
                        JSONObject json_obj = result.getJSONObject(0);
                        String names = json_obj.getString("Names");
                        String contacts = json_obj.getString("Contacts");
                        String ids = json_obj.getString("UserIDs");
                        String seatsreq = json_obj.getString("SeatsReqs");

                        // Names is split without a limit, so trailing empty entries are dropped,
                        // while the other three keep them with -1. For example, Names "A;B;" gives
                        // [A, B] but Contacts "1;2;" gives [1, 2, ""]. The row count follows
                        // names, and every other list needs at least that many entries, or get(i)
                        // below throws.
                        List<String> nameslist = new ArrayList<String>(Arrays.asList(names.split(";")));
                        List<String> contactslist = new ArrayList<String>(Arrays.asList(contacts.split(";", -1)));
                        List<String> userlist = new ArrayList<String>(Arrays.asList(ids.split(";", -1)));
                        List<String> seatslist = new ArrayList<String>(Arrays.asList(seatsreq.split(";", -1)));

                        // String.split on an empty Names value returns one empty string rather
                        // than an empty array, so this test is how a trip with nobody booked is
                        // detected.
                        if (nameslist.size() == 1 && nameslist.get(0).equals("")) {
                            Toast.makeText(SeeCoTravellers.this, "No co-travellers in this ride!", Toast.LENGTH_LONG).show();
                        } else {
                            // lenn fixes the row count, and every per-row array and the layout
                            // loop use it.
                            int lenn = nameslist.size();
                            tvcontact = new TextView[lenn];
                            Call = new Button[lenn];
                            rid = new TextView[lenn];
                            ViewID = new Button[lenn];
                            tvseatsreq = new TextView[lenn];

                            // Button ids equal their row index, used to look up the row's contact and user id
                            for (int i = 0; i < Call.length; i++) {
                                Call[i] = new Button(mContext);
                                Call[i].setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // ACTION_CALL places the call directly instead of opening
                                        // the dialer, which Android allows only when the
                                        // CALL_PHONE permission is granted. v.getId() is the row
                                        // index set in the layout loop before any button reaches
                                        // the screen.
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvcontact[v.getId()].getText()));
                                        startActivity(callIntent);
                                    }
                                });
                            }

                            for (int i = 0; i < ViewID.length; i++) {
                                ViewID[i] = new Button(mContext);
                                ViewID[i].setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SeeCoTravellers.this, Documents.class);
                                        Bundle bundle = new Bundle();
                                        // Passes the row's user id, read from its hidden rid view,
                                        // to the Documents screen.
                                        bundle.putString("UserId", rid[v.getId()].getText().toString());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.animation, R.anim.animation2);
                                    }
                                });
                            }

                            for (int i = 0; i < lenn; i++) {
                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                if (i == 0) {
                                    params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                } else {
                                    // Cards get id i + 1, so id i belongs to the card of row i -
                                    // 1. For row 2 the rule is BELOW 2, the card built for row 1.
                                    // Button ids also use i, but buttons sit inside cards, and
                                    // RelativeLayout resolves rules only against its direct
                                    // children, so the ids don't clash.
                                    params1.addRule(RelativeLayout.BELOW, i);
                                }
                                params1.setMargins(5, 5, 5, 5);
                                // ContextThemeWrapper applies CardViewStyle to the card; the other
                                // arguments are a null attribute set and a zero default style
                                // attribute.
                                CardView card = new CardView(new ContextThemeWrapper(SeeCoTravellers.this, R.style.CardViewStyle), null, 0);
                                card.setId(i + 1);
                                LinearLayout cardInner = new LinearLayout(new ContextThemeWrapper(SeeCoTravellers.this, R.style.Widget_CardContent));
                                TextView tv = new TextView(mContext);
                                // Name and seat count are both read at index i, so the lists must
                                // stay aligned by position.
                                tv.setText(Html.fromHtml("<b>" + nameslist.get(i) + ", " + seatslist.get(i) + " Seat(s) Booked</b>"));
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                                tv.setTextColor(Color.BLACK);
                                // Hidden views that keep the contact number and user id of each row
                                tvcontact[i] = new TextView(mContext);
                                tvcontact[i].setText(contactslist.get(i));
                                tvcontact[i].setVisibility(View.GONE);
                                rid[i] = new TextView(mContext);
                                rid[i].setText(userlist.get(i));
                                rid[i].setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params2.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
                                Call[i].setText("CALL REQUESTOR");
                                Call[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                                // Both buttons of a row share id i, which the click handlers above
                                // use as the array index.
                                Call[i].setId(i);
                                ViewID[i].setText("VIEW ID");
                                ViewID[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                                ViewID[i].setId(i);
                                cardInner.addView(tv);
                                cardInner.addView(Call[i]);
                                cardInner.addView(ViewID[i]);
                                card.addView(cardInner);
                                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params3.addRule(RelativeLayout.ALIGN_RIGHT, Call[i].getId());
                                // Only the card is added to the layout, and params1 gives it full
                                // width plus its stacking rule.
                                mRelativeLayout.addView(card, params1);

                            }

                        }
                    } else {
                        Toast.makeText(SeeCoTravellers.this, "Some Error Occurred!", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    // A missing key such as Names is only logged; no rows or message appear, and
                    // the dialog is still dismissed below.
                    e.printStackTrace();
                }
            }
            // Runs after every branch above, so the loading dialog never outlives the result
            // handling.
            pdLoading.dismiss();
        }
    }

}
