/*
 * Shows a list of case items as rows with six text views: place type, date, address, sub type,
 * number and status. The list starts empty and is swapped as a whole by ChangeList, which only
 * replaces the reference. The caller must call notifyDataSetChanged afterwards for the list view
 * to redraw with the new rows. Rows are reused through a CaseListViewHolder kept in the view's
 * tag.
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

public class PendListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CaseListItem> mList = new ArrayList<>();

    public PendListAdapter(Context context) {
        super();
        mContext = context;

    }

    public void ChangeList(ArrayList<CaseListItem> list){
        // The given list is kept, not copied, so the caller's later changes show on the next
        // redraw; a null list makes getCount throw.
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CaseListItem getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mList.get(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CaseListViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_pendlist_listitem, null);
            holder = new CaseListViewHolder();
            holder.area = view.findViewById(R.id.pendlist_title);
            holder.date = view.findViewById(R.id.pendlist_date);
            holder.address = view.findViewById(R.id.pendlist_location);
            holder.autoSubType = view.findViewById(R.id.pendlist_type);
            holder.no = view.findViewById(R.id.pendlist_number);
            holder.caseStatus = view.findViewById(R.id.pendlist_casetype);
            view.setTag(holder);
        } else {
            holder = (CaseListViewHolder) view.getTag();
        }
        CaseListItem record = mList.get(position);

        // All six fields are set on every bind, so a recycled row keeps nothing from its previous
        // case; the view held as area shows the place type.
        holder.area.setText(record.getPlaceType());
        holder.date.setText(record.getDate());
        holder.address.setText(record.getAddress());
        holder.autoSubType.setText(record.getAutoSubType());
        holder.no.setText(record.getNo());
        holder.caseStatus.setText(record.getCaseStatus());




        return view;
    }

    class CaseListViewHolder {
        TextView area;
        TextView date;
        TextView address;
        TextView autoSubType;
        TextView no;
        TextView caseStatus;

    }

}
