/*
 * Lists work addresses, with each row showing an address and a delete control, and sizes its
 * ListView to fit the rows. addItem appends and redraws. Tapping delete opens a confirmation
 * dialog whose negative button removes that row, redraws and calls
 * setListViewHeightBasedOnChildren on the row's parent. The height comes from the row count and a
 * fixed 30 dp per row, not from measuring the rows.
 */
package com.example.use.ntaichung.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.use.ntaichung.R;

import java.util.ArrayList;

public class CaseWorkAddressAdapter extends BaseAdapter {
   private Context mContext;
   private ArrayList<CaseWorkAddressItem> mList= new ArrayList<>();
    public CaseWorkAddressAdapter(Context context){
       super();
       mContext=context;
   }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CaseWorkAddressItem getItem(int i) {
       return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mList.get(i).hashCode();
    }
    public void addItem(CaseWorkAddressItem item){
        mList.add(item);
        notifyDataSetChanged();
    }
    @Override
    public View getView(int i, View view, final ViewGroup parent) {
        CaseWorkAddressViewHolder holder = null;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_addresslist_listitem,null);
            holder = new CaseWorkAddressViewHolder();
            holder.address = view.findViewById(R.id.casework_addressList_address);
            holder.delete = view.findViewById(R.id.casework_addressList_delete);
            view.setTag(holder);
        }
        else{
            holder = (CaseWorkAddressViewHolder)view.getTag();
        }
        CaseWorkAddressItem record = mList.get(i);
        holder.address.setText(record.getAddress());
        // The listener is set on every bind, so a recycled row deletes the position it shows now,
        // not the one it showed before.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the negative button has a listener that deletes; the positive button has
                // none and just closes the dialog.
                AlertDialog.Builder warning = new AlertDialog.Builder(mContext)
                        .setTitle("刪除")
                        .setMessage("確定刪除此地點？")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the item, redraws, then resizes this row's ListView to
                                // the new count.
                                mList.remove(i);
                                notifyDataSetChanged();
                                // The parent must be a ListView, or this cast throws a
                                // ClassCastException.
                                setListViewHeightBasedOnChildren((ListView) parent);
                            }

                        });
                AlertDialog sendWarning = warning.create();
                sendWarning.show();
            }
        });

        return view;
    }
    class CaseWorkAddressViewHolder {
        TextView address ;
        TextView delete ;
    }
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 30 dp at density 2.75 gives
        // 82.5, plus 0.5 is 83.0, so the result is 83.
        return (int) (dp * scale + 0.5f);
    }
    public static  void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is no row count, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row adds 30 dp plus one divider. At density 2 with a 1 px divider, three rows give
        // 3 × (60 + 1) = 183 px, and an empty adapter gives 0.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            totalHeight += Dp2Px(listView.getContext(), 30);
            totalHeight += listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

}
