/*
 * Turns the reconciliation rows of Xisob_akt_list into list items showing the name, debit and
 * credit. It reads from the list it was given, so the screen that owns that list must call
 * notifyDataSetChanged after changing it.
 */
package com.valmera.andijon_blis.Xisobot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.andijon_blis.R;

import java.util.ArrayList;

public class Xisob_akt_adapter extends BaseAdapter {

    Context context;
    private int layout;
    ArrayList<Xisob_akt_list> menu_lists;

    public Xisob_akt_adapter(Context context, int layout,ArrayList<Xisob_akt_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // Reads the shared list each time, so the count follows any change the owner makes to it.
        return menu_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return menu_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows have no own id, so the position serves as one.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A holder is made on every call but is only used for a new view; a recycled view swaps in
        // the one stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied from the ListView.
            view = inflater.inflate(layout, null);

            holder.txt_nomi = view.findViewById(R.id.txt_nomi);
            holder.txt_debit = view.findViewById(R.id.txt_debit);
            holder.txt_kredit = view.findViewById(R.id.txt_kredit);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Xisob_akt_list menulistList = menu_lists.get(position);

        holder.txt_nomi.setText(menulistList.getNomi());
        // The strings are shown as given, without number formatting.
        holder.txt_kredit.setText(menulistList.getKredit());
        holder.txt_debit.setText(menulistList.getDebit());

        return view;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_kredit, txt_debit;
    }
}
