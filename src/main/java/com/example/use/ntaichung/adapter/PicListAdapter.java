/*
 * Shows a list of pictures with an add button fixed at position 0. getView always draws the add
 * drawable there and, when it is tapped, calls the listener with IMAGE_CODE; every other position
 * draws its item's bitmap. Whatever item is stored at index 0 is never drawn, so the first item
 * added fills the add slot and is not shown.
 */
package com.example.use.ntaichung.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.use.ntaichung.R;

import java.util.ArrayList;

public class PicListAdapter extends BaseAdapter {
    public final static int IMAGE_CODE = 0;
    private Activity mContext;
    private ArrayList<PicListItem> mList = new ArrayList<>();
    OnClickListener mListener;
    public interface OnClickListener{
        void onClick(int position);
    }
    public PicListAdapter(Activity context,OnClickListener listener) {
        super();
        mContext = context;
        mListener = listener;
    }
    public void addItem(PicListItem item){
        mList.add(item);
        notifyDataSetChanged();
    }
    public void removeItem(int position){
        // Removing position 0 shifts the picture at position 1 into the add slot, where it is not
        // drawn.
        mList.remove(position);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PicListItem getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mList.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        PicListViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_piclist_listitem, null);
            holder = new PicListViewHolder();
            holder.pic = view.findViewById(R.id.casework_imageview);
            view.setTag(holder);
        } else {
            holder = (PicListViewHolder) view.getTag();
        }
        if(i==0){
            holder.pic.setImageDrawable(mContext.getDrawable(R.drawable.add));
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(IMAGE_CODE);

                }
            });
        }
        else {
            PicListItem item = mList.get(i);
            holder.pic.setImageBitmap(item.getBitmap());
            // Clearing the listener is needed because a view recycled from position 0 would still
            // carry the add button's listener.
            holder.pic.setOnClickListener(null);
        }

        return view;
    }

    class PicListViewHolder {
        ImageView pic;

    }
}
