/*
 * Binds each order summary held in a Buyurtma_tarix_list to one row of the layout passed to the
 * constructor, filling shop name, sum, order number, region and time, and colouring image_rasmi by
 * the jonagan flag. The adapter keeps a reference to the caller's list rather than a copy of it,
 * so the owning activity changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package com.valmera.andijon_blis.Tarix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.andijon_blis.R;

import java.util.ArrayList;

public class Buyurtma_tarix_adapter extends BaseAdapter {

    /**
     * Layout resource id inflated for each new row; it must contain txt_nomi, txt_summa,
     * txt_zakaz_raqam, txt_vaqti, txt_region and image_rasmi, or the setText and colour calls
     * below throw.
     */
    private int layout; //pastdagi qator uchun
    Context context;
    ArrayList<Buyurtma_tarix_list> menu_lists; //1-qator yordamchi class

    public Buyurtma_tarix_adapter(Context context, int layout, ArrayList<Buyurtma_tarix_list> items) {
        this.context=context;
        this.menu_lists=items;
        this.layout=layout;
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
        // The position doubles as the id, so a row's id changes whenever items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        if(view==null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(layout, null);
            //layout qaysi ush.vazifa
            holder.txt_nomi = view.findViewById(R.id.txt_nomi);
            holder.txt_summa = view.findViewById(R.id.txt_summa);
            holder.txt_zakaz_raqam = view.findViewById(R.id.txt_zakaz_raqam);
            holder.txt_vaqti = view.findViewById(R.id.txt_vaqti);
            holder.image_rasmi = view.findViewById(R.id.image_rasmi);
            holder.txt_region = view.findViewById(R.id.txt_region);
            // The holder is kept in the view's tag so a recycled row can take the else branch and
            // skip the findViewById lookups.
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();

        }

        Buyurtma_tarix_list buyurtma_tarix_list = menu_lists.get(i);

        holder.txt_nomi.setText(buyurtma_tarix_list.getDokon_nomi());
        holder.txt_summa.setText(buyurtma_tarix_list.getSummasi());
        holder.txt_zakaz_raqam.setText(buyurtma_tarix_list.getId());
        holder.txt_region.setText(buyurtma_tarix_list.getRegion());
        holder.txt_vaqti.setText(buyurtma_tarix_list.getVaqti());
        // "0" marks an order not yet sent. getJonagan must not be null here or equals throws. A
        // reused row of a sent order loses the red mark.
        if(buyurtma_tarix_list.getJonagan().equals("0")){
            holder.image_rasmi.setBackgroundColor(Color.RED);
        } else {
            holder.image_rasmi.setBackgroundColor(Color.TRANSPARENT);
        }


        return view;
    }

    public class ViewHolder
    {
        TextView txt_nomi, txt_summa, txt_zakaz_raqam, txt_region, txt_vaqti;
        ImageView image_rasmi;
    }
}
