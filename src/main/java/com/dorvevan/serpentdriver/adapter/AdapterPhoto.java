/*
 * Supplies list rows from a database Cursor. Each new row is inflated from the list_photo layout
 * through an inflater fetched once in the constructor, and bindView leaves the row as inflated.
 */
package com.dorvevan.serpentdriver.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevan.serpentdriver.R;

public class AdapterPhoto extends CursorAdapter {

    private LayoutInflater inflater ;

    public AdapterPhoto(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The parent is used only for layout params; attachToRoot false leaves adding the row to
        // the list.
        return inflater.inflate(R.layout.list_photo, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }
}
