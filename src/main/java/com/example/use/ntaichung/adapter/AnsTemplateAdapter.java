/*
 * Shows a list of strings as rows holding one text view each. The constructor keeps the caller's
 * list by reference, so the caller's later edits appear once notifyDataSetChanged is called on
 * this adapter. getView reuses recycled rows through a Holder stored in each row's tag.
 */
package com.example.use.ntaichung.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.use.ntaichung.R;

import java.util.ArrayList;

public class AnsTemplateAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mList= new ArrayList<>();

    public AnsTemplateAdapter(Context context,ArrayList<String> list){
        super();
        mContext=context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Equal strings share a hash code, so duplicate entries get the same ID.
        return mList.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Holder holder = null;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_anstemplate_listitem,null);

            holder = new Holder();

            holder.ansTemplate = view.findViewById(R.id.anstemplate_textview);


            view.setTag(holder);
        }
        else{
            holder = (Holder)view.getTag();
        }

        holder.ansTemplate.setText(mList.get(i));

        return view;
    }
    class Holder {
        TextView ansTemplate ;
    }
}
