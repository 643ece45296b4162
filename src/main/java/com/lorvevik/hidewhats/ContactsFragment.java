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

/**
 * Shows saved contacts and refreshes them from the phone's address book; opening one stores it in
 * preferences for Detail.
 */
public class ContactsFragment extends Fragment {

	Context context;
	ListView contactList;
	ContactListAdapter contactAdapter;
	/**
	 * Static fields outlive this fragment and are shared by every instance of it; each
	 * onCreateView replaces contactStore and preferences.
	 */
	static ArrayList<Contact> contacts=new ArrayList<Contact>();
	static SharedPreferences preferences;
	public static DatabaseHelper contactStore;
	// The latest refresh, which onDestroyView cancels.
	LoadContactsTask loadTask;
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View contactView=paramLayoutInflater.inflate(R.layout.activity_activity_contact,paramViewGroup, false);
		context=getActivity();
		setHasOptionsMenu(true);
		contactStore=new DatabaseHelper(context, 1);
		// If loading fails, the previous static list is kept; a failed sort leaves it in stored
		// order.
		try {
			contacts= contactStore.getContacts();
		} catch (Exception e) {
		}
		try {
			Collections.sort(contacts);
		} catch (Exception e) {
		}
		contactAdapter=new ContactListAdapter(context, contacts);
		preferences=context.getSharedPreferences("myprefrences",0);
		contactList=(ListView)contactView.findViewById(R.id.list);
		contactList.setTextFilterEnabled(true);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
				Intent intent=new Intent(context,Detail.class);
				startActivity(intent);
				// Reads from the adapter's static list, not from contacts, so the clicked position
				// matches the filtered rows shown.
				String title=ContactListAdapter.contacts.get(paramAnonymousInt).name;
				String numberis=ContactListAdapter.contacts.get(paramAnonymousInt).number;

