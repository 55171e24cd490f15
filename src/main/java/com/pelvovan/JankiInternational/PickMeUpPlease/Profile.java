/*
 * Shows the signed-in user's profile screen. On creation it binds the layout views, then starts a
 * background POST that fetches the profile. The server's reply message decides which views are
 * filled and revealed. Two radio groups reveal a vehicle-registration form and a password-change
 * form. Their submit buttons check the input on the UI thread, copy it into activity fields and
 * start one of three AsyncTask subclasses, which read those fields from the worker thread. Each
 * task shows a blocking progress dialog, posts form-encoded data, parses the reply as a JSON array
 * and reports failure to its onPostExecute through the shared noconnectionFlag field.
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

public class Profile extends Activity {
	 /**
	  * Input fields of the password form (PCP, PNP1, PNP2) and of the vehicle form. Their trimmed
	  * text is copied into the String fields below when the matching submit button is clicked.
	  */
	 private EditText PCP,PNP1,PNP2,PVEHICLENO,PVEHICLENAME,PRCENo,PRCchNo,PRCOwNm;
	 /**
	  * Label and value views of the profile. AsyncCallerProfileDetails makes them visible and
	  * writes the server's strings into the ...Value views; which of them it reveals depends on
	  * the reply message.
	  */
	 private TextView PFName,PFNameValue,PLName,PLNameValue,PGender,PGenderValue,PDOB,PDOBValue,
	 					PCont,PContValue,PEM,PEMValue,PADDR,PADDRValue,PCity,PCityValue,PState,PStateValue,
	 					PCountry,PCountryValue,PCardType,PCardValue,PSOSValue,PGWValue,PTRCOwNm,PTRCOwNmValue,PTRCNo,
	 					PTRCNoValue,PTRCchNo,PTRCchNoValue,PTVEHICLENO,PTVEHICLENOValue,PTVEHICLENAME,PTVEHICLENAMEValue,
	 					PSOS,PGW,PPT,PCAR,PCOLOR,PTCOLOR,PTCOLORValue,Dues,DuesValue,PMSG1;
 	/**
 	 * PradioVehiclePool and PradioChangePass act as show/hide toggles for the vehicle form and the
 	 * password form. PradioVColor supplies the vehicle colour as the text of its checked button.
 	 */
 	private RadioGroup PradioVehiclePool,PradioChangePass,PradioVColor;
 	/**
 	 * PYES and PPYES are the buttons whose checked state decides whether each form is shown.
 	 */
 	private RadioButton PYES,PNO,PPYES,PPNO;
 	/**
 	 * PCCP submits the password change, PAddCar submits the vehicle form and DOC opens the
 	 * Documents screen. All three are kept as plain Views because only their visibility and click
 	 * listeners are used.
 	 */
 	private View PCCP,PAddCar,DOC;
 	/**
 	 * Request inputs shared between the UI thread and the tasks. Click handlers fill them before
 	 * starting a task, and doInBackground URL-encodes them into the POST body. loggedinUser comes
 	 * from the launching intent and is sent as UId with every request.
 	 */
 	String cpass,npass,loggedinUser,isGiveTActive,isGetTActive,vno;
 	/**
 	 * vcolor through rcnm hold the vehicle form values. dob is overwritten by each successful
 	 * profile reply. name, gender and sos are copied from the intent extras in onCreate.
 	 */
 	String vcolor,vname,rceg,rcch,rcnm,dob,gender,name,sos;
 	/**
 	 * noconnectionFlag is shared by all three tasks. Each doInBackground resets it to 0 and sets
 	 * it to 1 on an IOException or JSONException, and onPostExecute reads it. links and
 	 * linksRemaining hold the counts from a successful vehicle registration.
 	 */
 	int noconnectionFlag,links,linksRemaining;
 	/**
 	 * Banner ad view; the lifecycle overrides below forward pause, resume and destroy to it.
 	 */
 	AdView mAdView;
 	/**
 	 * Lets the superclass handle Back, which finishes the activity by default, and then replaces
 	 * the exit transition. overridePendingTransition has to come right after the finish to apply
 	 * to it.
 	 */
 	public void onBackPressed() {
 	            super.onBackPressed();
 	            this.overridePendingTransition(R.anim.animation3,R.anim.animation4);
 	}
 	
 	@Override
	    protected void onPause() {
	        super.onPause();
	        // onCreate assigns mAdView before the system can call onPause, onResume or onDestroy,
	        // so these callbacks can use it directly.
	        mAdView.pause();
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Resumes ad refreshing that onPause stopped while the screen was hidden.
	        mAdView.resume();
	    }
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Releases the ad view as the activity goes away; the view must not be used after
	        // this.
	        mAdView.destroy();
	    }
 @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // getExtras returns null when the intent carries no extras, so the launcher must supply a
        // bundle containing UserId, sos, name and gender.
        Bundle extras=intent.getExtras();
        loggedinUser=extras.getString("UserId");
        sos=extras.getString("sos");
        name=extras.getString("name");
        gender=extras.getString("gender");
       
    	// The layout must be set before any findViewById below, or every lookup returns null.
    	setContentView(R.layout.profile);	
    	
    	// Look up the AdView as a resource and load a request.
        mAdView = (AdView) findViewById(R.id.adView);
        // The request uses default settings. loadAd fetches the ad asynchronously, so it does not
        // hold up the view binding below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    	        	// Each cast must match the widget type the profile layout declares for that
    	        	// id, or a ClassCastException is thrown here.
    	        	PMSG1=(TextView) findViewById(R.id.PMSG1);
    	        	Dues=(TextView)findViewById(R.id.OweMsg);
    	        	DuesValue=(TextView)findViewById(R.id.OweValue);
    	        	PFName=(TextView)findViewById(R.id.PFName);
    	        	PFNameValue=(TextView)findViewById(R.id.PFNameValue);
    	        	PLName=(TextView)findViewById(R.id.PLName);
    	        	PLNameValue=(TextView)findViewById(R.id.PLNameValue);
    	        	PGender=(TextView)findViewById(R.id.PGender);
    	        	PGenderValue=(TextView)findViewById(R.id.PGenderValue);
    	        	PCont=(TextView)findViewById(R.id.PCont);
    	        	PContValue=(TextView)findViewById(R.id.PContValue);
    	        	PEM=(TextView)findViewById(R.id.PEM);
    	        	PEMValue=(TextView)findViewById(R.id.PEMValue);
    	        	PADDR=(TextView)findViewById(R.id.PADDR);
    	        	PADDRValue=(TextView)findViewById(R.id.PADDRValue);
    	        	PCity=(TextView)findViewById(R.id.PCity);
    	        	PCityValue=(TextView)findViewById(R.id.PCityValue);
    	        	PState=(TextView)findViewById(R.id.PState);
    	        	PStateValue=(TextView)findViewById(R.id.PStateValue);
    	        	PCountry=(TextView)findViewById(R.id.PCountry);
    	        	PCountryValue=(TextView)findViewById(R.id.PCountryValue);
    	        	PCardType=(TextView)findViewById(R.id.PCardType);
    	        	PCardValue=(TextView)findViewById(R.id.PCardValue);
    	        	PSOS=(TextView)findViewById(R.id.PSOS);
    	        	PSOSValue=(TextView)findViewById(R.id.PSOSValue);
    	        	PGW=(TextView)findViewById(R.id.PGW);
    	        	PGWValue=(TextView)findViewById(R.id.PGWValue);
    	        	PCAR=(TextView)findViewById(R.id.PCAR);
    	        	PDOB=(TextView)findViewById(R.id.PDOB);
    	        	PDOBValue=(TextView)findViewById(R.id.PDOBValue);
    	        	PradioVehiclePool=(RadioGroup)findViewById(R.id.PradioVehiclePool);
    	        	PYES=(RadioButton)findViewById(R.id.PYES);
    	        	PNO=(RadioButton)findViewById(R.id.PNO);
    	        	PradioChangePass=(RadioGroup)findViewById(R.id.PradioChangePass);
    	        	PPYES=(RadioButton)findViewById(R.id.PPYES);
    	        	PPNO=(RadioButton)findViewById(R.id.PPNO);
    	        	PCP=(EditText)findViewById(R.id.PCurrPass);
    	        	PNP1=(EditText)findViewById(R.id.PnewPass1);
    	        	PNP2=(EditText)findViewById(R.id.PnewPass2);
    	        	PPT=(TextView)findViewById(R.id.PPASST);
    	        	// PCCP, PAddCar and DOC need no cast because only View methods are called on
    	        	// them.
    	        	PCCP=findViewById(R.id.PconfirmchangePass);
    	        	PVEHICLENO=(EditText)findViewById(R.id.PVEHICLENO);
    	        	PCOLOR=(TextView)findViewById(R.id.PCOLOR);
    	        	PradioVColor=(RadioGroup)findViewById(R.id.PradioVColor);
    	        	PVEHICLENAME=(EditText)findViewById(R.id.PVEHICLENAME);
    	        	PRCENo=(EditText)findViewById(R.id.PRCENo);
    	        	PRCchNo=(EditText)findViewById(R.id.PRCchNo);
    	        	PRCOwNm=(EditText)findViewById(R.id.PRCOwNm);
    	        	PTVEHICLENO=(TextView)findViewById(R.id.PTVEHICLENO);
    	        	PTVEHICLENOValue=(TextView)findViewById(R.id.PTVEHICLENOValue);
    	        	PTCOLOR=(TextView)findViewById(R.id.PTCOLOR);
    	        	PTCOLORValue=(TextView)findViewById(R.id.PTCOLORValue);
    	        	PTVEHICLENAME=(TextView)findViewById(R.id.PTVEHICLENAME);
    	        	PTVEHICLENAMEValue=(TextView)findViewById(R.id.PTVEHICLENAMEValue);
    	        	PTRCNo=(TextView)findViewById(R.id.PTRCNo);
    	        	PTRCNoValue=(TextView)findViewById(R.id.PTRCNoValue);
    	        	PTRCchNo=(TextView)findViewById(R.id.PTRCchNo);
    	        	PTRCchNoValue=(TextView)findViewById(R.id.PTRCchNoValue);
    	        	PTRCOwNm=(TextView)findViewById(R.id.PTRCOwNm);
    	        	PTRCOwNmValue=(TextView)findViewById(R.id.PTRCOwNmValue);
    	        	PAddCar=findViewById(R.id.PAddCar);
    	        	DOC=findViewById(R.id.Docs1);
    	        	
    	        	
    	        	// onPostExecute is posted to the UI thread, so it cannot run until onCreate
    	        	// has returned. Every view it touches is already bound above.
    	        	new AsyncCallerProfileDetails().execute();
    	        	
    	        	// Every change in the group re-tests PYES instead of using checkedId, so
    	        	// checking any button other than PYES hides the vehicle form.
    	        	PradioVehiclePool.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
           			{

           				@Override
           				public void onCheckedChanged(RadioGroup group, int checkedId) 
           				{
           					// Shows the seven vehicle form widgets and the PAddCar submit button
           					// together. The else branch uses GONE rather than INVISIBLE, so hidden
           					// widgets also give up their layout space.
           					if(PYES.isChecked())
           					{
           						PVEHICLENO.setVisibility(View.VISIBLE);
           	        			PCOLOR.setVisibility(View.VISIBLE);
           	        			PradioVColor.setVisibility(View.VISIBLE);
           	        			PVEHICLENAME.setVisibility(View.VISIBLE);
           	        			PRCENo.setVisibility(View.VISIBLE);
           	        			PRCchNo.setVisibility(View.VISIBLE);
           	        			PRCOwNm.setVisibility(View.VISIBLE);
           	        			PAddCar.setVisibility(View.VISIBLE);
           					}else
           					{
           						PVEHICLENO.setVisibility(View.GONE);
           	        			PCOLOR.setVisibility(View.GONE);
           	        			PradioVColor.setVisibility(View.GONE);
           	        			PVEHICLENAME.setVisibility(View.GONE);
           	        			PRCENo.setVisibility(View.GONE);
           	        			PRCchNo.setVisibility(View.GONE);
           	        			PRCOwNm.setVisibility(View.GONE);
           	        			PAddCar.setVisibility(View.GONE);
           					}
           				}
           				
           			});
    	        	
    	        	
    	        	
           			// Same toggle pattern for the password form: PPYES shows the three password
           			// fields and the confirm button, and any other choice hides all four.
           			PradioChangePass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
           			{

           				@Override
           				public void onCheckedChanged(RadioGroup group, int checkedId) 
           				{
           					if(PPYES.isChecked())
           					{
           						PCP.setVisibility(View.VISIBLE);
           	        			PNP1.setVisibility(View.VISIBLE);
           	        			PNP2.setVisibility(View.VISIBLE);
           	        			PCCP.setVisibility(View.VISIBLE);
           					}else
           					{
           						PCP.setVisibility(View.GONE);
           	        			PNP1.setVisibility(View.GONE);
           	        			PNP2.setVisibility(View.GONE);
           	        			PCCP.setVisibility(View.GONE);
           					}
           				}
           				
           			});
           			// Checks the password form in a fixed order: blank fields first, then whether
           			// the two new entries match, then a minimum of 7 characters. For example,
           			// current "old" with "abc123" typed twice passes the first two checks but
           			// fails the length check at 6 characters.
           			PCCP.setOnClickListener(new View.OnClickListener() 
			        {
			            public void onClick(View view1) 
			            {
			            	// trim() runs before every check, so a field holding only spaces
			            	// counts as blank, and leading or trailing spaces are never sent.
			            	cpass=PCP.getText().toString().trim();
			    			npass=PNP1.getText().toString().trim();
			    			String ConfPass=PNP2.getText().toString().trim();
			    			
			    			if(cpass.length()==0 || npass.length()==0 || ConfPass.length()==0)
			    			{
			    				Toast.makeText(Profile.this,"Password should not be blank..",Toast.LENGTH_SHORT).show();
			    			}else if(npass.equals(ConfPass))
			    			{
			    				// Length is tested only after the match, so mismatched entries
			    				// report the mismatch even when both are short.
			    				if(npass.length()<7)
			    				{
			    					Toast.makeText(Profile.this,"password must be atleast 7 characters",Toast.LENGTH_SHORT).show();
			    				}else
			    				{
			    					// The confirm button is hidden before the task starts, so a
			    					// second tap cannot send another request.
			    					// AsyncCallerChangePass reads the cpass and npass values set
			    					// just above.
			    					PCCP.setVisibility(View.GONE);
			    					new AsyncCallerChangePass().execute();
			    				}
			    			}else
			    			{
			    				Toast.makeText(Profile.this,"New passwords do not match",Toast.LENGTH_SHORT).show();
			    			}
			    			
			            }
			        });
           			
           			// Collects the vehicle form into the activity fields. All six values must be
           			// non-blank after trimming before AsyncCallerAddCar is started.
           			PAddCar.setOnClickListener(new View.OnClickListener() 
			        {
			            public void onClick(View view) 
			            {
			            	vno=PVEHICLENO.getText().toString().trim();
			            	// getCheckedRadioButtonId returns -1 when no colour is selected, and
			            	// findViewById then finds no view.
			            	int selectedIdclr = PradioVColor.getCheckedRadioButtonId();
							RadioButton PVCLR = (RadioButton)findViewById(selectedIdclr);
							// no colour picked counts as a blank field
			    			vcolor=PVCLR==null ? "" : PVCLR.getText().toString().trim();
			    			vname=PVEHICLENAME.getText().toString().trim();
			    			rceg=PRCENo.getText().toString().trim();
			    			rcch=PRCchNo.getText().toString().trim();
			    			rcnm=PRCOwNm.getText().toString().trim();
			    			
			    			if(vno.length()==0 || vcolor.length()==0 || vname.length()==0||rceg.length()==0||
			    			   rcch.length()==0||rcnm.length()==0)
			    			{
			    				Toast.makeText(Profile.this,"Fields should not be left blank..",Toast.LENGTH_SHORT).show();
			    			}
			    			else
			    			{
			    				// Hiding the submit button first means a second tap cannot start
			    				// another registration while this one runs.
			    				PAddCar.setVisibility(View.GONE);
			    				new AsyncCallerAddCar().execute();
			    				
			    			}
			            }    	
			        });
           			// Opens the Documents screen for the same user, passing only UserId in the
           			// extras.
           			DOC.setOnClickListener(new View.OnClickListener() 
			        {
			         public void onClick(View v) 
			        	 {
			        	 Intent main=new Intent(Profile.this,Documents.class);
		     	    	 Bundle extras = new Bundle();
		     	   	     extras.putString("UserId", loggedinUser);
		     	   	     main.putExtras(extras);
		     	   	     startActivity(main);
		     	   	     // Called directly after startActivity so the custom slide animations
		     	   	     // replace the default transition for this launch.
		     	   	     overridePendingTransition(R.anim.animation,R.anim.animation2);
			        	 }
			        });
}
 
 
 /**
  * Registers the vehicle entered in the form. It posts the user id and six vehicle values, then
  * acts on the single-object reply: VExists, Success or VLinksExceeded. Any other message value
  * only dismisses the progress dialog.
  */
 private class AsyncCallerAddCar extends AsyncTask<String, Integer, JSONArray>
 {
 		//ProgressDialog
 		ProgressDialog pdLoading = new ProgressDialog(Profile.this);
 		
 			 	@Override
 				protected void onPreExecute() {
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
 					// Starting with an empty array means a failed request returns a zero-length
 					// result rather than null.
 					JSONArray UserReqArray=new JSONArray();
 					StringBuilder response = new StringBuilder();
 						// Cleared here, at the start of each run, so a failure from an earlier
 						// task does not carry over into this result.
 						noconnectionFlag=0;
 						try
 							{	String inputStr;
 								URL url = new URL("http://rideshare.example/scripts/RegisterVehicle.php");
 								// Every value is URL-encoded as UTF-8, so characters such as & or
 								// = typed into the form cannot split the body into extra
 								// parameters.
 								String urlParametersaddveh = "UId="+ URLEncoder.encode(loggedinUser,"UTF-8")+"&VNumber="+ URLEncoder.encode(vno,"UTF-8")+
 										                     "&VColor="+ URLEncoder.encode(vcolor,"UTF-8")+"&VName="+ URLEncoder.encode(vname,"UTF-8")+
 										                     "&RCEg="+ URLEncoder.encode(rceg,"UTF-8")+
 										                     "&RCch="+ URLEncoder.encode(rcch,"UTF-8")+"&RCnm="+ URLEncoder.encode(rcnm,"UTF-8");
 								
 								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
 								conn.setRequestMethod("POST");
 								conn.setDoInput(true);
 								conn.setDoOutput(true);
 								conn.setUseCaches(false);
 								conn.setConnectTimeout(30000); //30 seconds
 								// After URL-encoding the body is pure ASCII, so its byte count is
 								// the same in any default charset and matches what the PrintWriter
 								// writes. The fixed length lets the connection stream the body
 								// without buffering it.
 								conn.setFixedLengthStreamingMode(urlParametersaddveh.getBytes().length);
 								conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
 								PrintWriter out = new PrintWriter(conn.getOutputStream());
 								out.print(urlParametersaddveh);
 								// Closing the writer flushes and completes the request body; the
 								// response is read only after that.
 								out.close();
 								BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
 								BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
 								// readLine drops line breaks, so reply lines are joined directly.
 								// JSON treats line breaks between tokens as whitespace, so parsing
 								// still works.
 								while ((inputStr = streamReader.readLine()) != null)
 							    response.append(inputStr);
 								// The reply must be a JSON array at the top level; an object or
 								// plain text raises JSONException.
 								UserReqArray=new JSONArray(response.toString());
 							}
 								catch(IOException e)
 							{
 								e.printStackTrace();
 								// Network failures and unparseable replies both set the flag, so
 								// the user sees the same Cannot Connect toast for either.
 								noconnectionFlag=1;
 							}
 								catch(JSONException f)
 							{
 								f.printStackTrace();
 								noconnectionFlag=1;
 							}	
 					
 					return UserReqArray;
 				}
     		
     		@Override
     		protected void onPostExecute(JSONArray result) 
     		{
     	 		
     	 		super.onPostExecute(result);
     	 		// The flag is checked before the result is read, because after a failure the
     	 		// result is only the empty starting array.
     	 		if(noconnectionFlag==1)
     	 		{
     	 			Toast.makeText(Profile.this,"Cannot Connect..",Toast.LENGTH_LONG).show();
     	 			
     	 		}else
     	 		{
     	 			try{
     	 					// Only a reply holding exactly one object is acted on; an empty array
     	 					// or several objects fall through to the generic error toast.
     	 					if(result.length()==1)
     	 					{
     	 						JSONObject json_obj=result.getJSONObject(0);
     	 						String  message=json_obj.getString("Message");
     	 						if(message.equals("VExists"))
     	 						{
     	 							Toast.makeText(Profile.this,"Could not register this vehicle, a vehicle is already registered under you..",Toast.LENGTH_LONG).show();
     	 						}
     	 						else if(message.equals("Success"))
     	 						{
     	 							// Linked arrives as a string and is parsed to an int counting
     	 							// the users now registered with this car. For example, Linked
     	 							// "3" gives linksRemaining 5-3 = 2, and the dialog says 2 more
     	 							// users can register. Linked "5" gives 0 and the maximum-limit
     	 							// dialog.
     	 							links=Integer.parseInt(json_obj.getString("Linked"));
     	 							linksRemaining=5-links;
     	 							if(linksRemaining==0)
     	 							{
     	 								// Both success dialogs are non-cancelable, so only the OK
     	 								// button closes them, and it just cancels the dialog.
     	 								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this);
											// set dialog message
											alertDialogBuilder.setMessage("Your car has been successfully registered with us.\nNow, you have reached the maximum limit of registration per car.\nPlease login again to offer a ride.\nThank you for registering with us :)")
												.setCancelable(false)
												.setPositiveButton("OK",new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														dialog.cancel();
													}
												});
		 
												// create alert dialog
												AlertDialog alert = alertDialogBuilder.create();
		 
												// show it
												alert.show();
     	 							}
     	 							else
     	 							{
     	 								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this);
										// set dialog message
										alertDialogBuilder.setMessage("Your car has been successfully registered with us.\nAs of now, "+linksRemaining +" more users can register with the car details provided here.\nPlease login again to offer a ride.\nThank you for registering with us :)")
											.setCancelable(false)
											.setPositiveButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													dialog.cancel();
												}
											});
	 
											// create alert dialog
											AlertDialog alert = alertDialogBuilder.create();
	 
											// show it
											alert.show();
     	 							}
     	 							// After either dialog, the vehicle toggle and form are hidden;
     	 							// PAddCar is already hidden by the click handler. The profile
     	 							// is then fetched again so the screen reflects the registered
     	 							// vehicle.
     	 							Toast.makeText(Profile.this,"The Vehicle has been successfully registered..",Toast.LENGTH_LONG).show();
     	 							PCAR.setVisibility(View.GONE);
		                            PradioVehiclePool.setVisibility(View.GONE);
		                            PVEHICLENO.setVisibility(View.GONE);
		                            PCOLOR.setVisibility(View.GONE);
		                            PradioVColor.setVisibility(View.GONE);
		                            PVEHICLENAME.setVisibility(View.GONE);
		                            PRCENo.setVisibility(View.GONE);	
		                            PRCchNo.setVisibility(View.GONE);
		                            PRCOwNm.setVisibility(View.GONE);	
		                            // The new task builds its own progress dialog and resets
		                            // noconnectionFlag. This task's dialog is dismissed at the end
		                            // of this method.
		                            new AsyncCallerProfileDetails().execute();
										
     	 						}
     	 						else if(message.equals("VLinksExceeded"))
     	 						{
     	 							// The server refused because these car details already reached
     	 							// the per-car user limit stated in the message.
     	 							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this);
									// set dialog message
									alertDialogBuilder.setMessage("Your car could not be registered with us,\nOne car can be used to register 5 users at most.\nYou have reached the maximum limit.")
										.setCancelable(false)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												dialog.cancel();
											}
										});
 
										// create alert dialog
										AlertDialog alert = alertDialogBuilder.create();
 
										// show it
										alert.show();
 
     	 						}
     	 					}
     	 					else
     	 					{
     	 						// A reply without exactly one element gets this generic toast
     	 						// rather than the Cannot Connect one.
     	 						Toast.makeText(Profile.this,"There was an error..",Toast.LENGTH_LONG).show();
     	 					}
     	 			}
     	 			catch(JSONException f)
     	 			{
     	 				// A missing Message or Linked key, or a first element that is not an
     	 				// object, lands here. It is only logged, so the user sees nothing beyond
     	 				// the progress dialog closing.
     	 				f.printStackTrace();
     	 			}
     	 		}
         		// Dismissed last, after any dialog or toast, on both the failure branch and the
         		// reply branch.
         		pdLoading.dismiss();
     	 	}
 		
 }
 
 
 /**
  * Sends the current and new password with the user id and acts on a single-object reply. Success
  * hides the whole password section; CPInvalid shows the confirm button again so the user can
  * retry.
  */
 private class AsyncCallerChangePass extends AsyncTask<String, Integer, JSONArray>
 {
 		//ProgressDialog
 		ProgressDialog pdLoading = new ProgressDialog(Profile.this);
 		
 			 	@Override
 				protected void onPreExecute() {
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
 					JSONArray UserReqArray=new JSONArray();
 					StringBuilder response = new StringBuilder();
 						// Reset at the start of each run so an earlier task's failure does not
 						// affect this result.
 						noconnectionFlag=0;
 						try
 							{	String inputStr;
 								// The endpoint is an https URL, so HttpURLConnection sends the
 								// URL-encoded passwords in the body over TLS.
 								URL url = new URL("https://rideshare.example/scripts/changePass.php");
 								String urlParameterschpass = "CPass="+ URLEncoder.encode(cpass,"UTF-8")+"&NPass="+ URLEncoder.encode(npass,"UTF-8")+"&UId="
 										+ URLEncoder.encode(loggedinUser,"UTF-8");
 								
 								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
 								conn.setRequestMethod("POST");
 								conn.setDoInput(true);
 								conn.setDoOutput(true);
 								conn.setUseCaches(false);
 								conn.setConnectTimeout(30000); //30 seconds
 								// The URL-encoded body is ASCII, so this byte count matches what
 								// the PrintWriter writes.
 								conn.setFixedLengthStreamingMode(urlParameterschpass.getBytes().length);
 								conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
 								PrintWriter out = new PrintWriter(conn.getOutputStream());
 								out.print(urlParameterschpass);
 								out.close();
 								BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
 								BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
 								while ((inputStr = streamReader.readLine()) != null)
 							    response.append(inputStr);
 								// As in the other tasks, the joined reply must parse as a
 								// top-level JSON array.
 								UserReqArray=new JSONArray(response.toString());
 							}
 								catch(IOException e)
 							{
 								e.printStackTrace();
 								// An IOException covers both connection failures and error
 								// responses from getInputStream; either one shows Cannot Connect.
 								noconnectionFlag=1;
 							}
 								catch(JSONException f)
 							{
 								f.printStackTrace();
 								noconnectionFlag=1;
 							}	
 					
 					return UserReqArray;
 				}
     		
     		@Override
     		protected void onPostExecute(JSONArray result) 
     		{
     	 		
     	 		super.onPostExecute(result);
     	 		// After a failure the result is the empty array, so the flag decides the message
     	 		// before the result is read.
     	 		if(noconnectionFlag==1)
     	 		{
     	 			Toast.makeText(Profile.this,"Cannot Connect..",Toast.LENGTH_LONG).show();
     	 			
     	 		}else
     	 		{
     	 			try{
     	 					// Exactly one object is expected; any other count shows the generic
     	 					// error toast.
     	 					if(result.length()==1)
     	 					{
     	 						JSONObject json_obj=result.getJSONObject(0);
     	 						String  message=json_obj.getString("Message");
     	 						// On success the radio toggle and its title are hidden along with
     	 						// the fields, so the whole password section disappears from the
     	 						// screen.
     	 						if(message.equals("Success"))
     	 						{
     	 							Toast.makeText(Profile.this,"Password changed successfully..",Toast.LENGTH_LONG).show();
     	 							PradioChangePass.setVisibility(View.GONE);
     	 							PPT.setVisibility(View.GONE);	
     	 							PCP.setVisibility(View.GONE);
     	 	           	        	PNP1.setVisibility(View.GONE);
     	 	           	        	PNP2.setVisibility(View.GONE);
     	 	           	        	PCCP.setVisibility(View.GONE);	
     	 							
     	 						}
     	 						else if(message.equals("CPInvalid"))
     	 						{
     	 							Toast.makeText(Profile.this,"The current password  is incorrect!!",Toast.LENGTH_LONG).show();	
     	 							// The confirm button was hidden when the request started.
     	 							// Showing it again lets the user correct the current password
     	 							// and resubmit, with the typed values still in the fields.
     	 							PCCP.setVisibility(View.VISIBLE);
     	 						}
     	 					}
     	 					else
     	 					{
     	 						Toast.makeText(Profile.this,"There was an error..",Toast.LENGTH_LONG).show();
     	 					}
     	 			}
     	 			catch(JSONException f)
     	 			{
     	 				// A reply without a Message key, or whose element is not an object, is
     	 				// only logged here.
     	 				f.printStackTrace();
     	 			}
     	 		}
         		// Dismissed as the last step, on both the failure branch and the reply branch.
         		pdLoading.dismiss();
     	 	}
 		
 }
 
 
