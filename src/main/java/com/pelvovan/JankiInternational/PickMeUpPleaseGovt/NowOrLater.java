/*
 * A menu screen that receives the user's id, name, gender, vreg and sos values and passes them on
 * to one of three screens. Each public handler takes a View, the signature Android uses for click
 * handlers, builds a fresh Bundle, starts the chosen activity and plays a forward transition.
 * onBackPressed plays the matching reverse transition.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NowOrLater extends Activity {
    String userid,vreg,sos,name,gender;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noworlater);
        mAdView =(AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Intent intent=getIntent();
        Bundle extras=intent.getExtras();
        // The extras are copied into fields so the click handlers below can forward them;
        // getExtras must not return null here.
        userid=extras.getString("UserId");
        sos=extras.getString("sos");
        name=extras.getString("name");
        vreg=extras.getString("vreg");
        gender=extras.getString("gender");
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
    /**
     * Opens Options with all five values, the same set that PreTrips forwards.
     */
    public void CurrTrips(View view)
    {
        Intent myIntent=new Intent(this,Options.class);
        Bundle b=new Bundle();
        b.putString("UserId",userid);
        b.putString("sos",sos);
        b.putString("name",name);
        b.putString("vreg",vreg);
        b.putString("gender",gender);
        myIntent.putExtras(b);
        startActivity(myIntent);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }
    /**
     * Opens LaterOptions with the same five values as CurrTrips.
     */
    public void PreTrips(View view)
    {
        Intent myIntent=new Intent(this,LaterOptions.class);
        Bundle b=new Bundle();
        b.putString("UserId",userid);
        b.putString("sos",sos);
        b.putString("name",name);
        b.putString("vreg",vreg);
        b.putString("gender",gender);
        myIntent.putExtras(b);
        startActivity(myIntent);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }
    /**
     * Opens Profile with four values; unlike the other two handlers it does not forward vreg.
     */
    public void profile(View view)
    {
        Intent myIntent=new Intent(this,Profile.class);
        Bundle b=new Bundle();
        b.putString("UserId",userid);
        b.putString("sos",sos);
        b.putString("name",name);
        b.putString("gender",gender);
        myIntent.putExtras(b);
        startActivity(myIntent);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }
}
