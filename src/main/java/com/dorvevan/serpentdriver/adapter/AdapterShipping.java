/*
 * Shows a JSON array of shipment records as list rows from the list_shipping layout. getView
 * writes sender, route, branch, id, date and status text, then picks the row background and label
 * colours from the record's "status". When status is neither "6" nor "5", it falls back to
 * "remark_code" and "send_back". Each branch sets the background and the colour of every label
 * except the row number, so a recycled row carries no colours from the record it showed before.
 */
package com.dorvevan.serpentdriver.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvevan.serpentdriver.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterShipping extends BaseAdapter implements ListAdapter {

    private final JSONArray jsonArray;
    private final Activity activity;

    public AdapterShipping(Activity activity, JSONArray jsonArray) {
        // Assertions run only when enabled, so getCount and getItem check for a null array
        // themselves.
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
        // optJSONObject gives null for an out-of-range index or a non-object element, which
        // getView skips.
        return jsonArray == null ? null : jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).optLong("id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_shipping, null);
        }
        TextView lbl_no = (TextView)convertView.findViewById(R.id.lbl_no);
        TextView lbl_id = (TextView)convertView.findViewById(R.id.lbl_id);
        TextView lbl_date = (TextView)convertView.findViewById(R.id.lbl_date);
        TextView lbl_status = (TextView)convertView.findViewById(R.id.lbl_status);
        TextView lbl_drop = (TextView)convertView.findViewById(R.id.lbl_drop);
        TextView lbl_send_province = (TextView)convertView.findViewById(R.id.lbl_send_province);
        TextView lbl_sender = (TextView)convertView.findViewById(R.id.lbl_sender);
        // Container whose background marks the record's status.
        LinearLayout LinearList = (LinearLayout)convertView.findViewById(R.id.list_order);

        // A missing key makes getString throw, and the catch only logs it. Text and colours set
        // before the throw stay, and later ones keep what a recycled row had.
        try {
            int no = (position+1);
            final JSONObject data = getItem(position);
            if (data != null) {

                lbl_no.setText(no+".");

                // Sender text takes one of three forms. An empty send_name gives "S To R" from
                // shop and receiver. A name with a shop gives "N (S) To R". A name with an empty
                // shop gives "N To R".
                if (data.getString("send_name").equals("")){
                    lbl_sender.setText(data.getString("send_shopname")+" To "+data.getString("receive_name"));
                }else{
                    if (!data.getString("send_shopname").equals("")){
                        lbl_sender.setText(data.getString("send_name")+" ("+data.getString("send_shopname")+") To "+data.getString("receive_name"));
                    }else{
                        lbl_sender.setText(data.getString("send_name")+" To "+data.getString("receive_name"));
                    }

                }

                // Route text joins send_amphur and send_province, then " To ", then receive_amphur
                // and receive_province, e.g. "A1 P1 To A2 P2".
                lbl_send_province.setText(data.getString("send_amphur")+" "+data.getString("send_province")+" To "+data.getString("receive_amphur")+" "+data.getString("receive_province"));


                lbl_drop.setText("สาขา :"+data.getString("branch_name"));
                lbl_id.setText(data.getString("id"));
                // The date shown comes from date_status_5 whatever the current status is.
                lbl_date.setText(data.getString("date_status_5"));
                lbl_status.setText(data.getString("status_name"));

                // status is compared as text, so "6" matches but a value such as "06" falls
                // through to the remark_code branch.
                String check_status = data.getString("status");

                // Status "6": sp_green background with the light text colour. When send_back is
                // "Y", a fixed text replaces status_name in the status label.
                if(check_status.equals("6")){
                    LinearList.setBackgroundResource(R.color.sp_green);
                    lbl_id.setTextColor(Color.parseColor("#003a70"));
                    lbl_date.setTextColor(Color.parseColor("#f9ebdf"));
                    lbl_status.setTextColor(Color.parseColor("#f9ebdf"));
                    lbl_drop.setTextColor(Color.parseColor("#f9ebdf"));
                    lbl_send_province.setTextColor(Color.parseColor("#f9ebdf"));
                    lbl_sender.setTextColor(Color.parseColor("#f9ebdf"));

                    if(data.getString("send_back").equals("Y")){
                         lbl_status.setText("ผู้ส่งได้รับเรียบร้อยแล้ว");
                    }


                }else if(check_status.equals("5")){
                    // Status "5": sp_white background with the dark text colour. When send_back is
                    // "Y", the status label gets a fixed text instead of status_name.
                    LinearList.setBackgroundResource(R.color.sp_white);
                    lbl_id.setTextColor(Color.parseColor("#003a70"));
                    lbl_date.setTextColor(Color.parseColor("#1d1d1b"));
                    lbl_status.setTextColor(Color.parseColor("#1d1d1b"));
                    lbl_drop.setTextColor(Color.parseColor("#1d1d1b"));
                    lbl_send_province.setTextColor(Color.parseColor("#1d1d1b"));
                    lbl_sender.setTextColor(Color.parseColor("#1d1d1b"));

                    if(data.getString("send_back").equals("Y")){
                        lbl_status.setText("เตรียมนำจ่ายคืนผู้ส่ง");
                    }

                }else {

                    // Any other status reuses check_status to hold remark_code. Codes "0", "1" or
                    // "2" get the same white, dark-text look and send_back text as status "5".
                    check_status = data.getString("remark_code");
                    if(check_status.equals("0") || check_status.equals("1") || check_status.equals("2") ){
                        LinearList.setBackgroundResource(R.color.sp_white);
                        lbl_id.setTextColor(Color.parseColor("#003a70"));
                        lbl_date.setTextColor(Color.parseColor("#1d1d1b"));
                        lbl_status.setTextColor(Color.parseColor("#1d1d1b"));
                        lbl_drop.setTextColor(Color.parseColor("#1d1d1b"));
                        lbl_send_province.setTextColor(Color.parseColor("#1d1d1b"));
                        lbl_sender.setTextColor(Color.parseColor("#1d1d1b"));

                        if(data.getString("send_back").equals("Y")){
                            lbl_status.setText("เตรียมนำจ่ายคืนผู้ส่ง");
                        }

                    }else{
                        // Other remark codes colour the row red with light text unless send_back
                        // is "Y".
                        if(!data.getString("send_back").equals("Y")){
                            LinearList.setBackgroundColor(Color.RED);
                            // Here remark_name replaces status_name as the status text.
                            lbl_status.setText(data.getString("remark_name"));
                            lbl_id.setTextColor(Color.parseColor("#003a70"));
                            lbl_date.setTextColor(Color.parseColor("#f9ebdf"));
                            lbl_status.setTextColor(Color.parseColor("#f9ebdf"));
                            lbl_drop.setTextColor(Color.parseColor("#f9ebdf"));
                            lbl_send_province.setTextColor(Color.parseColor("#f9ebdf"));
                            lbl_sender.setTextColor(Color.parseColor("#f9ebdf"));
                        }else{
                            // With send_back "Y", the row looks like status "5" and shows its
                            // fixed text whatever the remark code.
                            LinearList.setBackgroundResource(R.color.sp_white);
                            lbl_id.setTextColor(Color.parseColor("#003a70"));
                            lbl_date.setTextColor(Color.parseColor("#1d1d1b"));
                            lbl_status.setTextColor(Color.parseColor("#1d1d1b"));
                            lbl_status.setText("เตรียมนำจ่ายคืนผู้ส่ง");
                            lbl_drop.setTextColor(Color.parseColor("#1d1d1b"));
                            lbl_send_province.setTextColor(Color.parseColor("#1d1d1b"));
                            lbl_sender.setTextColor(Color.parseColor("#1d1d1b"));
                        }
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
