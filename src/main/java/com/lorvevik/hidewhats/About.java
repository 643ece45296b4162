/*
 * Shows an about screen with fixed text, a feedback mail action and a banner ad. onCreate reads
 * the "remove_ads" flag from the private "myprefrences" store. When the flag is set, the banner is
 * hidden and no ad is requested; otherwise it is shown and loadAd sends a request. The pause,
 * resume and destroy callbacks pass the activity lifecycle on to the banner. Both back and the
 * action-bar home item close the screen with the same slide animation.
 */
package com.lorvevik.hidewhats;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class About extends AppCompatActivity {

    SharedPreferences preferences;
    TextView aboutText;
    /**
     * The single View parameter gives this method the signature an XML onClick handler needs. The
     * chooser lets the user pick any app that handles ACTION_SEND with the preset recipient and
     * subject.
     */
    public void contactme(View view){

        Intent mail = new Intent(android.content.Intent.ACTION_SEND);
        mail.setType("text/html");
        mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        mail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback WhatsOffline");
        mail.putExtra(android.content.Intent.EXTRA_TEXT, "");

        startActivity(Intent.createChooser(mail, "Send Email"));
    }

    // Up navigation simply closes this screen
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    AdView adView;

    /**
     * Looks up the banner again and sends a default request with no extra options; onCreate calls
     * it only when ads have not been removed.
     */
    public void loadAd(){
        adView = (AdView) findViewById(R.id.adView1);
        AdRequest.Builder adReq = new AdRequest.Builder();
        AdRequest adRequest = adReq.build();
        adView.loadAd(adRequest);

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
        // The transition is overridden right after finish, so the exit uses the custom slide
        // animations instead of the default one.
        this.overridePendingTransition(R.anim.left_rightout,R.anim.right_leftout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        preferences = getSharedPreferences("myprefrences", Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        aboutText = (TextView) findViewById(R.id.textAbout);
        aboutText.setText(getString(R.string.text_about));

        adView = (AdView) findViewById(R.id.adView1);
        // The default is false, so ads show until "remove_ads" has been saved as true.
        if (preferences.getBoolean("remove_ads",false)){
            adView.setVisibility(View.GONE);
        }
        else {
            adView.setVisibility(View.VISIBLE);
            loadAd();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {

            case android.R.id.home:
                this.finish();
                // Matches onBackPressed, so home and back leave the screen with the same
                // animation.
                this.overridePendingTransition(R.anim.left_rightout,R.anim.right_leftout);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
