/*
 * Verifies a user's mobile number with a one-time password before moving them on to NowOrLater.
 * The launching intent supplies the user's details, the OTP code, a send count and the contact
 * number. While the count allows, the send button texts the code through an SMS gateway and
 * reports the send to a count script. The verify button posts the typed code with the user id to a
 * verify script. Each request runs in its own AsyncTask, whose onPostExecute reads a JSON array
 * reply and either re-enables the pressed button or moves on.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class VerifyUser extends Activity {

    private View VOTP, SOTP;
    private EditText OTPC;
    /**
     * Values taken from the launching intent. otpcount is a decimal string kept in step with sends
     * made here, and recievedcode holds the trimmed code the user typed.
     */
    String userid, sos, name, gender, vreg, otpcode, otpcount, contact, recievedcode;
    private TextView OTPS;
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyuser);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent in = getIntent();
        // If the intent carries no extras, b is null and every read below throws.
        Bundle b = in.getExtras();
        userid = b.getString("UserId");
        sos = b.getString("sos");
        name = b.getString("name");
        vreg = b.getString("vreg");
        gender = b.getString("gender");
        otpcode = b.getString("otpcode");
        // The count is read under the key optcount, so the sender must use that exact key.
        otpcount = b.getString("optcount");
        contact = b.getString("contact");

        VOTP = findViewById(R.id.VerifyOTP);
        OTPC = (EditText) findViewById(R.id.OTPCode);
        SOTP = findViewById(R.id.SendOTP);
        OTPS = (TextView) findViewById(R.id.OTPSent);

        VOTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays disabled until AsyncCallerVOTP answers, so repeated taps can't post the
                // code twice.
                VOTP.setEnabled(false);
                // Read on the UI thread and kept in a field, because doInBackground must not touch
                // the EditText.
                recievedcode = OTPC.getText().toString().trim();
                new AsyncCallerVOTP().execute();
            }
        });

        SOTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // parseInt throws NumberFormatException if the count is missing or not a number.
                // Sends are allowed while the count is 10 or less: with a count of 10 one more
                // send goes out, the count becomes 11 and the next tap only shows the limit
                // message.
                if (Integer.parseInt(otpcount) <= 10) {
                    SOTP.setEnabled(false);
                    // Since Android 3.0, execute runs tasks one after another on a single
                    // background thread, so the SMS request completes before the count report
                    // starts.
                    new AsyncCallerSendOTP().execute();
                    new AsyncCallerSendOTPcount().execute();
                    // The local count rises at tap time, whether or not the SMS send later
                    // succeeds.
                    otpcount = Integer.toString(Integer.parseInt(otpcount) + 1);
                } else {
                    Toast.makeText(VerifyUser.this, "You have exceeded the limit to send OTP. Kindly contact us.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    /**
     * Reports one OTP send for this user to the server. It shows no dialog, and its onPostExecute
     * only calls the superclass, so a failure is only logged.
     */
    private class AsyncCallerSendOTPcount extends AsyncTask<String, Integer, JSONArray> {
        ProgressDialog pdLoading = new ProgressDialog(VerifyUser.this);
        int noconnectionFlag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            noconnectionFlag = 0;
            try {
                URL url = new URL("http://carpool-service.example/scripts/sendOTPcount.php");
                // The body is UId=<user id>, encoded so symbols in the id can't break the form
                // field.
                String urlParametersCount = "UId=" +
                        URLEncoder.encode(userid, "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(30000);
                // Byte length of the ASCII form body, which fixed-length streaming needs up front.
                conn.setFixedLengthStreamingMode(urlParametersCount.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParametersCount);
                out.close();
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    response.append(inputStr);
                UserReqArray = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                noconnectionFlag = 1;
            }
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
        }
    }

    private class AsyncCallerSendOTP extends AsyncTask<String, Integer, JSONArray> {
        ProgressDialog pdLoading = new ProgressDialog(VerifyUser.this);
        /**
         * Each task instance has its own flag: it is reset to 0 at the start of doInBackground and
         * set to 1 on failure.
         */
        int noconnectionFlag;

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
            JSONArray SMSResponse = new JSONArray();
            StringBuilder response = new StringBuilder();
            noconnectionFlag = 0;
            try {
                // Sends the SMS with a GET request, the HttpURLConnection default. otpcode and
                // contact are encoded here, while the fixed message text is already
                // percent-encoded in the literal.
                URL url = new URL("http://sms.hspsms.com/sendSMS?username=Carpool%20Service&message=Hi,%20your%20Carpool%20Service%20Mobile%20Verification%20One%20Time%20Password%20(OTP)%20is%20" + URLEncoder.encode(otpcode, "UTF-8") + ".%0AThank%20you%20for%20registering%20with%20us.&sendername=CPLSVC&smstype=TRANS&numbers=" + URLEncoder.encode(contact, "UTF-8") + "&apikey=YOUR_SMS_API_KEY");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                noconnectionFlag = 0;
                // getInputStream opens the connection and throws IOException on an HTTP error
                // status, which leads to the "Cannot Connect.." message.
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    response.append(inputStr);
                conn.setConnectTimeout(30000);
                // The gateway reply must be a JSON array whose first object carries responseCode.
                SMSResponse = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                noconnectionFlag = 1;
            }
            return SMSResponse;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (noconnectionFlag == 1) {
                Toast.makeText(VerifyUser.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
                SOTP.setEnabled(true);
            } else {
                try {
                    String responseCode = result.getJSONObject(0).getString("responseCode");
                    // Only this exact responseCode text, capitals included, counts as success; any
                    // other text is treated as an error and re-enables the send button.
                    if (responseCode.equals("Message SuccessFully Submitted")) {
                        // After a successful send the send button is hidden for the rest of this
                        // screen's life, and OTPS shows the number the code went to.
                        SOTP.setVisibility(View.GONE);
                        OTPS.setText("OTP SENT TO YOUR NUMBER\n" + contact);
                        OTPS.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(VerifyUser.this, "There was some error..", Toast.LENGTH_LONG).show();
                        SOTP.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyUser.this, "There was some error..", Toast.LENGTH_LONG).show();
                    // A reply without responseCode, or an empty array, lands here and lets the
                    // user try sending again.
                    SOTP.setEnabled(true);
                }
            }
            pdLoading.dismiss();
        }
    }

    private class AsyncCallerVOTP extends AsyncTask<String, Integer, JSONArray> {
        ProgressDialog pdLoading = new ProgressDialog(VerifyUser.this);
        int noconnectionFlag;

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
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            noconnectionFlag = 0;
            try {
                URL url = new URL("http://carpool-service.example/scripts/verifyOTP.php");
                String urlParametersVerify = "UId=" +
                        URLEncoder.encode(userid, "UTF-8") + "&OTP=" + URLEncoder.encode(recievedcode,"UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(30000);
                conn.setFixedLengthStreamingMode(urlParametersVerify.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParametersVerify);
                out.close();
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    response.append(inputStr);
                UserReqArray = new JSONArray(response.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                noconnectionFlag = 1;
            }
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (noconnectionFlag == 1) {
                Toast.makeText(VerifyUser.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
                // Re-enabled so the user can retry after a connection or parse failure.
                VOTP.setEnabled(true);
            } else {
                try {
                    // Exactly one object is expected; an empty or longer array shows a generic
                    // error and lets the user retry.
                    if (result.length() == 1) {
                        String Message = result.getJSONObject(0).getString("Message");
                        // Only the Message values OTPInvalid and Success are acted on.
                        if (Message.equals("OTPInvalid")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VerifyUser.this);
                            alertDialogBuilder.setMessage("You have provided wrong OTP").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                            // Re-enabled so the user can correct the code and verify again.
                            VOTP.setEnabled(true);

                        } else if (Message.equals("Success")) {
                            Toast.makeText(VerifyUser.this, "Your mobile number has been successfully verified", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(VerifyUser.this, NowOrLater.class);
                            // Only the user details go on to NowOrLater; the OTP code, count and
                            // contact are not passed.
                            Bundle b = new Bundle();
                            b.putString("UserId", userid);
                            b.putString("sos", sos);
                            b.putString("name", name);
                            b.putString("vreg", vreg);
                            b.putString("gender", gender);
                            VOTP.setEnabled(true);
                            i.putExtras(b);
                            // Calling finish before startActivity still starts NowOrLater, and it
                            // takes this screen off the back stack, so Back from there doesn't
                            // return to verification.
                            finish();
                            startActivity(i);
                            overridePendingTransition(R.anim.animation, R.anim.animation2);
                        }
                    } else {
                        Toast.makeText(VerifyUser.this, "Something went wrong..", Toast.LENGTH_LONG).show();
                        VOTP.setEnabled(true);
                    }

                } catch (JSONException e) {
                    // A reply object without Message is only logged here.
                    e.printStackTrace();
                }
            }
            // Dismissed after every branch, including the JSON error one.
            pdLoading.dismiss();
        }
    }

}
