/*
 * Shows a list of strings one per row in a single text view, reusing row views through a holder. A
 * null list counts as empty, and empty strings, null or the text "null" are shown as blank.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.valbenor.oa.R;

import java.util.List;

public class FramentsAdapter2 extends BaseAdapter {

    private LayoutInflater inflater = null;

    private List<String> values;

    private Context mContext;

    public FramentsAdapter2(Context context, List<String> allData) {
        mContext = context;
        inflater = LayoutInflater.from(context);

        this.values = allData;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getView is never asked for a position.
        return values == null ? 0 : values.size();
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
        RatiViewHolder holder;
        if (convertView == null) {
            holder = new RatiViewHolder();
            convertView = inflater.inflate(R.layout.ratify_details_fragment_item_detail2, null);

            holder.txt1 = (TextView) convertView.findViewById(R.id.ratify_details_fm_item_txt1);

            convertView.setTag(holder);
        } else
            holder = (RatiViewHolder) convertView.getTag();

        String str = values.get(position);
        // setText is reached for every bind, so a reused row never keeps its previous text; "null"
        // in any case becomes blank.
        if (StringUtils.isEmpty(str) || str.equalsIgnoreCase("null"))
            str = "";

        holder.txt1.setText(str);

        return convertView;
    }

    class RatiViewHolder {
        TextView txt1;
    }
}
