/*
 * Shows the saved chats as a list, newest first, and keeps it in step with the database through
 * three AsyncTasks and a local broadcast receiver. onCreateView wires the list, the multi-select
 * delete mode and the receiver, and onResume decides between a full rewrite pass (UpdateChatsTask)
 * and a plain reload. Every reload reads chatDb.getTitles(), sorts by the "dd MM yyyy, hh:mm a"
 * date text and reverses the result, then builds a fresh ChatListAdapter. The chats list, the
 * static prefs file and the static chatDb are shared by all these paths, and the
 * "is_activity_chat" flag, set in onResume and cleared in onPause, gates broadcast reloads.
 */
package com.lorvevik.hidewhats;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatListFragment extends Fragment {
	/**
	 * The list behind the adapter and the item click handler; each reload replaces it with a new
	 * list from chatDb rather than editing it in place.
	 */
	ArrayList<Chat> chats = new ArrayList<Chat>();
	/**
	 * Static so the receiver and the tasks can reach it; assigned in onCreateView before the
	 * receiver is registered, so onReceive never sees it unset.
	 */
	static SharedPreferences prefs;
	Context hostContext;
	/**
	 * Replaced with a new helper every time the view is created; public and static, so it is
	 * visible beyond this fragment.
	 */
	public static DatabaseHelper chatDb;
	ListView listView;
	/**
	 * Rebuilt on every reload and on the resume path; the delete dialog and the selection
	 * callbacks use whichever instance is current.
	 */
	ChatListAdapter chatAdapter;

	TextView emptyView;
	// The latest tasks behind a progress dialog, which onDestroyView cancels.
	UpdateChatsTask updateTask;
	ReadChatsTask readTask;

	// Reloads the list when a new message is broadcast while the chat list is visible
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only reloads while the fragment sits between onResume and onPause, so broadcasts
			// arriving while it is paused cause no work; the next onResume reloads anyway.
			if (prefs.getBoolean("is_activity_chat", false)) {
				new ReloadChatsTask().execute();
			}
		}
	};

	/**
	 * Delegates to AppUtils.getAppName with the given context.
	 */
	static String resolveAppName(Context context) {
		return AppUtils.getAppName(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_main, container,
				false);

		hostContext = getActivity();
		setHasOptionsMenu(true);

		prefs = hostContext.getSharedPreferences("myprefrences",
				Context.MODE_PRIVATE);
		prefs = hostContext.getSharedPreferences("myprefrences",
				Context.MODE_PRIVATE);

		prefs.getString("title", "");
		prefs.getString("number", "");
		prefs.getInt("id", 0);
		prefs.getBoolean("service", true);
		prefs.getBoolean("send", false);
		prefs.getBoolean("copy", false);
		prefs.getBoolean("seenIsMyapp", false);
		prefs.getBoolean("waitprocce", true);
		// Resets "seenIsMyapp" to false on each creation of the view.
		prefs.edit().putBoolean("seenIsMyapp", false).commit();
		prefs.getBoolean("is_activity_chat", false);

		emptyView = (TextView) rootView.findViewById(R.id.textView1);

		// A new helper on each view creation; the tasks and the delete dialog all go through this
		// field.
		chatDb = new DatabaseHelper(hostContext, 1);

		listView = (ListView) rootView.findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				Intent detailIntent = new Intent(hostContext, Detail.class);

				startActivity(detailIntent);

				// The clicked chat's title, number and id are written to prefs as three separate
				// commits under "title", "number" and "id"; position indexes the current chats
				// list, which matches the adapter because both are set together on each reload.
				prefs.edit().putString("title", chats.get(position).title).commit();
				prefs.edit().putString("number", chats.get(position).number)
						.commit();
				prefs.edit().putInt("id", chats.get(position).id).commit();
			}

		});

		// In this mode a long press starts an action mode with the context_main menu, and each
		// check or uncheck goes through onItemCheckedStateChanged.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onActionItemClicked(final android.view.ActionMode mode,
					MenuItem item) {

				switch (item.getItemId()) {
				case R.id.menu_delete:
					new AlertDialog.Builder(hostContext)
							.setMessage(
									getString(R.string.text_dialog_delete_chat))
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											SparseBooleanArray selected = chatAdapter
													.getSelected();
											// Walks the selection from the highest key down, so if
											// removeChat shortens the adapter's list, the
											// positions still to be looked up are not shifted.
											// Entries whose value is false (toggled off again) are
											// skipped.
											for (int i = (selected.size() - 1); i >= 0; i--) {
												if (selected.valueAt(i)) {

													Chat selectedItem = chatAdapter
															.getChat(selected.keyAt(i));

													chatAdapter
															.removeChat(selectedItem);
												}
											}
											// Finishing the mode runs onDestroyActionMode, which
											// clears the adapter's selection before the list is
											// refreshed.
											mode.finish();
											// The list is re-read from chatDb instead of being
											// trusted from the adapter, so it reflects whatever
											// removeChat left stored.
											chats = chatDb.getTitles();
											if (chats.size() == 0) {
												emptyView
														.setVisibility(View.VISIBLE);
												listView.setVisibility(View.GONE);
											} else {

												// Sorts oldest first, then reverses. With 12-hour
												// "hh" and the "a" marker, 09:00 AM and 02:15 PM on
												// the same day compare as 9:00 and 14:15, so after
												// the reverse the 2:15 PM chat comes first. A date
												// text that fails to parse makes compare return 0,
												// so that pair counts as equal.
												final SimpleDateFormat format = new SimpleDateFormat(
														"dd MM yyyy, hh:mm a");
												java.util.Collections.sort(
														chats,
														new java.util.Comparator() {

															public int compareByDate(
																	Chat m1,
																	Chat m2) {

																int compare = 0;
																try {
																	Date date1 = format
																			.parse(m1.date);
																	Date date2 = format
																			.parse(m2.date);
																	compare = date1 .compareTo(date2);
																} catch (ParseException e) {
																	e.printStackTrace();
																}

																return compare;
															}

															public int compare(
																	Object o1,
																	Object o2) {
																return compareByDate(
																		(Chat) o1,
																		(Chat) o2);

															}
														});
												// newest first
												java.util.Collections
														.reverse(chats);

												emptyView
														.setVisibility(View.GONE);
												listView.setVisibility(View.VISIBLE);
												// Only this branch hands the sorted list to the
												// existing adapter; the empty branch leaves the
												// adapter's old contents in place behind the hidden
												// list.
												chatAdapter.setChats(chats);
											}

										}

									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									}).show();

					return true;

				default:
					return false;
				}
			}

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode,
					Menu menu) {

				MenuInflater menuInflater = mode.getMenuInflater();
				menuInflater.inflate(R.menu.context_main, menu);

				return true;
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
				chatAdapter.clearSelection();
			}

			@Override
			public void onItemCheckedStateChanged(android.view.ActionMode mode,
					int position, long id, boolean checked) {

				// The count comes from the ListView, so for three checked rows the title becomes
				// "3" followed by the select text.
				final int checkedCount = listView.getCheckedItemCount();

				mode.setTitle(checkedCount
						+ getString(R.string.text_dialog_delete_chat_select));

				// Keeps the adapter's own SparseBooleanArray in step with the ListView, because
				// the delete handler reads the adapter's selection, not the ListView's.
				chatAdapter.toggleSelection(position);
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode,
					Menu menu) {
				// Returning false tells the framework the menu was not changed.
				return false;
			}

		});

		// Listens for local broadcasts with action "Msg"; onDestroyView unregisters the same
		// instance.
		LocalBroadcastManager.getInstance(hostContext).registerReceiver(
				chatReceiver,
				new IntentFilter("Msg"));

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.main, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int id = item.getItemId();

		if (id == R.id.about) {

			Intent aboutIntent = new Intent(hostContext, About.class);
			startActivity(aboutIntent);
			return true;

		} else if (id == R.id.rate) {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats"));
			startActivity(rateIntent);
			return true;

		} else if (id == R.id.lang) {
			new AlertDialog.Builder(hostContext)
					.setMessage(
							getString(R.string.text_dialog_change_language))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.button_pos_dialog_secret_chat),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The language is chosen by testing the current localized
									// dialog text: if it contains "Portuguese" the app switches to
									// "pt", otherwise to "en". Either branch sets the JVM default,
									// updates the resources' configuration, finishes the host
									// activity and starts Splash, so the screens are built again
									// with the new locale.
									if (getString(R.string.text_dialog_change_language)
											.contains("Portuguese")) {

										Locale locale = new Locale("pt");
										Locale.setDefault(locale);
										Configuration config = new Configuration();
										config.locale = locale;
										hostContext
												.getResources()
												.updateConfiguration(
														config,
														hostContext.getResources()
																.getDisplayMetrics());

										Intent intent = new Intent(
												getActivity(), Splash.class);
										getActivity().finish();
										startActivity(intent);

									} else {

										Locale locale = new Locale("en");
										Locale.setDefault(locale);
										Configuration config = new Configuration();
										config.locale = locale;
										hostContext
												.getResources()
												.updateConfiguration(
														config,
														hostContext.getResources()
																.getDisplayMetrics());

										Intent intent = new Intent(
												getActivity(), Splash.class);
										getActivity().finish();
										startActivity(intent);
									}

								}
							})
					.setNegativeButton(
							getString(R.string.button_neg_dialog_seen),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
			return true;

		} else if (id == R.id.share) {

			// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chooser's target so that it is cleared
			// from the task when the task is reset.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_SUBJECT, "Hidden Chat Offline");
			share.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.text_share_app)
							+ " https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats");

			startActivity(share);
			return true;

		} else if (id == R.id.read) {
			try {
				// Unlike the other branches this one does not return true, so after starting the
				// task it falls through to super.onOptionsItemSelected.
				new ReadChatsTask().execute();
			} catch (Exception e) {
			}
		} else if (id == R.id.privacy) {
			Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
			privacyIntent.setData(Uri.parse("http://privacypolicies.com/privacy/view/iIVgUK"));
			startActivity(privacyIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the gate for broadcast reloads; onPause closes it.
		prefs.edit().putBoolean("is_activity_chat", true).commit();

		prefs.getBoolean("updateeee", true);
		// Loaded before the branch because UpdateChatsTask's background loop walks this list and
		// writes each entry back.
		chats = chatDb.getTitles();
		// "updateeee" defaults to true, so the first resume against a fresh prefs file runs the
		// rewrite pass; the flag is then stored as false and later resumes take the plain reload
		// branch.
		if (prefs.getBoolean("updateeee", true)) {

			new UpdateChatsTask().execute();
			prefs.edit().putBoolean("updateeee", false).commit();

		} else {

			// With no chats the adapter is not rebuilt; only the visibility switch below runs.
			if (chats.size() > 0) {
				try {

					final SimpleDateFormat format = new SimpleDateFormat(
							"dd MM yyyy, hh:mm a");
					java.util.Collections.sort(chats, new java.util.Comparator() {

						public int compareByDate(Chat m1, Chat m2) {

							int compare = 0;
							try {
								Date date1 = format.parse(m1.date);
								Date date2 = format.parse(m2.date);
								compare = date1.compareTo(date2);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							return compare;
						}

						public int compare(Object o1, Object o2) {
							return compareByDate((Chat) o1, (Chat) o2);

						}
					});
					java.util.Collections.reverse(chats);

				} catch (Exception e) {
				}
				chatAdapter = new ChatListAdapter(hostContext,
						R.layout.item_chat, chats);
				listView.setAdapter(chatAdapter);
			}

			if (chats.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		prefs.edit().putBoolean("is_activity_chat", false).commit();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onCreateView, so a recreated view has one receiver.
		LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(chatReceiver);
		// A task still running is cancelled, so its dialog closes and its result touches no view.
		if (updateTask != null) {
			updateTask.cancel(false);
			updateTask.progressDialog.dismiss();
		}
		if (readTask != null) {
			readTask.cancel(false);
			readTask.progressDialog.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Writes every chat in the current list back through chatDb.updateTitleNumber on a worker
	 * thread behind a non-cancelable progress dialog, then reloads and shows the list on the UI
	 * thread. The dialog is built with hostContext when the task is constructed, so the task must
	 * be created after onCreateView.
	 */
	class UpdateChatsTask extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog progressDialog = new ProgressDialog(hostContext);

		protected Boolean updateChats(String... params) {

			// A chat that fails to write is skipped, so the remaining chats are still written.
			for (int i = 0; i < chats.size(); i++) {
				try {

					chatDb.updateTitleNumber(chats.get(i));

				} catch (Exception e) {
				}
			}

			// Always true; failures inside the loop are swallowed per chat.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Re-reads rather than reusing the list just written, so the display shows what chatDb
			// holds after the updates.
			chats = chatDb.getTitles();
			if (chats.size() > 0) {
				try {

					final SimpleDateFormat format = new SimpleDateFormat(
							"dd MM yyyy, hh:mm a");
					java.util.Collections.sort(chats, new java.util.Comparator() {

						public int compareByDate(Chat m1, Chat m2) {

							int compare = 0;
							try {
								Date date1 = format.parse(m1.date);
								Date date2 = format.parse(m2.date);
								compare = date1.compareTo(date2);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							return compare;
						}

						public int compare(Object o1, Object o2) {
							return compareByDate((Chat) o1, (Chat) o2);

						}
					});
					java.util.Collections.reverse(chats);

				} catch (Exception e) {
				}
				chatAdapter = new ChatListAdapter(hostContext,
						R.layout.item_chat, chats);
				listView.setAdapter(chatAdapter);
			}

			if (chats.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			return updateChats(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registering itself here lets onDestroyView cancel the task and dismiss its dialog if
			// the view goes away first.
			updateTask = this;

			progressDialog
					.setMessage(getString(R.string.text_dialog_async_contact));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}
	}

	/**
	 * Reads and sorts into its own list in the background; chats and the views change only in
	 * onPostExecute, on the UI thread.
	 */
	class ReloadChatsTask extends AsyncTask<String, Integer, Boolean> {
		ArrayList<Chat> loaded;

		protected Boolean reloadChats(String... params) {
			// Runs on the worker thread; the shared chats field is not touched until
			// onPostExecute.
			loaded = chatDb.getTitles();
			try {

				final SimpleDateFormat format = new SimpleDateFormat(
						"dd MM yyyy, hh:mm a");
				java.util.Collections.sort(loaded, new java.util.Comparator() {

					public int compareByDate(Chat m1, Chat m2) {

						int compare = 0;
						try {
							Date date1 = format.parse(m1.date);
							Date date2 = format.parse(m2.date);
							compare = date1.compareTo(date2);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						return compare;
					}

					public int compare(Object o1, Object o2) {
						return compareByDate((Chat) o1, (Chat) o2);

					}
				});
				// If sorting throws, the catch keeps whatever order loaded has reached, and the
				// list is still shown.
				java.util.Collections.reverse(loaded);

			} catch (Exception e) {
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Unlike the other reloads, this one builds a new adapter even for an empty list.
			chats = loaded;

			chatAdapter = new ChatListAdapter(hostContext, R.layout.item_chat,
					chats);
			listView.setAdapter(chatAdapter);

			if (chats.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			return reloadChats(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Calls chatDb.resetCounts on a worker thread behind a non-cancelable progress dialog, then
	 * reloads, sorts and rebinds the list. Its dialog is created at construction from hostContext,
	 * like UpdateChatsTask's.
	 */
	class ReadChatsTask extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog progressDialog = new ProgressDialog(hostContext);

		protected Boolean readChats(String... params) {

			try {

				// An exception here is swallowed, and the list is reloaded the same way whether or
				// not the reset succeeded.
				chatDb.resetCounts();

			} catch (Exception e) {
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			chats = chatDb.getTitles();
			try {

				final SimpleDateFormat format = new SimpleDateFormat(
						"dd MM yyyy, hh:mm a");
				java.util.Collections.sort(chats, new java.util.Comparator() {

					public int compareByDate(Chat m1, Chat m2) {

						int compare = 0;
						try {
							Date date1 = format.parse(m1.date);
							Date date2 = format.parse(m2.date);
							compare = date1.compareTo(date2);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						return compare;
					}

					public int compare(Object o1, Object o2) {
						return compareByDate((Chat) o1, (Chat) o2);

					}
				});
				java.util.Collections.reverse(chats);

			} catch (Exception e) {
			}
			// The adapter is rebuilt even when the list is empty, and the visibility of emptyView
			// and listView is left as it was.
			chatAdapter = new ChatListAdapter(hostContext, R.layout.item_chat,
					chats);
			listView.setAdapter(chatAdapter);

		}

		@Override
		protected Boolean doInBackground(String... params) {

			return readChats(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Recorded so onDestroyView can cancel the task and dismiss its dialog.
			readTask = this;

			progressDialog
					.setMessage(getString(R.string.text_dialog_async_read));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}
	}

}
