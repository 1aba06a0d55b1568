/*
 * Keeps its own list of memo items, starting empty, and shows each item's memo text in one text
 * view per row. addItem appends and calls notifyDataSetChanged, so the attached list view redraws
 * with the new row at the end. Rows are reused through a MemoViewHolder kept in the view's tag.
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
import java.util.List;

public class CaseMemoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CaseMemoListItem> mArrayList = new ArrayList<>();
    public CaseMemoListAdapter(Context context){
        super();
        mContext=context;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }
    public void addItem(CaseMemoListItem item){
        mArrayList.add(item);
        notifyDataSetChanged();
    }
    @Override
    public CaseMemoListItem getItem(int i) {
        return mArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        MemoViewHolder holder = null;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_memolist_listitem,null);
            holder = new MemoViewHolder();
            holder.memoText = view.findViewById(R.id.casememo_memoString);
            view.setTag(holder);
        }
        else{
            holder = (MemoViewHolder)view.getTag();
        }

        // The text is set on every bind, including reused rows, so no text from an earlier memo
        // stays; a null memo shows as empty.
        holder.memoText.setText(mArrayList.get(position).getMemoString());

        return view;
    }
    class MemoViewHolder {
        TextView memoText ;
    }

}
