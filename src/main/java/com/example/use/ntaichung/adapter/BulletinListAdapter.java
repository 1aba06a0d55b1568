/*
 * Binds a list of string-keyed maps to bulletin rows with three text views. Each map must hold
 * non-null values under UnitNameT, Title and DateS, which become the row's title, subtitle and
 * date. getView copies the map and calls toString on each of those values, so a missing key throws
 * a NullPointerException. Rows are inflated once and then reused through a Holder kept in the
 * view's tag.
 */
package com.example.use.ntaichung.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.use.ntaichung.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BulletinListAdapter  extends BaseAdapter {
    private Context mContext;
    private ArrayList<Map<String, ?>> mList= new ArrayList<Map<String, ?>>();

    public BulletinListAdapter(Context context,ArrayList<Map<String, ?>> list){
        super();
        mContext=context;
        mList = list;
        // Logs the row count when the adapter is built, so a null list fails here before any row
        // is drawn.
        Log.e("test",Integer.toString(list.size()));

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.putAll(mList.get(position));
        Holder holder = null;
        // A null view means there is no row to recycle, so the layout is inflated and its three
        // text views are looked up once.
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_bulletin_listitem,null);

            holder = new Holder();

            holder.title = view.findViewById(R.id.bulletin_title);
            holder.subtitle = view.findViewById(R.id.bulletin_subtitle);
            holder.date = view.findViewById(R.id.bulletin_date);

            view.setTag(holder);
        }
        else{
            holder = (Holder)view.getTag();
        }


        holder.title.setText(item.get("UnitNameT").toString());
        holder.subtitle.setText(item.get("Title").toString());
        holder.date.setText(item.get("DateS").toString());

        return view;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class Holder {
        TextView title ;
        TextView subtitle ;
        TextView date ;
    }
}
