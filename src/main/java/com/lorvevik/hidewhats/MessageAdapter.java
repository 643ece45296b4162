/*
 * Backs a conversation view with one row per Message. For each row, getView chooses between text,
 * an image thumbnail and a voice-note player based on the message's content and mediaPath. It then
 * sets the time, a day header, an unread divider and the bubble's alignment, which depends on the
 * message's direction. Thumbnails come from a two-pass sampled decode sized to 240 pixels. The
 * unread count is read from DatabaseHelper by chatJid on every row. Removing a message deletes it
 * from the list and from the database by its id.
 */
package com.lorvevik.hidewhats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediedictionary.playerlibrary.PlayerActivity;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends ArrayAdapter {
	/**
	 * Static, so every instance shares it, and each constructor call replaces it.
	 */
	public static DatabaseHelper db;

	/**
	 * The unread divider is drawn only when this is 0.
	 */
	int unreadMode;
	Context context;
	/**
	 * getCount, getItem and getView read this list, not the list held by ArrayAdapter.
	 */
	ArrayList<Message> messages;
	String chatJid;

	public MessageAdapter(Context context, ArrayList<Message> messages, int resource,
			String chatJid, int mode) {
		super(context, resource);
		this.context = context;
		this.messages = messages;
		this.chatJid = chatJid;
		this.unreadMode = mode;
		db = new DatabaseHelper(context, 1);
	}

	/**
	 * Returns the factor for BitmapFactory.Options.inSampleSize, based on the shorter side. For a
	 * 3000x2000 image with a 240x240 request, the width is larger, so 2000/240 = 8.33 rounds to 8.
	 * It stays 1 unless a side exceeds its requested size, and rounding can also give 1: 300/240 =
	 * 1.25 gives 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Ratio of the shorter side to its requested size
			if(width > height)
				inSampleSize = Math.round((float) height / (float) reqHeight);
			else
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}

	/**
	 * In the first pass, inJustDecodeBounds fills only outWidth and outHeight without decoding
	 * pixels. The flag must be cleared before the second pass, or that pass also returns no
	 * bitmap.
	 */
	public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public Message getMessage(int index) {
		return this.messages.get(index);
	}

	/**
	 * Stretches the sampled bitmap to exactly 240x240 without filtering, so the aspect ratio is
	 * not kept. getView wraps each call in a try block and falls back to plain text when it
	 * throws.
	 */
	public void loadThumbnail(ImageView img, String path) {

		Bitmap bitmap= decodeSampledBitmap(path, 240, 240);
		img.setImageBitmap( Bitmap.createScaledBitmap(bitmap, 240, 240, false));
	}

	public void removeMessage(Message message) {
		this.messages.remove(message);
		db.deleteText(message.id);
		notifyDataSetChanged();
	}

	public void setMessages(ArrayList<Message> newMessages) {
		this.messages = newMessages;
		notifyDataSetChanged();
	}

	@Override
	public void add(Object object) {
		// Sends ArrayAdapter additions through addMessage, so the messages list stays in step.
		addMessage((Message) object);
	}

	public void addMessage(Message message) {
		// super.add stores the item in ArrayAdapter's own list and triggers its change
		// notification. The second add is what getCount and getView actually see.
		super.add(message);
		this.messages.add(message);
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int index) {
		return this.getMessage(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	
	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_message, null, true);
		EmojiconTextView txtMsg = (EmojiconTextView) rowView.findViewById(R.id.txtEmojicon);
		TextView date = (TextView) rowView.findViewById(R.id.textViewdate);
		TextView unreadText = (TextView) rowView.findViewById(R.id.textViewunread);	
		ImageView imageViewImage = (ImageView) rowView.findViewById(R.id.imageView1);
		LinearLayout unreadMessages= (LinearLayout) rowView.findViewById(R.id.lin1);
		LinearLayout dateHeader= (LinearLayout) rowView.findViewById(R.id.lin2);
		LinearLayout lin_time = (LinearLayout) rowView.findViewById(R.id.lin_chat);
		TextView timedate = (TextView) rowView.findViewById(R.id.textdate);		
		
		final Message message = this.messages.get(position);
		
		final String content   = message.content;
		
					// Content that holds the image-folder path takes the image branch. All other
					// content goes to the else branch below.
					if (message.content.toString().contains(
							"storage/emulated/0/WhatsApp/Media/WhatsApp Images")) {
						imageViewImage.setVisibility(View.VISIBLE);
					
						// the file path follows a three-character "!@@" prefix
						if (message.content.toString().startsWith("!@@")) {
							imageViewImage.setVisibility(View.VISIBLE);
							try {
								Log.w("fffffffff", message.content.toString() + "  kkkk");

								// The file is opened and closed at once only to check that it
								// exists and is readable. Any failure hides the image and shows
								// the message text instead.
								FileInputStream fs =new FileInputStream(
									    new File(content.toString().substring(3)));
								fs.close();
				
								loadThumbnail(imageViewImage, content.toString().substring(3));
							} catch (Exception e) {
								imageViewImage.setVisibility(View.GONE);
								txtMsg.setVisibility(View.VISIBLE);
								txtMsg.setText(message.text.toString());
							
							}
							final String path = content.substring(3);
							// A tap opens the file with ACTION_VIEW, using a MIME type guessed
							// from the file name. FLAG_ACTIVITY_NEW_TASK is needed when the
							// context is not an Activity.
							imageViewImage.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										File file = new File(path.toString());
										Uri uri = Uri.fromFile(file);
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(uri, URLConnection
												.guessContentTypeFromName(uri
														.toString()));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									} catch (Exception e) {

									}
								}
							});
							txtMsg.setText(message.text.toString());
						} else {
							try {
								// Without the prefix, the text is first shown from its fourth
								// character.
								txtMsg.setText(message.text.substring(3));
								
							} catch (Exception e) {
							}
							
							// If the text has a colon, only the part up to and including the first
							// colon is kept. For example, "Photo: sunset" becomes "Photo:".
							if (message.text.contains(":")) {
								txtMsg.setVisibility(View.VISIBLE);
								try{
								txtMsg.setText(message.text.substring(0,
										message.text.indexOf(":") + 1).trim());
							} catch (Exception e){
								
							}
							}
							try {
								
								Log.w("fffffffff", content.toString() + "  jjjjjj");
							
								// Here the content string itself is the file path.
								loadThumbnail(imageViewImage, content.toString());
							} catch (Exception e) {
								imageViewImage.setVisibility(View.GONE);
								txtMsg.setVisibility(View.VISIBLE);
								txtMsg.setText(message.text.toString());
								
							}
							imageViewImage.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										
										File file = new File(content.toString());
										Uri uri = Uri.fromFile(file);
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(uri, URLConnection
												.guessContentTypeFromName(uri
														.toString()));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									} catch (Exception e) {

									}
								}
							});
						}

					} else {
						// Outside the image folder, the image stays hidden unless the content has
						// the "!@@" prefix.
						imageViewImage.setVisibility(View.GONE);
					
						if (message.content.toString().startsWith("!@@")) {
							
							imageViewImage.setVisibility(View.VISIBLE);
							try {
								// The thumbnail is loaded before the file check and again after
								// it. A failure at either step shows the text instead.
								loadThumbnail(imageViewImage,content.toString().substring(3));
								Log.w("fffffffff", message.content.toString() + "  kkkk");

								FileInputStream fs =new FileInputStream(
									    new File(content.toString().substring(3)));
								fs.close();
				
								loadThumbnail(imageViewImage, content.toString().substring(3));
							} catch (Exception e) {
								imageViewImage.setVisibility(View.GONE);
								txtMsg.setVisibility(View.VISIBLE);
								txtMsg.setText(message.text.toString());
							
							}
							final String path = content.substring(3);
							imageViewImage.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										File file = new File(path.toString());
										Uri uri = Uri.fromFile(file);
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(uri, URLConnection
												.guessContentTypeFromName(uri
														.toString()));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
										
									} catch (Exception e) {

									}
								}
							});
							
						}
						
						
						
						// Voice notes are detected by the folder in mediaPath. The icon is centred
						// and a tap on the bubble starts the player.
						if (message.mediaPath.toString()
								.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/")) {

							imageViewImage.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)imageViewImage.getLayoutParams();
							imageParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
							imageViewImage.setLayoutParams(imageParams);
							
							lin_time.setOnClickListener(new android.view.View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// the player needs the native VLC library
									boolean valid = true;
									try {
										System.loadLibrary("vlcjni");
										valid = true;
									} catch (UnsatisfiedLinkError ule) {
										Log.e("kl", "Can't load vlcjni library: " + ule);
										valid = false;
									} catch (SecurityException se) {
										Log.e("kjlj", "Encountered a security issue when loading vlcjni library: " + se);
										valid = false;
									}
									if (valid) {
										
										context.startActivity(new Intent(context, PlayerActivity.class)
														.putExtra("url","file:///"+message.mediaPath));
									} else {
										Toast.makeText(context,"your phone is not supported yet", Toast.LENGTH_LONG).show();
										
									}
								}
							});
							
						}
						
								
						// The non-image branch always ends by showing the full text, even when a
						// thumbnail was loaded above.
						txtMsg.setVisibility(View.VISIBLE);
						txtMsg.setText(message.text.toString());
					
					}


		// The day part of message.date, the text before its first comma, must use the same "dd MM
		// yyyy" form to match today and be shown as "Today". message.date is expected to contain a
		// comma, because this line is not inside a try block.
		SimpleDateFormat sdf1   = new SimpleDateFormat("dd MM yyyy");
		String currentDateandTime = sdf1.format(new Date());
		String mydate = message.date.substring(0, message.date.indexOf(","));
		if(currentDateandTime.equals(mydate)){
			mydate = "Today";	
		}
		try {
			// The bubble shows only the time part after the first comma.
			timedate.setText(message.date.substring(message.date.indexOf(",") + 1));
		}catch (Exception e) {
			
		}
		
		
		// the date header is shown only above the first message of each day
		if (position != 0) {
			// Compares the day part with the previous message's day part.
			if (message.date.substring(0, message.date.indexOf(",")).equals(
					messages.get(position - 1).date.substring(0, messages.get(
							position - 1).date.indexOf(",")))) {
				date.setVisibility(View.GONE);
				dateHeader.setVisibility(View.GONE);
			} else {
				date.setVisibility(View.VISIBLE);
				dateHeader.setVisibility(View.VISIBLE);
				date.setText(mydate);
			}
		} else {
			date.setVisibility(View.VISIBLE);
			dateHeader.setVisibility(View.VISIBLE);
			date.setText(mydate);
		}

		// This is looked up again for every row, and a failed lookup counts as 0.
		int unread = 0;
		try {
			unread = db.getCountByTitle(chatJid);
		} catch (Exception e) {

		}
		// The divider goes on the first of the last unread messages. With 20 messages and 3
		// unread, that is position 17. On that row it replaces the day header.
		if (unread > 0 && messages.size() - unread == position
				&& unreadMode == 0) {
			unreadText.setVisibility(View.VISIBLE);
			unreadText.setText(unread+" UNREAD MESSAGES");
			date.setVisibility(View.GONE);
			dateHeader.setVisibility(View.GONE);
			unreadMessages.setVisibility(View.VISIBLE);
			
		} else {
			unreadText.setVisibility(View.GONE);
			unreadMessages.setVisibility(View.GONE);
			
		}

		// Outgoing messages are aligned right, with a 110 px left margin and their own background.
		// Others keep the layout's default gravity and background, and take the wider margin on
		// the right.
		if (message.direction.equals("out")) {
			
			lin_time.setBackgroundResource(R.drawable.bg_msg_in);
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lin_time.getLayoutParams();
	        params.gravity = Gravity.RIGHT;
	        params.setMargins(110, 0, 20, 10);
	        lin_time.setLayoutParams(params);
			
		} else {
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lin_time.getLayoutParams();
	        params.setMargins(20, 0, 110, 10);    
	        lin_time.setLayoutParams(params);
			
		}

		return rowView;
	}

	@Override
	public void remove(Object object) {
		// Sends ArrayAdapter removals through removeMessage, so the database row is deleted as
		// well.
		removeMessage((Message) object);
	}

}
