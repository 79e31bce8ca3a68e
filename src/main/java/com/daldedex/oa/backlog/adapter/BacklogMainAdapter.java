/*
 * Binds Backlog items to list rows, inflating each row once and keeping its three text views in a
 * holder stored as the row's tag so that recycled rows reuse them. setNewDatas swaps the list the
 * rows are read from and asks the list to redraw. Each row shows three things: the deadline cut at
 * its first space, the issuer unless the issuer is the signed-in user, and the title, or the body
 * text when the title is empty.
 */
package com.daldedex.oa.backlog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class BacklogMainAdapter extends BaseAdapter {
    
    /**
     * The rows are read from this list, which is held by reference rather than copied, so it is
     * the same object a caller passed in.
     */
    private List<Backlog> datas;
    InfoApplication ia;
    
    
    LayoutInflater inflater = null;
    
    private int blType = -1;
    
    public BacklogMainAdapter(Context context,List<Backlog> allData,int type,InfoApplication ia){
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getView never dereference null.
        datas = allData == null ? new ArrayList<Backlog>() : allData;
        this.blType = type;
        this.ia = ia;
    }
    
    public List<Backlog> getOldDatas(){
        return datas;
    }
    /**
     * On null the current list is cleared in place, which also empties the list object the caller
     * last passed in.
     */
    public void setNewDatas(List<Backlog> allData){
        if (allData == null)
            datas.clear();
        else
            datas = allData;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BacklogHolder holder;
        
        if (convertView == null){
            holder = new BacklogHolder();
            convertView = inflater.inflate(R.layout.backlog_main_item, null);
            
            holder.blgMemo = (TextView)convertView.findViewById(R.id.backlog_memo);
            holder.blgTime = (TextView)convertView.findViewById(R.id.backlog_time);
            holder.blgText = (TextView)convertView.findViewById(R.id.backlog_text);
            
            convertView.setTag(holder);
        }else{
            holder = (BacklogHolder)convertView.getTag();
        }
        
        Backlog blg = datas.get(position);
        String cTime = blg.getCompTime();
        String orderMan = blg.getOrderMan();
        
        // The empty string and the text null in any case both count as no deadline. Backlog's
        // setter only catches the exact lowercase form, so NULL can still arrive here.
        if (!(cTime.equals("")) && !(cTime.equalsIgnoreCase("null"))){
            String showStr  = blg.getCompTime();
            // A non-empty time with no space is shown whole.
            int spaceIndex = showStr.indexOf(" ");
            // Keeps only the text before the first space. A value with a date part and a clock
            // part separated by a space shows just the date part.
            if (spaceIndex >= 0)
                showStr = showStr.substring(0, spaceIndex);
            holder.blgTime.setText(String.format("时限:%s",showStr));
        }else{
            // recycled rows must not keep the previous item's text
            holder.blgTime.setText("");
        }
        if (!(orderMan.equals("")) && !(orderMan.equalsIgnoreCase("null")))
            holder.blgMemo.setText(String.format("下达人:%s",orderMan));
        else
            holder.blgMemo.setText("");
        // This runs after the issuer text is set, so it overrides it: items the signed-in user
        // issued show no issuer line.
        if (ia.getUserCode().equals(blg.getOrderManNo()))
            holder.blgMemo.setText("");

        
        // Backlog stores a null-text title as an empty string, so such items show their body text
        // instead.
        if (blg.getTitle().equals("")){
            holder.blgText.setText(blg.getBacklogText());
        }else{
            holder.blgText.setText(blg.getTitle());
        }
        
        
        return convertView;
    }
    
    /**
     * Holds the row's three text views; it is stored as the row's tag so getView skips
     * findViewById on reuse.
     */
    private class BacklogHolder{
        TextView blgMemo;
        TextView blgTime;
        TextView blgText;
    }


}
