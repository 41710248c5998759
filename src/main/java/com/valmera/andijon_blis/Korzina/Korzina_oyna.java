/*
 * Shows the open cart of one shop as a list and lets the user edit a row's quantity and price
 * type, delete a row, or close the order. onResume reads the user id and enabled price types from
 * the constants table and the shop id from shared preferences, then starts Get_data, which reloads
 * that shop's rows with saqlandi = 0 and their total into the list. The edit dialog in mak_dialog
 * shares the fields narxi, mValue_soni and txt_summa with its listeners, writes the row back and
 * reloads through Get_data. The finish button packs the rows into one queued order text with
 * insert_jonatishga, and Add_data sends rows marked saqlandi = 1 to the server one by one,
 * deleting each row the server accepts.
 */
package com.valmera.andijon_blis.Korzina;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Buyurtma.Tab_layout;
import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Endpoints;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * A fragment whose list, total and dialog state live in instance fields, so every listener and
 * task below reads and writes the same values.
 */
public class Korzina_oyna extends Fragment {

    ListView listView;
    /**
     * Label for the whole cart total (jami_summa), separate from txt_summa, which is the sum label
     * inside the edit dialog.
     */
    TextView txt_summa2;

    /**
     * Backing list of the adapter; it is only changed in place (remove, clear, addAll), so the
     * adapter keeps seeing the same instance.
     */
    ArrayList<Korzina_list> korzina_list = new ArrayList<>();
    Korzina_adapter adapter;

    /**
     * Total of the listed rows; Get_data replaces it after a reload and the delete handler
     * subtracts the removed row's sum from it.
     */
    double jami_summa = 0;

    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private Handler repeatUpdateHandler = new Handler();

    Button btn_tugatish;

    /**
     * Reassigned each time mak_dialog builds a dialog, so it points at the sum label of the most
     * recently opened dialog.
     */
    TextView txt_summa;

    /**
     * Quantity currently in the edit dialog; the text watcher and the plus and minus buttons
     * update it, and every sum shown is mValue_soni times narxi.
     */
    public double mValue_soni;
    EditText edt_miqdor_soni;
    /**
     * Number of blocks last entered in the dialog's block field.
     */
    public double mValue_blok_soni;
    /**
     * Unit price of the price type selected in the dialog; set by the radio listeners and by the
     * restore step in mak_dialog.
     */
    double narxi = 0;
    /**
     * The cash, transfer and wholesale prices and the items-per-block figure of the product being
     * edited, parsed from its catalog row in mak_dialog.
     */
    double narxi_naqd = 0;
    double blok_soni = 0;
    double narxi_per = 0;
    double narxi_optm = 0;

    /**
     * At most two decimals with trailing zeros dropped, e.g. 12.50 gives "12.5" and 3.0 gives "3".
     * The separator follows the default locale, which is why the dialog sum is turned back to a
     * dot before it is stored.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * dok_id is the shop whose cart is shown and user_idsi the user id; both are loaded in
     * onResume before Get_data runs.
     */
    String menu_id = "", menu_nomi = "", dok_id="", user_idsi="";
    /**
     * Flags read from the constants table in onResume; "1" means that price type is offered in the
     * edit dialog and "0" hides it.
     */
    String is_naqd = "", is_perech = "", is_optom = "";

    EditText edt_miqdor_blok;


