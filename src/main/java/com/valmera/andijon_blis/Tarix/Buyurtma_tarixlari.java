/*
 * Shows the lines of one order chosen on the order list screen, using Korzina_adapter rows.
 * onResume reads the order's id, shop name and total from the shared_byt_tarix preferences written
 * by that screen's tap, puts the name and total in the header, then starts Get_data. The task
 * selects every tb_zakaz row with that zakaz_raqam in the background and swaps them into
 * korzina_list on the UI thread. The header total is the formatted string stored by the list
 * screen, not recomputed from the lines.
 */
package com.valmera.andijon_blis.Tarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.andijon_blis.Korzina.Korzina_adapter;
import com.valmera.andijon_blis.Korzina.Korzina_list;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Buyurtma_tarixlari extends AppCompatActivity {

    ListView listView;
    Korzina_adapter adapter;
    TextView txt_oyna_nomi, txt_summa2;

    //arraylistlar
    ArrayList<Korzina_list> korzina_list = new ArrayList<>();
    final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * dok_id is written in onResume before Get_data starts, so the background query sees the value
     * for the current order.
     */
    String dok_id = "", jami_summa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyurtma_tarixlari);

        //listviewmizni topib olamiz.
        listView = findViewById(R.id.listView);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_summa2 = findViewById(R.id.txt_summa);

        //listviewga set bo'ladigan adapterni yaratamiz
        adapter = new Korzina_adapter(Buyurtma_tarixlari.this, R.layout.korzina_item, korzina_list);
        //bizning listviemizni adapterlaymiz
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences(Splash.shared_byt_tarix, Context.MODE_PRIVATE);
        // Each value defaults to "" when none was stored, leaving that header field blank.
        dok_id = preferences.getString("id", "");
        String nomi = preferences.getString("nomi", "");
        jami_summa = preferences.getString("summa", "");

        txt_summa2.setText(jami_summa);
        txt_oyna_nomi.setText(nomi);

        // A fresh task is made per resume because an AsyncTask runs only once; returning here, or
        // being brought back by CLEAR_TOP with SINGLE_TOP from the list, reloads the lines.
        Get_data get_data = new Get_data(Buyurtma_tarixlari.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else get_data.execute();
    }

    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        /**
         * Lines read in the background. They replace korzina_list on every resume, so lines are
         * not duplicated, and only on the UI thread in onPostExecute.
         */
        ArrayList<Korzina_list> rows = new ArrayList<>();
        Get_data(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try{
                dialog =new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String status = "no";
            try{
                Splash.Mal_ulanish(context);
                // Columns are read by position below: 0 Id, 1 tovar_id, 2 nomi, 3 soni, 4 narxi, 5
                // qaysi, 6 vaqti, 7 summa; changing the SELECT order shifts them.
                String SQL_SELECT = "SELECT Id,tovar_id, nomi, soni, narxi, qaysi, vaqti, summa FROM "+Splash.tb_zakaz+" WHERE zakaz_raqam = '"+dok_id+"'";
                Cursor cursor = Splash.dbHelper.getData(SQL_SELECT);
                if(cursor!=null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    do{
                        String id = cursor.getString(0);
                        String tovar_id = cursor.getString(1);
                        String nomi = cursor.getString(2);
                        String soni = cursor.getString(3);
                        String narxi = cursor.getString(4);
                        String qaysi = cursor.getString(5);
                        String vaqti = cursor.getString(6);
                        // Appending "" turns a null summa into the text "null" rather than passing
                        // null on.
                        String summa = cursor.getString(7)+"";
                        // Korzina_list takes nomi before tovar_id, the reverse of the SELECT
                        // column order.
                        rows.add(new Korzina_list(id, nomi, tovar_id, soni, narxi, summa, qaysi, vaqti));
                    } while (cursor.moveToNext());
                    // status becomes "ok" only when at least one line was read; onPostExecute does
                    // not look at it.
                    status = "ok";
                }
                if(cursor!=null) cursor.close();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
                status = "no";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog!=null)dialog.dismiss();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // The connection opened by Mal_ulanish in doInBackground is released here on the UI
            // thread after the dialog is dismissed, so it stays open for the whole task.
            Splash.Mal_uzish();
            try {
                korzina_list.clear();
                korzina_list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }

}
