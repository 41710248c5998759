/*
 * Shows the stored payment history as a list with the total of all amounts below it, and shows a
 * payment's note in a dialog when its row is tapped. Each onResume starts a new Get_data task: it
 * shows a blocking progress dialog, opens the local database, runs get_data on a background thread
 * to read and sum the rows, then closes the connection. On the UI thread, onPostExecute swaps the
 * task's rows into tolov_tarix_list, which the adapter shares, and writes the formatted total into
 * txt_summa.
 */
package com.valmera.andijon_blis.Tarix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Tolov_tarix_oyna extends AppCompatActivity {

    ListView listView;
    TextView txt_summa;
    Tolov_tarix_adapter adapter;
    ArrayList<Tolov_tarix_list>tolov_tarix_list = new ArrayList<>();
    /**
     * Drops trailing zeros and keeps at most two decimals, so 1250000.0 prints as "1250000" and
     * 12.345 as "12.35" before the grouping formatter sees it.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Total of all rows, set on the UI thread in onPostExecute from the total get_data returns.
     */
    double jami_summa = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tolov_tarix_oyna);

        listView = findViewById(R.id.listView);
        txt_summa = findViewById(R.id.txt_summa);

        adapter = new Tolov_tarix_adapter(this,R.layout.tolov_tarix_item, tolov_tarix_list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes tolov_tarix_list directly, which matches the adapter
                // because the adapter was built on this same list.
                if (i >= 0) {
                    Tolov_tarix_list tarixList = tolov_tarix_list.get(i);

                    if(tarixList != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(Tolov_tarix_oyna.this).create();
                        alertDialog.setTitle(tarixList.getDokon_nomi());
                        // An empty note is replaced by a fixed message so the dialog is never
                        // blank.
                        alertDialog.setMessage(tarixList.getIzox().equals("") ? "Изох ёзилмаган" : tarixList.getIzox());
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh task is made each time because an AsyncTask instance can be executed only once.
        Get_data get_data = new Get_data(this);
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
        // asked for explicitly to let this load run without waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            get_data.execute();
    }

    /**
     * Runs on the background thread, appends the rows to the given list and returns their total.
     * The LEFT JOINs keep payments whose shop or region row is missing, and those names come back
     * null. Rows are ordered by jonagan ascending, then by highest Id first.
     */
    private double get_data(ArrayList<Tolov_tarix_list> rows) {
        double jami = 0;
        try {
            // The column order fixes the cursor indexes read below: 0 id, 1 shop name, 2 time, 3
            // amount, 4 note, 5 jonagan, 6 region name.
            String sql = "SELECT tolov.Id, dok.nomi, tolov.vaqti, tolov.summa, tolov.izox, tolov.jonagan, " +
                    "reg.nomi FROM " + Splash.tb_tolov +
                    " AS tolov LEFT JOIN " + Splash.tb_dokon + " AS dok ON tolov.dokon_id = dok.dokon_id " +
                    "LEFT JOIN " + Splash.tb_region + " AS reg ON tolov.region_id = reg.region_id " +
                    "ORDER BY tolov.jonagan ASC, tolov.Id DESC";
            Cursor cursor = Splash.dbHelper.getData(sql);

            // With no rows nothing is added and the total stays 0, so onPostExecute clears the
            // list and shows 0.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String mid = cursor.getString(0);
                    String nomi = cursor.getString(1);
                    String vaqti = cursor.getString(2);
                    String summa = cursor.getString(3);
                    String izox = cursor.getString(4);
                    String jonagan = cursor.getString(5);
                    String region = cursor.getString(6);

                    double summa_double = 0;
                    if (summa != null && !summa.equals("")) {
                        try {
                            // Spaces are removed before parsing, so a stored "1 250 000" counts as
                            // 1250000.0; text that still fails to parse is logged and adds 0 to
                            // the total.
                            summa_double = Double.parseDouble(summa.replace(" ", ""));
                        } catch (Exception ee) {
                            Reg_oyna.XATOLIK_YOZISH(ee);
                        }
                    }
                    jami += summa_double;

                    // The amount is reformatted only for display; a missing one shows as 0. If
                    // formatting throws, the raw text is kept.
                    if (summa == null || summa.equals(""))
                        summa = "0";
                    else {
                        try {
                            summa = Decimal_formatter.getDecimalFormattedString(summa);
                        } catch (Exception ee) {
                            Reg_oyna.XATOLIK_YOZISH(ee);
                        }
                    }
                    // Rows are added to the task's list on the background thread. The adapter sees
                    // them only after onPostExecute puts them in place and notifies it.
                    rows.add(new Tolov_tarix_list(mid, nomi, summa, vaqti, izox, jonagan, region));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        return jami;
    }

    /**
     * Loads the history off the UI thread; the String result is not used by onPostExecute.
     */
    private class Get_data extends AsyncTask<String, String, String> {

        Context context;
        ProgressDialog dialog;
        /**
         * This load's own rows and total. They replace the shown ones in onPostExecute, so a
         * reload, or two loads at once, never add to the previous rows and total.
         */
        ArrayList<Tolov_tarix_list> rows = new ArrayList<>();
        double jami = 0;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The connection is opened here and closed below outside the try, so it is closed
                // even when the query throws.
                Splash.Mal_ulanish(context);
                jami = get_data(rows);
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            Splash.Mal_uzish();
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if(dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // The total and the list are replaced together here on the UI thread, so the adapter
            // and the total always describe the same load.
            jami_summa = jami;
            tolov_tarix_list.clear();
            tolov_tarix_list.addAll(rows);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            try {
                // The two-decimal text is passed through Decimal_formatter for display; if that
                // throws, the unformatted text is shown instead.
                txt_summa.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", decimalFormat.format(jami_summa))));
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
                txt_summa.setText(String.format("%s", decimalFormat.format(jami_summa)));
            }
        }
    }
}
