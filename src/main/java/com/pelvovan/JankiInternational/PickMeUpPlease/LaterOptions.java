/*
 * Shows a menu screen for scheduled rides, started with the signed-in user's session values as
 * intent extras, with a banner ad whose lifecycle follows the activity. onCreate copies the
 * UserId, sos, name, vreg and gender extras into fields. Each button handler then forwards UserId,
 * sos, name and gender to the next screen with a slide animation. Offering a ride goes ahead only
 * when vreg is "1"; otherwise a dialog asks the user to add a vehicle first. onCreate must run
 * before any handler, because the handlers read the fields it fills.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.OfferLater;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LaterOptions extends Activity {
	/**
	 * Session values filled in onCreate from the launching intent and read later by the button
	 * handlers.
	 */
	String userid,sos,name,vreg,gender,verified,isGetTActive,isGiveTActive;
	int noconnectionFlag = 0;
	AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lateroptions);
		 mAdView = (AdView) findViewById(R.id.adView);
	     AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad.
		mAdView.loadAd(adRequest);
	
		// The session bundle is required: with no extras, getExtras returns null and the reads
		// below throw.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		userid   = extras.getString("UserId");
		sos      = extras.getString("sos");
		name     = extras.getString("name");
		vreg     = extras.getString("vreg");
	    gender     = extras.getString("gender");		
	}
	@Override
	   protected void onResume() {
	      super.onResume();

	      // The ad view is resumed, paused and destroyed in step with the activity, so it does not
	      // keep working while the screen is hidden or gone.
	      mAdView.resume();
	   }

	   @Override
	   protected void onPause() {
	      super.onPause();

	      mAdView.pause();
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
			// Uses the reverse animation pair of the one the handlers use when they open a screen,
			// so going back slides the other way.
			overridePendingTransition(R.anim.animation3,R.anim.animation4);
		}

	/**
	 * Opens the ride-request form; vreg is not forwarded to it.
	 */
	public void picklater(View view) {
		Intent intent = new Intent(LaterOptions.this, ReqLater.class);
		Bundle extras = new Bundle();
		extras.putString("UserId",userid);
		extras.putString("sos", sos);
		extras.putString("name", name);
		extras.putString("gender", gender);
		intent.putExtras(extras);
		startActivity(intent);
		overridePendingTransition(R.anim.animation,R.anim.animation2);
	}////////////////////////////////end of picklater method
	public void offerlater(View view) {
		// Only the exact string "1" counts as a registered vehicle; any other value, including an
		// empty string, shows the dialog instead.
		if(vreg.equals("1")){
		Intent intent = new Intent(LaterOptions.this, OfferLater.class);
		Bundle extras = new Bundle();
		extras.putString("UserId", userid);
		extras.putString("sos", sos);
		extras.putString("name", name);
		extras.putString("gender", gender);
		intent.putExtras(extras);
		startActivity(intent);
		overridePendingTransition(R.anim.animation,R.anim.animation2);
		}else{
		
		//no car cannot offer
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		// set dialog message
		alertDialogBuilder
			.setMessage("You have not registered your vehicle with us. " +
					"Add your vehicle under 'MY PROFILE' to 'OFFER RIDE LATER'")
			.setCancelable(false)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// OK only closes the dialog; the user stays on this menu.
					dialog.cancel();
				}
			  });
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		}
	}////////////////////////////////end of offerlater method
	
	/**
	 * Opens the list of rides this user has offered, passing the same four extras as the other
	 * handlers.
	 */
	public void myofferings(View view) {
		Intent intent = new Intent(LaterOptions.this, MyOfferedRides.class);
		Bundle extras = new Bundle();
		extras.putString("UserId",userid);
		extras.putString("sos", sos);
		extras.putString("name", name);
		extras.putString("gender", gender);
		intent.putExtras(extras);
		startActivity(intent);
		overridePendingTransition(R.anim.animation,R.anim.animation2);
	}////////////////////////////////end of myofferings method
	/**
	 * Opens the list of rides this user has requested, with the same extras.
	 */
	public void myrequests(View view) {
		Intent intent = new Intent(LaterOptions.this, MyReqRides.class);
		Bundle extras = new Bundle();
		extras.putString("UserId",userid);
		extras.putString("sos", sos);
		extras.putString("name", name);
		extras.putString("gender", gender);
		intent.putExtras(extras);
		startActivity(intent);
		overridePendingTransition(R.anim.animation,R.anim.animation2);
	}////////////////////////////////end of myrequests method
}