    /**
     * Only sets up the views and listeners; the rows themselves arrive when onResume starts
     * Get_data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_korzina_oyna, container, false);

        btn_tugatish = rootView.findViewById(R.id.btn_tugatish);
        listView = rootView.findViewById(R.id.listView);
        txt_summa2 = rootView.findViewById(R.id.txt_summa);


        adapter = new Korzina_adapter(getContext(), R.layout.korzina_item, korzina_list);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {

                // A click on an empty list does nothing.
                if(position >= 0 && korzina_list.size()>0){

                    // The item index passed to the dialog's onClick maps onto this array: 0 opens
                    // the edit dialog, any other index asks to delete.
                    String[] baza_arr = {"Ўзгартириш", "Ўчириш"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("");
                    builder.setItems(baza_arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int item) {

                            // The row is read by position when a choice is made, and the same
                            // object is used for the delete and the total adjustment below.
                            final Korzina_list list = korzina_list.get(position);

                            if(item==0) {
                                mak_dialog(position, list);
                            } else { new AlertDialog.Builder(getContext())
                                    .setTitle("Ўчириш")
                                    .setMessage("Ушбу танланган маълумотни ўчирмоқчимисиз?")
                                    .setIcon(R.drawable.icon_delete)
                                    .setPositiveButton("Ха", new DialogInterface.OnClickListener()
                                    { @Override public void onClick(DialogInterface dialog1, int which)
                                    {

                                            // Deletes the row by its table Id; Mal_ulanish and
                                            // Mal_uzish bracket each database access in this file.
                                            String delete_sql = "DELETE FROM " + Splash.tb_zakaz + " WHERE Id = '" + list.getId() + "'";
                                            Splash.Mal_ulanish(getContext());
                                            Splash.dbHelper.queryData(delete_sql);
                                            Splash.Mal_uzish();

                                            // The row's jami text comes from Get_data as a plain
                                            // double string such as "15000.0"; it is parsed and
                                            // subtracted, so a total of 40000 becomes 25000
                                            // without a reload. If parsing fails the total is left
                                            // as it was.
                                            String summa = list.getJami().replace(" ", "");
                                            if(summa!=null && !summa.equals("")){
                                                try {
                                                    double chd_summa = Double.parseDouble(summa);
                                                    jami_summa = jami_summa - chd_summa;
                                                } catch (Exception e){
                                                    Reg_oyna.XATOLIK_YOZISH(e);
                                                }
                                            }

                                            try {
                                                // Rounded to two decimals first, then passed to
                                                // Decimal_formatter; if that throws, the rounded but
                                                // unformatted text is shown.
                                                txt_summa2.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", decimalFormat.format(jami_summa))));
                                            } catch (Exception e) {
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                                txt_summa2.setText(String.format("%s", decimalFormat.format(jami_summa)));
                                            }

                                            // The list entry goes only after the database delete
                                            // and total update, so the list and the label agree
                                            // with the table.
                                            korzina_list.remove(position);

                                            try {
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                Reg_oyna.XATOLIK_YOZISH(e);
                                            }
                                            // Called only after the row is gone from both the
                                            // table and the list.
                                            Tab_layout.get_koz(getContext());
                                            Snackbar.make(listView, "Муваффақиятли ўчирилди!", Snackbar.LENGTH_SHORT).show();

                                    }})
                                    .setNegativeButton("Йўқ", null).show();

                            }

                        }
                    });
                    builder.show();

                }

            }
        });

        // Closing asks for confirmation first; "Йўқ" just dismisses the dialog.
        btn_tugatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getContext())
                        .setTitle("Тугатиш")
                        .setMessage("Буюртмани ёпмоқчимисиз?")
                        .setIcon(R.drawable.mdi_shopping_cart)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // With an empty cart nothing is queued and the activity stays open
                                // behind a snackbar.
                                if(korzina_list.size()>0){
                                    insert_jonatishga(getContext());
                                    // The hosting activity is closed right after the order is
                                    // queued, so this fragment is not refreshed afterwards.
                                    getActivity().finish();
                                } else {
                                    Snackbar.make(btn_tugatish, "Хозирда буюртма товарлар йўқ!", Snackbar.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton("Йўқ", null).show();

            }
        });

        return rootView;
    }

    // Packs the unsaved cart rows into one order text, queues it for sending and marks the rows as saved.
    private void insert_jonatishga(Context context) {

        // The payment choice is kept under key "chek"; "naqt" maps to "1" and any other value,
        // including the default "0", maps to "2".
        SharedPreferences sharedPreferences_rbtn = context.getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
        String naqt_perech = sharedPreferences_rbtn.getString("chek", "0");
        naqt_perech = naqt_perech.equals("naqt") ? "1" : "2";

        // These locals hide the field narxi inside this method.
        String tovar_id, soni, narxi;

        Splash.Mal_ulanish(context);
        // This takes the rows still marked saqlandi = 0 of this order's shop only; another shop's
        // open cart rows stay in its own cart.
        String query = "SELECT tovar_id, soni, narxi FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0 AND dokon_id = ?";
        Cursor cursor = Splash.dbHelper.getReadableDatabase().rawQuery(query, new String[]{dok_id});
        if(cursor!=null) {
            if (cursor.getCount() > 0) {
                // moveToFirst is needed because the do-while reads the row before the first
                // moveToNext; the count check above keeps it from running on no rows.
                cursor.moveToFirst();

                String all_tovar = "";

                do {

                    tovar_id = cursor.getString(0);
                    soni = cursor.getString(1);
                    narxi = cursor.getString(2);

                    // Each product becomes tovar_id^soni^narxi followed by "@", e.g. rows (7, 2,
                    // 500) and (9, 1, 300) give "7^2^500@9^1^300@".
                    all_tovar += tovar_id + "^" + soni + "^" + narxi + "@";

                } while (cursor.moveToNext());

                // The connection is released while the preferences are read and opened again for
                // the insert below.
                Splash.Mal_uzish();

                // The order counter starts at 1 when none is stored and the letter defaults to
                // "W"; together they form the order key such as "5_W".
                int bugungi_zakaz_raqami = getContext().getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE).getInt("zakaz", 1);
                String letter = getContext().getSharedPreferences(Splash.letter_cons, Context.MODE_PRIVATE).getString("let", "W");

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());

                // Header number_letter^user^shop^payment, then "~" and the products; with number
                // 5, letter W, user 12, shop 3, payment 1 and the rows above this gives
                // "5_W^12^3^1~7^2^500@9^1^300@".
                String all_zakaz = bugungi_zakaz_raqami +"_"+ letter + "^" + user_idsi + "^" + dok_id + "^" + naqt_perech + "~" + all_tovar;

                Splash.Mal_ulanish(getContext());
                String insert_sql = "INSERT INTO " + Splash.tb_zakaz_jonatishga + " (Id, zakaz_id, zakaz_raqam,dok_id, zakaz_txt) VALUES (null, ?, ?, ?, ?)";
                // Order matches the placeholders: zakaz_id gets the bare number, zakaz_raqam the
                // number with its letter, then the shop id and the packed text.
                String[] values = {bugungi_zakaz_raqami+"", bugungi_zakaz_raqami +"_"+ letter, dok_id, all_zakaz};
                Splash.dbHelper.queryData(values[0], values[1],values[2], values[3], insert_sql);

                // This stamps the just-packed rows of this shop with the order key and sets
                // saqlandi to 1. After that, Get_data no longer lists them, and Add_data, which
                // selects saqlandi = 1, picks them up for sending.
                String zakaz_query = "UPDATE " + Splash.tb_zakaz + " SET saqlandi = 1, zakaz_raqam = '"+ bugungi_zakaz_raqami +"_"+ letter+
                        "' WHERE zakaz_raqam = 0 AND dokon_id = ?";
                Splash.dbHelper.getWritableDatabase().execSQL(zakaz_query, new Object[]{dok_id});
                Splash.Mal_uzish();

                // The counter is advanced only after an order was queued, so an empty cart does
                // not use up a number; commit writes the value before returning.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE).edit();
                editor.putInt("zakaz", bugungi_zakaz_raqami + 1);
                editor.commit();

            }
        }
        // The cursor is closed and the connection released on every path, an empty cart too.
        if(cursor!=null) cursor.close();
        Splash.Mal_uzish();

    }

    /**
     * Opens the edit dialog for one cart row: it loads the product's catalog row, shows prices and
     * stock, pre-fills the saved quantity and price type, keeps the sum live while the user
     * changes quantity, blocks or price type, and on save checks the stock, updates the row and
     * reloads the list.
     */
    private void mak_dialog(final int pos, Korzina_list  list) {

        // The row's table Id, used in the UPDATE when the dialog is saved.
        String ozg_id = list.getId();
        String tovar_idsi = list.getTovar_id().trim();
        // qaysi holds the saved price type: "0" cash, "1" transfer, anything else wholesale, the
        // same codes the save handler writes.
        String soni = list.getSoni(), qaysi = list.getQaysi(), vaqti = list.getVaqti();


        String tovar_nomi = "";
        String narxi_naqd = "";
        String narxi_per = "";
        String qoldig = "";
        String blok_soni = "";
        String qoldiq_vaqti = "";
        String narxi_optom = "";
        String narxi_nasiya = "";


        // If more than one catalog row matches, the do-while leaves the values of the last one.
        String qid = "SELECT nomi, narxi_naqd, narxi_per, qoldiq, blok_soni, vaqti, narxi_optom, narxi_nasiya FROM " + Splash.tb_tovar + " WHERE tovar_id = '"+tovar_idsi+"'";
        Splash.Mal_ulanish(getContext());
        Cursor cursor = Splash.dbHelper.getData(qid);
        if(cursor!=null)
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                do {

                    tovar_nomi = cursor.getString(0);
                    narxi_naqd = cursor.getString(1);
                    narxi_per = cursor.getString(2);
                    qoldig = cursor.getString(3);
                    blok_soni = cursor.getString(4);
                    qoldiq_vaqti = cursor.getString(5);
                    narxi_optom = cursor.getString(6);
                    narxi_nasiya = cursor.getString(7);

                } while (cursor.moveToNext());
            }
        if(cursor!=null) cursor.close();
        Splash.Mal_uzish();