				// Detail starts before these writes run; since commit() is synchronous they
				// normally finish first, but Detail must not assume they are present when it is
				// created.
				preferences.edit().putString("title", title).commit();
				preferences.edit().putString("number", numberis).commit();
				// Id 0 is always written for a contact opened from this list.
				preferences.edit().putInt("id", 0).commit();
			}
		});
		return contactView;
	}
	@Override
	public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt) {
		// Request code 10 matches the READ_CONTACTS request in onOptionsItemSelected. Value 0 is
		// PERMISSION_GRANTED.
		if (paramInt == 10) {
			// Android can deliver an empty array if the request is interrupted; that counts as
			// refused.
			if (paramArrayOfInt.length > 0 && paramArrayOfInt[0] == 0) {
				LoadContactsTask localLoadContactsTask = new LoadContactsTask();
				String[] arrayOfString = new String[0];
				localLoadContactsTask.execute(arrayOfString);
				return;
			}
			Toast.makeText( context, getString(R.string.toast_need_permission), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCreateOptionsMenu(final Menu paramMenu, MenuInflater paramMenuInflater) {
		super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
		paramMenuInflater.inflate(R.menu.main_contact, paramMenu);
		MenuItem localMenuItem = paramMenu.findItem(R.id.action_search);
		if (localMenuItem != null) {
			SearchView localSearchView = (SearchView)MenuItemCompat.getActionView(localMenuItem);
			localSearchView.setOnCloseListener(new SearchView.OnCloseListener(){
				@Override
				public boolean onClose() {
					return false;
				}
			});
			localSearchView.setOnSearchClickListener(new View.OnClickListener(){
				public void onClick(View paramAnonymousView) {
				}
			});
			EditText localEditText = (EditText)localSearchView.findViewById(R.id.search_src_text);
			localEditText.setHint("Search");
			localEditText.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable paramAnonymousEditable) {}
				public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
				public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
			});
			View localView = localSearchView.findViewById(R.id.search_plate);
			localView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
			localSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
				@Override
				public boolean onQueryTextSubmit(String paramAnonymousString) {
					// Submitting and typing apply the same filter, so the list narrows while text
					// is entered.
					ContactsFragment.this.contactAdapter.getFilter().filter(paramAnonymousString);
					System.out.println("on query submit: " + paramAnonymousString);
					return true;
				}
				@Override
				public boolean onQueryTextChange(String paramAnonymousString) 
				{
					ContactsFragment.this.contactAdapter.getFilter().filter(paramAnonymousString);
					System.out.println("on text chnge text: " + paramAnonymousString);
					return true;
				}
			});
			localSearchView.setSearchableInfo(((SearchManager)context.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getActivity().getComponentName()));
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		int i = paramMenuItem.getItemId();
		boolean bool=true ;
		if (i == R.id.refresh) {
			try {
				// From API 23 contacts need a runtime grant; when it is missing, loading resumes
				// in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
					if (context.checkSelfPermission(
							Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						String[] permissions = new String[] {
								Manifest.permission.READ_CONTACTS
						};
						requestPermissions( permissions, 10);
					}
					else {
						LoadContactsTask task = new LoadContactsTask();
						String[] arrayOfString3 = new String[0];
						task.execute(arrayOfString3);
					}
				}
				else {
					LoadContactsTask task = new LoadContactsTask();
					String[] arrayOfString2 = new String[0];
					task.execute(arrayOfString2);
				}
			}
			catch (Exception localException) {
			}
		}
		else if (paramMenuItem.getItemId() == R.id.about) {
			startActivity(new Intent(context, About.class));
		}
		else if (paramMenuItem.getItemId() == R.id.rate) {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats"));
			startActivity(rateIntent);
		}
		else if(paramMenuItem.getItemId() == R.id.lang){
			new AlertDialog.Builder(context)
			.setMessage((CharSequence)getString(R.string.text_dialog_change_language))
			.setCancelable(false)
			.setPositiveButton((CharSequence)getString(R.string.button_pos_dialog_secret_chat), 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
					// The dialog text is in the current language, so it tells which one to switch to
					if (ContactsFragment.this.getString(R.string.text_dialog_change_language).contains("Portuguese")) {
						Locale locale = new Locale("pt");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						// Updates the configuration, then restarts from Splash, so the new locale
						// is picked up when the screens are rebuilt.
						context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
						Intent intent = new Intent(getActivity(), Splash.class);
						getActivity().finish();
						startActivity(intent);
					}
					else {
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
			.setNegativeButton((CharSequence)getString(R.string.button_neg_dialog_seen), 
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
				{
				}
			})
			.show();
		}
		else if (paramMenuItem.getItemId() == R.id.share){
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hidden Chat Offline");
			shareIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence)new StringBuilder(String.valueOf(getString(R.string.text_share_app))).append(" https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats").toString());
			startActivity(shareIntent);
		}
		else if (paramMenuItem.getItemId() == R.id.privacy){
			Intent localIntent6 = new Intent(Intent.ACTION_VIEW);
			localIntent6.setData(Uri.parse("http://privacypolicies.com/privacy/view/iIVgUK"));
			startActivity(localIntent6);
		}
		else {
			bool = super.onOptionsItemSelected(paramMenuItem);
		}
		return bool;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads on every resume so contacts changed on another screen show up; on failure
			// the old list is kept.
			contacts = contactStore.getContacts();
			Collections.sort(contacts);
		} catch (Exception e) {
		}
		contactAdapter = new ContactListAdapter(context, contacts);
		preferences=context.getSharedPreferences("myprefrences",0);
		contactList.setTextFilterEnabled(true);
		contactList.setAdapter(contactAdapter);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A refresh still running is cancelled, so its dialog closes and its result touches no view.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask.progressDialog.dismiss();
		}
	}
	/**
	 * Rebuilds the contact table from the device's address book behind a dialog that cannot be
	 * dismissed.
	 */
	class LoadContactsTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog = new ProgressDialog(context);


		LoadContactsTask() {
			loadTask = this;
		}

		protected Boolean loadContacts(String[] paramArrayOfString) {
			try {
				// The table is cleared before the import, so if loadContacts throws, the list may
				// be empty or partly filled.
				contactStore.recreateContacts();
				ContactHelper.loadContacts(context);
			} catch (Exception localException) {
			}
			return Boolean.valueOf(true);
		}

		protected void showContacts(Boolean paramBoolean) {
			super.onPostExecute(paramBoolean);
			this.progressDialog.dismiss();
			// The first read is overwritten at once; only the second, sorted read reaches the
			// adapter.
			contacts = contactStore.getContacts();
			Toast.makeText(context, getString(R.string.toast_dialog_async_contact), Toast.LENGTH_LONG).show();
			contacts = contactStore.getContacts();
			// Unlike onResume, a sort failure here is not caught.
			Collections.sort(contacts);
			contactAdapter = new ContactListAdapter(context, contacts);
			contactList.setAdapter(contactAdapter);
		}

		@Override
		protected Boolean doInBackground(String... paramArrayOfString) {
			return loadContacts(paramArrayOfString);
		}
 
		protected void onPostExecute(Boolean paramBoolean) {
			showContacts(paramBoolean);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setMessage((String)getString(R.string.text_dialog_async_contact));
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		}
	}

}
