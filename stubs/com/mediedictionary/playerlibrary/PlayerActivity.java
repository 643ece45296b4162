// Stand-in for the player library's screen: plays the Intent's "url" extra with Android's own
// MediaPlayer and releases it when the screen closes.
package com.mediedictionary.playerlibrary;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class PlayerActivity extends Activity {

    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new MediaPlayer();
        try {
            player.setDataSource(this, Uri.parse(getIntent().getStringExtra("url")));
            player.prepare();
            player.start();
        } catch (Exception e) {
            Toast.makeText(this, "Can't play this note", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
