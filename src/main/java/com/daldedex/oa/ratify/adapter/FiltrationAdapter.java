/*
 * Shows filter values with a checkbox each, backed by the shared set stored in
 * RatifyVar.CHECKVALUES under keyValue: a box is checked when its value is in that set, and
 * checking or unchecking adds or removes it. Rows reuse views through Holder; each bind detaches
 * the old listener, restores the state, stores the position as the checkbox id and attaches a new
 * listener that reads the id back. onClick toggles the checkbox of any view tagged with a Holder.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.List;
import java.util.Set;

public class FiltrationAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater = null;
    private List<String> datas;
    private String keyValue;

    public FiltrationAdapter(Context context, List<String> allData, String keyValue) {
        inflater = LayoutInflater.from(context);

        this.datas = allData;
        this.keyValue = keyValue;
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

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.filtration_list_item, null);
            holder.keyTxt = (TextView) convertView.findViewById(R.id.filtration_list_item_key);
            holder.cb = (CheckBox) convertView.findViewById(R.id.filtration_list_item_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String data = datas.get(position);
        holder.keyTxt.setText(data);
        // The set is looked up on every bind, so it must already exist under keyValue when the
        // list is drawn.
        Set<String> set = RatifyVar.CHECKVALUES.get(keyValue);
        // Detach the previous listener so restoring the stored state does not edit the set.
        holder.cb.setOnCheckedChangeListener(null);
        holder.cb.setChecked(set.contains(data));

        // The position lives in the checkbox id because a recycled view's listener must act on the
        // row it now shows, not the one it was created for.
        holder.cb.setId(position);
        // The listener is attached only after the stored state has been restored above.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Set<String> set = RatifyVar.CHECKVALUES.get(keyValue);

                int id = buttonView.getId();

                // Example: checking the row showing "Pending" adds "Pending" to the set; since it
                // is a set, rows with equal text share one entry.
                if (isChecked) {
                    set.add(datas.get(id));
                } else {
                    set.remove(datas.get(id));
                }
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        holder.cb.setChecked(!holder.cb.isChecked());
    }

    class Holder {
        TextView keyTxt;
        CheckBox cb;
    }

}
