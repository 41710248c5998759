/*
 * Binds a list of Menu_list entries to rows of a list widget by inflating the layout given to the
 * constructor and filling one name view and one count view per row. A ViewHolder stored as the
 * row's tag lets recycled rows skip the findViewById lookups.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.andijon_blis.R;

import java.util.ArrayList;

public class Menu_adapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, so later changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    ArrayList<Menu_list> menu_lists;
    private int layout;

    public Menu_adapter(Context context, int layout, ArrayList<Menu_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_tovar_soni;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call but is thrown away when a recycled row supplies
        // its own through getTag.
        ViewHolder holder = new ViewHolder();
        final Menu_list menu_list;
        if (convertView == null) {
            //Layout is inflated when the ListView is first created calling layout via inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root layout params from the XML are not applied against the
            // list.
            convertView = inflater.inflate(layout, null);

            holder.txt_tovar_soni = convertView.findViewById(R.id.txt_tovar_soni);
            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        menu_list = menu_lists.get(position);

        holder.txt_nomi.setText(menu_list.getNomi());
        // getSoni returns a String, so the CharSequence overload of setText runs rather than the
        // resource-id one.
        holder.txt_tovar_soni.setText(menu_list.getSoni());

        return convertView;
    }
}
