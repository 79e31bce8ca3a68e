/*
 * Lists RatifyObject entries whose showText splits into a bill number and one or two text lines,
 * each with a checkbox. Checked state lives in isSelect by position, and checking also records the
 * entry in the shared RatifyVar.CHECKBLNO map under its bill number with the full showText as
 * value; unchecking removes it. Rows reuse views through Holder, tagged on both the row and its
 * layout area so onClick can find the checkbox to toggle. setDatas swaps the list and grows
 * isSelect so every position has a flag.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldedex.oa.ratify.entity.RatifyObject;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class InvoicesAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater = null;

    private List<RatifyObject> datas;
    private List<Boolean> isSelect;

    /**
     * Selection flags follow the initial list; setDatas adds flags when a longer list is given.
     */
    public InvoicesAdapter(Context context, List<RatifyObject> allData) {
        inflater = LayoutInflater.from(context);

        this.datas = allData;

        isSelect = new ArrayList<Boolean>();

        for (int i = 0; i < allData.size(); i++) {
            isSelect.add(false);
        }
    }

    public void setDatas(List<RatifyObject> datas) {
        this.datas = datas;
        // Flags are only appended, never removed or reset, so a position keeps its selection
        // across calls even if it now holds a different entry.
        while (isSelect.size() < datas.size()) {
            isSelect.add(false);
        }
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

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.ratify_list_item, null);
            holder.blNo = (TextView) convertView.findViewById(R.id.ratify_list_item_BlNo);
            holder.upTxt = (TextView) convertView.findViewById(R.id.ratify_list_item_text_up);
            holder.dowTxt = (TextView) convertView.findViewById(R.id.ratify_list_item_text_dow);
            holder.cb = (CheckBox) convertView.findViewById(R.id.ratify_list_item_check);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ratify_list_item_check_llayout);
            convertView.setTag(holder);
            holder.ll.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Example: "B001*-*Paper<回车>Total 120" gives bill number "B001", upper text "Paper" and
        // lower text "Total 120".
        String[] tempStr = datas.get(position).showText.split("\\*-\\*");
        holder.blNo.setText(tempStr[0]);

        String[] str = tempStr[1].split("<回车>");
        holder.upTxt.setText(str[0]);
        // With no second line dowTxt is cleared.
        if (str != null && str.length > 1) {
            holder.dowTxt.setText(str[1]);
        } else {
            holder.dowTxt.setText("");
        }

        holder.cb.setId(position);

        // On a reused row this can fire the listener from the previous bind, but that listener
        // reads the position from the id just set, so it writes the current row's own flag and map
        // entry back unchanged.
        holder.cb.setChecked(isSelect.get(position));

        // The row's layout area toggles the checkbox through onClick, which reads the Holder tag.
        holder.ll.setOnClickListener(this);
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read from the checkbox id set during binding, not captured, so a
                // recycled row acts on the entry it now shows.
                int position = buttonView.getId();

                String data = datas.get(position).showText;
                String[] tempStr = data.split("\\*-\\*");
                if (isChecked) {
                    // Keyed by bill number, so two entries with the same number share one map
                    // entry.
                    RatifyVar.CHECKBLNO.put(tempStr[0], data);
                } else
                    RatifyVar.CHECKBLNO.remove(tempStr[0]);

                isSelect.set(position, isChecked);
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
        TextView blNo;
        TextView upTxt;
        TextView dowTxt;
        CheckBox cb;
        LinearLayout ll;
    }
}
