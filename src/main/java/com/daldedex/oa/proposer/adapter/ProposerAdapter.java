/*
 * Feeds a list of Proposer rows to a list view, inflating one row per position that shows the name
 * and a disabled checkbox whose state comes from chklist. chklist maps a row position to its
 * checked flag and is set to true for every current position whenever data is given, so rows start
 * checked. getView tags each row with its Proposer and CheckBox so the item click handler can read
 * them back and update chklist itself.
 */
package com.daldedex.oa.proposer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldedex.oa.proposer.bean.Proposer;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProposerAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    public List<Proposer> datas;
    public Map<Integer, Boolean> chklist;

    public ProposerAdapter(Context context, List<Proposer> allData) {
        inflater = LayoutInflater.from(context);

        // A null list is replaced by an empty one so getCount and iniChkList can read its size.
        datas = allData == null ? new ArrayList<Proposer>() : allData;
        chklist = new HashMap<Integer, Boolean>();
        iniChkList();
    }

    /**
     * Marks positions 0 to size-1 as checked; keys at or beyond the new size that were put for an
     * earlier, longer list are left in the map.
     */
    private void iniChkList() {
        for (int i = 0; i < datas.size(); i++) {
            chklist.put(i, true);
        }
    }

    public List<Proposer> getOldDatas() {
        return datas;
    }

    /**
     * With null, the current list is emptied in place rather than replaced, so a caller holding
     * that same list sees it cleared; otherwise the adapter adopts the given reference. Either way
     * the flags are reset and the view refreshed.
     */
    public void setNewDatas(List<Proposer> allData) {
        if (allData == null) {
            datas.clear();
        } else {
            datas = allData;
        }

        iniChkList();
        this.notifyDataSetChanged();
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
        View view = inflater.inflate(R.layout.proposer_list_item, null);

        TextView tvText = (TextView) view.findViewById(R.id.proposer_name);
        CheckBox cBox = (CheckBox) view.findViewById(R.id.proposer_chkbox);

        // The box is disabled so a tap on it does not toggle it; its state changes only through
        // the row's item click handling.
        cBox.setEnabled(false);
        cBox.setVisibility(View.VISIBLE);

        // A position missing from chklist defaults to checked, matching what iniChkList stores.
        boolean Ischeck = true;
        if (chklist.containsKey(new Integer(position))) {
            Ischeck = chklist.get(new Integer(position));
        }
        cBox.setChecked(Ischeck);

        Proposer proposer = datas.get(position);
        tvText.setText(proposer.getProName());

        // These two tags are what the list activity's item click handler reads to find the row's
        // Proposer and CheckBox.
        view.setTag(R.id.data_object, proposer);
        view.setTag(R.id.data_c_view, cBox);

        return view;
    }
}
