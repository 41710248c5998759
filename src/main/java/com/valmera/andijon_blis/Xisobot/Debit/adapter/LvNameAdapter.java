/*
 * Feeds a plain list of strings to a ListView, one string per row, shown in the tv_name view of
 * item_lv_good_name. Rows are inflated only when no recycled view is offered, and a ViewHolder
 * kept in the view's tag lets reused rows skip the view lookup.
 */
package com.valmera.andijon_blis.Xisobot.Debit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.andijon_blis.R;

import java.util.ArrayList;

public class LvNameAdapter extends BaseAdapter {
    /**
     * The empty list created here is replaced by the constructor's argument, so the adapter shares
     * the caller's list.
     */
    ArrayList<String> list = new ArrayList<>();
    private Context ctx;

    public LvNameAdapter(Context context, ArrayList<String> list) {
        ctx = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.item_lv_good_name,
                    null);
            holder.tv_goodname = view.findViewById(R.id.tv_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // This runs for new and recycled rows alike, so a reused row always shows the text for the
        // current position.
        holder.tv_goodname.setText(list.get(position));

        return view;
    }

    class ViewHolder {
        TextView tv_goodname;
    }
}
