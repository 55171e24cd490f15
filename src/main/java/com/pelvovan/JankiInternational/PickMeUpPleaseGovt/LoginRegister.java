/*
 * Collects a long sign-up form, checks it on the device and, once the user accepts the terms,
 * posts it to a registration script on a background thread and shows the server's reply. onCreate
 * binds the views, builds a device identifier from the device ID and both SIM subscriber IDs, and
 * wires the listeners. The date picker feeds updateLabel, which fills the birth-date field and
 * sets the age field that the Register handler checks later. The Register handler copies every
 * input into string fields, and AsyncCallerRegister reads them off the main thread to build the
 * request body, so they must be set before execute is called. The vehicle-sharing choice decides
 * which fields are required and whether the vehicle flag is sent as "1" or "0".
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import com.pelvovan.JankiInternational.PickMeUpPlease.TelephonyInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegister extends Activity{
    ProgressDialog pdLoading;
    AdView mAdView;
    /**
     * Plain-string copies of the form, set by the Register click handler and read later by
     * AsyncCallerRegister; imei holds the composite device string built in onCreate and vreg holds
     * the "1"/"0" vehicle flag set by the confirm dialog.
     */
    String imei,fn,ln,em,pass1,pass2,isd,cn,addr,cty,state,cntry,addro,cityo,stateo,hlat,hlong,olat,olong,vno,vclr,vnm,rceg,rcch,rconm,poolc,sos,sosisd,gnd,dob,vreg,panc;
    /**
     * Input views bound once in onCreate from the loginregister layout; the vehicle ones are shown
     * or hidden by the sharing choice but are read on every Register click either way.
     */
    private EditText FN,LN,EM,P1,P2,ISD,CNO,ADDR,CTY,STATE,CNTRY,ADDRO,CITYO,STATEO,HLAT,HLONG,OLAT,OLONG,PAN,VNO,VNAME,RCeg,RCchas,RConm,SOSISD,SOS,DOB;
    private RadioGroup PoolCar,Rgnd,RVCLR;
    private TextView TermsC,VCLR;
    private RadioButton YesPool,Bgnd,BVCLR,BTNSelected;
    private View REG,PTM;
    /**
     * Whole years of age, written only by updateLabel; it stays 0 until a birth date has been
     * picked.
     */
    int age;
    /**
     * myCalendar holds the picked date and also seeds the picker, so the first open shows the
     * current date; dobCal receives a copy for the age sum, and todayCal is read once here, so age
     * is measured against the moment the screen was created.
     */
    Calendar myCalendar = Calendar.getInstance();
    Calendar dobCal= Calendar.getInstance();
    Calendar todayCal= Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginregister);
        // The banner ad is loaded as soon as the layout is set; its pause, resume and destroy
        // calls follow the activity lifecycle further down.
        mAdView  = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // getDeviceId needs the phone-state permission granted to the app; the other two SIM
        // subscriber IDs come from the TelephonyInfo helper.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
        String imsiSIM1 = telephonyInfo.getImsiSIM1();
        String imsiSIM2 = telephonyInfo.getImsiSIM2();
        // Joins the three IDs as device ID, semicolon, first SIM ID, comma, second SIM ID; with
        // IDs "A", "B" and "C" the result is "A;B,C", and any null part turns into the text "null"
        // through string concatenation.
        imei = imei + ";" + imsiSIM1 + "," + imsiSIM2;
        // A single progress dialog is reused for every attempt: it is shown at the start of each
        // Register click and must be dismissed by each path that ends the attempt.
        pdLoading = new ProgressDialog(this);
        FN = (EditText) findViewById(R.id.FN);
        LN = (EditText) findViewById(R.id.LN);
        DOB = (EditText) findViewById(R.id.DOB);
        EM = (EditText) findViewById(R.id.EM);
        P1 = (EditText) findViewById(R.id.PASS1);
        P2 = (EditText) findViewById(R.id.PASS2);
        ISD = (EditText) findViewById(R.id.ISD);
        CNO = (EditText) findViewById(R.id.CN);
        ADDR = (EditText) findViewById(R.id.ADDR);
        CTY = (EditText) findViewById(R.id.CITY);
        STATE = (EditText) findViewById(R.id.STATE);
        CNTRY = (EditText) findViewById(R.id.COUNTRY);
        ADDRO = (EditText) findViewById(R.id.ADDRO);
        CITYO = (EditText) findViewById(R.id.CITYO);
        STATEO = (EditText) findViewById(R.id.STATEO);
        HLAT = (EditText) findViewById(R.id.HLAT);
        HLONG = (EditText) findViewById(R.id.HLONG);
        OLAT = (EditText) findViewById(R.id.OLAT);
        OLONG = (EditText) findViewById(R.id.OLONG);
        PAN = (EditText) findViewById(R.id.PANCardNo);
        VNO = (EditText) findViewById(R.id.VEHICLENO);
        VCLR = (TextView) findViewById(R.id.COLOR);
        RVCLR = (RadioGroup)findViewById(R.id.radioVColor);
        VNAME = (EditText) findViewById(R.id.VEHICLENAME);
        PoolCar = (RadioGroup)findViewById(R.id.radioVehiclePool);
        RCeg = (EditText) findViewById(R.id.RCegNo);
        RCchas = (EditText) findViewById(R.id.RCchNo);
        RConm = (EditText) findViewById(R.id.RCOwNm);
        YesPool = (RadioButton) findViewById(R.id.YES);
        Rgnd = (RadioGroup)findViewById(R.id.radioGender);
        SOSISD = (EditText) findViewById(R.id.ISDSOS);
        SOS = (EditText) findViewById(R.id.CNSOS);
        REG = findViewById(R.id.Register);
        PTM = findViewById(R.id.Paytm);
        TermsC = (TextView) findViewById(R.id.Step3);
        // Writes the picked year, month and day into myCalendar and refreshes the label;
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.getTime();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        DOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at myCalendar's current value, so reopening it starts at the
                // date picked last time.
                new DatePickerDialog(LoginRegister.this , date,myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        PTM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Opens the Paytm screen
                Intent intent = new Intent(LoginRegister.this, Paytm.class);
                startActivity(intent);
            }
        });
        // Visibility follows the YES button alone; GONE removes the vehicle fields from the
        // layout, but their text is kept and still read and sent on Register.
        PoolCar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (YesPool.isChecked()) {
                    VNO.setVisibility(View.VISIBLE);
                    VCLR.setVisibility(View.VISIBLE);
                    RVCLR.setVisibility(View.VISIBLE);
                    VNAME.setVisibility(View.VISIBLE);
                    RCeg.setVisibility(View.VISIBLE);
                    RCchas.setVisibility(View.VISIBLE);
                    RConm.setVisibility(View.VISIBLE);
                }
                else{
                    VNO.setVisibility(View.GONE);
                    VCLR.setVisibility(View.GONE);
                    RVCLR.setVisibility(View.GONE);
                    VNAME.setVisibility(View.GONE);
                    RCeg.setVisibility(View.GONE);
                    RCchas.setVisibility(View.GONE);
                    RConm.setVisibility(View.GONE);
                }
            }
        });
        TermsC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginRegister.this, TandC.class);
                startActivity(i);
                // Custom enter and exit animations for the terms screen; onBackPressed uses a
                // different pair for leaving this screen.
                overridePendingTransition(R.anim.animation, R.anim.animation2);
            }
        });
        REG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog goes up before any check runs, so every failing branch below
                // dismisses it again before returning to the form.
                pdLoading.setMessage("\tLoading...");
                pdLoading.show();
                pdLoading.setCancelable(false);
                pdLoading.setCanceledOnTouchOutside(false);
                fn = FN.getText().toString().trim();
                ln = LN.getText().toString().trim();
                dob = DOB.getText().toString().trim();
                em = EM.getText().toString().trim();
                pass1 = P1.getText().toString().trim();
                pass2 = P2.getText().toString().trim();
                isd = ISD.getText().toString().trim();
                cn = CNO.getText().toString().trim();
                addr = ADDR.getText().toString().trim();
                cty = CTY.getText().toString().trim();
                state = STATE.getText().toString().trim();
                cntry = CNTRY.getText().toString().trim();
                addro = ADDRO.getText().toString().trim();
                cityo = CITYO.getText().toString().trim();
                stateo = STATEO.getText().toString().trim();
                hlat = HLAT.getText().toString().trim();
                hlong = HLONG.getText().toString().trim();
                olat = OLAT.getText().toString().trim();
                olong = OLONG.getText().toString().trim();
                panc = PAN.getText().toString().trim();
                vno = VNO.getText().toString().trim();
                // When no button is checked the group reports -1 and no view is found, which is
                // why each selected button below is tested for null before its label is read.
                int selectedIdclr = RVCLR.getCheckedRadioButtonId();
                BVCLR = (RadioButton) findViewById(selectedIdclr);
                // no colour picked counts as a blank field
                vclr = BVCLR == null ? "" : BVCLR.getText().toString().trim();
                vnm = VNAME.getText().toString().trim();
                rceg = RCeg.getText().toString().trim();
                rcch = RCchas.getText().toString().trim();
                rconm = RConm.getText().toString().trim();
                int selectedId = PoolCar.getCheckedRadioButtonId();
                BTNSelected = (RadioButton) findViewById(selectedId);
                // poolc takes the checked button's visible label text, so the branches below only
                // match when the labels are exactly "Yes" and "No".
                poolc = BTNSelected == null ? "" : BTNSelected.getText().toString().trim();
                sosisd = SOSISD.getText().toString().trim();
                sos = SOS.getText().toString().trim();
                int selectedIdgnd = Rgnd.getCheckedRadioButtonId();
                Bgnd = (RadioButton) findViewById(selectedIdgnd);
                gnd = Bgnd == null ? "" : Bgnd.getText().toString().trim();
                // Both branches run the same chain of checks; they differ only in which fields
                // must be non-empty and in the vreg value sent.
                if(poolc.equals("Yes")){
                    // Checks run in a fixed order: every field non-empty, email pattern, contact
                    // number length, passwords equal, password length, then age; the first failure
                    // shows its own toast and stops the chain.
                    if (fn.length() != 0 && ln.length() != 0 && em.length() != 0 && pass1.length() != 0 && pass2.length() != 0 && isd.length() != 0 && cn.length() != 0 && panc.length() != 0 && addr.length() != 0 && cty.length() != 0 && state.length() != 0 && cntry.length() != 0 && vno.length() != 0 && vclr.length() != 0 && vnm.length() != 0 && rceg.length() != 0 && rcch.length() != 0 && rconm.length() != 0 && sosisd.length() != 0 && sos.length() != 0 && gnd.length() != 0 && dob.length() != 0 && addro.length() != 0 && cityo.length() != 0 && stateo.length() != 0 && hlat.length() != 0 && hlong.length() != 0 && olat.length() != 0 && olong.length() != 0) {
                        if (Patterns.EMAIL_ADDRESS.matcher(em).matches()) {
                            // Only the length is checked, counted after trimming; the country code
                            // is entered in its own field and joined to the number when the
                            // request is built.
                            if (cn.length()==10) {
                                if (pass1.equals(pass2)) {
                                    // Length is measured on the trimmed text, so "abc123" (6
                                    // characters) is refused and "abc1234" (7 characters) passes;
                                    // leading and trailing spaces do not count.
                                    if (pass1.length() < 7) {
                                        Toast.makeText(LoginRegister.this, "password must be atleast 7 characters", Toast.LENGTH_SHORT).show();
                                        pdLoading.dismiss();
                                    }
                                    else{
                                        // age comes from the last date picked through updateLabel,
                                        // not from parsing the text in the birth-date field.
                                        if (age >= 18) {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                                            // The terms dialog cannot be dismissed with back or an
                                            // outside touch, so the user must answer Yes or No and
                                            // the progress dialog is always dealt with.
                                            alertDialogBuilder.setMessage("By registering here, you agree to accept our Terms and Conditions.\nDo you want to continue with your registration?")
                                                    .setCancelable(false)
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            // "1" tells the server that vehicle details come
                                                            // with this registration.
                                                            vreg = "1";
                                                            // The Register button is hidden while the request
                                                            // runs so it cannot be pressed again; it is shown
                                                            // again once the request ends.
                                                            REG.setVisibility(View.GONE);
                                                            // A new task object is made on each confirmation
                                                            // because an AsyncTask instance can be executed only
                                                            // once.
                                                            new AsyncCallerRegister().execute();
                                                        }
                                                    });
                                            alertDialogBuilder.setNegativeButton("No",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            // Declining dismisses the progress dialog here
                                                            // because no request is started that would dismiss
                                                            // it later.
                                                            pdLoading.dismiss();
                                                            Toast.makeText(LoginRegister.this, "Your registration process has been cancelled", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            AlertDialog alert = alertDialogBuilder.create();
                                            alert.show();
                                        }
                                        else {
                                            Toast.makeText(LoginRegister.this, "You must be atleast 18 years in age to register here", Toast.LENGTH_SHORT).show();
                                            pdLoading.dismiss();
                                        }
                                    }
                                }
                                else{
                                    Toast.makeText(LoginRegister.this,"password doesnot matches",Toast.LENGTH_SHORT).show();
                                    pdLoading.dismiss();
                                }
                            }
                            else {
                                Toast.makeText(LoginRegister.this, "Invalid contact number", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                            }
                        }
                        else {
                            Toast.makeText(LoginRegister.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                            pdLoading.dismiss();
                        }
                    }
                    else{
                        Toast.makeText(LoginRegister.this,"All Fields are Mandatory",Toast.LENGTH_SHORT).show();
                        pdLoading.dismiss();
                    }

                }else if(poolc.equals("No")){
                    // Without vehicle sharing the five vehicle fields and the contact number's
                    // country code field are not required; everything else matches the "Yes"
                    // branch.
                    if (fn.length() != 0 && ln.length() != 0 && em.length() !=0 && pass1.length() != 0 && pass2.length() != 0 && cn.length() != 0 && addr.length() != 0 && panc.length() != 0 && cty.length() != 0 && state.length() != 0 && cntry.length() != 0    && sosisd.length() != 0 && sos.length() != 0 && gnd.length() != 0 && dob.length() != 0 && addro.length() != 0 && cityo.length() != 0 && stateo.length() != 0 && hlat.length() != 0 && hlong.length() != 0 && olat.length() != 0 && olong.length() != 0) {
                        if (Patterns.EMAIL_ADDRESS.matcher(em).matches()) {
                            if (cn.length()==10) {
                                if (pass1.equals(pass2)) {
                                    if (pass1.length() < 7) {
                                        Toast.makeText(LoginRegister.this, "password must be atleast 7 characters", Toast.LENGTH_SHORT).show();
                                        pdLoading.dismiss();
                                    }
                                    else{
                                        if (age >= 18) {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                                            alertDialogBuilder.setMessage("By registering here, you agree to accept our Terms and Conditions.\nDo you want to continue with your registration?")
                                                    .setCancelable(false)
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            // "0" marks a registration without vehicle sharing;
                                                            // the vehicle fields are still sent with whatever
                                                            // text they hold.
                                                            vreg = "0";
                                                            REG.setVisibility(View.GONE);
                                                            new AsyncCallerRegister().execute();
                                                        }
                                                    });
                                            alertDialogBuilder.setNegativeButton("No",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            pdLoading.dismiss();
                                                            Toast.makeText(LoginRegister.this, "Your registration process has been cancelled", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            AlertDialog alert = alertDialogBuilder.create();
                                            alert.show();
                                        }
                                        else {
                                            Toast.makeText(LoginRegister.this, "You must be atleast 18 years in age to register here", Toast.LENGTH_SHORT).show();
                                            pdLoading.dismiss();
                                        }
                                    }
                                }
                                else{
                                    Toast.makeText(LoginRegister.this,"password doesnot matches",Toast.LENGTH_SHORT).show();
                                    pdLoading.dismiss();
                                }
                            }
                            else {
                                Toast.makeText(LoginRegister.this, "Invalid contact number", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                            }
                        }
                        else {
                            Toast.makeText(LoginRegister.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                            pdLoading.dismiss();
                        }
                    }
                    else{
                        Toast.makeText(LoginRegister.this,"All Fields are Mandatory",Toast.LENGTH_SHORT).show();
                        pdLoading.dismiss();
                    }
                }
            }
        });
    }

    //Back key pressed handler
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the leaving-screen animation pair after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    //Google Ads Android handler
    @Override
    protected void onPause() {
        super.onPause();
        // The ad view is paused and resumed along with the activity so it does not keep refreshing
        // while the screen is hidden.
        mAdView.pause();
    }

    //Google Ads Android handler
    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }
    //Google Ads Android handler
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad view when the activity is destroyed; it is not used after this.
        mAdView.destroy();
    }

    //This method is used to get the date of birth and calculate age of the user
    private void updateLabel() {
        // The label and the DOB value sent to the server use a four-digit year, then two-digit
        // month and day, separated by slashes.
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        DOB.setText(sdf.format(myCalendar.getTime()));
        //Calculating the age of the user here
        dobCal.setTime(myCalendar.getTime());
        // Starts from the plain year difference and subtracts one if this year's birthday has not
        // yet come; with a difference of 30, birth month 5 day 20 and today month 5 day 10, the
        // month test is equal and the day test lowers the age to 29.
        age = todayCal.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR);
        if (todayCal.get(Calendar.MONTH) < dobCal.get(Calendar.MONTH)) {
            age--;
        } else if (todayCal.get(Calendar.MONTH) == dobCal.get(Calendar.MONTH)
                && todayCal.get(Calendar.DAY_OF_MONTH) < dobCal.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        // Shows the computed age so the user sees the value the 18-or-over check will use.
        Toast.makeText(this,"You are " +Integer.toString(age)+ " years in age", Toast.LENGTH_LONG).show();
    }

    // Posts the registration form to the server and shows its answer

    private class AsyncCallerRegister extends AsyncTask<String, Integer, JSONArray> {
        /**
         * Set to 1 on any IO or JSON failure in the background; onPostExecute uses it to pick the
         * "Cannot Connect" path, so a reply that is not a JSON array is reported the same way as a
         * network error.
         */
        int noconnectionFlag;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray UserReqArray = new JSONArray();
            StringBuilder response = new StringBuilder();
            // Reset at the start of the run, so the flag reflects only this request.
            noconnectionFlag=0;
            try {
                URL url = new URL("https://rideshare.example/scripts/Register.php");
                // Every value is URL-encoded as UTF-8; the contact and SOS numbers are sent as
                // country code joined directly to the number, so "+1" and "5551234567" become
                // "%2B15551234567".
                String urlParametersReg = "FirstName=" + URLEncoder.encode(fn, "UTF-8") + "&LastName=" + URLEncoder.encode(ln, "UTF-8") +  "&Email=" + URLEncoder.encode(em, "UTF-8") + "&Cnum="  + URLEncoder.encode(isd + cn, "UTF-8")  + "&PAN=" + URLEncoder.encode(panc, "UTF-8")
                        + "&Address=" + URLEncoder.encode(addr, "UTF-8") + "&City=" + URLEncoder.encode(cty, "UTF-8") + "&State=" + URLEncoder.encode(state, "UTF-8") + "&Country=" + URLEncoder.encode(cntry, "UTF-8") +  "&Addro=" + URLEncoder.encode(addro, "UTF-8") + "&Cityo=" + URLEncoder.encode(cityo, "UTF-8") + "&Stateo=" + URLEncoder.encode(stateo, "UTF-8")  +"&Hlat=" + URLEncoder.encode(hlat, "UTF-8") + "&Hlong=" + URLEncoder.encode(hlong, "UTF-8") + "&Olat=" + URLEncoder.encode(olat, "UTF-8") + "&Olong=" + URLEncoder.encode(olong, "UTF-8")
                        + "&VReg=" + URLEncoder.encode(vreg, "UTF-8") + "&VNumber=" + URLEncoder.encode(vno, "UTF-8") + "&VColor=" + URLEncoder.encode(vclr, "UTF-8") + "&VName=" + URLEncoder.encode(vnm, "UTF-8") +  "&Password=" + URLEncoder.encode(pass1, "UTF-8") + "&RCeg=" + URLEncoder.encode(rceg, "UTF-8") + "&RCch=" + URLEncoder.encode(rcch, "UTF-8") + "&RCnm=" + URLEncoder.encode(rconm, "UTF-8") + "&IMEI=" + URLEncoder.encode(imei, "UTF-8")   + "&SOS=" + URLEncoder.encode(sosisd + sos, "UTF-8") + "&GND=" + URLEncoder.encode(gnd, "UTF-8") + "&DOB=" + URLEncoder.encode(dob, "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Only the connect phase has a 30-second limit; no read timeout is set on this
                // connection.
                conn.setConnectTimeout(30000);
                // Fixed-length streaming needs the exact byte count up front; the encoded body
                // contains only ASCII, so its byte length equals the characters the PrintWriter
                // writes.
                conn.setFixedLengthStreamingMode(urlParametersReg.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Closing the writer flushes and closes the output stream, which completes the
                // request body before the reply is read.
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParametersReg);
                out.close();

                // getInputStream throws an IOException for an HTTP error status, which lands in
                // the catch below and sets the failure flag.
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String inputStr;
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before parsing.
                while ((inputStr = streamReader.readLine()) != null) {
                    response.append(inputStr);
                }
                // The reply must be a JSON array at its top level; anything else raises
                // JSONException and is treated as a failure.
                UserReqArray = new JSONArray(response.toString());
                return UserReqArray;

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                noconnectionFlag=1;}
            // Reached only after an exception, returning the empty array created at the top.
            return UserReqArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            // The Register button is shown again on every outcome, so the user can retry after an
            // error or a refusal.
            REG.setVisibility(View.VISIBLE);
            if (noconnectionFlag == 1){
                Toast.makeText(LoginRegister.this, "Cannot Connect..", Toast.LENGTH_LONG).show();
            }else {
                try {
                    // Only a one-element array is acted on; any other length skips the dialogs and
                    // falls through to dismissing the progress dialog.
                    if (result.length() == 1) {
                        JSONObject json_obj = result.getJSONObject(0);
                        String Message = json_obj.getString("Message");
                        if (Message.equals("Success")) {
                            String gwc = json_obj.getString("GWcode");
                            String linked = json_obj.getString("Linked");
                            // Linked is the server's count of users already tied to the vehicle
                            // and the limit is five: "2" leaves 3 more, while "5" leaves 0 and
                            // picks the maximum-limit message.
                            int links = Integer.parseInt(linked);
                            int linksRemaining = 5 - links;
                            if (linksRemaining == 0) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                                alertDialogBuilder.setMessage("Registration has been successfully completed, please wait for us to verify you" + "\nYour Guardian Watch code is: " + gwc + "\nYou can provide this code to your family/trusted friends, so that they can track you while you are on an active trip." + "\nNow, you have reached the maximum limit of registration per car." + "\nThank you for registering with us :)")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Intent intent = new Intent(LoginRegister.this, LoginPage.class);
                                                startActivity(intent);
                                                // finish removes this screen from the back stack, so
                                                // back from the login page does not return to the
                                                // filled form.
                                                finish();
                                            }
                                        });
                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();
                            }
                            else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                                alertDialogBuilder.setMessage("Registration has been successfully completed, please wait for us to verify you" + "\nYour Guardian Watch code is: " + gwc + "\nYou can provide this code to your family/trusted friends, so that they can track you while you are on an active trip."+ "\nAs of now, " + linksRemaining + " more users can be registered with the vehicle details provided here."+ "\nThank you for registering with us :)")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Intent intent = new Intent(LoginRegister.this, LoginPage.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();
                            }
                        } else if (Message.equals("AlreadyRegistered")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                            alertDialogBuilder.setMessage("This user has been already registered.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                        } else if (Message.equals("DeviceRegistered")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                            alertDialogBuilder.setMessage("Someone has already registered with this device, the device cannot be used for registration anymore.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                        } else if (Message.equals("VLinksExceeded")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginRegister.this);
                            alertDialogBuilder.setMessage("One car can be used to register 5 users at most. You have reached the maximum limit.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after every branch of onPostExecute, so the progress dialog shown at the
            // Register click is always closed once the request ends.
            pdLoading.dismiss();
        }
    }
}
