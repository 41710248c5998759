/*
 * Binds each Tolov_tarix_list item to one row of the layout passed to the constructor, filling
 * shop name, sum, region and time, and colouring image_jonagan by its jonagan flag. It holds the
 * caller's list itself, so the owner refreshes rows by changing that list and calling
 * notifyDataSetChanged. Unlike Buyurtma_tarix_adapter it shows no order number.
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

public class Tolov_tarix_adapter extends BaseAdapter {

    /**
     * Row layout id; it must contain txt_nomi, txt_summa, txt_vaqti, txt_region and image_jonagan,
     * since every bind writes to all five.
     */
    private int layout; //pastdagi qator uchun
    Context context;
    ArrayList<Tolov_tarix_list> menu_lists; //1-qator yordamchi class

    public Tolov_tarix_adapter(Context context, int layout, ArrayList<Tolov_tarix_list> items) {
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
        // The position serves as the item id, so ids follow list order rather than the data.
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
            holder.txt_vaqti = view.findViewById(R.id.txt_vaqti);
            holder.txt_region = view.findViewById(R.id.txt_region);
            holder.image_jonagan = view.findViewById(R.id.image_jonagan);
            // Storing the holder lets a recycled row in the else branch reuse the views already
            // looked up instead of searching again.
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();

        }

        // get(i) relies on the list not changing size between getCount and this call; owners
        // change it and then call notifyDataSetChanged.
        Tolov_tarix_list tolov_tarix_list = menu_lists.get(i);

        holder.txt_nomi.setText(tolov_tarix_list.getDokon_nomi());
        holder.txt_summa.setText(tolov_tarix_list.getSumma());
        holder.txt_region.setText(tolov_tarix_list.getRegion());
        holder.txt_vaqti.setText(tolov_tarix_list.getVaqti());
        // "0" in jonagan paints the marker red, and any other flag clears it on a reused row.
        // getJonagan must not be null here or equals throws.
        if(tolov_tarix_list.getJonagan().equals("0")){
            holder.image_jonagan.setBackgroundColor(Color.RED);
        } else {
            holder.image_jonagan.setBackgroundColor(Color.TRANSPARENT);
        }


        return view;
    }

    public class ViewHolder
    {
        TextView txt_nomi, txt_summa, txt_region, txt_vaqti;
        ImageView image_jonagan;
    }
}
