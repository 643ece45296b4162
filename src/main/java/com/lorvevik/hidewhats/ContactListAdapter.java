package com.lorvevik.hidewhats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row per contact with its name and number. The filter narrows the rows to the contacts whose
 * name or number contains the query.
 */
public class ContactListAdapter extends BaseAdapter implements Filterable {
	// The rows now shown; ContactsFragment reads the tapped contact from here.
	public static ArrayList<Contact> contacts = new ArrayList<Contact>();
	Context context;
	ArrayList<Contact> allContacts;
	// One filter for the adapter, so a newer query's results are never overtaken by an older one's.
	Filter filter;

	public ContactListAdapter(Context context, ArrayList<Contact> objects) {
		this.context = context;
		this.allContacts = objects;
		contacts = objects;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) rowView.findViewById(android.R.id.text1)).setText(contacts.get(position).name);
		((TextView) rowView.findViewById(android.R.id.text2)).setText(contacts.get(position).number);
		return rowView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence query) {
				String q = query == null ? "" : query.toString().toLowerCase();
				ArrayList<Contact> found = new ArrayList<Contact>();
				for (Contact contact : allContacts) {
					if (contact.name.toLowerCase().contains(q) || contact.number.contains(q))
						found.add(contact);
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence query, FilterResults results) {
				contacts = (ArrayList<Contact>) results.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}
}
