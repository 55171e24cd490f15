/*
 * Logs a user in, or checks a guardian watch code, by posting a form to a server script and acting
 * on the single JSON object it returns. onCreate reads the app's version code and builds a device
 * string from the device id and both SIM IMSIs. The Login and GW buttons copy their text fields
 * into shared fields, disable themselves and start AsyncCallerLogin or AsyncCallerGW. Each task
 * posts in doInBackground and sets its noconnectionFlag on failure. In onPostExecute it branches
 * on the Message value to show a toast or dialog or to open NowOrLater or GWatch, then dismisses
 * its progress dialog.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import com.pelvovan.JankiInternational.PickMeUpPlease.TelephonyInfo;
import com.pelvovan.JankiInternational.PickMeUpPlease.GWatch;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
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

public class LoginPage extends Activity 
{
	private View LGN, GW, REG;
	private EditText PS,EM, GWC;
	/**
	 * Written on the UI thread before a task starts and read by doInBackground; versioncode stays
	 * null if the package lookup fails.
	 */
	String pass,email,gwcode,versioncode,imei;
	AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.loginpage);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest); 
			
			LGN = this.findViewById(R.id.Login);
			REG = this.findViewById(R.id.Register);
			EM = (EditText) findViewById(R.id.EML);
			PS = (EditText) findViewById(R.id.PSW);
			GWC = (EditText) findViewById(R.id.GWCode);
			GW = this.findViewById(R.id.GW);
			PackageInfo pInfo;
			try {
				// Flags 0 asks for no extra package data; only versionCode is used, sent as a
				// decimal string, so 12 becomes "12".
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versioncode = Integer.toString(pInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			imei= tm.getDeviceId();
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

	        // A null IMSI becomes the text null through string concatenation, so for device id D
	        // and one SIM S1 the value sent as IMEI is D;S1,null.
	        String imsiSIM1 = telephonyInfo.getImsiSIM1();
	        String imsiSIM2 = telephonyInfo.getImsiSIM2();
			// Device id followed by the IMSI of both SIM slots
			imei = imei + ";" + imsiSIM1+","+imsiSIM2;
			LGN.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					// Stays disabled until onPostExecute handles the reply, so a second tap cannot
					// start a parallel login; the handled branches turn it back on.
					LGN.setEnabled(false);
					email = EM.getText().toString().trim();
					// Unlike the email, the password is not trimmed, so leading or trailing spaces
					// are sent as typed.
					pass = PS.getText().toString();
					new AsyncCallerLogin().execute();
				}
		    });
			
			GW.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					GW.setEnabled(false);
					// Trimmed before sending, so surrounding spaces typed around the code are not
					// part of the request.
					gwcode = GWC.getText().toString().trim();
					new AsyncCallerGW().execute();
				}
		    });
		}
		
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
		      overridePendingTransition(R.anim.animation3,R.anim.animation4);
		  }
		  
		public void Register(View v) 
		{
			Intent intent = new Intent(this,LoginRegister.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation,R.anim.animation2);
		}
		
	private class AsyncCallerLogin extends AsyncTask<String, Integer, JSONArray> 
	{
	      int noconnectionFlag;
	     /**
	      * Created when the task object is built on the UI thread, so it belongs to this activity;
	      * shown in onPreExecute and dismissed at the end of onPostExecute.
	      */
	     ProgressDialog pdLoading = new ProgressDialog(LoginPage.this);
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        pdLoading.setMessage("\tLoading...");
	        pdLoading.show();
	        // Neither back nor an outside tap closes the dialog, so it stays up for the whole
	        // request.
	        pdLoading.setCancelable(false);
	        pdLoading.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected JSONArray doInBackground(String... params) 
		{
			JSONArray UserReqArray = new JSONArray();
		    StringBuilder response = new StringBuilder();
		    // Reset on each run; written on the worker thread and read in onPostExecute on the UI
		    // thread after AsyncTask hands over the result.
		    noconnectionFlag = 0;
			    try 
				{
			    	URL url = new URL("https://rides.example/scripts/Login.php");
			    	String urlParametersReg = "email=" + URLEncoder.encode(email, "UTF-8") +
	        				"&password=" + URLEncoder.encode(pass, "UTF-8") +
	        				"&versioncode=" + URLEncoder.encode(versioncode, "UTF-8") +
	        				"&IMEI=" + URLEncoder.encode(imei, "UTF-8");
			    	
				    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				    conn.setRequestMethod("POST");
				    conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(30000);
				    // Because the encoded body is ASCII, its byte length equals its character
				    // count, which is what the declared fixed length must match.
				    conn.setFixedLengthStreamingMode(urlParametersReg.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(urlParametersReg);
					// Closing the writer flushes and sends the body; the response is read only
					// after this.
					out.close();
					
					BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
					
					String inputStr;
				    // readLine drops line breaks, so a reply spread over several lines is joined
				    // into one string before parsing.
				    while ((inputStr = streamReader.readLine()) != null)
				        response.append(inputStr);
				    
				    // The reply must be a JSON array; any other text throws JSONException and is
				    // flagged the same way as a network failure.
				    UserReqArray = new JSONArray(response.toString());
				}
				 catch (IOException | JSONException e) 
		    	{
					e.printStackTrace();
					noconnectionFlag = 1;
				}
		    // On failure the empty array created above is returned, but onPostExecute checks the
		    // flag before looking at it.
		    return UserReqArray;
		}

		@Override
	    protected void onPostExecute(final JSONArray result) 
		{
			super.onPostExecute(result);
			String useridO,sos,name,vreg,gender;
			// Network and parse errors both reach this branch and show the same message.
			if(noconnectionFlag == 1)
			{
				Toast.makeText(LoginPage.this,"Cannot Connect..",Toast.LENGTH_LONG).show();
				LGN.setEnabled(true);
			}
			else
			{
					try 
					{
						// Only a one-element array is read; an empty or longer array falls through
						// to the generic error toast.
						if(result.length() == 1)
						{
							final JSONObject json_obj = result.getJSONObject(0);
							String apiResult = json_obj.getString("Message");
							// VeryOutDated only shows a warning; no screen is opened.
							if(apiResult.equals("VeryOutDated"))
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginPage.this);
				 
								alertDialogBuilder.setMessage("Your version of this app is very outdated, please upgrade in order to avail the services of the app")
										.setCancelable(false)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog,int id) 
										{
											dialog.cancel();
										}
									  });
								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
								LGN.setEnabled(true);
							}
							else if(apiResult.equals("OutDatedSuccess"))
							{
								// OutDatedSuccess is a login that also carries an upgrade warning:
								// the move to NowOrLater waits until OK is pressed, using the JSON
								// object captured as final above.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginPage.this);
								alertDialogBuilder
										.setMessage("Your version of this app is outdated, please upgrade it soon to get uninterrupted services")
										.setCancelable(false)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog,int id) 
										{
											dialog.cancel();
											try
											{
												String useridO,sos,name,vreg,gender;
												useridO = json_obj.getString("UserId"); 
				    		  					sos = json_obj.getString("sos");
				    		  					name = json_obj.getString("name");
				    		  					vreg = json_obj.getString("vreg");
				    		  					// The server sends gender under the key gen, which
				    		  					// is passed on under the key gender.
				    		  					gender = json_obj.getString("gen");
				    		  					Toast.makeText(LoginPage.this,"successfully logged in..",Toast.LENGTH_LONG).show();
				    		  					Intent intent = new Intent(LoginPage.this,NowOrLater.class);
				    		  		    		Bundle extras = new Bundle();
				    		  		    		extras.putString("UserId",useridO);
				    		  		    		extras.putString("sos",sos);
				    		  		    		extras.putString("name",name);
				    		  		    		extras.putString("vreg",vreg);
				    		  		    		extras.putString("gender",gender);
				    		  		    		LGN.setEnabled(true);
				    		  		    	intent.putExtras(extras);
				    		  		    	startActivity(intent);
				    		  		    	overridePendingTransition(R.anim.animation,R.anim.animation2);
					    		  		} 
		    		  					catch (JSONException e) 
										{
		    		  						e.printStackTrace();
										}
												
			    		  				}
									  });
								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
								// Enabled as soon as the dialog shows, before OK is pressed.
								LGN.setEnabled(true);
							}
							else if(apiResult.equals("Success"))
							{
		    		  					// Same fields and NowOrLater launch as the OK handler
		    		  					// above, without the dialog; a missing key throws
		    		  					// JSONException, which is caught below, and then no screen
		    		  					// opens.
		    		  					useridO = json_obj.getString("UserId"); 
		    		  					sos = json_obj.getString("sos");
		    		  					name = json_obj.getString("name");
		    		  					vreg = json_obj.getString("vreg");
		    		  					gender = json_obj.getString("gen");
		    		  					Toast.makeText(LoginPage.this,"successfully logged in..",Toast.LENGTH_LONG).show();
		    		  					Intent intent = new Intent(LoginPage.this,NowOrLater.class);
		    		  		    		Bundle extras = new Bundle();
		    		  		    		extras.putString("UserId",useridO);
		    		  		    		extras.putString("sos",sos);
		    		  		    		extras.putString("name",name);
		    		  		    		extras.putString("vreg",vreg);
		    		  		    		extras.putString("gender",gender);
		    		  		    		LGN.setEnabled(true);
		    		  		    	intent.putExtras(extras);
		    		  		    	startActivity(intent);
		    		  		    	overridePendingTransition(R.anim.animation,R.anim.animation2);
							}
							else if(apiResult.equals("Invalid"))
							{
				 					Toast.makeText(LoginPage.this,"Invalid Credentials",Toast.LENGTH_LONG).show();
		    		  				LGN.setEnabled(true);
			    		  	}
							else if(apiResult.equals("DiffDevice"))
							{
					 					// DiffDevice, like the other refusals below, only shows a
					 					// message and re-enables Login.
					 					Toast.makeText(LoginPage.this,"You can login only through the device from which you had registered yourself",Toast.LENGTH_LONG).show();
			    		  				LGN.setEnabled(true);
				    		  	}
							else if(apiResult.equals("DeniedVerification"))
				    		  	{
				    		  		Toast.makeText(LoginPage.this,"Your verification process did not go well, please contact us for more information",Toast.LENGTH_LONG).show();
				    		  		LGN.setEnabled(true);
				    		  	}
							else if(apiResult.equals("Barred"))
				    		  	{
				    		  		Toast.makeText(LoginPage.this,"You have been Temporarily/Permanently barred from using the services of this Application",Toast.LENGTH_LONG).show();
				    		  		LGN.setEnabled(true);
				    		  	}
							else if(apiResult.equals("NotVerified"))
				    		{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginPage.this);
				 
								alertDialogBuilder.setMessage("Please attach clear images of your PAN Card, another govt ID and RC for the Vehicle Registered here, with your Guardian watch code in the subject, at documents@rides.example. If you have already done this, kindly ignore this message and wait for us to review you.")
										.setCancelable(false)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog,int id) 
										{
											dialog.cancel();
										}
									  });
								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
								// The NotVerified dialog only informs; no screen opens.
								LGN.setEnabled(true);
			    		  	}
						}
						else
		    		  	{
		    		  		Toast.makeText(LoginPage.this,"Something wrong at login..",Toast.LENGTH_LONG).show();
		    		  		LGN.setEnabled(true);
		    		  	}
						} 
						catch (JSONException e1) 
						{
							e1.printStackTrace();
						}
				}
					// Outside the try, so the dialog closes even when reading the reply threw
					// JSONException.
					pdLoading.dismiss();
		}
	}
	private class AsyncCallerGW extends AsyncTask<String, Integer, JSONArray> 
	{
	      int noconnectionFlag;
	     ProgressDialog pdLoading = new ProgressDialog(LoginPage.this);
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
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
			    noconnectionFlag = 0;
				try 
			    	{
					    	URL url = new URL("https://rides.example/scripts/GW.php");
					    	// Only the code is sent; for example the code AB 12 is encoded as
					    	// GWCode=AB+12.
					    	String urlParametersGW = "GWCode=" + URLEncoder.encode(gwcode, "UTF-8");
					    	
					    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					    	conn.setRequestMethod("POST");
					    	conn.setDoInput(true);
						    conn.setDoOutput(true);
						    conn.setUseCaches(false);
							conn.setConnectTimeout(30000);
						    conn.setFixedLengthStreamingMode(urlParametersGW.getBytes().length);
						    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						    PrintWriter out = new PrintWriter(conn.getOutputStream());
						    out.print(urlParametersGW);
						    out.close();
						    
						    BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
						    BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
							
						    String inputStr;
						    while ((inputStr = streamReader.readLine()) != null)
						    	response.append(inputStr);
			    	UserReqArray = new JSONArray(response.toString());
			    	}
			    catch (IOException | JSONException e) 
			    	{
						e.printStackTrace();
						noconnectionFlag = 1;
					}
			    return UserReqArray;
	    }
		
		@Override
	    protected void onPostExecute(final JSONArray result) 
		{
			super.onPostExecute(result);
			String name,userid;
			if(noconnectionFlag == 1)
			{
				Toast.makeText(LoginPage.this,"Cannot Connect..",Toast.LENGTH_LONG).show();
				GW.setEnabled(true);
			}
			else
			{
	    		  	try 
	    		  	{
	    		  		// As with login, exactly one object is expected in the reply.
	    		  		if(result.length() == 1)
						{
	    		  			JSONObject json_obj = result.getJSONObject(0);
	    		  			String apiResult = json_obj.getString("Message");
	    		  			if(apiResult.equals("Success"))
	    		  			{
	    		  				userid = json_obj.getString("UserId");
	    		  				name = json_obj.getString("name");
	    		  				Toast.makeText(LoginPage.this,"Code Authentication Successful",Toast.LENGTH_LONG).show();
	    		  				// A valid code opens GWatch with the UserId and name returned in
	    		  				// the reply.
	    		  				Intent intent = new Intent(LoginPage.this,GWatch.class);
	    		  		    	Bundle extras = new Bundle();
	    		  		    		extras.putString("UserId",userid);
	    		  		    		extras.putString("name",name);
	    		  		    		GW.setEnabled(true);
	    		  		    	intent.putExtras(extras);
	    		  		    	startActivity(intent);
	    		  		    	overridePendingTransition(R.anim.animation,R.anim.animation2);
	    		  			}
	    		  			else if(apiResult.equals("Invalid"))
	    		  			{
	    		  				Toast.makeText(LoginPage.this,"Invalid Code Provided",Toast.LENGTH_LONG).show();
	    		  				GW.setEnabled(true);
	    		  			}
	    		  			else if(apiResult.equals("Barred"))
				    		  	{
				    		  		Toast.makeText(LoginPage.this,"This user been Temporarily/Permanently barred from using the services of this Application and hence cannot take a trip",Toast.LENGTH_LONG).show();
				    		  		GW.setEnabled(true);
				    		  	}
	    		  			else if(apiResult.equals("DeniedVerification"))
				    		  	{
				    		  		Toast.makeText(LoginPage.this,"Your verification process did not go well, please contact us for more information",Toast.LENGTH_LONG).show();
				    		  		GW.setEnabled(true);
				    		  	}
	    		  			else if(apiResult.equals("NotVerified"))
				    		  	{
				    		  		Toast.makeText(LoginPage.this,"This user has not been verified yet",Toast.LENGTH_LONG).show();
				    		  		GW.setEnabled(true);
				    		  	}
	    		  		}
						else
						{
							Toast.makeText(LoginPage.this,"Something went wrong while applying this code",Toast.LENGTH_LONG).show();
							GW.setEnabled(true);
						}
	    		  	}
	    		  	catch (JSONException e) 
	    		  	{
	    		  		e.printStackTrace();
	    		  	}
			}
			// Runs after every branch, including a caught JSON error, so the progress dialog
			// always closes.
			pdLoading.dismiss();
		}
	}
}
