/*
 * Reads every phone-number row from the system contacts provider and inserts each one into the
 * app's Contacts table.
 */
package com.lorvevik.hidewhats;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Copies the phone's address book into the Contacts table.
 */
public class ContactHelper {

    public static void loadContacts(Context context) {
        DatabaseHelper db = new DatabaseHelper(context, 1);
        // The projection fixes the column order: index 0 is the display name and index 1 is the
        // number. The loop below reads them by those indexes.
        Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        // A null cursor ends the method with nothing inserted.
        if (c == null)
            return;
        try {
            while (c.moveToNext()) {
                // Each phone-number row becomes one insert, so a contact with two numbers gives
                // two rows. Rows already in the table are not touched here.
                db.insertContact(new Contact(0, c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
    }
}
