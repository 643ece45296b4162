/*
 * Shows the contacts kept in DatabaseHelper as a searchable list and hosts the app's options menu.
 * The list is read from the store and sorted in onCreateView and again in onResume, and each time
 * it is wrapped in a new ContactListAdapter; the search view passes its text to that adapter's
 * filter. The refresh item asks for READ_CONTACTS on Android 6.0 and up, and once access is
 * granted it runs LoadContactsTask. That task rebuilds the store on a worker thread, then reloads,
 * sorts and shows the list. Tapping a row stores its name and number in shared preferences and
 * opens Detail; contacts, preferences and contactStore are static, so every instance of the
 * fragment shares them.
 */
package com.lorvevik.hidewhats;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ContactsFragment extends Fragment {

	Context context;
	ListView contactList;
	ContactListAdapter contactAdapter;
	/**
	 * Static and reassigned on each load, so it holds whatever list was read last; each new
	 * adapter is built over this list.
	 */
	static ArrayList<Contact> contacts=new ArrayList<Contact>();
	static SharedPreferences preferences;
	/**
	 * Replaced in each onCreateView, and LoadContactsTask works on whichever helper is current
	 * when it runs.
	 */
	public static DatabaseHelper contactStore;
	// The latest refresh, which onDestroyView cancels.
	LoadContactsTask loadTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View contactView=inflater.inflate(R.layout.activity_activity_contact,container, false);
		context=getActivity();
		setHasOptionsMenu(true);
		contactStore=new DatabaseHelper(context, 1);
		// If the read fails, contacts stays as it was, which at first is the empty static list.
		try {
			contacts= contactStore.getContacts();
		} catch (Exception e) {
		}
		// Sorting uses Contact's natural ordering; if it fails, the list is shown unsorted and the
		// view is still built.
		try {
			Collections.sort(contacts);
		} catch (Exception e) {
		}
		contactAdapter=new ContactListAdapter(context, contacts);
		preferences=context.getSharedPreferences("myprefrences",Context.MODE_PRIVATE);
		contactList=(ListView)contactView.findViewById(R.id.list);
		contactList.setTextFilterEnabled(true);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The started activity is only created after this handler returns on the main
				// thread, and commit writes synchronously, so the values below are stored by then.
				Intent intent=new Intent(context,Detail.class);
				startActivity(intent);
				// Position indexes ContactListAdapter's static contacts list, not this fragment's
				// contacts field.
				String title=ContactListAdapter.contacts.get(position).name;
				String number=ContactListAdapter.contacts.get(position).number;

				preferences.edit().putString("title", title).commit();
				preferences.edit().putString("number", number).commit();
				// Rows from this list always store id 0.
				preferences.edit().putInt("id", 0).commit();
			}
		});
		return contactView;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 10 matches the READ_CONTACTS request in onOptionsItemSelected.
		if (requestCode == 10) {
			// Android can deliver an empty array if the request is interrupted; that counts as
			// refused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Runs the same task as the refresh item once the user grants access.
				new LoadContactsTask().execute();
				return;
			}
			// A refusal only shows a toast, and the list keeps its current rows.
			Toast.makeText( context, getString(R.string.toast_need_permission), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_contact, menu);
		// If the inflated menu has no action_search item, no search is wired up.
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
			searchView.setOnCloseListener(new SearchView.OnCloseListener(){
				@Override
				public boolean onClose() {
					return false;
				}
			});
			searchView.setOnSearchClickListener(new View.OnClickListener(){
				public void onClick(View view) {
				}
			});
			// search_src_text and search_plate are child views inside the SearchView; they are
			// looked up by id to set the hint and clear the plate background.
			EditText searchText = (EditText)searchView.findViewById(R.id.search_src_text);
			searchText.setHint("Search");
			// All three callbacks are empty; filtering is driven by the query listener below.
			searchText.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			View searchPlate = searchView.findViewById(R.id.search_plate);
			searchPlate.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
			// Both typing and submitting pass the text to the adapter's filter, so the list
			// narrows on every change; returning true marks the event as handled.
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
				@Override
				public boolean onQueryTextSubmit(String query) {
					ContactsFragment.this.contactAdapter.getFilter().filter(query);
					System.out.println("on query submit: " + query);
					return true;
				}
				@Override
				public boolean onQueryTextChange(String newText) 
				{
					ContactsFragment.this.contactAdapter.getFilter().filter(newText);
					System.out.println("on text chnge text: " + newText);
					return true;
				}
			});
			// Binds the view to the searchable configuration of the hosting activity.
			searchView.setSearchableInfo(((SearchManager)context.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getActivity().getComponentName()));
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Starts true, so every item handled here reports that it was consumed; only unknown ids
		// go on to the superclass.
		boolean result=true ;
		if (id == R.id.refresh) {
			try {
				// Runtime permission checks exist only from API 23; below that the permission is
				// granted at install, so the task runs directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
					if (context.checkSelfPermission(
							Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						String[] permissions = new String[] {
								Manifest.permission.READ_CONTACTS
						};
						// The answer arrives in onRequestPermissionsResult with request code 10.
						requestPermissions( permissions, 10);
					}
					else {
						new LoadContactsTask().execute();
					}
				}
				else {
					new LoadContactsTask().execute();
				}
			}
			catch (Exception e) {
			}
		}
		else if (id == R.id.about) {
			startActivity(new Intent(context, About.class));
		}
		else if (id == R.id.rate) {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats"));
			startActivity(rateIntent);
		}
		else if(id == R.id.lang){
			// Cancelable is off, so only one of the two buttons closes the dialog.
			new AlertDialog.Builder(context)
			.setMessage(getString(R.string.text_dialog_change_language))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.button_pos_dialog_secret_chat), 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// The dialog text is in the current language, so it tells which one to switch to
					if (ContactsFragment.this.getString(R.string.text_dialog_change_language).contains("Portuguese")) {
						// Sets the process default locale and this context's resources to
						// Portuguese, then finishes and restarts from Splash so new screens load
						// the new strings.
						Locale locale = new Locale("pt");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
						Intent intent = new Intent(getActivity(), Splash.class);
						getActivity().finish();
						startActivity(intent);
					}
					else {
						// Otherwise the app switches to English in the same way.
						Locale locale = new Locale("en");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						context.getResources()
						.updateConfiguration(config, 
								context.getResources().getDisplayMetrics());
						Intent intent = new Intent(getActivity(), Splash.class);
						getActivity().finish();
						startActivity(intent);
					}
				}
			})
			.setNegativeButton(getString(R.string.button_neg_dialog_seen), 
					new DialogInterface.OnClickListener(){
				// Declining leaves the language unchanged.
				public void onClick(DialogInterface dialog, int which)
				{
				}
			})
			.show();
		}
		else if (id == R.id.share){
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Lets the share target be cleared from this task when the task is reset from the
			// launcher.
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hidden Chat Offline");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_app) + " https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats");
			startActivity(shareIntent);
		}
		else if (id == R.id.privacy){
			Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
			privacyIntent.setData(Uri.parse("http://privacypolicies.com/privacy/view/iIVgUK"));
			startActivity(privacyIntent);
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads on every resume, so changes made on other screens show up. If the read
			// fails, the earlier list stays; if only the sort fails, the new list is shown
			// unsorted.
			contacts = contactStore.getContacts();
			Collections.sort(contacts);
		} catch (Exception e) {
		}
		// A new adapter replaces the old one instead of being notified, so the list starts
		// unfiltered.
		contactAdapter = new ContactListAdapter(context, contacts);
		preferences=context.getSharedPreferences("myprefrences",Context.MODE_PRIVATE);
		contactList.setTextFilterEnabled(true);
		contactList.setAdapter(contactAdapter);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A refresh still running is cancelled, so its dialog closes and its result touches no view.
		if (loadTask != null) {
			loadTask.cancel(false);
			// The dialog is dismissed here because a cancelled task never reaches showContacts.
			loadTask.progressDialog.dismiss();
		}
	}
	class LoadContactsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Built when the task is constructed, so context must already be set by onCreateView.
		 */
		ProgressDialog progressDialog = new ProgressDialog(context);


		LoadContactsTask() {
			// Each new task takes over loadTask, so onDestroyView cancels only the latest one.
			loadTask = this;
		}

		/**
		 * Runs on the worker thread. It recreates the stored contacts, then has ContactHelper load
		 * them; an exception skips the rest, and true is returned either way.
		 */
		protected Boolean loadContacts(String[] params) {
			try {
				contactStore.recreateContacts();
				ContactHelper.loadContacts(context);
			} catch (Exception e) {
			}
			return true;
		}

		/**
		 * Runs on the main thread after doInBackground, and only if the task was not cancelled. It
		 * closes the dialog, shows a toast and puts a new adapter over the freshly sorted list.
		 */
		protected void showContacts(Boolean result) {
			super.onPostExecute(result);
			this.progressDialog.dismiss();
			contacts = contactStore.getContacts();
			Toast.makeText(context, getString(R.string.toast_dialog_async_contact), Toast.LENGTH_LONG).show();
			contacts = contactStore.getContacts();
			Collections.sort(contacts);
			contactAdapter = new ContactListAdapter(context, contacts);
			contactList.setAdapter(contactAdapter);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return loadContacts(params);
		}
 
		protected void onPostExecute(Boolean result) {
			showContacts(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setMessage(getString(R.string.text_dialog_async_contact));
			// Neither the back key nor an outside touch closes the dialog; only showContacts or
			// onDestroyView dismisses it.
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}
	}

}
