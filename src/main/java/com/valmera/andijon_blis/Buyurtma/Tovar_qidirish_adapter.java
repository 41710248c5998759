/*
 * Lists Tovar_list products with name, stock and optional cash, transfer and wholesale prices, and
 * supports name search through Filterable. A search always runs over temp_array, the full list
 * given to the constructor, and publishResults swaps menu_lists to the matching subset, or back to
 * the full list when the query is empty. getView reads menu_lists, so it shows the same rows that
 * getCount and getItem report. Each price column is shown only when its constructor flag is "1"
 * and is hidden otherwise.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import java.util.ArrayList;

public class Tovar_qidirish_adapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<Tovar_list> menu_lists;
    /**
     * null means no search is active, and getCount and getItem then use menu_lists. Set only in
     * publishResults, on the UI thread together with menu_lists, so the two never disagree.
     */
    ArrayList<Tovar_list> filters = null;
    CustomFilter customFilter;
    /**
     * Points at the constructor's full list and is never reassigned, so each search starts from
     * all items, not from the previous result.
     */
    ArrayList<Tovar_list> temp_array;
    private int layout;
    String naqd;
    String perech;
    String optom;

    public Tovar_qidirish_adapter(Context context, int layout, ArrayList<Tovar_list> menu_lists, String naqd, String perech, String optom) {

        this.context = context;
        this.menu_lists = menu_lists;
        this.layout = layout;
        temp_array = menu_lists;
        this.naqd = naqd;
        this.perech = perech;
        this.optom = optom;
    }

    @Override
    public int getCount() {
        // After publishResults, filters is either null or the same list as menu_lists, so both
        // branches give the same size.
        if (filters == null)
            return menu_lists.size();
        else
            return filters.size();
    }

    @Override
    public Tovar_list getItem(int position) {
        if (filters == null)
            return menu_lists.get(position);
        else
            return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_narxi_naqd, txt_narxi_per, txt_narxi_optom, txt_tovar_soni;

    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every getFilter call returns the same filter.
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty query returns the whole temp_array, which publishResults recognises
            // and treats as no active search.
            if (constraint != null && constraint.length() > 0) {
                // Both the query and each name are upper-cased in the default locale, so "sut"
                // matches "Sut 1L" as "SUT" found in "SUT 1L".
                constraint = constraint.toString().toUpperCase();
                // A list of this pass's own, filled off the UI thread; the adapter's filters is
                // replaced by it in publishResults.
                ArrayList<Tovar_list> filters = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    // contains matches the query anywhere in the name, not only at its start.
                    if (temp_array.get(i).getNomi().toUpperCase().contains(constraint)) {
                        Tovar_list contacts = temp_array.get(i);
                        filters.add(contacts);
                    }
                }
                results.count = filters.size();
                results.values = filters;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
            }


            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // results.values is either the new filters list or temp_array itself. With temp_array
            // filters is cleared, so counts come from menu_lists.
            menu_lists = (ArrayList<Tovar_list>) results.values;
            // This is a reference comparison, true only when the whole temp_array was returned for
            // an empty query.
            filters = menu_lists == temp_array ? null : menu_lists;
            notifyDataSetChanged();
        }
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


        // Reads menu_lists directly; after a search it is the filtered list, so the position lines
        // up with getItem.
        menu_list = menu_lists.get(position);

        holder.txt_nomi.setText(menu_list.getNomi());
        holder.txt_tovar_soni.setText(menu_list.getQoldiq());
        // The three flags are fixed for the adapter's life, so a hidden price view never needs to
        // be shown again on a recycled row.
        if (naqd.equals("1")) {
            // An empty price shows "0"; a formatting failure is logged and the raw string is
            // shown.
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
        } else
            holder.txt_narxi_naqd.setVisibility(View.GONE);

        // Same rule as the cash price: "" shows "0", a failure falls back to the raw value, and a
        // flag other than "1" hides the view.
        if (perech.equals("1")) {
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
        } else
            holder.txt_narxi_per.setVisibility(View.GONE);

        // Wholesale follows the same pattern and is hidden unless its flag is exactly "1".
        if (optom.equals("1")) {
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
        } else
            holder.txt_narxi_optom.setVisibility(View.GONE);
        return convertView;
    }
}
