/*
 * Binds a list of Debitor_list records to ten-cell table rows for a ListView. getCount and getItem
 * read straight from the list given to the constructor. getView inflates item_lv_good_info only
 * when no row is offered for reuse, and keeps that row's ten TextViews in a ViewHolder stored as
 * the view's tag. It then copies each record getter's value into its matching cell.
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

public class LvInfoAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list by reference, so later changes to it appear once
     * the ListView is told the data changed.
     */
    ArrayList<Debitor_list> debitor_list;
    private Context ctx;
    public LvInfoAdapter(Context context, ArrayList<Debitor_list> list) {
        ctx = context;
        this.debitor_list = list;
    }

    @Override
    public int getCount() {
        return debitor_list.size();
    }

    @Override
    public Object getItem(int position) {
        return debitor_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A null convertView means no row can be recycled, so the layout is inflated and its views
        // are looked up once; the tag lets later reuse skip every findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.item_lv_good_info,
                    null);
             holder.txt_barter = view.findViewById(R.id.txt_barter);
             holder.txt_klent = view.findViewById(R.id.txt_klent);
             holder.txt_vozvrat = view.findViewById(R.id.txt_vozvrat);
             holder.txt_prodaja = view.findViewById(R.id.txt_prodaja);
             holder.txt_perech_oxir = view.findViewById(R.id.txt_perech_oxir);
             holder.txt_perech = view.findViewById(R.id.txt_perech);
             holder.txt_nalich_oxir = view.findViewById(R.id.txt_nalich_oxir);
             holder.txt_nalich = view.findViewById(R.id.txt_nalich);
             holder.txt_nach_saldo = view.findViewById(R.id.txt_nach_saldo);
             holder.txt_kon_saldo = view.findViewById(R.id.txt_kon_saldo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every cell is overwritten on each bind, so a recycled row never keeps values from the
        // item it showed before.
        Debitor_list debitor_list1 = debitor_list.get(position);
        holder.txt_barter.setText(debitor_list1.getBarter());
        holder.txt_klent.setText(debitor_list1.getKlent());
        holder.txt_vozvrat.setText(debitor_list1.getVozvrat());
        holder.txt_prodaja.setText(debitor_list1.getProdaja());
        holder.txt_perech_oxir.setText(debitor_list1.getPerech_oxir());
        holder.txt_perech.setText(debitor_list1.getPerech());
        holder.txt_nalich_oxir.setText(debitor_list1.getNalich_oxir());
        holder.txt_nalich.setText(debitor_list1.getNalich());
        holder.txt_kon_saldo.setText(debitor_list1.getKon_saldo());
        holder.txt_nach_saldo.setText(debitor_list1.getNach_saldo());

        return view;
    }

    /**
     * A non-static inner class holding the ten cell views of one row; one instance lives in the
     * tag of each inflated row.
     */
    class ViewHolder {
        TextView txt_klent, txt_nach_saldo, txt_prodaja, txt_vozvrat, txt_barter, txt_perech, txt_perech_oxir,
                txt_nalich, txt_nalich_oxir, txt_kon_saldo;
    }
}
