/*
 * Lists voice-note file paths in the stock one-line row layout, so that each row shows only the
 * file's name.
 */
package com.lorvevik.hidewhats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * A row per voice-note path, showing the file's name.
 */
public class AudioListAdapter extends ArrayAdapter<String> {

    public AudioListAdapter(Context context, ArrayList<String> paths) {
        super(context, android.R.layout.simple_list_item_1, paths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // getItem returns the full path, and File.getName keeps only what follows the last
        // separator, so "a/b/x.opus" shows as "x.opus".
        row.setText(new File(getItem(position)).getName());
        return row;
    }
}
