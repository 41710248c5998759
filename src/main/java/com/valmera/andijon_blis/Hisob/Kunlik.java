/*
 * Shows a daily report for the date stored under "sana" in the Splash.shared_xisob preferences.
 * Each time the screen resumes, it reads the local user_id, sends a report request to the server
 * and polls for the answer in a background task. The answer's rows fill xisob_list, which
 * Kunlik_xisob_adapter renders. Their amounts are summed into two totals: one for rows whose type
 * is "1" and one for all other rows. A progress dialog covers the screen during the load, and
 * cancelling it stops polling and closes the activity. A failed load shows a Snackbar and leaves
 * the list empty.
 */
package com.valmera.andijon_blis.Hisob;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Kunlik extends AppCompatActivity {

    ListView listView;
    Kunlik_xisob_adapter adapter;
    /**
     * The adapter holds this same object, so it is only changed in place and never reassigned.
     * Replacing it would detach the data from the ListView.
     */
    ArrayList<Kunlik_xisob_list> xisob_list= new ArrayList<>();
    /**
     * sana and user_idsi are set in onResume before the task starts and are read on the background
     * thread to build request URLs. An empty value is still sent as it is.
     */
    String sana="";
    String user_idsi="";

    TextView txt_oyna_sana;
    TextView txt_oyna_nomi;
    TextView txt_tolov_summa;
    TextView txt_buyurtma_summa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kunlik);

        listView = findViewById(R.id.listView);

        txt_oyna_sana=findViewById(R.id.txt_oyna_sana);
        txt_oyna_nomi=findViewById(R.id.txt_oyna_nomi);
        txt_tolov_summa=findViewById(R.id.txt_tolov_summa);
        txt_buyurtma_summa=findViewById(R.id.txt_buyurtma_summa);

        adapter = new Kunlik_xisob_adapter(Kunlik.this,R.layout.xisob_kun_item, xisob_list);
        listView.setAdapter(adapter);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the date on every resume, not in onCreate, means a date changed while this
        // screen was paused is picked up.
        SharedPreferences prefs0 = getSharedPreferences(Splash.shared_xisob, MODE_PRIVATE);
        sana=prefs0.getString("sana", "");


        // LIMIT 1 gives at most one row, so the loop sets user_idsi once. With no rows, user_idsi
        // keeps its previous value, which is "" on the first resume. The query runs between
        // Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor is closed before the second
        // call.
        String ssql_kon = "SELECT " + "user_id" + " FROM " + Splash.tb_konstanta + " LIMIT 1";
        Splash.Mal_ulanish(Kunlik.this);
        Cursor cursor0 = Splash.dbHelper.getData(ssql_kon);
        if (cursor0 != null && cursor0.getCount() > 0) {
            cursor0.moveToFirst();
            do {
                user_idsi = cursor0.getString(0);
            } while (cursor0.moveToNext());
        }
        if (cursor0 != null) cursor0.close();
        Splash.Mal_uzish();

        txt_oyna_sana.setText(sana);
        txt_oyna_nomi.setText("санадаги хисобот");


        // A new task starts on every resume, so returning to the screen reloads the report and
        // recomputes both totals from zero. From HONEYCOMB on, THREAD_POOL_EXECUTOR lets the task
        // run alongside other AsyncTasks instead of waiting on the default serial executor.
        LoadDailyAccountTask kunlik=new LoadDailyAccountTask(Kunlik.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            kunlik.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            kunlik.execute();



    }


    /**
     * One instance handles one load. doInBackground writes its totals and rows, and onPostExecute
     * reads them on the UI thread.
     */
    private class LoadDailyAccountTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;

        long  tolov_summa = 0;
        long  buy_summa = 0;
        /**
         * tugadi stays true while polling may go on. It is set to false by the dialog's cancel
         * listener or by a lost connection, and the loop checks it at the top of each pass.
         */
        boolean tugadi=true;
        /**
         * Rows parsed in the background. They replace xisob_list, which the adapter shows, only on
         * the UI thread in onPostExecute.
         */
        ArrayList<Kunlik_xisob_list> rows = new ArrayList<>();


        LoadDailyAccountTask(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi=true;
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Touches outside the dialog are ignored, so only a cancel such as the back button
                // reaches this listener. The background loop notices the flag on its next pass and
                // returns "no", so onPostExecute still runs.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi=false;
                        Kunlik.this.finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            // send the request and receive its sorov_id
            String sorov_url="";
            String sorov_id="";

            try {
                // The first request carries the user id, the fixed value 5 as sorov_turi and the
                // date as sorov_izox. Its reply is the id that the polling requests below ask
                // about.
                sorov_url = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php +
                        "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=5" +
                        "&sorov_izox=" + Reg_oyna.urlEncode(sana);

            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
            try {
                // A download that throws leaves sorov_id as "", which the next check turns into
                // "no".
                sorov_id = Reg_oyna.downloadText(sorov_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }

            try {
                // Repeats until a reply arrives, the dialog is cancelled or the isOnline check
                // fails. Each pass sends a new request.
                while (true) {
                    if (tugadi == false) return "no";
                    // A lost connection returns "inter", which onPostExecute reports with the
                    // connection message instead of the general error.
                    if (Splash.isOnline(context) == false) {
                        tugadi=false;
                        return "inter";
                    }


                    // poll for the answer to sorov_id until it is ready
                    String reja_url="";
                    try {
                        reja_url = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php +
                                "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String reja_string="";
                    try {
                        reja_string = Reg_oyna.downloadText(reja_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "no" or "no_c" means the answer is not ready yet, and so does "", which a
                    // request that threw leaves behind. Wait 500 ms and ask again.
                    if ( reja_string == null || reja_string.equals("") || reja_string.equals("no") || reja_string.equals("no_c")) {
                        Thread.sleep(500);
                        continue;
                    }

                    try {

                        // Rows are separated by "~" and columns by "^". split always returns at
                        // least one element, so any reply that gets here ends with "ok". A reply of
                        // "0" gives "ok" with no rows.
                        List<String> reja_rows = Arrays.asList(reja_string.split("\\~"));
                        if (reja_rows.size() > 0) {

                            for (int i = 0; i < reja_rows.size(); i++) {

                                try {
                                    String row = reja_rows.get(i);
                                    // Empty pieces, such as the one after a trailing "~", and a
                                    // bare "0" are skipped. Rows with fewer than four columns are
                                    // dropped without logging, and columns after the fourth are
                                    // ignored.
                                    if (!row.equals("") && !row.equals("0")) {
                                        List<String> cols = Arrays.asList(row.split("\\^"));
                                        if (cols.size() > 3) {
                                            String id = cols.get(0);
                                            // Single and double quotes in the name both become
                                            // backticks.
                                            String menu_nomi = cols.get(1).replace("'", "`");
                                            menu_nomi=menu_nomi.replace("\"", "`");
                                            // For example, "1 250,75" becomes "1250.75" here, is
                                            // parsed to 1250.75 and is cast to 1250 for the
                                            // totals. The row keeps the string "1250.75" for
                                            // display.
                                            String summa = cols.get(2).replace(",", ".").replace(" ", "");
                                            String qaysi = cols.get(3);

                                            long summa1 = 0;
                                            if (!summa.equals("")) {
                                                try {
                                                    // An amount that cannot be parsed leaves summa1 at
                                                    // 0, so the row is still listed but adds nothing to
                                                    // either total.
                                                    summa1 = (long) Double.parseDouble(summa);
                                                } catch (Exception e) {
                                                    Reg_oyna.XATOLIK_YOZISH(e);
                                                }
                                            }


                                            // Type "1" is added to buy_summa, shown in
                                            // txt_buyurtma_summa. Any other value, including "",
                                            // goes to tolov_summa. This matches the column the
                                            // adapter fills for the row.
                                            if(qaysi.equals("1")){
                                                buy_summa=buy_summa+summa1;
                                            }else{
                                                tolov_summa=tolov_summa+summa1;
                                            }
                                            rows.add(new Kunlik_xisob_list(id, menu_nomi, summa, qaysi));
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure inside one row is logged and skips only that row;
                                    // the other rows are still parsed.
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                            }
                            return "ok";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tugadi=false;
                }//while true

            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is null if onPreExecute threw before creating it, hence the check.
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // The totals start at zero in each new task, so the list is replaced to match them,
            // and is left empty by a failed load.
            xisob_list.clear();
            xisob_list.addAll(rows);
            try {adapter.notifyDataSetChanged();
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // Both totals are written for every result, so a failed load shows 0. If
            // Decimal_formatter throws, the unformatted number is shown instead.
            if(txt_tolov_summa!=null){
                try{
                    txt_tolov_summa.setText(Decimal_formatter.getDecimalFormattedString(tolov_summa+""));
                }catch (Exception e){
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_tolov_summa.setText(String.format("%s", tolov_summa));
                }
            }
            if(txt_buyurtma_summa!=null){
                try{
                    txt_buyurtma_summa.setText(Decimal_formatter.getDecimalFormattedString(buy_summa+""));
                }catch (Exception e){
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_buyurtma_summa.setText(String.format("%s", buy_summa));
                }
            }

            if (result.equals("ok")== false) {
                if(result.equals("inter")){
                    Snackbar.make(listView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                }else {
                    Snackbar.make(listView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
}
