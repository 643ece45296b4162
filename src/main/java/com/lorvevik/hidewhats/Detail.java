package com.lorvevik.hidewhats;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

/**
 * The chat screen: the texts of the chat whose title is in the "title" preference.
 */
public class Detail extends AppCompatActivity {

	ListView messageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		messageList = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read here, not in onCreate: the lists write the preferences after starting this screen.
		String title = getSharedPreferences("myprefrences", Context.MODE_PRIVATE).getString("title", "");
		getSupportActionBar().setTitle(title);
		messageList.setAdapter(new MessageAdapter(this,
				new DatabaseHelper(this, 1).getTextsByTitle(title), R.layout.item_message, title, 0));
	}
}