        // Spaces are removed and a decimal comma is read as a dot before parsing. An empty or
        // unparseable value, or a product with no catalog row, gives 0, not the previous
        // product's price.
        this.narxi_naqd = 0;
        this.narxi_per = 0;
        this.narxi_optm = 0;
        if(!narxi_naqd.equals("")){
            try {
                this.narxi_naqd = Double.parseDouble(narxi_naqd.replace(" ", "").replace(",", "."));
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
        if(!narxi_per.equals("")){
            try {
                this.narxi_per = Double.parseDouble(narxi_per.replace(" ", "").replace(",", "."));
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
        if(!narxi_optom.equals("")){
            try {
                this.narxi_optm = Double.parseDouble(narxi_optom.replace(" ", "").replace(",", "."));
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        // Touches outside do not close the dialog, but the back key does, since it stays
        // cancelable.
        final Dialog tovar_dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        tovar_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(tovar_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tovar_dialog.setContentView(R.layout.dialog_tovar_info);
        tovar_dialog.setCanceledOnTouchOutside(false);
        tovar_dialog.setCancelable(true);

        Button btn_saqlash = tovar_dialog.findViewById(R.id.btn_saqlash);
        Button btn_chiqish = tovar_dialog.findViewById(R.id.btn_chiqish);

        LinearLayout btn_minus_soni = tovar_dialog.findViewById(R.id.btn_minus_soni);
        LinearLayout btn_plus_soni = tovar_dialog.findViewById(R.id.btn_plus_soni);
        LinearLayout btn_minus_blok = tovar_dialog.findViewById(R.id.btn_minus_blok);
        LinearLayout btn_plus_blok = tovar_dialog.findViewById(R.id.btn_plus_blok);

        final RadioButton radio_naqd = tovar_dialog.findViewById(R.id.radio_naqd);
        final RadioButton radio_per = tovar_dialog.findViewById(R.id.radio_per);
        final RadioButton radio_optom = tovar_dialog.findViewById(R.id.radio_optom);

        TextView txt_blok_miqdori = tovar_dialog.findViewById(R.id.txt_blok_soni);
        txt_summa = tovar_dialog.findViewById(R.id.txt_summa);
        edt_miqdor_soni = tovar_dialog.findViewById(R.id.edt_miqdor_soni);
        edt_miqdor_blok = tovar_dialog.findViewById(R.id.edt_miqdor_blok);
        TextView txt_qoldiq = tovar_dialog.findViewById(R.id.txt_qoldiq);
        TextView txt_qoldiq_vaqti = tovar_dialog.findViewById(R.id.txt_qoldiq_vaqti);

        TextView txt_narxi_naqd = tovar_dialog.findViewById(R.id.txt_narxi_naqd);
        TextView txt_narxi_optom = tovar_dialog.findViewById(R.id.txt_narxi_optom);
        TextView txt_narxi_per = tovar_dialog.findViewById(R.id.txt_narxi_per);
        TextView txt_nomi = tovar_dialog.findViewById(R.id.txt_nomi);
        TextView txt_oyna_nomi = tovar_dialog.findViewById(R.id.txt_oyna_nomi);
        TextView txt_ozg_vaqti = tovar_dialog.findViewById(R.id.txt_ozg_vaqti);

        txt_oyna_nomi.setText("Буюртма бериш (Ўзгартириш)");
        txt_ozg_vaqti.setText(vaqti);


        // The items-per-block figure is what the block field's watcher multiplies by to get a
        // quantity.
        if(!blok_soni.equals("")){
            try {
                this.blok_soni = Double.parseDouble(blok_soni.trim().replace(" ", "").replace(",", "."));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        // Shows the catalog text as read, not the parsed number.
        txt_blok_miqdori.setText(String.format("1 дона блокдаги товар миқдори (%s)", blok_soni));


        // A missing price is shown as "0"; otherwise Decimal_formatter formats it, falling back to
        // the raw text if it throws.
        if(narxi_naqd.equals("")){
            txt_narxi_naqd.setText("0");
        } else {
            try {
                txt_narxi_naqd.setText(Decimal_formatter.getDecimalFormattedString(narxi_naqd));
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
                txt_narxi_naqd.setText(narxi_naqd);
            }
        }
        if(narxi_per.equals("")){
            txt_narxi_per.setText("0");
        } else {
            try {
                txt_narxi_per.setText(Decimal_formatter.getDecimalFormattedString(narxi_per));
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
                txt_narxi_per.setText(narxi_per);
            }
        }
        if(narxi_optom.equals("")){
            txt_narxi_optom.setText("0");
        } else {
            try {
                txt_narxi_optom.setText(Decimal_formatter.getDecimalFormattedString(narxi_optom));
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
                txt_narxi_optom.setText(narxi_optom);
            }
        }
        final String finalTovar_nomi = tovar_nomi;
        txt_nomi.setText(finalTovar_nomi);
        txt_qoldiq.setText(qoldig);
        txt_qoldiq_vaqti.setText(qoldiq_vaqti);




        // Unlike the prices, the saved quantity is parsed without turning a comma into a dot; an
        // unparseable value leaves 0.
        double dpr_soni = 0;
        if(!soni.equals("")){
            try {
                dpr_soni = Double.parseDouble(soni.trim());
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }

        // The watcher on this field is attached further down, so this setText does not recompute
        // the sum, which is why mValue_soni is set by hand on the next line.
        edt_miqdor_soni.setText(soni);
        mValue_soni = dpr_soni;
        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

        // The block field's watcher is also attached later, so this "0" does not overwrite the
        // quantity with 1.
        edt_miqdor_blok.setText("0");


        // Initial price type by the enabled flags: cash if offered; transfer only when cash is
        // off; wholesale only when both are off. Each block shows quantity times that price, and a
        // type flagged off is hidden with its price label.
        if(is_naqd.equals("1")){

            radio_naqd.setChecked(true);

            narxi = this.narxi_naqd;
            String xs = decimalFormat.format(narxi * mValue_soni);
            try {
                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", xs)));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                txt_summa.setText(String.format("%s", xs));
            }

        } else {
            radio_naqd.setVisibility(View.GONE);
            txt_narxi_naqd.setVisibility(View.GONE);
        }


        // Transfer is hidden only when its flag is exactly "0"; any other value leaves it visible
        // but unchecked unless cash is off.
        if(is_perech.equals("1") && is_naqd.equals("0")){

            radio_per.setChecked(true);

            narxi = this.narxi_per;
            String xs = decimalFormat.format(narxi * mValue_soni);
            try {
                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", xs)));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                txt_summa.setText(String.format("%s", xs));
            }

        } else if(is_perech.equals("0")) {
            radio_per.setVisibility(View.GONE);
            txt_narxi_per.setVisibility(View.GONE);
        }


        if(is_optom.equals("1") && is_naqd.equals("0") && is_perech.equals("0")){

            radio_optom.setChecked(true);

            narxi = narxi_optm;
            String xs = decimalFormat.format(mValue_soni * narxi);
            try {
                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", xs)));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                txt_summa.setText(String.format("%s", xs));
            }

        } else if(is_optom.equals("0")) {
            radio_optom.setVisibility(View.GONE);
            txt_narxi_optom.setVisibility(View.GONE);
        }


        // Each price-type listener, when checked, takes its price into narxi, recomputes the sum
        // and unchecks the other two by hand, so only one type stays selected; the uncheck events
        // reach the others' listeners with false and do nothing.
        radio_naqd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    narxi = Korzina_oyna.this.narxi_naqd;
                    String xs = decimalFormat.format(mValue_soni * narxi);
                    try {
                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(xs));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_summa.setText(String.format("%s", xs));
                    }

                    radio_optom.setChecked(false);
                    radio_per.setChecked(false);

                }

            }
        });

        radio_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    narxi = Korzina_oyna.this.narxi_per;
                    String xs = decimalFormat.format(mValue_soni * narxi);
                    try {
                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(xs));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_summa.setText(String.format("%s", xs));
                    }


                    radio_optom.setChecked(false);
                    radio_naqd.setChecked(false);

                }

            }
        });

