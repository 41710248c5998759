/*
 * Binds Tovar_list items to list rows that show a name, a stock count and up to three prices. Each
 * of the cash, transfer and wholesale prices is filled only when its constructor flag equals "1".
 * Which of the cash and transfer views is visible is decided per row from a shared-preferences
 * setting, and prices are formatted through Decimal_formatter with a fall back to the raw string.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import java.util.ArrayList;

public class Tovar_adapter extends BaseAdapter {
    Context context;
    ArrayList<Tovar_list> menu_lists;
    /**
     * naqd, perech and optom act as switches: only the exact string "1" turns the matching price
     * on.
     */
    String naqd;
    String perech;
    String optom;
    /**
     * Overwritten on every getView call from shared preferences, so a change to the setting shows
     * on the next redraw.
     */
    String qaysi;
    private int layout;

    public Tovar_adapter(Context context, int layout, ArrayList<Tovar_list> menu_lists, String naqd, String perech, String optom) {

        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;
        this.naqd = naqd;
        this.perech = perech;
        this.optom = optom;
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
        return position;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_narxi_naqd, txt_narxi_per, txt_narxi_optom, txt_tovar_soni;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        final Tovar_list menu_list;
        if (convertView == null) {

            //Layout is inflated when the ListView is first created calling layout via inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, null);

            holder.txt_nomi = convertView.findViewById(R.id.txt_nomi);
            holder.txt_narxi_naqd = convertView.findViewById(R.id.txt_narxi_naqd);
            holder.txt_narxi_per = convertView.findViewById(R.id.txt_narxi_per);
            holder.txt_narxi_optom = convertView.findViewById(R.id.txt_narxi_optom);
            holder.txt_tovar_soni = convertView.findViewById(R.id.txt_tovar_soni);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        menu_list = menu_lists.get(position);
        holder.txt_nomi.setText(menu_list.getNomi());
        holder.txt_tovar_soni.setText(menu_list.getQoldiq());
        // The default "0" matches neither branch below, and then both price views keep whatever
        // visibility the row already had.
        SharedPreferences sharedPref = context.getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
        qaysi = sharedPref.getString("chek", "0");

        if (qaysi.equals("naqt")) {
            holder.txt_narxi_per.setVisibility(View.GONE);
            holder.txt_narxi_naqd.setVisibility(View.VISIBLE);
        } else if (qaysi.equals("perech")) {
            holder.txt_narxi_per.setVisibility(View.VISIBLE);
            holder.txt_narxi_naqd.setVisibility(View.GONE);
        }

        if (naqd.equals("1"))
            if (!menu_list.getNarxi_naqd().equals("")) {
                try {
                    holder.txt_narxi_naqd.setText(Decimal_formatter.getDecimalFormattedString(menu_list.getNarxi_naqd()));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holder.txt_narxi_naqd.setText(menu_list.getNarxi_naqd());
                }
            } else {
                holder.txt_narxi_naqd.setText("0");
            }

        if (perech.equals("1"))
            if (!menu_list.getNarxi_per().equals("")) {
                try {
                    holder.txt_narxi_per.setText(Decimal_formatter.getDecimalFormattedString(menu_list.getNarxi_per()));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holder.txt_narxi_per.setText(menu_list.getNarxi_per());
                }
            } else {
                holder.txt_narxi_per.setText("0");
            }
        // The trailing else belongs to this outer if, because the inner if already has its own
        // else, so the wholesale view is hidden only when the optom flag is not "1".
        if (optom.equals("1"))
            if (!menu_list.getNarxi_optom().equals("")) {
                try {
                    holder.txt_narxi_optom.setText(Decimal_formatter.getDecimalFormattedString(menu_list.getNarxi_optom()));

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    holder.txt_narxi_optom.setText(menu_list.getNarxi_optom());
                }
            } else {
                holder.txt_narxi_optom.setText("0");
            }

        else
            holder.txt_narxi_optom.setVisibility(View.GONE);

        return convertView;
    }
}
