package com.valmera.andijon_blis.Asosiy.royh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.andijon_blis.R;

import java.util.ArrayList;

/**
 * The shop picker's list. getFilter() keeps the shops whose name contains the typed text, ignoring
 * case, and getCount and getItem follow the filtered list.
 */
public class Press_royh_adapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<Press_royh_list> royh_lists;
    /**
     * The full list given to the constructor; every search scans it.
     */
    ArrayList<Press_royh_list> temp_array;
    CustomFilter customFilter;
    private int layout;

    public Press_royh_adapter(Context context, int layout, ArrayList<Press_royh_list> royh_lists) {
        this.context = context;
        this.layout = layout;
        this.royh_lists = royh_lists;
        temp_array = royh_lists;
    }

    @Override
    public int getCount() {
        return royh_lists.size();
    }

    @Override
    public Press_royh_list getItem(int position) {
        return royh_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_region;
    }

    @Override
    public Filter getFilter() {
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Press_royh_list> filters = new ArrayList<>();
            String text = constraint == null ? "" : constraint.toString().toUpperCase();
            for (Press_royh_list item : temp_array) {
                if (item.getNomi().toUpperCase().contains(text)) {
                    filters.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.count = filters.size();
            results.values = filters;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            royh_lists = (ArrayList<Press_royh_list>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, null);
            holder = new ViewHolder();
            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            holder.txt_region = convertView.findViewById(R.id.txt_region);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Press_royh_list item = royh_lists.get(position);
        holder.txt_nomi.setText(item.getNomi());
        holder.txt_region.setText(item.getReg_nomi());
        return convertView;
    }
}
