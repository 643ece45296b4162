/*
 * Shows a non-cancelable alert about a failed send, built and shown in onCreate, so the activity
 * mainly hosts this dialog. Each of the two buttons opens Detail, resets the same seven boolean
 * flags in the shared "myprefrences" store to false, and finishes this activity. The positive
 * button also opens the system language and locale settings.
 */
package com.lorvevik.hidewhats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

public class ActivityDialog extends AppCompatActivity {

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        preferences = getSharedPreferences("myprefrences", Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With setCancelable(false), back presses and outside touches cannot dismiss the dialog.
        // It closes only through one of the two buttons, and each button resets the flags.
        builder.setTitle(getString(R.string.title_dialog_send_failed))
               .setMessage(getString(R.string.text_dialog_send_failed))
               .setCancelable(false)
               .setNegativeButton(getString(R.string.button_neg_dialog_send_failed), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent i = new Intent(getBaseContext(), Detail.class);
                                    // CLEAR_TOP brings a running Detail to the front and removes
                                    // the activities above it, while NEW_TASK allows the start
                                    // from the base context instead of the activity.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    // Each flag is written with its own synchronous commit, so all
                                    // seven are stored before finish ends this activity.
                                    preferences.edit().putBoolean("send_fail", false).commit();
                                    preferences.edit().putBoolean("Call", false).commit();
                                    preferences.edit().putBoolean("CallOk",false).commit();
                                    preferences.edit().putBoolean("CallEnd",false).commit();
                                    preferences.edit().putBoolean("setCount",false).commit();
                                    preferences.edit().putBoolean("seenIsMyapp",false).commit();
                                    preferences.edit().putBoolean("CallVideo",false).commit();
                                    finish();
                                }

               }).setPositiveButton(getString(R.string.button_pos_dialog_send_failed),new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                    Intent i = new Intent(getBaseContext(), Detail.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);

                                    // The locale settings screen is started after Detail, so it
                                    // opens as a separate step for the user to change the
                                    // language.
                                    Intent myIntent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
                                    startActivity(myIntent);
                                    // This is the same reset as the negative button, with Call,
                                    // CallEnd and CallOk in a different order. The order has no
                                    // effect because each value is committed on its own.
                                    preferences.edit().putBoolean("send_fail", false).commit();
                                    preferences.edit().putBoolean("Call",false).commit();
                                    preferences.edit().putBoolean("CallEnd",false).commit();
                                    preferences.edit().putBoolean("CallOk",false).commit();
                                    preferences.edit().putBoolean("setCount",false).commit();
                                    preferences.edit().putBoolean("seenIsMyapp",false).commit();
                                    preferences.edit().putBoolean("CallVideo",false).commit();
                                    finish();
                                }
               });

        AlertDialog alert = builder.create();
        alert.show();
    }


}