/**
 * Fetches the profile for loggedinUser and fills the screen. The reply's Message picks one of
 * three outcomes: SuccessUser shows the profile plus the vehicle toggle, and SuccessVehicle shows
 * the profile plus the registered vehicle's number, colour and name. DiscrepancyVehicle shows the
 * profile with a warning toast. It runs from onCreate and again after a successful vehicle
 * registration.
 */
private class AsyncCallerProfileDetails extends AsyncTask<String, Integer, JSONArray>
	{
			//ProgressDialog
			ProgressDialog pdLoading = new ProgressDialog(Profile.this);
			
				 	@Override
					protected void onPreExecute() {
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
						JSONArray UserReqArray=new JSONArray();
						StringBuilder response = new StringBuilder();
							// Reset on each run, including the rerun started by AsyncCallerAddCar,
							// so a stale value is not reported.
							noconnectionFlag=0;
							try
								{	String inputStr;
									URL url = new URL("http://rideshare.example/scripts/profileDetails.php");
									// Only the user id is posted; the server's reply alone decides
									// which message and fields come back.
									String urlParametersDet = "UId="+ URLEncoder.encode(loggedinUser,"UTF-8");
									
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									conn.setRequestMethod("POST");
									conn.setDoInput(true);
									conn.setDoOutput(true);
									conn.setUseCaches(false);
									conn.setConnectTimeout(30000); //30 seconds
									// The URL-encoded body is ASCII, so its byte length equals the
									// number of characters the PrintWriter sends.
									conn.setFixedLengthStreamingMode(urlParametersDet.getBytes().length);
									conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
									PrintWriter out = new PrintWriter(conn.getOutputStream());
									out.print(urlParametersDet);
									out.close();
									BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
									BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
									while ((inputStr = streamReader.readLine()) != null)
								    response.append(inputStr);
									// The joined reply lines must form a top-level JSON array, or
									// the flag is set below.
									UserReqArray=new JSONArray(response.toString());
								}
									catch(IOException e)
								{
									e.printStackTrace();
									// Connection errors and unreadable replies are not told apart;
									// both set the flag and show Cannot Connect.
									noconnectionFlag=1;
								}
									catch(JSONException f)
								{
									f.printStackTrace();
									noconnectionFlag=1;
								}	
						
						return UserReqArray;
					}
        		
        		@Override
        		protected void onPostExecute(JSONArray result) 
        		{
        	 		
        	 		super.onPostExecute(result);
        	 		// On failure no view is changed, so the profile views keep whatever state the
        	 		// layout or an earlier fetch left them in.
        	 		if(noconnectionFlag==1)
        	 		{
        	 			Toast.makeText(Profile.this,"Cannot Connect..",Toast.LENGTH_LONG).show();
        	 			
        	 		}else
        	 		{
        	 			try{
        	 					// Only a reply of exactly one object fills the screen; any other
        	 					// count shows the generic error toast.
        	 					if(result.length()==1)
        	 					{
        	 						JSONObject json_obj=result.getJSONObject(0);
        	 						String message=json_obj.getString("Message");
        	 						// SuccessUser is the only branch that reveals PCAR and
        	 						// PradioVehiclePool, the toggle that opens the vehicle form.
        	 						if(message.equals("SuccessUser"))
        	 						{
        	 							
    	                        	// Every getString in this block, including calls whose result
    	                        	// is not kept, throws JSONException when its key is absent. A
    	                        	// reply missing any key therefore skips all the view updates
    	                        	// below and ends in the catch.
    	                        	String fn=json_obj.getString("fn");
		            			    String ln=json_obj.getString("ln");
		                          	json_obj.getString("vreg");
		            			    String gnd=json_obj.getString("gnd");
		            			        String cont=json_obj.getString("cont");
		            			    String em=json_obj.getString("em");
		            			    json_obj.getString("addr");
		            			    String cty=json_obj.getString("cty");
		            			    String stt=json_obj.getString("stt");
		            			    String cntry=json_obj.getString("cntry");
		            			    json_obj.getString("CrdTyp");
		            			    json_obj.getString("CrdNo");
		            			    // This local sos hides the activity field of the same name, so
		            			    // the value shown comes from the reply, not from the intent
		            			    // extras.
		            			    String sos=json_obj.getString("sos");
		            			    String gwc=json_obj.getString("gwc");
		            			    // dob is the only profile value stored in an activity field;
		            			    // the rest stay local to this branch.
		            			    dob=json_obj.getString("dob");
		            			    String dues=json_obj.getString("dues");
		                          	
		                          	
		                          	// The reply strings are shown exactly as received, with no
		                          	// formatting, for example of the dues amount.
		                          	PMSG1.setVisibility(View.VISIBLE);
		                          	Dues.setVisibility(View.VISIBLE);
		                          	DuesValue.setVisibility(View.VISIBLE);
		                          	DuesValue.setText(dues);
		                          	
		                          	PFName.setVisibility(View.VISIBLE);
		                          	PFNameValue.setText(fn);
		                          	PFNameValue.setVisibility(View.VISIBLE);
		                          	PLName.setVisibility(View.VISIBLE);
		                          	PLNameValue.setText(ln);
		                          	PLNameValue.setVisibility(View.VISIBLE);
		                          	PGender.setVisibility(View.VISIBLE);
		                          	PGenderValue.setText(gnd);
		                          	PGenderValue.setVisibility(View.VISIBLE);
		                          	PDOB.setVisibility(View.VISIBLE);
		                          	PDOBValue.setText(dob);
		                          	PDOBValue.setVisibility(View.VISIBLE);
		                          	PCont.setVisibility(View.VISIBLE);
		                          	PContValue.setText(cont);
		                          	PContValue.setVisibility(View.VISIBLE);
		                          	PEM.setVisibility(View.VISIBLE);
		                          	PEMValue.setText(em);
		                          	PEMValue.setVisibility(View.VISIBLE);
		                          	PCity.setVisibility(View.VISIBLE);
		                          	PCityValue.setText(cty);
		                          	PCityValue.setVisibility(View.VISIBLE);
		                          	PState.setVisibility(View.VISIBLE);
		                          	PStateValue.setText(stt);
		                          	PStateValue.setVisibility(View.VISIBLE);
		                          	PCountry.setVisibility(View.VISIBLE);
		                          	PCountryValue.setText(cntry);
		                          	PCountryValue.setVisibility(View.VISIBLE);
		                          	PSOS.setVisibility(View.VISIBLE);
		                          	PSOSValue.setText(sos);
		                          	PSOSValue.setVisibility(View.VISIBLE);
		                          	PGW.setVisibility(View.VISIBLE);
		                          	PGWValue.setText(gwc);
		                          	PGWValue.setVisibility(View.VISIBLE);
		                          	PCAR.setVisibility(View.VISIBLE);
		                          	PradioVehiclePool.setVisibility(View.VISIBLE);
		                          	PradioChangePass.setVisibility(View.VISIBLE);
		                          	PPT.setVisibility(View.VISIBLE);
		                          	// DOC, the Documents button, is revealed in all three success
		                          	// branches.
		                          	DOC.setVisibility(View.VISIBLE);		                          	
        	 						}else if(message.equals("SuccessVehicle"))
        	 						{
        	 							 // SuccessVehicle reads the same profile keys as
        	 							 // SuccessUser plus the vehicle keys, so the reply must
        	 							 // also contain Vno, VColor, VName and the three RC keys.
        	 							 String fn=json_obj.getString("fn");
           		            			    String ln=json_obj.getString("ln");
           		                          	json_obj.getString("vreg");
           		            			    String gnd=json_obj.getString("gnd");
           		            			        String cont=json_obj.getString("cont");
           		            			    String em=json_obj.getString("em");
           		            			    json_obj.getString("addr");
           		            			    String cty=json_obj.getString("cty");
           		            			    String stt=json_obj.getString("stt");
           		            			    String cntry=json_obj.getString("cntry");
           		            			    json_obj.getString("CrdTyp");
           		            			    json_obj.getString("CrdNo");
           		            			    String sos=json_obj.getString("sos");
           		            			    String gwc=json_obj.getString("gwc");
           		            			    dob=json_obj.getString("dob");
           		            			    
       		                          	String Vno=json_obj.getString("Vno");
       		            			    String VColor=json_obj.getString("VColor");
       		                          	String VName=json_obj.getString("VName");
       		            			    json_obj.getString("RCEgNo");
       		            			    json_obj.getString("RCchasisNo");
       		            			    json_obj.getString("RCOwnerName");
       		            			    String dues=json_obj.getString("dues");
       		            			 // Unlike SuccessUser, this branch never reveals PCAR or
       		            			 // PradioVehiclePool, so the vehicle form toggle stays in
       		            			 // whatever state it had.
       		            			 PMSG1.setVisibility(View.VISIBLE);
       		            			 Dues.setVisibility(View.VISIBLE);
       		                          	DuesValue.setVisibility(View.VISIBLE);
       		                          	DuesValue.setText(dues);
       		                          	
       		                          	PFName.setVisibility(View.VISIBLE);
       		                          	PFNameValue.setText(fn);
       		                          	PFNameValue.setVisibility(View.VISIBLE);
       		                          	PLName.setVisibility(View.VISIBLE);
       		                          	PLNameValue.setText(ln);
       		                          	PLNameValue.setVisibility(View.VISIBLE);
       		                          	PGender.setVisibility(View.VISIBLE);
       		                          	PGenderValue.setText(gnd);
       		                          	PGenderValue.setVisibility(View.VISIBLE);
       		                          	PDOB.setVisibility(View.VISIBLE);
       		                          	PDOBValue.setText(dob);
       		                          	PDOBValue.setVisibility(View.VISIBLE);
       		                          	PCont.setVisibility(View.VISIBLE);
       		                          	PContValue.setText(cont);
       		                          	PContValue.setVisibility(View.VISIBLE);
       		                          	PEM.setVisibility(View.VISIBLE);
       		                          	PEMValue.setText(em);
       		                          	PEMValue.setVisibility(View.VISIBLE);
       		                          	PCity.setVisibility(View.VISIBLE);
       		                          	PCityValue.setText(cty);
       		                          	PCityValue.setVisibility(View.VISIBLE);
       		                          	PState.setVisibility(View.VISIBLE);
       		                          	PStateValue.setText(stt);
       		                          	PStateValue.setVisibility(View.VISIBLE);
       		                          	PCountry.setVisibility(View.VISIBLE);
       		                          	PCountryValue.setText(cntry);
       		                          	PCountryValue.setVisibility(View.VISIBLE);
       		                          	PSOS.setVisibility(View.VISIBLE);
       		                          	PSOSValue.setText(sos);
       		                          	PSOSValue.setVisibility(View.VISIBLE);
       		                          	PGW.setVisibility(View.VISIBLE);
       		                          	PGWValue.setText(gwc);
       		                          	PGWValue.setVisibility(View.VISIBLE);
       		                          	
       		                          	// The vehicle is shown in the PT... text views, which are
       		                          	// separate from the PVEHICLENO and related input fields of
       		                          	// the form.
       		                          	PTVEHICLENO.setVisibility(View.VISIBLE);
       		                          	PTVEHICLENOValue.setText(Vno);
       		                          	PTVEHICLENOValue.setVisibility(View.VISIBLE);
       		                          	PTCOLOR.setVisibility(View.VISIBLE);
       		                          	PTCOLORValue.setText(VColor);
       		                          	PTCOLORValue.setVisibility(View.VISIBLE);
       		                          	PTVEHICLENAME.setVisibility(View.VISIBLE);
       		                          	PTVEHICLENAMEValue.setText(VName);
       		                          	PTVEHICLENAMEValue.setVisibility(View.VISIBLE);
       		                          	PradioChangePass.setVisibility(View.VISIBLE);
       		                          	PPT.setVisibility(View.VISIBLE);
       		                          	DOC.setVisibility(View.VISIBLE);
        	 						}
        	 						else if(message.equals("DiscrepancyVehicle"))
        	 						{
        	 							
        	 							
           		                        // DiscrepancyVehicle needs the same profile keys but reads
           		                        // no vehicle keys, and it reveals neither the vehicle text
           		                        // views nor the vehicle toggle.
           		                        String fn=json_obj.getString("fn");
           		            			    String ln=json_obj.getString("ln");
           		                          	json_obj.getString("vreg");
           		            			    String gnd=json_obj.getString("gnd");
           		            			        String cont=json_obj.getString("cont");
           		            			    String em=json_obj.getString("em");
           		            			    json_obj.getString("addr");
           		            			    String cty=json_obj.getString("cty");
           		            			    String stt=json_obj.getString("stt");
           		            			    String cntry=json_obj.getString("cntry");
           		            			    json_obj.getString("CrdTyp");
           		            			    json_obj.getString("CrdNo");
           		            			    String sos=json_obj.getString("sos");
           		            			    String gwc=json_obj.getString("gwc");
           		            			    dob=json_obj.getString("dob");
           		            			    String dues=json_obj.getString("dues");
           		            			PMSG1.setVisibility(View.VISIBLE);
           		            			Dues.setVisibility(View.VISIBLE);
           		                          	DuesValue.setVisibility(View.VISIBLE);
           		                          	DuesValue.setText(dues);
           		                          	
           		                          	PFName.setVisibility(View.VISIBLE);
           		                          	PFNameValue.setText(fn);
           		                          	PFNameValue.setVisibility(View.VISIBLE);
           		                          	PLName.setVisibility(View.VISIBLE);
           		                          	PLNameValue.setText(ln);
           		                          	PLNameValue.setVisibility(View.VISIBLE);
           		                          	PGender.setVisibility(View.VISIBLE);
           		                          	PGenderValue.setText(gnd);
           		                          	PGenderValue.setVisibility(View.VISIBLE);
           		                          	PDOB.setVisibility(View.VISIBLE);
           		                          	PDOBValue.setText(dob);
           		                          	PDOBValue.setVisibility(View.VISIBLE);
           		                          	PCont.setVisibility(View.VISIBLE);
           		                          	PContValue.setText(cont);
           		                          	PContValue.setVisibility(View.VISIBLE);
           		                          	PEM.setVisibility(View.VISIBLE);
           		                          	PEMValue.setText(em);
           		                          	PEMValue.setVisibility(View.VISIBLE);
           		                          	PCity.setVisibility(View.VISIBLE);
           		                          	PCityValue.setText(cty);
           		                          	PCityValue.setVisibility(View.VISIBLE);
           		                          	PState.setVisibility(View.VISIBLE);
           		                          	PStateValue.setText(stt);
           		                          	PStateValue.setVisibility(View.VISIBLE);
           		                          	PCountry.setVisibility(View.VISIBLE);
           		                          	PCountryValue.setText(cntry);
           		                          	PCountryValue.setVisibility(View.VISIBLE);
           		                          	PSOS.setVisibility(View.VISIBLE);
           		                          	PSOSValue.setText(sos);
           		                          	PSOSValue.setVisibility(View.VISIBLE);
           		                          	PGW.setVisibility(View.VISIBLE);
           		                          	PGWValue.setText(gwc);
           		                          	PGWValue.setVisibility(View.VISIBLE);
           		                          	PradioChangePass.setVisibility(View.VISIBLE);
           		                          	PPT.setVisibility(View.VISIBLE);
           		                          	DOC.setVisibility(View.VISIBLE);
           		                          	// The toast comes after the views are filled, so the
           		                          	// profile is already visible when the warning appears.
           		                          	Toast.makeText(Profile.this,"There is discrepancy in your vehicle details, please contact us..",Toast.LENGTH_LONG).show();
        	 						}
        	 					}
        	 					else
        	 					{
        	 						// Reached when the reply array is empty or holds more than one
        	 						// element.
        	 						Toast.makeText(Profile.this,"There was an error..",Toast.LENGTH_LONG).show();
        	 					}
        	 			}
        	 			catch(JSONException f)
        	 			{
        	 				// A missing key or a non-object element aborts the branch midway; the
        	 				// exception is only logged and no message is shown.
        	 				f.printStackTrace();
        	 			}
        	 		}
            		// Dismissed last, after the views and any toast are updated, on both the
            		// failure branch and the reply branch.
            		pdLoading.dismiss();
        	 	}
			
	}


}
