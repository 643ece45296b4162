/*
 * Lists the voice-note files found in a fixed shared-storage folder and plays a tapped one in
 * PlayerActivity. onCreate starts LoadVoiceNotesTask, which calls getVoiceNotes on a worker thread
 * and stores the result in the shared paths field. Its onPostExecute then shows either the list or
 * the empty text. By default only the newest subfolder is read; seeAll sets showAll and runs the
 * task again to read every subfolder. A banner ad is loaded on creation and is paused, resumed and
 * destroyed along with the activity.
 */
package com.lorvevik.hidewhats;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mediedictionary.playerlibrary.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class WhatsAu extends AppCompatActivity {

	TextView emptyText;
	Button seeAllButton;

	AdView adView;
	/**
	 * Replaced whole by each load and read by the click handler, so a row's position indexes the
	 * last list shown; null when the folder is missing or empty.
	 */
	ArrayList<String> paths=new ArrayList<String>();
	ArrayList<Date> dates=new ArrayList<Date>();
	AudioListAdapter adapter;
	ListView voiceList;
	/**
	 * 0 reads only the newest subfolder; seeAll sets it to 1, and nothing here sets it back.
	 */
	int showAll=0;
	// The latest load, which onDestroy cancels.
	LoadVoiceNotesTask task;
	
	// Returns voice note paths, newest folder first; only the latest folder unless showall is set.
	public ArrayList<String> getVoiceNotes(int showall) {
		ArrayList <String> array = new ArrayList<String>();
		File file = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes");
		File[] listFile = file.listFiles();
		// listFiles returns null when the folder is absent or unreadable; that case and an empty
		// folder both make the method return null rather than an empty list.
		if (listFile != null && listFile.length != 0) {
			// Sorts ascending by last-modified time, so the last entry is the newest subfolder;
			// for example, times 100, 300 and 200 sort to 100, 200, 300, and index 2 is the folder
			// at 300.
			Arrays.sort(listFile, new Comparator() {
				public int compareByModified(File file1, File file2) {
					return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
				}

				public int compare(Object o1, Object o2) {
					return compareByModified((File) o1, (File) o2);
				}
			});
			// Any nonzero value walks every subfolder, from newest to oldest.
			if (showall != 0 ) {
				for (int i = listFile.length - 1; i >= 0; i--) {
					// The folder's files are read once, so the array sorted below is the one walked.
					File[] notes = listFile[i].listFiles();
					// Skips empty subfolders and any whose name contains nomedia.
					if (notes != null && notes.length != 0 && !listFile[i].getName().contains("nomedia")) {
						Arrays.sort(notes, new Comparator() {
							public int compareByModified(File file1, File file2) {
								return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
							}

							public int compare(Object o1, Object o2) {
								return compareByModified((File) o1, (File) o2);
							}
						});
						// Walks backwards, so each folder's notes come newest first, and folders run
						// newest first.
						for (int j = -1 + notes.length; j >= 0; j--) {
							array.add(notes[j].getAbsolutePath());
						}
					}
				}
			}
			else if (listFile[-1 + listFile.length].listFiles() != null && listFile[-1 + listFile.length].listFiles().length != 0) {
				for (int j = -1 + listFile[-1 + listFile.length].listFiles().length; j >= 0; j--) {
					array.add(listFile[-1 + listFile.length].listFiles()[j].getAbsolutePath());
				}
			}

			Log.v("dsadsa", array.size() + " ");
		}
		else {
			array = null;
		}
		return array;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whats_a);
		seeAllButton=(Button) findViewById(R.id.button);
		adView=(AdView) findViewById(R.id.adView1);
		AdRequest request=new AdRequest.Builder().build();
		adView.loadAd(request);
		emptyText=(TextView) findViewById(R.id.textView1);
		ActionBar bar=getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0277BD")));
		bar.setDisplayHomeAsUpEnabled(true);
		voiceList=(ListView) findViewById(R.id.listView1);
		// The task shows its dialog at once; onPostExecute then sets the visibility of the list,
		// the empty text and the button.
		new LoadVoiceNotesTask().execute();
		emptyText.setVisibility(View.GONE);
		voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(WhatsAu.this, PlayerActivity.class).putExtra("url","file:///"+paths.get(position)));
			}
		});
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// A load still running is cancelled, so its dialog closes and its result touches no view.
		task.cancel(false);
		task.progressDialog.dismiss();
		// The ad view is released after the task is stopped.
		adView.destroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow.
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Plays the exit animation after finishing; the superclass still receives the item.
			overridePendingTransition(R.anim.left_rightout, R.anim.right_leftout);
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		if (this.adView != null) {
			this.adView.pause();
		}
	}

	protected void onResume() {
		super.onResume();
		if (this.adView != null) {
			this.adView.resume();
		}
	}

	protected void onStart() {
		super.onStart();
	}

	public void seeAll(View view) {
		// Set before the task starts, so its worker reads every subfolder; the constructor also
		// makes this new task the one onDestroy cancels.
		this.showAll=1;
		new LoadVoiceNotesTask().execute(new String[0]);
	}


	class LoadVoiceNotesTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog = new ProgressDialog(WhatsAu.this);


		LoadVoiceNotesTask() {
			// Each new task takes over the task field, so onDestroy cancels only the latest one.
			task = this;
		}

		protected Boolean loadVoiceNotes(String[] params) {
			// Runs on the worker thread and writes the shared paths field, which showVoiceNotes
			// then reads on the main thread.
			paths=getVoiceNotes(showAll);
			return true;
		}

		protected void showVoiceNotes(Boolean result) {
			super.onPostExecute(result);
			this.progressDialog.dismiss();
			// An empty result hides the list; the see-all button stays only while the newest folder
			// alone was read, as older folders may still hold notes.
			if (paths == null || paths.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);
				seeAllButton.setVisibility(paths != null && showAll == 0 ? View.VISIBLE : View.GONE);
				voiceList.setVisibility(View.GONE);
			} else {
				adapter=new AudioListAdapter(getApplicationContext(), paths);
				voiceList.setAdapter(adapter);
				voiceList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				// After a full read the button is hidden, as no further notes can be listed.
				if(showAll!=0)
					seeAllButton.setVisibility(View.GONE);
				else
					seeAllButton.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			return loadVoiceNotes(params);
		}
 
		protected void onPostExecute(Boolean result) {
			showVoiceNotes(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the contacts dialog, cancelable is left unchanged here.
			this.progressDialog.setMessage("Please Wait");
			this.progressDialog.show();
		}
	}
}
