/*
 * Stores chats, their messages, contacts and two line buffers in a SQLite database named "data",
 * with one method per query or write. Chats live in WhatTitle and messages in WhatText, linked by
 * the message's idTitle column, which holds the chat's ID and which deleteText relies on. Reads
 * build Chat, Message and Contact objects by column position, so the column order in onCreate and
 * the constructor argument order must agree. Temp and TempOld hold single text lines and are
 * emptied by dropping and recreating them.
 */
package com.lorvevik.hidewhats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
   /**
    * The caller passes the version. When it exceeds the stored version, SQLiteOpenHelper calls
    * onUpgrade, which wipes all tables.
    */
   public DatabaseHelper(Context context, int version) {
      super(context, "data", null, version);
   }
   
   /**
    * Runs when the database file is first created, and is also called from onUpgrade. The select *
    * reads below rely on these column orders, e.g. WhatText column 4 is idTitle and column 7 is
    * voice. Photo is a BLOB in WhatTitle but text in WhatText.
    */
   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL("create table WhatTitle(ID integer primary key autoincrement, Title text, Photo BLOB, Count integer, date text, number text)");
      db.execSQL("create table WhatText(ID integer primary key autoincrement, Title text, Textt text, date text, idTitle integer, Photo text,direction text, voice text)");
      db.execSQL("create table Contacts(ID integer primary key autoincrement, Name text, Number text)");
      db.execSQL("create table Temp(Line text)");
      db.execSQL("create table TempOld(Line text)");
   }
   
   /**
    * Any version increase drops all five tables and recreates them empty, so every stored chat,
    * message, contact and line is lost; no rows are migrated.
    */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      if (newVersion > oldVersion) {
    	 db.execSQL("Drop table if exists WhatTitle");
         db.execSQL("Drop table if exists WhatText");
         db.execSQL("Drop table if exists Contacts");
         db.execSQL("Drop table if exists Temp");
         db.execSQL("Drop table if exists TempOld");
         onCreate(db);
      }
   }
   
   /**
    * Calls onUpgrade directly with fixed versions 1 and 4, so the check always passes and the
    * whole database is wiped whatever its real version.
    */
   public void upgrade() {
      onUpgrade(getWritableDatabase(), 1, 4);
   }
   
   /**
    * Inserts one row and closes the database. SQLite assigns the auto-increment ID, and this
    * method does not return it.
    */
   public void insertContact(Contact contact) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Name", contact.name);
      values.put("Number", contact.number);
      dbHelper.insert("Contacts", null, values);
      dbHelper.close();
   }
   
   /**
    * content goes into the Photo column and mediaPath into voice. getLastText and getLastVoiceId
    * look for rows whose Photo or voice is a single space, so storing " " there marks a row for
    * updateLastTextPhoto or updateTextVoice to fill in later.
    */
   public void insertText(Message mess) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Title", mess.title);
      values.put("Textt", mess.text);
      values.put("date", mess.date);
      values.put("idTitle", mess.titleId);
      values.put("Photo", mess.content);
      values.put("direction", mess.direction);
      values.put("voice", mess.mediaPath);
      dbHelper.insert("WhatText", null, values);
      dbHelper.close(); // Closing database connection
   }
   
   /**
    * unreadCount goes into Count, which updateTitleCount, getCountByTitle and resetCounts read or
    * change.
    */
   public void insertTitle(Chat chat) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Title", chat.title);
      values.put("Photo", chat.photo);
      values.put("Count", chat.unreadCount);
      values.put("date", chat.date);
      values.put("number", chat.number);
      dbHelper.insert("WhatTitle", null, values);
      dbHelper.close(); // Closing database connection
   }
   
   public void insertTemp(String line) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Line", line);
      dbHelper.insert("Temp", null, values);
      dbHelper.close(); // Closing database connection
   }
   
   /**
    * Matches idTitle, not ID, so it removes every message belonging to chat id. Returns the number
    * of rows deleted, 0 if none.
    */
   public int deleteText(int id) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      return dbHelper.delete("WhatText", " idTitle= ?", new String[] { String.valueOf(id) });
   }
   
   /**
    * Removes only the chat row; its messages stay unless deleteText is also called with the same
    * id.
    */
   public int deleteTitle(int id) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      return dbHelper.delete("WhatTitle", " ID= ?", new String[] { String.valueOf(id) });
   }
   
   /**
    * Each update method here matches one row by ID and returns the number of rows changed, which
    * is 0 when no row has that ID.
    */
   public int updateTitlePhoto(Chat chat) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Photo", chat.photo);
      return dbHelper.update("WhatTitle", values, "ID = ?", new String[] { String.valueOf(chat.id) });
   }
   
   public int updateTitleCount(Integer id, Integer count) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Count", count);
      return dbHelper.update("WhatTitle", values, "ID = ?", new String[] { String.valueOf(id) });
   }
   
   /**
    * Strips every "+" before storing, e.g. "+4912" becomes "4912". The Integer overload below
    * stores the number unchanged, and findTitleByNumber matches exactly, so the two forms do not
    * find each other.
    */
   public int updateTitleNumber(Chat chat) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("number", chat.number.replace("+", ""));
      return dbHelper.update("WhatTitle", values, "ID = ?", new String[] { String.valueOf(chat.id) });
   }
   
   public int updateTitleNumber(Integer id, String number) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("number", number);
      return dbHelper.update("WhatTitle", values, "ID = ?", new String[] { String.valueOf(id) });
   }
   
   public int updateTitleDate(Chat chat) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("date", chat.date);
      return dbHelper.update("WhatTitle", values, "ID = ?", new String[] { String.valueOf(chat.id) });
   }
   
   public int updateTitleDate(Integer id, String date) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("date", date);
      return dbHelper.update("WhatTitle", values, "ID = ?", new String[] { String.valueOf(id) });
   }
   
   /**
    * Fills the voice column of the row found by getLastVoiceId. When that returns -1, no row has
    * that ID, so nothing changes and 0 is returned.
    */
   public int updateTextVoice(String voice, Context context) {
      Integer id = getLastVoiceId();
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("voice", voice);
      return dbHelper.update("WhatText", values, "ID = ?", new String[] { String.valueOf(id) });
   }
   
   /**
    * Returns 0 without writing when no message has a single-space Photo.
    */
   public int updateLastTextPhoto(String photo) {
      Message mess = getLastText();
      if (mess == null)
         return 0;
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Photo", photo);
      return dbHelper.update("WhatText", values, "ID = ?", new String[] { String.valueOf(mess.id) });
   }
   
   /**
    * Reads every Contacts row in cursor order, taking ID, Name and Number by position. An empty
    * table gives an empty list, and the finally block closes the cursor even if a constructor
    * throws.
    */
   public ArrayList<Contact> getContacts() {
      ArrayList<Contact> contactsList = new ArrayList<Contact>();
      String selectQuery = "select * from Contacts";
      SQLiteDatabase db = this.getReadableDatabase();
      
      Cursor c = db.rawQuery(selectQuery, null);
      try {
         if (c == null) {
            
         } else {
            
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  Contact contact = new Contact(c.getInt(0), c.getString(1), c.getString(2));
                  contactsList.add(contact);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return contactsList;
      
   }
   
   /**
    * Loads the messages of every chat, passing the eight columns in table order to the Message
    * constructor.
    */
   public ArrayList<Message> getTexts() {
      ArrayList<Message> textsList = new ArrayList<Message>();
      String selectQuery = "select * from WhatText";
      SQLiteDatabase db = this.getReadableDatabase();
      
      Cursor c = db.rawQuery(selectQuery, null);
      try {
         if (c == null) {
            
         } else {
            
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  Message texts = new Message(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5), c.getString(6), c.getString(7));
                  textsList.add(texts);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return textsList;
      
   }
   
   /**
    * Matches Title exactly, so this groups messages by chat title rather than by idTitle.
    */
   public ArrayList<Message> getTextsByTitle(String title) {
      ArrayList<Message> textsList = new ArrayList<Message>();
      String selectQuery = "select * from WhatText where Title= ?";
      SQLiteDatabase db = this.getReadableDatabase();
      
      Cursor c = db.rawQuery(selectQuery, new String[] { title });
      try {
         if (c == null) {
            
         } else {
            
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  Message texts = new Message(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5), c.getString(6), c.getString(7));
                  textsList.add(texts);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return textsList;
   }
   
   /**
    * Among messages whose Photo is exactly one space, returns the last one the cursor yields, or
    * null when there is none. The list collects every match only so that its final element can be
    * taken.
    */
   public Message getLastText() {
      ArrayList<Message> textsList = new ArrayList<Message>();
      String selectQuery = "select * from WhatText where Photo= ?";
      SQLiteDatabase db = this.getReadableDatabase();
      
      Cursor c = db.rawQuery(selectQuery, new String[] { " " });
      try {
         if (c == null) {
            
         } else {
            
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  Message texts = new Message(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5), c.getString(6), c.getString(7));
                  textsList.add(texts);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      if (textsList.size() < 1)
         return null;
      Message mess = textsList.get(textsList.size() - 1);
      return mess;
   }
   
   /**
    * Uses the same pattern on the voice column but returns only the ID, with -1 meaning no such
    * row exists.
    */
   public Integer getLastVoiceId() {
      ArrayList<Integer> idsList = new ArrayList<Integer>();
      String selectQuery = "select * from WhatText where voice= ?";
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor c = null;
      c = db.rawQuery(selectQuery, new String[] { " " });
      try {
         if (c == null) {
            
         } else {
            
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  Integer id = c.getInt(0);
                  idsList.add(id);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      if (idsList.size() < 1)
         return -1;
      Integer id = idsList.get(idsList.size() - 1);
      return id;
   }
   
   /**
    * Returns a list of at most one message: the row at the cursor's last position among those with
    * this title, or an empty list when none match.
    */
   public ArrayList<Message> getLatestTextByTitle(String title) {
      ArrayList<Message> textsList = new ArrayList<Message>();
      String selectQuery = "select * from WhatText where Title= ?";
      Cursor c = null;
      SQLiteDatabase db = this.getReadableDatabase();
      
      c = db.rawQuery(selectQuery, new String[] { title });
      
      try {
         if (c.getCount() > 0 && c != null) {
            // read the last row
            c.moveToLast();
            Message texts = new Message(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5), c.getString(6), c.getString(7));
            textsList.add(texts);
         }
      } finally {
         c.close();
      }
      
      return textsList;
   }
   
   /**
    * Reads the Photo column with getBlob because it is a BLOB in WhatTitle, unlike the text Photo
    * column in WhatText.
    */
   public ArrayList<Chat> getTitles() {
      ArrayList<Chat> titlesList = new ArrayList<Chat>();
      String selectQuery = "select * from WhatTitle";
      SQLiteDatabase db = this.getReadableDatabase();
      
      Cursor c = db.rawQuery(selectQuery, null);
      try {
         if (c == null) {
            
         } else {
            
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  Chat chat = new Chat(c.getInt(0), c.getString(1), c.getBlob(2), c.getInt(3), c.getString(4), c.getString(5));
                  titlesList.add(chat);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return titlesList;
      
   }
   
   /**
    * When several chats share a title and number, the loop overwrites id on each row, so the last
    * row wins. Returns null when none match.
    */
   public Integer findTitleId(String title, String number) {
      Integer id = null;
      String selectQuery = "select * from WhatTitle where Title= ? and number= ?";
      Cursor c = null;
      SQLiteDatabase db = this.getReadableDatabase();
      
      c = db.rawQuery(selectQuery, new String[] { title, number });
      try {
         if (c != null) {
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  id = c.getInt(0);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return id;
      
   }
   
   /**
    * Uses the same last-match rule and returns null when no chat has exactly this number.
    */
   public Chat findTitleByNumber(String number) {
      Chat chat = null;
      String selectQuery = "select * from WhatTitle where number= ?";
      Cursor c = null;
      SQLiteDatabase db = this.getReadableDatabase();
      
      c = db.rawQuery(selectQuery, new String[] { number });
      try {
         if (c != null) {
            if (c.moveToFirst()) {
               do {
                  chat = new Chat(c.getInt(0), c.getString(1), c.getBlob(2), c.getInt(3), c.getString(4), c.getString(5));
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return chat;
   }
   
   /**
    * Returns the Count column (index 3) of the last chat with this title, or 0 when none match.
    */
   public Integer getCountByTitle(String title) {
      Integer count = 0;
      String selectQuery = "select * from WhatTitle where Title= ?";
      Cursor c = null;
      SQLiteDatabase db = this.getReadableDatabase();
      
      c = db.rawQuery(selectQuery, new String[] { title });
      try {
         if (c != null) {
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
               do {
                  count = c.getInt(3);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      return count;
      
   }
   
   /**
    * Returns the Temp lines in cursor order, or an empty list when the table is empty.
    */
   public ArrayList<String> getTemp() {
      ArrayList<String> lines = new ArrayList<String>();
      String selectQuery = "select * from Temp";
      Cursor c = null;
      SQLiteDatabase db = this.getReadableDatabase();
      
      c = db.rawQuery(selectQuery, null);
      
      try {
         if (c.getCount() > 0 && c != null) {
            if (c.moveToFirst()) {
               do {
                  String line = c.getString(0);
                  lines.add(line);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return lines;
   }
   
   /**
    * Dropping and recreating empties the table. The one-column layout here must match onCreate.
    */
   public void recreateTemp() {
      this.getWritableDatabase().execSQL("DROP TABLE IF EXISTS Temp");
      this.getWritableDatabase().execSQL("create table Temp(Line text)");
   }
   
   /**
    * Works the same way for Contacts; IDs start again because the table itself is recreated.
    */
   public void recreateContacts() {
      this.getWritableDatabase().execSQL("DROP TABLE IF EXISTS Contacts");
      this.getWritableDatabase().execSQL("create table Contacts(ID integer primary key autoincrement, Name text, Number text)");
   }
   
   public void insertTempOld(String line) {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Line", line);
      dbHelper.insert("TempOld", null, values);
      dbHelper.close(); // Closing database connection
   }
   
   /**
    * Reads TempOld the same way getTemp reads Temp.
    */
   public ArrayList<String> getTempOld() {
      ArrayList<String> lines = new ArrayList<String>();
      String selectQuery = "select * from TempOld";
      Cursor c = null;
      SQLiteDatabase db = this.getReadableDatabase();
      
      c = db.rawQuery(selectQuery, null);
      
      try {
         if (c.getCount() > 0 && c != null) {
            if (c.moveToFirst()) {
               do {
                  String line = c.getString(0);
                  lines.add(line);
               } while (c.moveToNext());
            }
         }
      } finally {
         c.close();
      }
      
      return lines;
   }
   
   public void recreateTempOld() {
      this.getWritableDatabase().execSQL("DROP TABLE IF EXISTS TempOld");
      this.getWritableDatabase().execSQL("create table TempOld(Line text)");
   }
   
   /**
    * A null where clause updates every chat row, setting every unread count to 0. Returns how many
    * rows changed.
    */
   public int resetCounts() {
      SQLiteDatabase dbHelper = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("Count", 0);
      return dbHelper.update("WhatTitle", values, null, null);
   }
   
}
