/*
 * Renders detail rows from a map holding a "title" list and a "values" list, in one of two layouts
 * chosen by fragFlag. With -1 each row pairs a title ending in a colon with its value, swapped for
 * a placeholder in the context_null color when empty or "null"; any other flag shows numbered rows
 * built from semicolon-separated fields. The row count comes from values, so in the first mode
 * titles needs at least as many entries. Both modes reuse views through RatiViewHolder.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.List;
import java.util.Map;

public class FramentsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private List<String> titles;
    private List<String> values;

    private Context mContext;

    private int type = -1;

    public FramentsAdapter(Context context, Map<String, List<String>> allData, int fragFlag) {
        mContext = context;
        inflater = LayoutInflater.from(context);

        // Only the "title" and "values" keys are read, and titles is used only when fragFlag is
        // -1.
        this.titles = allData.get("title");
        this.values = allData.get("values");
        this.type = fragFlag;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (type == -1) {
            RatiViewHolder holder;
            if (convertView == null) {
                holder = new RatiViewHolder();
                convertView = inflater.inflate(R.layout.ratify_details_fragment_item, null);
                holder.txt1 = (TextView) convertView.findViewById(R.id.ratify_details_fragment_item_text_l);
                holder.txt2 = (TextView) convertView.findViewById(R.id.ratify_details_fragment_item_text_r);

                convertView.setTag(holder);
            } else {
                holder = (RatiViewHolder) convertView.getTag();
            }

            String temptitle = titles.get(position);
            temptitle += ":";
            holder.txt1.setText(temptitle);

            String tempValue = values.get(position);
            // The text "null" in any case is treated like a missing value.
            if (tempValue == null || tempValue.length() <= 0 || tempValue.equalsIgnoreCase("null")) {
                tempValue = "无";
                holder.txt2.setTextColor(mContext.getResources().getColor(R.color.context_null));
            }

            holder.txt2.setText(tempValue);
        } else {
            RatiViewHolder holder;
            if (convertView == null) {
                holder = new RatiViewHolder();
                convertView = inflater.inflate(R.layout.ratify_details_fragment_item_detail, null);

                holder.txt1 = (TextView) convertView.findViewById(R.id.ratify_details_fm_item_txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.ratify_details_fm_item_txt2);
                holder.txt3 = (TextView) convertView.findViewById(R.id.ratify_details_fm_item_txt3);
                holder.txt4 = (TextView) convertView.findViewById(R.id.ratify_details_fm_item_txt4);

                convertView.setTag(holder);
            } else
                holder = (RatiViewHolder) convertView.getTag();

            // Rows are numbered from 1.
            holder.txt1.setText((position + 1) + "");

            String tempValue = values.get(position);
            // Example: "A;B;C;D" gives txt2 "A", txt3 "BC", txt4 "D"; "A;B;C" and "A;B" give txt2
            // "A", empty txt3 and txt4 "B"; a single field sets only txt2.
            String[] str = tempValue.split(";");
            holder.txt2.setText(str[0]);
            if (str.length > 3) {
                holder.txt3.setText(str[1] + str[2]);
                holder.txt4.setText(str[3]);
            } else if (str.length > 1) {
                holder.txt3.setText("");
                holder.txt4.setText(str[1]);
            }

            Log.e("===", tempValue);
        }

        return convertView;
    }

    /**
     * Shared by both layouts; the title-value layout uses only txt1 and txt2.
     */
    class RatiViewHolder {
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
    }
}
