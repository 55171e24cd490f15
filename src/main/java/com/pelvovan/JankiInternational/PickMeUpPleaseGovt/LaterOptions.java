/*
 * Shows the later-ride menu with a banner ad. onCreate copies UserId, sos, name, vreg and gender
 * from the launching intent into fields. Each of the four click handlers then opens one screen
 * (ReqLater, OfferLater, MyOfferedRides or MyReqRides) and passes UserId, sos, name and gender to
 * it in a new bundle. mAdView is created in onCreate and then paused, resumed and destroyed along
 * with the activity.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LaterOptions extends Activity 
{
	/**
	 * Set once in onCreate from the incoming extras and read by every click handler; a key absent
	 * from the extras leaves its field null.
	 */
	String userid;
	String sos,name,verified,vreg,isGetTActive,isGiveTActive,gender;
	int noconnectionFlag = 0;
	AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.lateroptions);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			Intent intent = getIntent();
        	// The extras bundle is dereferenced directly, so this screen must be launched with an
        	// intent that carries extras.
        	Bundle extras = intent.getExtras();		
			userid = extras.getString("UserId");
			sos = extras.getString("sos");
			name = extras.getString("name");
            vreg = extras.getString("vreg");
    		gender = extras.getString("gender");
    }
	
	protected void onResume() {
	      super.onResume();
	      // Keeps the banner ad in step with the activity: resumed here, paused in onPause and
	      // released in onDestroy.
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
	      // Sets animation3/animation4 as the closing transition, while the handlers below use
	      // animation/animation2 when opening a screen.
	      overridePendingTransition(R.anim.animation3,R.anim.animation4);
	  }
	  
	  public void picklater(View v) 
	  {
		  // A fresh bundle is built on each click, so it carries whatever the fields hold at that
		  // moment.
		  Intent intent = new Intent(this,ReqLater.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("UserId",userid);
	  	    extras.putString("sos",sos);
	  	    extras.putString("name",name);
	  	    extras.putString("gender",gender);
	  	    intent.putExtras(extras);
	  		startActivity(intent);
	  		overridePendingTransition(R.anim.animation,R.anim.animation2);
	  }
	  
	  public void offerlater(View v) 
	  {
		  Intent intent = new Intent(this,OfferLater.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("UserId",userid);
	  	    extras.putString("sos",sos);
	  	    extras.putString("name",name);
	  	    extras.putString("gender",gender);
	  	    intent.putExtras(extras);
	  		startActivity(intent);
	  		overridePendingTransition(R.anim.animation,R.anim.animation2);
	  }
	  
	  
	  public void myofferings(View v) 
	  {
		  Intent intent = new Intent(this,MyOfferedRides.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("UserId",userid);
	  	    extras.putString("sos",sos);
	  	    extras.putString("name",name);
	  	    extras.putString("gender",gender);
	  	    intent.putExtras(extras);
	  		startActivity(intent);
	  		overridePendingTransition(R.anim.animation,R.anim.animation2);
	  }
	  
	  
	  public void myrequests(View v) 
	  {
		  Intent intent = new Intent(this,MyReqRides.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("UserId",userid);
	  	    extras.putString("sos",sos);
	  	    extras.putString("name",name);
	  	    extras.putString("gender",gender);
	  	    intent.putExtras(extras);
	  		startActivity(intent);
	  		overridePendingTransition(R.anim.animation,R.anim.animation2);
	  }
}
