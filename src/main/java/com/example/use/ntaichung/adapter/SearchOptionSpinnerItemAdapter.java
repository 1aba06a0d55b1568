/*
 * Shows search options in a spinner, with one text view per row, labelled from each option's main
 * name and name. BaseAdapter's default getDropDownView calls getView, so the open drop-down uses
 * the same layout and label. The list is kept by reference, and the item ID is the position.
 */
package com.example.use.ntaichung.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.use.ntaichung.R;

import java.util.List;

public class SearchOptionSpinnerItemAdapter extends BaseAdapter {
    private List<SearchOptionItem> StringList ;
    private LayoutInflater mInflater;

    public SearchOptionSpinnerItemAdapter(Context context,List<SearchOptionItem> list){
        this.StringList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return StringList.size();
    }

    @Override
    public SearchOptionItem getItem(int position) {
        return StringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if(view == null){
            view = mInflater.inflate(R.layout.spinner_searchoption_item,null);
            holder = new ViewHolder();
            holder.value = view.findViewById(R.id.searchOption_Value);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // An empty main name shows the name alone; otherwise the two are joined with a hyphen, so
        // main name A and name B give A-B. A null main name throws here.
        if(StringList.get(position).getMainName().isEmpty()){
            holder.value.setText(StringList.get(position).getName());
        }
        else {
            holder.value.setText(StringList.get(position).getMainName()+"-"+StringList.get(position).getName());
        }
        return view;
    }
    class ViewHolder {
        TextView value;
    }
}
