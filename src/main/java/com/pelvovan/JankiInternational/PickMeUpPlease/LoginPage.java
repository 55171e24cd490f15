/*
 * Runs a sign-in screen with two modes that two toggle buttons switch between: email and password
 * login, and entry of a code that leads to the GWatch screen. onCreate reads the installed version
 * code and builds a device string from the device ID and both SIM IMSIs; the login request sends
 * both with the credentials. Each submit button disables itself, then an AsyncTask posts a form to
 * the server off the main thread and parses the reply as a JSON array. onPostExecute branches on
 * the first object's Message to show a toast or dialog, or to open the next screen with session
 * extras. Most branches re-enable the button so the user can try again.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.LoginRegister;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginPage extends Activity {
	/**
	 * email, pass and gwcode are read from the inputs on each tap, just before the matching task
	 * starts; imei and versioncode are set once in onCreate and read only by the login task.
	 */
	String imei,email,pass,versioncode,gwcode;
	/**
	 * LGN, EM and PS form the login group, GW and GWC the code group, and LGNV and GWV are the
	 * toggles that show one group and hide the other.
	 */
	private View LGN,REG,LGNV,GW,GWV;
	private EditText EM,PS,GWC;
	ImageView mybg;
	int bgchanged = 0;
	AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad.
		mAdView.loadAd(adRequest);
		
		LGN = findViewById(R.id.Login);
		REG = findViewById(R.id.Register);
		EM = (EditText)findViewById(R.id.EML);
		PS = (EditText)findViewById(R.id.PSW);
		GWC = (EditText)findViewById(R.id.GWCode);
		GW  = findViewById(R.id.GW);
		LGNV = findViewById(R.id.LoginV);
		GWV  = findViewById(R.id.GWV);
		
		mybg = (ImageView)findViewById(R.id.bg1);
		
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Sent as versioncode with every login; it stays null if the package lookup fails.
			versioncode = Integer.toString(pInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			}
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// The device ID is the first part of the device string sent as IMEI with each login.
		imei = tm.getDeviceId();
		
		// device id followed by the IMSI of both SIM slots
	    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
	    String imsiSIM1 = telephonyInfo.getImsiSIM1();
	    String imsiSIM2 = telephonyInfo.getImsiSIM2();
	    // For example, device ID D with SIM values A and B gives "D;A,B"; a SIM value that is null
	    // is joined as the text "null".
	    imei+=";"+imsiSIM1+","+imsiSIM2;
		LGN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Disabled until the task's result re-enables it, so repeated taps do not start
				// parallel logins.
				LGN.setEnabled(false);
			    email = EM.getText().toString().trim();
				// The email is trimmed but the password is sent exactly as typed.
				pass = PS.getText().toString();
				//login check to enter life else no
				new AsyncCallerLogin().execute();				
			}                                                  
		});
		
		LGNV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// The getDrawable overload that takes a theme exists only from API 21, so older
				// devices use the single-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mybg.setImageDrawable(getResources().getDrawable(R.drawable.bg2, getApplicationContext().getTheme() ) );
				} else {
					mybg.setImageDrawable(getResources().getDrawable(R.drawable.bg2));
				}
				// Switch to login mode: hide the code controls and show the credential fields and
				// the login button.
				GW.setVisibility(View.GONE);
				GWC.setVisibility(View.GONE);
				LGN.setVisibility(View.VISIBLE);
				EM.setVisibility(View.VISIBLE);
				PS.setVisibility(View.VISIBLE);
			}                                                  
		});
		GW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Disabled for the same reason as the login button, and re-enabled by the code
				// task's result.
				GW.setEnabled(false);
				gwcode = GWC.getText().toString().trim();
				new AsyncCallerGW().execute();
			}                                                  
		});
		GWV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mybg.setImageDrawable(getResources().getDrawable(R.drawable.bg1, getApplicationContext().getTheme() ) );
					} else {
						mybg.setImageDrawable(getResources().getDrawable(R.drawable.bg1));
					}
					// Switch to code mode, the mirror image of the login-mode toggle.
					LGN.setVisibility(View.GONE);
					EM.setVisibility(View.GONE);
					PS.setVisibility(View.GONE);
				GW.setVisibility(View.VISIBLE);
				GWC.setVisibility(View.VISIBLE);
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

	   /** Called before the activity is destroyed. */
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

	/**
	 * Opens the registration screen; it passes no extras because no one is signed in yet.
	 */
	public void Register(View view) {
		Intent intent = new Intent(LoginPage.this, LoginRegister.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation,R.anim.animation2);
	}//end of Register method
	
	/**
	 * Posts the entered code and turns the server's reply into a toast or a move to GWatch.
	 * noconnectionFlag carries a failure from doInBackground, on the worker thread, to
	 * onPostExecute, which runs on the UI thread after it returns.
	 */
	private class AsyncCallerGW extends AsyncTask<String, Integer, JSONArray> {
		// Do the long-running work in here
		ProgressDialog pdLoading = new ProgressDialog(LoginPage.this);
		int noconnectionFlag;
		
		/**
	     * Before starting background thread
	     * Show Progress Dialog
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pdLoading.setMessage("	Loading...");
	        pdLoading.show();
	        pdLoading.setCancelable(false);
	        // Neither back nor an outside touch closes it, so the spinner covers the screen until
	        // onPostExecute dismisses it.
	        pdLoading.setCanceledOnTouchOutside(false);
	    }
		
		
		
		@Override
		protected JSONArray doInBackground(String... params) {
			
			// Starts out empty so the catch path still returns a non-null array.
			JSONArray UserReqArray = new JSONArray();
			URL url;
			HttpURLConnection conn;
			BufferedReader streamReader = null;
			StringBuilder response = new StringBuilder();
			BufferedInputStream is;
			// Reset at the start of each run, before any network call can set it.
			noconnectionFlag = 0;
			
			try {
				//server connection made
				url = new URL("http://rideshare.example/scripts/GW.php");
				// Form-encoded body: for example, the code "ab 1" is sent as GWCode=ab+1.
				String urlParametersGW  = "GWCode="+ URLEncoder.encode(gwcode, "UTF-8");
				 //set http connection
				 conn = (HttpURLConnection)url.openConnection();
				 conn.setRequestMethod("POST");
				 conn.setDoInput(true);
				 conn.setDoOutput(true);
				 conn.setUseCaches(false);
				 conn.setConnectTimeout(30*1000);
				 // The declared length must equal the bytes that are printed. URLEncoder output is
				 // plain ASCII, so the byte count in the default charset matches what PrintWriter
				 // writes.
				 conn.setFixedLengthStreamingMode(urlParametersGW.getBytes().length);
				 //make some HTTP header nicety
				 conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
				 //open
				 PrintWriter out = new PrintWriter(conn.getOutputStream());		
				 //post data
				 	out.print(urlParametersGW);
				 	//send the request
				 	out.close();
				 	is = new BufferedInputStream(conn.getInputStream());
					streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		            String inputStr;
		            while ((inputStr = streamReader.readLine()) != null)
		    	        response.append(inputStr);
		            // Lines are joined without separators, and the whole body must parse as a JSON
		            // array; a JSON object or plain text raises JSONException.
		            UserReqArray = new JSONArray(response.toString());
		            return UserReqArray;       
		    } catch (IOException | JSONException e) {
		    	e.printStackTrace();
		    	noconnectionFlag=1;
		    	 return UserReqArray;
		      		    }
		}
		@Override
		protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		String Message;
			if(noconnectionFlag == 1)
			{
				Toast.makeText(LoginPage.this, "Cannot Connect..",Toast.LENGTH_LONG).show();
				GW.setEnabled(true);
			}
			else
			{
		   try {
			 
			   // Exactly one object is expected; an empty array or several objects lead to the
			   // generic error toast.
			   if(result.length() == 1)
			   {
			JSONObject json_obj = result.getJSONObject(0);
			 // getString throws JSONException when a key is missing, and the catch below handles
			 // it.
			 Message = json_obj.getString("Message");   
			if(Message.equals("Success"))
				{	   
				// UserId and name are read only on Success and are passed to GWatch.
				String userid  = json_obj.getString("UserId");
				String name  = json_obj.getString("name");
				
				Toast.makeText(LoginPage.this, "Code Authentication Successful",Toast.LENGTH_LONG).show();
				Intent intent = new Intent(LoginPage.this, GWatch.class);
				Bundle extras = new Bundle();
				extras.putString("UserId", userid);
				extras.putString("name", name);
				GW.setEnabled(true);
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(R.anim.animation,R.anim.animation2);	
				}	              
			else if(Message.equals("Invalid"))
				{
		            Toast.makeText(LoginPage.this, "Invalid Code Provided",Toast.LENGTH_LONG).show();
		            GW.setEnabled(true);
				}
			else if(Message.equals("Barred"))    
            	{
	            	Toast.makeText(LoginPage.this, "This user been Temporarily/Permanently barred from using the services of this Application and hence cannot take a trip",Toast.LENGTH_LONG).show();
	            	GW.setEnabled(true);
            	}
			else if(Message.equals("DeniedVerification"))
        	{
        		Toast.makeText(LoginPage.this, "Your verification process did not go well, please contact us for more information",Toast.LENGTH_LONG).show();
        		GW.setEnabled(true);
        	}
			else if(Message.equals("NotVerified"))
        	{
        		Toast.makeText(LoginPage.this, "This user has not completed his Mobile Verification.",Toast.LENGTH_LONG).show();
        		GW.setEnabled(true);
        	}
			   }
			  else{
				 Toast.makeText(LoginPage.this, "Something went wrong while applying this code",Toast.LENGTH_LONG).show();
				 GW.setEnabled(true);
				  }
			} catch (JSONException e) {
			e.printStackTrace();
			} 
			}
		// This runs after the whole if/else, including the JSONException catch, so the spinner is
		// dismissed on every path.
		pdLoading.dismiss();
		}
	}

    /**
     * Uses the same request and parsing pattern as the code task, but posts email, password,
     * version code and the device string, and handles more replies.
     */
    private class AsyncCallerLogin extends AsyncTask<String, Integer, JSONArray> {
	// Do the long-running work in here
	ProgressDialog pdLoading = new ProgressDialog(LoginPage.this);
	int noconnectionFlag;
	
	/**
     * Before starting background thread
     * Show Progress Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdLoading.setMessage("	Loading...");
        pdLoading.show();
        pdLoading.setCancelable(false);
        pdLoading.setCanceledOnTouchOutside(false);
    }
	
	
	
	@Override
	protected JSONArray doInBackground(String... params) {
		
		JSONArray UserReqArray = new JSONArray();
		URL url;
		HttpURLConnection conn;
		BufferedReader streamReader = null;
		StringBuilder response = new StringBuilder();
		BufferedInputStream is;
		noconnectionFlag = 0;
		
		try {
			//server connection made
			url = new URL("https://rideshare.example/scripts/Login.php");
			// Each value is encoded on its own. For example, the @ in an email becomes %40, and
			// the ; and , in the device string become %3B and %2C.
			String urlParametersLogin  = "email="+ URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(pass, "UTF-8") 
						+"&versioncode="+URLEncoder.encode(versioncode, "UTF-8") 
						+"&IMEI="+URLEncoder.encode(imei, "UTF-8");
			 //set http connection
			 conn = (HttpURLConnection)url.openConnection();
			 conn.setRequestMethod("POST");
			 conn.setDoInput(true);
			 conn.setDoOutput(true);
			 conn.setUseCaches(false);
			 conn.setConnectTimeout(30*1000);
			 // The byte count matches the printed body for the same ASCII reason as in the code
			 // task.
			 conn.setFixedLengthStreamingMode(urlParametersLogin.getBytes().length);
			 //make some HTTP header nicety
			 conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			 //open
			 PrintWriter out = new PrintWriter(conn.getOutputStream());		
			 //post data
			 	out.print(urlParametersLogin);
			 	//send the request
			 	out.close();
			 	is = new BufferedInputStream(conn.getInputStream());
				streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	            String inputStr;
	            while ((inputStr = streamReader.readLine()) != null)
	    	        response.append(inputStr);
	            UserReqArray = new JSONArray(response.toString());
	            return UserReqArray;       
	    } catch (IOException | JSONException e) {
	    	e.printStackTrace();
	    	noconnectionFlag=1;
	    	 return UserReqArray;
	      		    }
	}
	@Override
	protected void onPostExecute(JSONArray result) {
	super.onPostExecute(result);
	String Message;
		// This flag is set on the worker thread and read here once doInBackground has finished.
		if(noconnectionFlag == 1)
		{
			Toast.makeText(LoginPage.this, "Cannot Connect..",Toast.LENGTH_LONG).show();
			LGN.setEnabled(true);
		}
		else
		{
	   try {
		 
		   // Exactly one object is expected; any other length gives the generic login error.
		   if(result.length() == 1)
		   {
		JSONObject json_obj = result.getJSONObject(0);
		 Message = json_obj.getString("Message");   
		// VeryOutDated stops the login: the dialog offers only the store page, and no screen is
		// opened.
		if(Message.equals("VeryOutDated"))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginPage.this);
			 
			
			// set dialog message
			alertDialogBuilder
				.setMessage("Your version of this app is very outdated, " +
						"please upgrade in order to avail the services of the app")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						  final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
						    try {
						        // The market: URI opens the Play Store app; if no activity can
						        // handle it, the web store page is opened instead.
						        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						    } catch (ActivityNotFoundException anfe) {
						        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
						    }
					}
				  });
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
				// Re-enabled at once, while the non-cancelable dialog is still showing.
				LGN.setEnabled(true);
		}
		else if(Message.equals("OutDatedSuccess"))
		{
						// The login succeeded but comes with an upgrade warning. The session
						// fields are read only when OK is tapped, which works because the listener
						// captures json_obj.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginPage.this);
						 
						
						// set dialog message
						alertDialogBuilder
							.setMessage("Your version of this app is outdated, " +
									"please upgrade it soon to get uninterrupted services")
							.setCancelable(false)
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									  //collect data
								    try {
								        // A missing key is caught inside the listener, and then no
								        // screen is opened.
								        String useridO  = json_obj.getString("UserId");
								        String sos   = json_obj.getString("sos");
								        String name  = json_obj.getString("name");
								        String vreg  = json_obj.getString("vreg");
								        String gender  = json_obj.getString("gen");
								        String cab      = json_obj.getString("cab");
								      		              
								             //go further if all above is done
												Toast.makeText(LoginPage.this, "successfully logged in..",Toast.LENGTH_LONG).show();
											
												//send to nextpage
												Intent intent = new Intent(LoginPage.this, NowOrLater.class);
												Bundle extras = new Bundle();
												extras.putString("UserId", useridO);
												extras.putString("sos", sos);
												extras.putString("name", name);
												extras.putString("vreg", vreg);
												extras.putString("gender", gender);
												extras.putString("cab", cab);
												LGN.setEnabled(true);
												intent.putExtras(extras);
												startActivity(intent);
												overridePendingTransition(R.anim.animation,R.anim.animation2);	
								        
							} catch (JSONException e) {
									e.printStackTrace();
									}
								}
								});
							AlertDialog alert = alertDialogBuilder.create();
							alert.show();
							// Re-enabled before the user answers the dialog; navigation happens
							// later in the OK handler.
							LGN.setEnabled(true);
		}
		else if(Message.equals("Success"))
			{	   
			// The server key gen is stored under the extra key gender; the other keys keep their
			// names.
			String userid  = json_obj.getString("UserId");
			String sos  = json_obj.getString("sos");
			String name  = json_obj.getString("name");
			String vreg  = json_obj.getString("vreg");
			String gender  = json_obj.getString("gen");
			String cab     = json_obj.getString("cab");
	            
			Toast.makeText(LoginPage.this, "successfully logged in..",Toast.LENGTH_LONG).show();
			//send to mainscreen
			Intent intent = new Intent(LoginPage.this, NowOrLater.class);
			Bundle extras = new Bundle();
			extras.putString("UserId", userid);
			extras.putString("sos", sos);
			extras.putString("name", name);
			extras.putString("vreg", vreg);
			extras.putString("gender", gender);
			extras.putString("cab", cab);
			LGN.setEnabled(true);
			intent.putExtras(extras);
			startActivity(intent);
			overridePendingTransition(R.anim.animation,R.anim.animation2);	
			}	              
		else if(Message.equals("Invalid"))
			{
	            Toast.makeText(LoginPage.this, "Invalid Credentials",Toast.LENGTH_LONG).show();
	            LGN.setEnabled(true);
			}
		else if(Message.equals("DiffDevice"))
			{
            	// The device string sent as IMEI is the only device identity in the request.
            	Toast.makeText(LoginPage.this, "You can login only through the device from which you had registered yourself",Toast.LENGTH_LONG).show();
            	LGN.setEnabled(true);
			}
		else if(Message.equals("DeniedVerification"))
    	{
    		Toast.makeText(LoginPage.this, "You have been denied the authority to login, please contact us support@rideshare.example for more information",Toast.LENGTH_LONG).show();
    		LGN.setEnabled(true);
    	}
		else if(Message.equals("Barred"))    
        {
        	Toast.makeText(LoginPage.this, "You have been Temporarily/Permanently barred from using the services of this Application",Toast.LENGTH_LONG).show();
        	LGN.setEnabled(true);
        }
		else if(Message.equals("NotVerified"))    
		{
			// Reads the same session fields as Success, plus otpcode, otpcount and contact, for
			// the verification screen.
			String userid  = json_obj.getString("UserId");
			String sos  = json_obj.getString("sos");
			String name  = json_obj.getString("name");
			String vreg  = json_obj.getString("vreg");
			String gender  = json_obj.getString("gen");
			String cab     = json_obj.getString("cab");
			
			String otpcode = json_obj.getString("otpcode");
			String optcount = json_obj.getString("otpcount");
			String contact = json_obj.getString("contact");
			Toast.makeText(LoginPage.this, "Verify your number",Toast.LENGTH_LONG).show();
			Intent intent = new Intent(LoginPage.this, VerifyUser.class);
			Bundle extras = new Bundle();
			extras.putString("UserId", userid);
			extras.putString("sos", sos);
			extras.putString("name", name);
			extras.putString("vreg", vreg);
			extras.putString("gender", gender);
			extras.putString("otpcode", otpcode);
			// The value read from otpcount is stored under the extra key optcount, so VerifyUser
			// must read that key.
			extras.putString("optcount", optcount);
			extras.putString("contact", contact);
			extras.putString("cab", cab);
			LGN.setEnabled(true);
			intent.putExtras(extras);
			startActivity(intent);
			overridePendingTransition(R.anim.animation,R.anim.animation2);	
		}
		
		   }
		  else{
			 Toast.makeText(LoginPage.this, "Something wrong at login..",Toast.LENGTH_LONG).show();
			 LGN.setEnabled(true);
			  }
		} catch (JSONException e) {
		e.printStackTrace();
		} 
		}
	// Placed after the whole if/else, so the spinner closes on every path, including a parse
	// failure.
	pdLoading.dismiss();
	}
}
}
