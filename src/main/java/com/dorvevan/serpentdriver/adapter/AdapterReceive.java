/*
 * Shows a JSON array of records as list rows built from the list_receive layout, one row per array
 * element. getCount and getItem read the array directly, and getItemId takes each record's "id".
 * getView fills seven labels from the record's fields, headed by a 1-based row number.
 */
package com.dorvevan.serpentdriver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvevan.serpentdriver.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterReceive extends BaseAdapter implements ListAdapter
{
    private final Activity activity;
    private final JSONArray jsonArray;

    public AdapterReceive(Activity activity, JSONArray jsonArray) {
        // Assertions run only when the runtime enables them, so getCount and getItem still check
        // for a null array.
        assert activity != null;
        assert jsonArray != null;

        this.jsonArray = jsonArray;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject gives null for an index out of range or for an element that is not an
        // object, and getView then leaves the row unfilled.
        return jsonArray == null ? null : jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).optLong("id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_receive, null);
        }
        TextView lbl_no = (TextView)convertView.findViewById(R.id.lbl_no);
        TextView lbl_id = (TextView)convertView.findViewById(R.id.lbl_id);
        TextView lbl_date = (TextView)convertView.findViewById(R.id.lbl_date);
        TextView lbl_customer = (TextView)convertView.findViewById(R.id.lbl_customer);
        TextView lbl_address = (TextView)convertView.findViewById(R.id.lbl_address);
        TextView lbl_branch = (TextView)convertView.findViewById(R.id.lbl_branch);
        TextView lbl_status = (TextView)convertView.findViewById(R.id.lbl_status);

        // Position 0 is shown as "1.".
        int no = (position+1);
        // getString throws when a key is missing, and the catch only logs it. Labels set before
        // the throw keep their new text, while later ones keep whatever a recycled row last
        // showed.
        try {
            final JSONObject data = getItem(position);
            if (data != null) {
                lbl_no.setText(no+".");
                lbl_customer.setText(data.getString("customer_name"));
                lbl_id.setText(data.getString("id"));
                lbl_date.setText(data.getString("date_send"));
                // Example: address "12 Main Rd" and tel "0812" give "12 Main Rd Tel.0812".
                // customer_tel and branch_name use optString, so a missing one shows as empty
                // instead of throwing.
                lbl_address.setText(data.getString("customer_address")+" Tel."+data.optString("customer_tel"));
                lbl_branch.setText(data.optString("branch_name"));
                lbl_status.setText(data.getString("status_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
