/*
 * Renders each Kunlik_xisob_list entry as one row with a name and two amount columns. Whether
 * Qaysi is "1" decides which column gets the amount and which shows "0". The adapter reads the
 * list passed to its constructor directly, so the owner changes that list in place and calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.valmera.andijon_blis.Hisob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import java.util.ArrayList;

public class Kunlik_xisob_adapter extends BaseAdapter {

    Context context;
    private int layout;
    ArrayList<Kunlik_xisob_list> menu_lists;

    public Kunlik_xisob_adapter(Context context, int layout, ArrayList<Kunlik_xisob_list> m_lists) {
        this.context = context;
        // Keeps the caller's ArrayList itself, not a copy, so changes the activity makes are
        // visible here.
        this.menu_lists = m_lists;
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
        // The position is used as the id, and stable ids are not declared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on each call, but for a recycled row it is replaced by the tagged
        // one. Only newly inflated rows look up their views.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout params on the item XML's root are not applied.
            convertView = inflater.inflate(layout, null);
            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            holder.txt_narxi_buyurtma = convertView.findViewById(R.id.txt_summa_buyurtma);
            holder.txt_narxi_tolov = convertView.findViewById(R.id.txt_summa_tolov);
            holder.image_rasmi = convertView.findViewById(R.id.image_rasmi);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Kunlik_xisob_list x_list = menu_lists.get(position);
        holder.txt_nomi.setText(x_list.getMenu_nomi());
        // Every branch sets both amount views and the background, so a recycled row shows no
        // values left over from an earlier item. If formatting throws, the raw amount string is
        // shown.
        if(x_list.getQaysi().equals("1")){
            if (x_list.getSumma().equals("")) {
                holder.txt_narxi_buyurtma.setText("0");
                holder.txt_narxi_tolov.setText("0");
            } else {
                holder.txt_narxi_tolov.setText("0");
                try {
                    holder.txt_narxi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(x_list.getSumma()));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holder.txt_narxi_buyurtma.setText(x_list.getSumma());
                }
            }
            // The item_orqa background marks type "1" rows, and item_orqa_kok marks all others.
            holder.image_rasmi.setBackgroundResource(R.drawable.item_orqa);
        }else{
            if (x_list.getSumma().equals("")) {
                holder.txt_narxi_buyurtma.setText("0");
                holder.txt_narxi_tolov.setText("0");
            } else {
                holder.txt_narxi_buyurtma.setText("0");
                try {
                    holder.txt_narxi_tolov.setText(Decimal_formatter.getDecimalFormattedString(x_list.getSumma()));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holder.txt_narxi_tolov.setText(x_list.getSumma());
                }
            }
            holder.image_rasmi.setBackgroundResource(R.drawable.item_orqa_kok);
        }

        return convertView;
    }

    public class ViewHolder {

        TextView txt_nomi;
        TextView txt_narxi_buyurtma;
        TextView txt_narxi_tolov;
        ImageView image_rasmi;
    }
}
