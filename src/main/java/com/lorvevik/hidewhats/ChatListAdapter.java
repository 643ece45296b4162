/*
 * Backs a list of chats with one row per Chat. Each row shows the chat's title, its photo, an
 * unread badge, and the time and preview of its latest message, which is fetched from
 * DatabaseHelper by chat title. Row selection is kept by position in a SparseBooleanArray.
 * setSelected, toggleSelection and clearSelection change it, and each of them refreshes the list.
 * Removing a chat drops it from the in-memory list and deletes its title and text rows from the
 * database by chat id.
 */
package com.lorvevik.hidewhats;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter {
	/**
	 * Static, so every instance shares it, and each constructor call replaces it. removeChat and
	 * getView go through this field.
	 */
	public static DatabaseHelper db;
	Context context;
	ArrayList<Chat> chats;
	ArrayList<Message> messages = new ArrayList<Message>();
	/**
	 * Only true entries are kept, because setSelected deletes an index when it is unselected. That
	 * means size() equals the number of selected rows.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();

	public ChatListAdapter(Context context, int resource, ArrayList<Chat> objects) {
		super(context, resource, objects);
		this.context = context;
		this.chats = objects;
		db = new DatabaseHelper(context, 1);
	}

	public Chat getChat(int position) {
		return chats.get(position);
	}

	public void clearSelection() {
		selected = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void setSelected(int index, boolean value){
		if (value)
			selected.put(index, value);
		else
			selected.delete(index);
		notifyDataSetChanged();
	}

	public void removeChat(Chat chat) {
		chats.remove(chat);
		// Both the title row and the text rows are deleted with the same chat id.
		db.deleteTitle(chat.id);
		db.deleteText(chat.id);
		notifyDataSetChanged();
	}

	/**
	 * getCount, getItem and getView all read this field, so the new list fully decides what is
	 * shown.
	 */
	public void setChats(ArrayList<Chat> chats) {
		this.chats = chats;
		notifyDataSetChanged();
	}

	public SparseBooleanArray getSelected(){
		return selected;
	}

	public void toggleSelection(int position) {
		// get returns false for an index that was never stored, so a row that was never touched
		// becomes selected on its first toggle.
		setSelected(position, !selected.get(position));
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return getChat(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_chat, null, true);
		TextView txtName = (TextView) rowView.findViewById(R.id.Itemname);
		EmojiconTextView txtMsg = (EmojiconTextView) rowView.findViewById(R.id.txtEmojicon);
		TextView txtDate = (TextView) rowView.findViewById(R.id.textView1);
		TextView count = (TextView) rowView.findViewById(R.id.textView2);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

		String s = "";

		Chat chat = chats.get(position);
		// The list is reset first, so a failed lookup leaves it empty and the row gets no date or
		// preview.
		messages = new ArrayList<Message>();
		try {
			messages = db.getLatestTextByTitle(chat.title + "");
		} catch (Exception e) {

		}


		if (messages.size() > 0) {
			s = messages.get(0).date;
			try {
				// Shows only the part after the first comma. Without a comma, indexOf gives -1, so
				// the whole string is shown.
				txtDate.setText(s.substring(s.indexOf(",") + 1));
			} catch (Exception e) {

			}

			// preview of the latest message: at most 27 characters and only its first line
			s = messages.get(0).text;
			if (s.length() > 27) {
				// Long texts that hold the image-folder path are shown as the image string
				// resource instead.
				if(s.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images"))
					txtMsg.setText(context.getString(R.string.image));
				else{
				try {
					txtMsg.setText(s.substring(0, 27) + "...");
				} catch (Exception e) {

				}
				
				String LINE_SEPARATOR = System.getProperty("line.separator");

				// This overrides the 27-character cut when a line break falls inside it. For
				// example, "Hi" + separator + "there, long text..." is shown as "Hi...".
				if(s.substring(0,27).contains(LINE_SEPARATOR))
					try {
						txtMsg.setText(s.substring(0, s.indexOf(LINE_SEPARATOR)) + "...");
					} catch (Exception e) {

					}
			}

			} else {
				String LINE_SEPARATOR = System.getProperty("line.separator");
				// A short text that has a line break is cut to its first line plus "...".
				// Otherwise it is shown whole.
				if(s.contains(LINE_SEPARATOR)){
					try {
						txtMsg.setText(s.substring(0, s.indexOf(LINE_SEPARATOR)) + "...");
					} catch (Exception e) {

					}
				}else
					txtMsg.setText(s);
			}

		}

		if (chat.unreadCount > 0) {
			count.setVisibility(View.VISIBLE);
			count.setText(chat.unreadCount + "");
			txtDate.setTextColor(context.getResources().getColor(
					R.color.colorPrimary));
		} else {
			// INVISIBLE keeps the badge's space in the row, so the layout does not shift between
			// read and unread chats.
			count.setVisibility(View.INVISIBLE);
			txtDate.setTextColor(Color.parseColor("#888888"));
		}

		txtName.setText(chat.title);

		// The photo is stored as encoded image bytes and decoded on every row build. When there is
		// no photo, the layout's default image stays.
		if (chat != null && chat.photo != null)
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(chat.photo, 0,
					chat.photo.length));

		return rowView;
	}

	@Override
	public void remove(Object object) {
		// Sends ArrayAdapter removals through removeChat, so the database rows are deleted as
		// well.
		removeChat((Chat) object);
	}

}
