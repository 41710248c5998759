/*
 * Lists saved orders, one row per order number with its summed price, and lets the user open an
 * order's lines, reopen an unsent order for editing or delete it. onResume starts Get_data, which
 * reads rows in the background through get_data and swaps them into buyurtma_tarix_lists, the same
 * list the adapter holds, on the UI thread. A tap stores the order's id, shop name and sum in the
 * shared_byt_tarix preferences that Buyurtma_tarixlari reads when it resumes. Each database step
 * is bracketed by Splash.Mal_ulanish before and Splash.Mal_uzish after.
 */
package com.valmera.andijon_blis.Tarix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;

import java.util.ArrayList;

public class Buyurtma_tarix_royh extends AppCompatActivity {

    ListView listView;
    Buyurtma_tarix_adapter adapter;
    ImageView  btn_back;
    //arraylistlar
    ArrayList<Buyurtma_tarix_list> buyurtma_tarix_lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyurtma_tarix_royh);

        //E'lon qilindi
        btn_back = findViewById(R.id.btn_back);
        //listviewmizni topib olamiz.
        listView = findViewById(R.id.listView);
        //listviewga set bo'ladigan adapterni yaratamiz
        adapter = new Buyurtma_tarix_adapter(this, R.layout.buyurtma_tarix_item, buyurtma_tarix_lists);
        //bizning listviemizni adapterlaymiz
        listView.setAdapter(adapter);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the screen that started this one; no result is passed back.
                Buyurtma_tarix_royh.this.finish();
            }
        });

        //On item lon klik
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                //listdan qaysi item bosilganini aniqlaymiz
                final Buyurtma_tarix_list list = buyurtma_tarix_lists.get(i);

                // An empty order number gets the same toast as a sent order, so edit and delete
                // never run with an empty value in their WHERE clause.
                if(list.getId().equals("")){
                    Toast.makeText(getApplicationContext(), "Ушбу заказ жўнатилган.", Toast.LENGTH_LONG).show();
                }else{
                    // Only orders whose jonagan is "0" get the edit/delete menu; any other value,
                    // such as "1", falls to the toast in the else branch.
                    if(list.getJonagan().equals("0")){
                        //nom chiqarib olamiz
                        final String items[] = {"Ўзгартириш", "Ўчириш"};
                        AlertDialog.Builder ab = new AlertDialog.Builder(Buyurtma_tarix_royh.this);
                        ab.setTitle("");
                        ab.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 0 is the first entry of items (edit); any other index is
                                // treated as the second (delete).
                                if(i==0){
                                    Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
                                    // Rows with saqlandi = 0 form the open basket; since editing
                                    // sets this order's rows back to saqlandi = 0, it is refused
                                    // while such rows exist so two orders' lines are not mixed
                                    // together.
                                    String SQL_SELECT = "SELECT * FROM "+Splash.tb_zakaz+" WHERE saqlandi = 0";
                                    Cursor cursor = Splash.dbHelper.getData(SQL_SELECT);
                                    boolean ochiq = cursor != null && cursor.getCount()>0;
                                    // The cursor is closed before branching so neither path leaves
                                    // it open, and Mal_uzish is called on both branches because
                                    // the confirmation handler below calls Mal_ulanish again.
                                    if(cursor != null) cursor.close();
                                    if(ochiq){
                                        Toast.makeText(getApplicationContext(), "Хозирда ёпилмаган заказ мавжуд. Илтимос ўзгартириш учун аввал заказни тугатинг!", Toast.LENGTH_LONG).show();
                                        Splash.Mal_uzish();
                                    }else {
                                        Splash.Mal_uzish();
                                        new AlertDialog.Builder(Buyurtma_tarix_royh.this).setTitle("Ўзгартириш").setMessage("Ушбу танланган маълумотни ўзгартирмоқчимисиз?").setIcon(R.drawable.icon_update)
                                                .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // list is final so this callback, which runs after
                                                        // the long-click handler has returned, still refers
                                                        // to the row that was pressed.
                                                        String zakaz_id = list.getId();
                                                        // Setting saqlandi = 0 and zakaz_raqam = 0 turns the
                                                        // order's rows back into the open basket, and its queued
                                                        // text is dropped so it is not sent. The screen
                                                        // then finishes instead of reloading.
                                                        String SQL_UPDATE = "UPDATE "+Splash.tb_zakaz+" SET saqlandi = 0, zakaz_raqam = 0 WHERE zakaz_raqam = '"+zakaz_id+"'";
                                                        try {
                                                            Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
                                                            Splash.dbHelper.queryData(SQL_UPDATE);
                                                            Splash.dbHelper.getWritableDatabase().delete(Splash.tb_zakaz_jonatishga, "zakaz_raqam = ?", new String[]{zakaz_id});
                                                            Toast.makeText(getApplicationContext(), "Muvaffaqqiyatli o'zgartirildi!", Toast.LENGTH_SHORT).show();
                                                            Buyurtma_tarix_royh.this.finish();
                                                        } catch (Exception e) {
                                                            // On failure the toast and finish are skipped and
                                                            // the screen stays, while Mal_uzish below still
                                                            // runs.
                                                            Reg_oyna.XATOLIK_YOZISH(e);
                                                        }
                                                        Splash.Mal_uzish();
                                                    }
                                                }).setNegativeButton("Йўқ", null).show();
                                    }
                                } else{
                                    new AlertDialog.Builder(Buyurtma_tarix_royh.this).setTitle("Ўчириш").setMessage("Ушбу танланган маълумотни ўчирмоқчимисиз?").setIcon(R.drawable.icon_delete)
                                            .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String zakaz_id = list.getId();
                                                    // Removes every row with this order number, not a
                                                    // single line, and the order's queued text.
                                                    String SQL_DELETE = "DELETE FROM "+Splash.tb_zakaz+" WHERE zakaz_raqam = '"+zakaz_id+"'";
                                                    try {
                                                        Splash.Mal_ulanish(Buyurtma_tarix_royh.this);
                                                        Splash.dbHelper.queryData(SQL_DELETE);
                                                        Splash.dbHelper.getWritableDatabase().delete(Splash.tb_zakaz_jonatishga, "zakaz_raqam = ?", new String[]{zakaz_id});
                                                        Toast.makeText(getApplicationContext(), "Muvaffaqqiyatli o'chirildi!", Toast.LENGTH_SHORT).show();
                                                        // recreate rebuilds the activity, so onResume
                                                        // reloads the list without the deleted order while
                                                        // the user stays on this screen.
                                                        Buyurtma_tarix_royh.this.recreate();
                                                    } catch (Exception e) {
                                                        Reg_oyna.XATOLIK_YOZISH(e);
                                                    }
                                                    Splash.Mal_uzish();
                                                }
                                            }).setNegativeButton("Йўқ", null).show();
                                }
                            }
                        });
                        ab.show();
                    } else{
                        Toast.makeText(getApplicationContext(), "Ушбу заказ жўнатилган.", Toast.LENGTH_LONG).show();
                    }
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the order's lines.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against a click arriving while the backing list is empty.
                if(i>=0 && buyurtma_tarix_lists.size()>0){
                    Buyurtma_tarix_list buyurtma_tarix_list = buyurtma_tarix_lists.get(i);
                    SharedPreferences.Editor editor = getSharedPreferences(Splash.shared_byt_tarix, MODE_PRIVATE).edit();
                    editor.putString("id", buyurtma_tarix_list.getId());
                    editor.putString("nomi", buyurtma_tarix_list.getDokon_nomi());
                    editor.putString("summa", buyurtma_tarix_list.getSummasi());
                    // commit writes synchronously, so the values are stored before
                    // Buyurtma_tarixlari reads them in its onResume.
                    editor.commit();

                    Intent intent = new Intent(Buyurtma_tarix_royh.this, Buyurtma_tarixlari.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing Buyurtma_tarixlari instead of
                    // stacking a second one; because that screen reads the order from the
                    // preferences in onResume, a reused instance still shows the newly tapped
                    // order.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is made on each resume because an AsyncTask can run only once; coming back
        // from the lines screen or after recreate reloads the list.
        Get_data get_data = new Get_data(Buyurtma_tarix_royh.this);
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the load on the thread pool instead of
        // the default serial executor, so it is not queued behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else get_data.execute();
    }

    /**
     * Runs on the background thread and appends to the given list, which onPostExecute then puts
     * in place of the one the adapter shows. The caller must open the connection first.
     */
    private void get_data(ArrayList<Buyurtma_tarix_list> rows){
        try{
            // GROUP BY zakaz_raqam collapses an order's lines into one row and SUM(summa) totals
            // them, e.g. lines of 1000 and 2500 give 3500, while dok_nomi, vaqti and jonagan come
            // from one row of the group. ORDER BY jonagan ASC puts "0" before "1", so unsent
            // orders come first, higher Id first within each group. The LEFT JOIN keeps orders
            // whose region_id matches no region, leaving column 5 null.
            String SQL_SELECT = "SELECT zak.zakaz_raqam, zak.dok_nomi, zak.vaqti, SUM(zak.summa), zak.jonagan, reg.nomi FROM "+Splash.tb_zakaz+
                    " AS zak LEFT JOIN "+Splash.tb_region+" AS reg ON zak.region_id = reg.region_id "+
                    "WHERE zak.saqlandi = 1 GROUP BY zak.zakaz_raqam ORDER BY zak.jonagan ASC, zak.Id DESC";
            Cursor cursor = Splash.dbHelper.getData(SQL_SELECT);
            if(cursor!=null && cursor.getCount()>0) {
                cursor.moveToFirst();
                do{
                    String id = cursor.getString(0);
                    String dokon_nomi = cursor.getString(1);
                    String vaqti = cursor.getString(2);
                    String summa = cursor.getString(3);
                    String jonagan = cursor.getString(4);
                    String region = cursor.getString(5);
                    // summa must not be null here; if it is, equals throws and the outer catch
                    // ends the read, keeping the rows added so far.
                    if(summa.equals("")){
                        summa = "0";
                    } else {
                        try{
                            // If formatting throws, the raw sum string from the query is kept.
                            summa = Decimal_formatter.getDecimalFormattedString(summa);
                        } catch (Exception e){
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }

                    }
                    // Rows go into the task's own list rather than the adapter's, so the shown
                    // list is never changed off the UI thread.
                    rows.add(new Buyurtma_tarix_list(id, dokon_nomi, summa, vaqti, jonagan, region));
                }while (cursor.moveToNext());
            }
            if(cursor!=null) cursor.close();
        }catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground fills
     * rows, and onPostExecute dismisses the dialog and swaps rows into the shown list.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        ArrayList<Buyurtma_tarix_list> rows = new ArrayList<>();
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
                get_data(rows);
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Mal_uzish sits outside the try, so it runs even when Mal_ulanish or the read throws.
            Splash.Mal_uzish();
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A failure dismissing the dialog is passed to XATOLIK_YOZISH and does not stop
                // the list update below.
                if (dialog!=null)dialog.dismiss();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            try {
                // The rows replace the shown list here on the UI thread, which also keeps them
                // from piling up across resumes, and the adapter is told.
                buyurtma_tarix_lists.clear();
                buyurtma_tarix_lists.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }
}
