/*
 * Keeps its own list of downloadable file entries, starting empty, and shows each entry's upload
 * name as the row title. AddItem appends and calls notifyDataSetChanged so the attached view
 * redraws. The other fields of each entry are not shown but stay available through getItem.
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

public class FileDownloadListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FileDownloadListItem> mList= new ArrayList<>();

    public FileDownloadListAdapter(Context context){
        super();
        mContext=context;

    }

    @Override
    public int getCount() {
        return mList.size();
    }
    public void AddItem(FileDownloadListItem item){
        mList.add(item);
        notifyDataSetChanged();
    }
    @Override
    public FileDownloadListItem getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = null;
        // Rows are inflated only when no recycled view is given. Recycled rows reuse the Holder
        // from their tag, and the title is reset on every bind.
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_filedownload_listitem,null);

            holder = new Holder();

            holder.title = view.findViewById(R.id.file_title);


            view.setTag(holder);
        }
        else{
            holder = (Holder)view.getTag();
        }

        holder.title.setText(mList.get(position).getUploadName());

        return view;
    }
    public class Holder {
        TextView title ;

    }
}
