/*
 * A menu screen that carries the signed-in user's details between screens. onCreate copies six
 * strings from the launching intent into fields. Three public handlers, each taking a View as an
 * android:onClick handler must, forward some of those strings to the next activity and play a
 * slide animation.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Options;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NowOrLater extends Activity {
    String userid, sos, name,vreg,gender,cab;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noworlater);
        mAdView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Values are kept in fields because the click handlers run later and rebuild fresh extras
        // from them.
        Intent intent=getIntent();
        Bundle extras = intent.getExtras();
        userid=extras.getString("UserId");
        sos=extras.getString("sos");
        name=extras.getString("name");
        vreg=extras.getString("vreg");
        gender=extras.getString("gender");
        cab=extras.getString("cab");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle in onResume, onPause and onDestroy.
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
        // Called after super.onBackPressed finishes the activity, so this exit animation replaces
        // the default.
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    /**
     * Forwards all six values, including cab, to Options from the sibling package.
     */
    public void CurrTrips(View v){
        Intent intent = new Intent(NowOrLater.this, Options.class);
        Bundle extras=new Bundle();
        extras.putString("UserId", userid);
        extras.putString("sos",sos);
        extras.putString("name",name);
        extras.putString("vreg",vreg);
        extras.putString("gender",gender);
        extras.putString("cab", cab);
        intent.putExtras(extras);
        startActivity(intent);
        // Called right after startActivity so this enter animation replaces the default
        // transition.
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }

    /**
     * Sends the same values as CurrTrips except cab.
     */
    public void PreTrips(View v){
        Intent intent = new Intent(NowOrLater.this, LaterOptions.class);
        Bundle extras=new Bundle();
        extras.putString("UserId", userid);
        extras.putString("sos",sos);
        extras.putString("name",name);
        extras.putString("vreg",vreg);
        extras.putString("gender",gender);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }

    /**
     * Profile receives only the id, sos, name and gender.
     */
    public void profile(View view) {
        Intent intent = new Intent(NowOrLater.this, Profile.class);
        Bundle extras=new Bundle();
        extras.putString("UserId", userid);
        extras.putString("sos", sos);
        extras.putString("name", name);
        extras.putString("gender", gender);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }
}
