/*
 * Binds each Menu_xisob_list row to the given item layout, showing its name and its sum formatted
 * by Decimal_formatter. It keeps the caller's list reference, so Menu_xisob changes the rows by
 * editing that list and calling notifyDataSetChanged. Row views are reused through a ViewHolder
 * stored as each view's tag when it is first inflated.
 */
package com.valmera.andijon_blis.Hisob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import java.util.ArrayList;

public class Menu_xisob_adapter extends BaseAdapter {
    Context context;
    ArrayList<Menu_xisob_list> menu_lists;
    private int layout;

    public Menu_xisob_adapter(Context context, int layout, ArrayList<Menu_xisob_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return menu_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a row when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(layout, null);

            viewHolder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            viewHolder.txt_narxi = convertView.findViewById(R.id.txt_summa);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries the holder set when it was inflated, so its
            // TextViews are not looked up again.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Menu_xisob_list cm = menu_lists.get(position);

        viewHolder.txt_nomi.setText(cm.getMenu_nomi());
        // An empty sum shows "0". If formatting throws, the raw text is shown instead.
        if (cm.getSumma().equals("")) viewHolder.txt_narxi.setText("0");
        else {
            try {
                viewHolder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(cm.getSumma()));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                viewHolder.txt_narxi.setText(cm.getSumma());
            }
        }

        return convertView;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_narxi;
    }
}