        radio_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {


                    narxi = narxi_optm;
                    String xs = decimalFormat.format(mValue_soni * narxi);
                    try {
                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(xs));
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                        txt_summa.setText(String.format("%s", xs));
                    }


                    radio_naqd.setChecked(false);
                    radio_per.setChecked(false);

                }

            }
        });


        // Restore the price type the row was saved with
        if(qaysi.equals("0")){
            // The listeners are in place now, so checking the saved type recomputes the sum with
            // its price, e.g. qaysi "1", transfer price 1200 and quantity 3 show "3600". If the
            // flag block above had already checked this radio, no event fires, but that block
            // showed the same sum.
            radio_naqd.setChecked(true);
            radio_per.setChecked(false);
            radio_optom.setChecked(false);
            this.narxi = this.narxi_naqd;
        } else if(qaysi.equals("1")){
            radio_per.setChecked(true);
            radio_naqd.setChecked(false);
            radio_optom.setChecked(false);
            this.narxi = this.narxi_per;
        } else {
            radio_optom.setChecked(true);
            radio_naqd.setChecked(false);
            radio_per.setChecked(false);
            this.narxi = narxi_optm;
        }


        btn_chiqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tovar_dialog.dismiss();
            }
        });


        edt_miqdor_blok.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A block count replaces the quantity: 0 blocks sets it to "1", otherwise
                // items-per-block times blocks, e.g. 12 per block and 2 blocks writes "24.0". That
                // setText fires the quantity watcher, which recomputes the sum.
                String value_blok = edt_miqdor_blok.getText().toString().trim();
                if(!value_blok.equals("")) {
                    try {
                        double blok_soni = Double.parseDouble(value_blok.replace(" ", ""));

                        mValue_blok_soni = blok_soni;


                        if(blok_soni==0){

                            mValue_soni = 1;
                            edt_miqdor_soni.setText("1");

                        } else {

                            edt_miqdor_soni.setText(String.format("%s", (Korzina_oyna.this.blok_soni * blok_soni)));
                            mValue_soni = blok_soni * Korzina_oyna.this.blok_soni;

                        }



                    } catch (Exception ex) {
                        Reg_oyna.XATOLIK_YOZISH(ex);
                    }
                } else {
                    // An empty block field changes nothing but the cursor position.
                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                }

            }
        });

        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The sum follows the typed quantity, e.g. 24 at price 1500 shows "36000". An
                // empty field shows "0" but keeps the last mValue_soni; unparseable text is logged
                // and also keeps it.
                String value = edt_miqdor_soni.getText().toString().trim();
                if(!value.equals("")) {
                    try {
                        double soni = Double.parseDouble(value.replace(" ", ""));

                        mValue_soni = soni;

                        String xs = decimalFormat.format(mValue_soni * narxi);

                        try {
                            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(xs));
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                            txt_summa.setText(String.format("%s", xs));
                        }

                    } catch (Exception ex) {
                        Reg_oyna.XATOLIK_YOZISH(ex);
                    }
                } else {
                    txt_summa.setText("0");
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                }

            }
        });

        View.OnClickListener btn_minus_blok_on_click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty field becomes "0"; "0" and "0.0" are left as they are; anything else
                // drops by one and is written back as a double like "1.0", which fires the block
                // watcher.
                String value = edt_miqdor_blok.getText().toString().trim();
                if (value.equals("")) {
                    edt_miqdor_blok.setText("0");

                } else {

                    if(!value.equals("0.0") && !value.equals("0")) {
                        try {
                            double chd_miqdor = Double.parseDouble(value.replace(" ", "")) - 1;

                            mValue_blok_soni = chd_miqdor;

                            edt_miqdor_blok.setText(String.format("%s", chd_miqdor));
                            edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

        };

        btn_minus_blok.setOnClickListener(btn_minus_blok_on_click);

        View.OnClickListener btn_minus_on_click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same rules as the block minus button; the new text fires the quantity watcher,
                // which recomputes the sum.
                String value = edt_miqdor_soni.getText().toString().trim();
                if (value.equals("")) {
                    edt_miqdor_soni.setText("0");

                } else {

                    if(!value.equals("0.0") && !value.equals("0")) {
                        try {
                            double chd_miqdor = Double.parseDouble(value.replace(" ", "")) - 1;

                            mValue_soni = chd_miqdor;

                            edt_miqdor_soni.setText(String.format("%s", chd_miqdor));
                            edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

        };

        btn_minus_soni.setOnClickListener(btn_minus_on_click);

        View.OnClickListener btn_plus_blok_on_click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty field becomes "1"; otherwise the value rises by one and is written as a
                // double, e.g. "2" becomes "3.0", which fires the block watcher.
                double soni = 0;
                String value = edt_miqdor_blok.getText().toString().trim();
                if (value.equals("")) {

                    edt_miqdor_blok.setText("1");


                } else {

                    try {

                        soni = Double.parseDouble(value.replace(" ", "")) + 1;

                        mValue_blok_soni = soni;


                        edt_miqdor_blok.setText(String.format("%s", soni));
                        edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

        };

        btn_plus_blok.setOnClickListener(btn_plus_blok_on_click);

        View.OnClickListener btn_plus_soni_on_click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty field becomes "1"; otherwise one is added, e.g. "24.0" becomes "25.0",
                // and the quantity watcher recomputes the sum.
                String value = edt_miqdor_soni.getText().toString().trim();
                if (value.equals("")) {

                    edt_miqdor_soni.setText("1");

                } else {

                    try {
                        double soni = Double.parseDouble(value.replace(" ", "")) + 1;
                        mValue_soni = soni;
                        edt_miqdor_soni.setText(String.format("%s", soni));
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        };

        btn_plus_soni.setOnClickListener(btn_plus_soni_on_click);


        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stock is read back from its label with commas as dots; an empty or unparseable
                // label counts as 0, so any positive quantity is then refused.
                String qoldiq2 = txt_qoldiq.getText().toString().trim().replace(" ", "").replace(",", ".");
                double qoldiq = 0;
                try {
                    qoldiq = Double.parseDouble(qoldiq2.equals("") ? "0" : qoldiq2);
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

                String soni2 =  edt_miqdor_soni.getText().toString();
                // The quantity text must not be empty, "0" or "0.0"; the stock check itself uses
                // mValue_soni, the last value the watchers or buttons stored.
                if(!soni2.equals("") && !soni2.equals("0.0") && !soni2.equals("0")) {

                    // The quantity may not exceed the remaining stock
                    if (qoldiq < mValue_soni) {

                        Snackbar.make(btn_minus_blok, "Товар миқдорини остаткадан кўп киритдингиз!", Snackbar.LENGTH_SHORT).show();

                    } else {

                        // Code of the selected type: "0" cash, "1" transfer, "2" wholesale, the
                        // same values mak_dialog reads back from qaysi.
                        String naqt_perech = "0";

                        if (radio_per.isChecked()) {
                            naqt_perech = "1";
                        } else if (radio_optom.isChecked()) {
                            naqt_perech = "2";
                        }

                        Calendar c = Calendar.getInstance();
                        // Time comes before the date here, the reverse of the pattern used when
                        // packing an order.
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                        String formattedDate = df.format(c.getTime());

                        // Name, quantity, unit price, type code, time, and the displayed sum with
                        // commas turned to dots and spaces removed, in the order of the
                        // placeholders below.
                        String[] values = {finalTovar_nomi, mValue_soni + "", narxi + "", naqt_perech, formattedDate,
                                txt_summa.getText().toString().trim().replace(",", ".").replace(" ", "")};

                        Splash.Mal_ulanish(getContext());
                        String update_sql = "UPDATE " + Splash.tb_zakaz + " SET nomi = ?, soni = ?, narxi = ?, qaysi = ?, vaqti = ?,summa = ? WHERE Id = '" + ozg_id.trim() + "'";
                        Splash.dbHelper.queryData(values[0], values[1], values[2], values[3], values[4],values[5], update_sql);
                        Splash.Mal_uzish();

                        try {
                            // Get_data's onPreExecute runs here on the calling thread and zeroes
                            // mValue_soni, narxi and two of the prices before the dialog is
                            // dismissed.
                            Get_data goo = new Get_data(getContext());
                            // From Honeycomb on, executeOnExecutor with the thread pool lets this
                            // task run beside other AsyncTasks; older versions use plain execute.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                goo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                goo.execute();
                            }
                        } catch (Exception e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }

                        tovar_dialog.dismiss();
                    }

                } else {

                    Snackbar.make(btn_minus_blok, "Илтимос товар миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();

                }
            }
        });


        tovar_dialog.show();

    }


    @Override
    public void onResume(){
        // Runs each time the fragment returns to the foreground, so flags, shop id and list are
        // re-read after any change made elsewhere.
        super.onResume();

        // Only the first constants row is read; the do-while therefore runs at most once.
        String query = "SELECT user_id, naqd, perech, optom, nasiya FROM " + Splash.tb_konstanta + " LIMIT 1";
        Splash.Mal_ulanish(getContext());
        Cursor cursor = Splash.dbHelper.getData(query);
        if(cursor!=null)
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                do {

                    user_idsi = cursor.getString(0);
                    is_naqd = cursor.getString(1);
                    is_perech = cursor.getString(2);
                    is_optom = cursor.getString(3);

                } while (cursor.moveToNext());
            }
        if(cursor!=null) cursor.close();
        Splash.Mal_uzish();

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
        menu_id = sharedPreferences.getString("id", "");
        menu_nomi = sharedPreferences.getString("nomi", "");
        // Without a stored shop the id is empty, and Get_data then looks for rows with an empty
        // dokon_id.
        dok_id = getContext().getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE).getString("dok_id", "");

        try {
            Get_data goo = new Get_data(getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                goo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                goo.execute();
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Reloads the unsaved rows for dok_id into korzina_list and recomputes jami_summa. The rows and
     * their sum are read on the background thread into the task's own list and total, which
     * replace korzina_list and jami_summa on the UI thread in onPostExecute, right before the
     * adapter is told.
     */
    private class Get_data extends AsyncTask<String, String, String> {

        /**
         * Each task has its own rows and summa, so a task never adds to another's list; they reach
         * the shared fields only in onPostExecute.
         */
        Context context;
        ArrayList<Korzina_list> rows = new ArrayList<>();
        double summa = 0;
        Get_data(Context context){
            this.context = context;
        }

        /**
         * Runs on the calling thread before the query starts and clears the dialog's quantity and
         * prices.
         */
        protected void onPreExecute() {
            try {
                mValue_soni = 0;
                narxi = 0;
                narxi_naqd = 0;
                narxi_per = 0;
            } catch (Exception ex) { Reg_oyna.XATOLIK_YOZISH(ex); }
        }

        protected String doInBackground(String... urls) {

            try {

                Splash.Mal_ulanish(context);
                // Only rows not yet packed into an order (saqlandi = 0) of the current shop are
                // listed.
                String query = "SELECT Id,tovar_id, nomi, soni, narxi, qaysi, vaqti FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0 AND dokon_id = '" + dok_id + "'";
                Cursor cursor = Splash.dbHelper.getData(query);
                if(cursor!=null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {

                            String id = cursor.getString(0);
                            String tovar_kod = cursor.getString(1);
                            String tovar_nomi = cursor.getString(2);
                            String miqdor = cursor.getString(3);
                            String narxi = cursor.getString(4);
                            String qaysi = cursor.getString(5);
                            String vaqti = cursor.getString(6);

                            // Missing or unparseable quantity or price counts as 0, so the row's
                            // sum is 0; e.g. "3" and "1200" give 3600.0.
                            double miqdori = 0, narxi_kimmati = 0;

                            if(miqdor!=null && !miqdor.equals("")){
                                try {
                                    miqdori = Double.parseDouble(miqdor.replace(" ", ""));
                                } catch (Exception e){ Reg_oyna.XATOLIK_YOZISH(e); }
                            }
                            if(narxi!=null && !narxi.equals("")){
                                try {
                                    narxi_kimmati =  Double.parseDouble(narxi.replace(" ", ""));
                                } catch (Exception e){ Reg_oyna.XATOLIK_YOZISH(e); }
                            }

                            double tov_summa = narxi_kimmati * miqdori;

                            summa += tov_summa;

                            // The row sum is stored as text like "3600.0", which the delete
                            // handler parses back to adjust the total.
                            rows.add(new Korzina_list(id, tovar_nomi, tovar_kod, miqdor, narxi, tov_summa+"", qaysi, vaqti));

                        } while (cursor.moveToNext());

                        cursor.close();
                        Splash.Mal_uzish();

                        // onPostExecute does not read this result; it applies rows and summa on
                        // every path, so an empty result clears the list and sets the total to 0.
                        return "ok";

                    } else {
                        cursor.close();
                        Splash.Mal_uzish();
                        return "no";
                    }

                } else {
                    Splash.Mal_uzish();
                    return "no";
                }

            } catch (Exception ex){
                Reg_oyna.XATOLIK_YOZISH(ex);
                return  "no";
            }
        }

        protected void onPostExecute(String response) {
            Splash.Mal_uzish();

            // Replacing the list contents here, on the UI thread, keeps the adapter from seeing a
            // list that changes while it draws.
            jami_summa = summa;
            korzina_list.clear();
            korzina_list.addAll(rows);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e){ Reg_oyna.XATOLIK_YOZISH(e); }


            try {
                txt_summa2.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", decimalFormat.format(jami_summa))));
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
                txt_summa2.setText(String.format("%s", decimalFormat.format(jami_summa)));
            }
        }
    }

    // Sends the saved order rows to the server and deletes each row the server accepts.
    private class Add_data extends AsyncTask<String, String, String> {

        Context context;
        int zakaz_raqami = 0;
        Add_data(Context context){
            this.context = context;
        }

        protected void onPreExecute() {
            // The order counter is read on the calling thread before the background work starts.
            zakaz_raqami = context.getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE).getInt("zakaz", 1);
        }

        protected String doInBackground(String... urls) {

            // Nothing is sent unless Splash.isOnline reports true.
            if(Splash.isOnline(context)) {

                Splash.Mal_ulanish(context);
                // Rows marked saqlandi = 1 of every shop are sent, not only the current one.
                String query = "SELECT Id, region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, zakaz_raqam FROM " + Splash.tb_zakaz + " WHERE saqlandi = 1";
                Cursor cursor = Splash.dbHelper.getData(query);
                if (cursor != null)
                    if (cursor.getCount() > 0) {
                        try {
                            cursor.moveToFirst();

                            do {



                                String iid = cursor.getString(0);
                                String dokon_id = cursor.getString(2);
                                String tovar_id = cursor.getString(4);
                                String nomi = cursor.getString(5);
                                String soni = cursor.getString(6);
                                String narxi = cursor.getString(7);
                                String qaysi = cursor.getString(8);
                                String vaqti = cursor.getString(9);
                                String zakaz_raqam = cursor.getString(10);


                                try {
                                    // Each field is URL-encoded, and quotes in the product name
                                    // are turned into backticks before encoding.
                                    String url = Splash.getBaseUrl() + Endpoints.in_by + Endpoints.php + "?" +
                                            "&us_id=" + Reg_oyna.urlEncode(user_idsi) +
                                            "&dok_id=" + Reg_oyna.urlEncode(dokon_id) +
                                            "&tov_id=" + Reg_oyna.urlEncode(tovar_id) +
                                            "&tov_nomi=" + Reg_oyna.urlEncode(nomi.replace("'", "`").replace("\"", "`")) +
                                            "&soni=" + Reg_oyna.urlEncode(soni) +
                                            "&narxi=" + Reg_oyna.urlEncode(narxi) +
                                            "&qaysi=" + Reg_oyna.urlEncode(qaysi) +
                                            "&vaqti=" + Reg_oyna.urlEncode(vaqti) +
                                            "&z_raqam=" + Reg_oyna.urlEncode(zakaz_raqam);
                                    String response = Reg_oyna.downloadText(url);
                                    // A row is deleted only when the reply is non-null, non-empty
                                    // and neither "no" nor "no_c"; otherwise it stays marked
                                    // saqlandi = 1 and is sent again on a later run.
                                    if(response!=null && !response.equals("") && !response.equals("no") && !response.equals("no_c")){

                                        String delete_sql = "DELETE FROM " + Splash.tb_zakaz + " WHERE Id = '" + iid + "'";
                                        Splash.dbHelper.queryData(delete_sql);

                                    }
                                } catch (Exception ex) {
                                    // A failed request is logged and the loop goes on to the next
                                    // row.
                                    Reg_oyna.XATOLIK_YOZISH(ex);
                                }

                            } while (cursor.moveToNext());
                        } catch (Exception e){ Reg_oyna.XATOLIK_YOZISH(e); }
                    }

                Splash.Mal_uzish();

            } else {
                return "no";
            }

            // Both paths return "no", and onPostExecute ignores the value.
            return  "no";
        }

        protected void onPostExecute(String response) {

            // Runs after every attempt, offline included, once the rows that could be sent are
            // gone from the table.
            Asosiy_oyna.get_kor_soni(context);

        }
    }

}
