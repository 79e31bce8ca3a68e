/*
 * Lists strings of the form "kind.details", splitting each at dots so the first part fills the
 * kind field and the second fills the details field. A fresh row is inflated on every call, with
 * no view reuse.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.List;

public class BillsAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private List<String> datas;

    public BillsAdapter(Context context, List<String> allData) {
        inflater = LayoutInflater.from(context);

        datas = allData;
    }

    @Override
    public int getCount() {
        return datas.size();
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
        View view = inflater.inflate(R.layout.ratify_main_item, null);

        // Example: "A01.Travel" splits into "A01" and "Travel"; any text after a second dot is not
        // shown.
        String[] tempStr = datas.get(position).split("\\.");

        TextView blKindNo = (TextView) view.findViewById(R.id.ratify_main_blkindno);
        blKindNo.setText(tempStr[0]);
        TextView details = (TextView) view.findViewById(R.id.ratify_main_item_details);
        details.setText(tempStr[1]);

        return view;
    }
}
