/*
 * Tests the contacts page under Robolectric. startOnContacts seeds the Contacts table, starts
 * Splash and moves the pager to page 1. The list is then read, searched through the action-bar
 * SearchView and tapped. Refresh is driven through the READ_CONTACTS request: the test answers it
 * by calling onRequestPermissionsResult directly, and an AddressBook provider stands in for the
 * phone's contacts when the request is granted. AsyncTasks are drained with Helpers.finishTasks,
 * and filter results, which arrive from another thread, are waited for with Helpers.idleUntil.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1);
    ActivityController<Splash> app;
    Splash splash;
    ListView list;

    /** The phone's address book, as the contacts provider serves it. */
    public static class AddressBook extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the selection and sort order and always returns the same two rows. The columns
         * follow the caller's projection, so ContactHelper reads the name at index 0 and the
         * number at index 1.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[] { "Carl", "+351 933" });
            rows.addRow(new Object[] { "Bea", "+351 944" });
            return rows;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Saved contact i gets number "35190" plus i, so with "Zoe", "Ana", "Mario" the numbers are
     * 351900, 351901 and 351902.
     */
    void startOnContacts(String... saved) throws Exception {
        for (int i = 0; i < saved.length; i++)
            db.insertContact(new Contact(0, saved[i], "35190" + i));
        app = Robolectric.buildActivity(Splash.class).setup();
        Helpers.finishTasks();
        splash = app.get();
        ((ViewPager) splash.findViewById(R.id.pager)).setCurrentItem(1);
        list = Helpers.page(splash, ContactsFragment.class).contactList;
    }

    String names() {
        return Helpers.column(list, android.R.id.text1);
    }

    SearchView search() {
        // The SearchView is taken from the options menu built for the page now shown.
        return (SearchView) Helpers.optionsMenu(splash).findItem(R.id.action_search).getActionView();
    }

    void type(SearchView search, String query, int rows) throws Exception {
        search.setQuery(query, false);
        // The filter runs off the main thread and posts its result to the main looper, so the test
        // polls until the row count matches.
        Helpers.idleUntil(() -> list.getCount() == rows);
    }

    @Test
    public void savedContactsAreSortedSearchedAndOpened() throws Exception {
        startOnContacts("Zoe", "Ana", "Mario");
        // Rows come out sorted by name, not in insertion order.
        assertEquals("Ana Mario Zoe ", names());

        // Only "Mario" contains "ar"; "Ana" and "Zoe" do not.
        type(search(), "ar", 1);
        assertEquals("Mario ", names());
        list.performItemClick(Helpers.row(list, 0), 0, 0);

        SharedPreferences prefs = splash.getSharedPreferences("myprefrences", 0);
        assertEquals("Mario", prefs.getString("title", ""));
        assertEquals("351902", prefs.getString("number", ""));
        // A tapped contact writes id 0, since it has no stored chat id.
        assertEquals(0, prefs.getInt("id", -1));
        assertEquals(Detail.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchMatchesNumbersAndAnyCaseAndAnEmptyQueryShowsAll() throws Exception {
        startOnContacts("Zoe", "Ana", "Mario");
        SearchView search = search();
        // The number match is a plain contains check on the number, so "351900" finds only Zoe.
        type(search, "351900", 1);
        assertEquals("Zoe ", names());
        // The query and names are lowercased before comparing, so "ANA" matches "Ana".
        type(search, "ANA", 1);
        assertEquals("Ana ", names());
        // An empty query contains-matches every contact, bringing all three back.
        type(search, "", 3);
        assertEquals("Ana Mario Zoe ", names());
    }

    PermissionsRequest refresh() {
        shadowOf(splash).clickMenuItem(R.id.refresh);
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Refresh must ask for READ_CONTACTS before it reads anything.
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        return asked;
    }

    @Test
    public void refreshGrantedRebuildsContactsFromTheAddressBook() throws Exception {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = ContactsContract.AUTHORITY;
        // Registers AddressBook under the contacts authority, so ContactHelper's query reaches it.
        Robolectric.buildContentProvider(AddressBook.class).create(provider);
        startOnContacts("Old");

        PermissionsRequest asked = refresh();
        // Granting the permission in the shadow application lets any later permission check pass,
        // not only the callback below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        Helpers.finishTasks();

        // "Old" is gone: the refresh rebuilds the table from the two provider rows, which sort as
        // Bea then Carl.
        assertEquals("Bea Carl ", names());
        assertEquals(2, db.getContacts().size());
        assertEquals("Contacts updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheAppDuringARefreshClosesItsDialog() throws Exception {
        startOnContacts();
        PermissionsRequest asked = refresh();
        // Blocks the serial executor so the refresh task is still running when the activity is
        // destroyed.
        CountDownLatch hold = Helpers.holdTasks();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        app.pause().stop().destroy();
        // Read before the release, so it shows what destroy did to the refresh dialog.
        boolean showing = ShadowDialog.getLatestDialog().isShowing();
        hold.countDown();
        Helpers.finishTasks();
        assertFalse(showing);
    }

    @Test
    public void refreshRefusedSaysThePermissionIsNeeded() throws Exception {
        startOnContacts("Old");
        PermissionsRequest asked = refresh();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });

        assertEquals(splash.getString(R.string.toast_need_permission), ShadowToast.getTextOfLatestToast());
        // A refused request leaves the saved list as it was.
        assertEquals("Old ", names());
    }
}
