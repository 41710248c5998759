/*
 * Binds a list of cart rows to a list widget: each Korzina_list entry fills one row of the
 * supplied layout, using five TextViews for name, price, quantity, time and total. A row view is
 * inflated once and then recycled, and its TextView lookups are cached in a ViewHolder stored as
 * the view's tag. Price and total go through Decimal_formatter.getDecimalFormattedString. An empty
 * value shows "0", and a formatting failure is logged and the raw string is shown instead.
 */
package com.valmera.andijon_blis.Korzina;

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

public class Korzina_adapter extends BaseAdapter {
    Context context;
    /**
     * Held as passed in, not copied, so the caller's edits to this list change what getCount and
     * getView return.
     */
    ArrayList<Korzina_list> menu_lists;
    private int layout;

    public Korzina_adapter(Context context, int layout, ArrayList<Korzina_list> menu_list) {
        this.context = context;
        this.menu_lists = menu_list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return this.menu_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Korzina_adapter.ViewHolder holder = new Korzina_adapter.ViewHolder();

        // Only a fresh view needs inflating and findViewById lookups; a recycled view brings its
        // holder back through the tag set below.
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layout, null);

            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            holder.txt_narxi = convertView.findViewById(R.id.txt_narxi);
            holder.txt_soni = convertView.findViewById(R.id.txt_soni);
            holder.txt_vaqti = convertView.findViewById(R.id.txt_vaqti);
            holder.txt_summa = convertView.findViewById(R.id.txt_summa);

            convertView.setTag(holder);

        } else{
            holder = (Korzina_adapter.ViewHolder) convertView.getTag();
        }

        Korzina_list korzina_list = this.menu_lists.get(position);

        holder.txt_nomi.setText(korzina_list.getNomi());

        // An empty price is shown as "0" without calling the formatter.
        if(korzina_list.getNarxi().equals(""))
            holder.txt_narxi.setText("0");
        else {
            try {
                holder.txt_narxi.setText(Decimal_formatter.getDecimalFormattedString(korzina_list.getNarxi()));
            } catch (Exception e) {
                // Showing the raw price on a formatting error keeps a recycled row from keeping
                // the previous row's text.
                Reg_oyna.XATOLIK_YOZISH(e);
                holder.txt_narxi.setText(korzina_list.getNarxi());
            }
        }

        holder.txt_soni.setText(korzina_list.getSoni());
        holder.txt_vaqti.setText(korzina_list.getVaqti());

        // The total follows the same rule as the price: empty shows "0", otherwise formatted, with
        // a raw fallback on error.
        if(korzina_list.getJami().equals(""))
            holder.txt_summa.setText("0");
        else {
            try {
                holder.txt_summa.setText(Decimal_formatter.getDecimalFormattedString(korzina_list.getJami()));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                holder.txt_summa.setText(korzina_list.getJami());
            }
        }

        return convertView;
    }

    public class ViewHolder{
        TextView txt_nomi, txt_narxi, txt_soni, txt_vaqti, txt_summa;
    }
}
