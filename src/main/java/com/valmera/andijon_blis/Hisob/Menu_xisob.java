/*
 * Shows a per-menu summary of sums for the date stored under "sana" in the Splash.shared_xisob
 * preferences. Each onResume reads that date and the user_id from Splash.tb_konstanta, then starts
 * SummaryLoadTask. The task sends a request, polls for its answer, and parses the answer into rows
 * and totals off the UI thread. In onPostExecute it copies the rows into xisob_list and writes the
 * total, largest and smallest sums into three TextViews. The list, adapter and views are created
 * once in onCreate, which must run before any task touches them.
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

public class Menu_xisob extends AppCompatActivity {
    ArrayList<Menu_xisob_list> xisob_list = new ArrayList<>();
    Menu_xisob_adapter adapter;
    TextView txt_jami_summa, txt_max_summa, txt_min_summa, txt_oyna_sana, txt_oyna_nomi;
    ListView listView;
    /**
     * Both are set in onResume before the task starts and are read by doInBackground; each stays
     * "" if the preference or the table row is missing.
     */
    String sana = "", user_idsi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_xisob);

        txt_jami_summa = findViewById(R.id.txt_jami_summa);
        txt_max_summa = findViewById(R.id.txt_max_summa);
        txt_min_summa = findViewById(R.id.txt_min_summa);
        txt_oyna_sana = findViewById(R.id.txt_oyna_sana);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);

        listView = findViewById(R.id.listView);
        // The adapter holds this same xisob_list instance, so the task must clear and refill it,
        // never replace it, and does so on the UI thread in onPostExecute.
        adapter = new Menu_xisob_adapter(this, R.layout.xisob_menu_item, xisob_list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a date changed elsewhere is picked up when this screen comes
        // back.
        SharedPreferences shared_xl = getSharedPreferences(Splash.shared_xisob, MODE_PRIVATE);
        sana = shared_xl.getString("sana", "");

        String sql_sorov;
        Cursor dt;
        sql_sorov = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
        // The query runs through Splash.dbHelper between Splash.Mal_ulanish and Splash.Mal_uzish,
        // and the cursor is closed before Mal_uzish.
        Splash.Mal_ulanish(this);
        dt = Splash.dbHelper.getData(sql_sorov);
        // With LIMIT 1 the loop runs at most once; if the table is empty, user_idsi keeps its
        // earlier value, which is "" on the first resume.
        if (dt == null || dt.getCount() <= 0) {
        } else {
            dt.moveToFirst();
            do {
                user_idsi = dt.getString(0);
            } while (dt.moveToNext());
        }
        if (dt != null) dt.close();
        Splash.Mal_uzish();

        txt_oyna_sana.setText(sana);
        txt_oyna_nomi.setText("санадаги товар\nменюси бўйича хисоботи");

        // A new task is built on every resume because an AsyncTask can run only once. From
        // Honeycomb on it goes to the thread pool, so it does not queue behind other tasks on the
        // serial executor.
        SummaryLoadTask summaryTask = new SummaryLoadTask(Menu_xisob.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else summaryTask.execute();
    }

    /**
     * Runs one load: a dialog in onPreExecute, network and parsing in doInBackground, and the UI
     * update in onPostExecute. The totals and rows are written only in doInBackground and read
     * only after it returns.
     */
    private class SummaryLoadTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        long jami_summa = 0, min_summa = 0, max_summa = 0;
        /**
         * Rows parsed in the background; they replace xisob_list in onPostExecute.
         */
        ArrayList<Menu_xisob_list> rows = new ArrayList<>();

        SummaryLoadTask(Context ctx) {
            context = ctx;
        }

        /**
         * Keeps the polling loop running. It is cleared when the dialog is cancelled, when the
         * device goes offline, or after a parse that threw.
         */
        boolean tugadi = true;

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Cancelling stops polling at the loop's next check of tugadi and closes the
                // activity. The task is not cancelled, so onPostExecute still runs with "no".
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                        finish();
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
            try {
                // The first request sends sorov_turi=4 and the date as sorov_izox. Its reply is
                // treated as a request id, which each polling URL sends back as sorov_id.
                String url_sorov = Splash.getBaseUrl() + Endpoints.in_svl +
                        Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=4" + "&sorov_izox=" + Reg_oyna.urlEncode(sana);

                String javob;
                try {
                    javob = Reg_oyna.downloadText(url_sorov);
                } catch (Exception e) {
                    e.printStackTrace();
                    javob = "";
                }

                // An empty, "no" or "no_c" first reply ends the load with "no" before any polling.
                // This includes the "" left by a download that threw.
                if (javob == null || javob.equals("") || javob.equals("no_c") || javob.equals("no"))
                    return "no";

                // poll for the answer to the request until it is ready
                while (tugadi) {
                    // Connectivity is checked every round, so losing the network ends polling with
                    // "inter" instead of polling on.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }

                    try {
                        url_sorov = Splash.getBaseUrl() + Endpoints.gt_jvb +
                                Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                "&sorov_id=" + Reg_oyna.urlEncode(javob);
                    } catch (Exception e) {
                        e.printStackTrace();
                        url_sorov = "";
                    }

                    String txt;
                    try {
                        txt = Reg_oyna.downloadText(url_sorov);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txt = "";
                    }

                    // "no", "no_c" or null mean the answer is not ready: wait 500 ms and ask
                    // again. So does "", which a request that threw leaves behind.
                    if (txt == null || txt.equals("") || txt.equals("no") || txt.equals("no_c")) {
                        Thread.sleep(500);
                        continue;
                    }

                    try {
                        // A reply made only of separators, such as "~", splits into no elements
                        // and ends the load with "no".
                        List<String> emas = Arrays.asList(txt.split("~"));
                        if (emas.size() <= 0) {
                            tugadi = false;
                            return "no";
                        }
                        for (int i = 0; i < emas.size(); i++) {
                            try {
                                String s = emas.get(i);
                                // Rows are separated by "~" and fields by "^". Empty and "0" rows
                                // are skipped, and so are rows with fewer than three fields:
                                // "5^Tea" is dropped, while "5^Tea^1 200,50" is kept.
                                if (s.equals("") || s.equals("0")) continue;

                                List<String> item = Arrays.asList(s.split("\\^"));
                                if (item.size() <= 2) continue;

                                String id = item.get(0);
                                String menu_nomi = item.get(1).replace("'", "`").replace("\"", "`");
                                // The sum is normalised to dot decimals with no spaces. For
                                // example, "1 200,50" becomes "1200.50", which is parsed and
                                // truncated to 1200 for the totals.
                                String summa_summa = item.get(2).replace(",", ".");
                                summa_summa = summa_summa.replace(" ", "");

                                // An empty sum leaves the totals untouched, but the row is still
                                // listed and the adapter shows it as "0".
                                if (!summa_summa.equals("")) {
                                    try {
                                        long summa;
                                        // An unparseable sum counts as 0 in the totals, yet its
                                        // row is still added below with the original text.
                                        try {
                                            summa = (long) Double.parseDouble(summa_summa);
                                        } catch (Exception e) {
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                            summa = 0L;
                                        }

                                        jami_summa += summa;
                                        // max_summa starts at 0, so it stays 0 when every sum is
                                        // zero or negative.
                                        if (summa > max_summa)
                                            max_summa = summa;

                                        // 0 means "no minimum yet", so zero sums are passed over:
                                        // 0, 500, 200 gives min 200 and 300, 0, 500 gives 300.
                                        if (min_summa == 0)
                                            min_summa = summa;
                                        else if (summa != 0 && min_summa > summa)
                                            min_summa = summa;
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }

                                // Rows go only into the task's own list, because the adapter reads
                                // xisob_list on the UI thread.
                                rows.add(new Menu_xisob_list(id, menu_nomi, summa_summa));
                            } catch (Exception e) {
                                Reg_oyna.XATOLIK_YOZISH(e);
                                continue;
                            }
                        }
                        // Any parsed reply counts as "ok", even one that yields no rows.
                        return "ok";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only when parsing threw; clearing tugadi ends the loop, and the load
                    // returns "no".
                    tugadi = false;
                }
                // Also returned when polling stops because the dialog was cancelled.
                return "no";
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // Replaced for every outcome, so a failed load leaves the list empty.
            xisob_list.clear();
            xisob_list.addAll(rows);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // The totals are shown even on failure, where they are 0. If Decimal_formatter throws,
            // the plain number is shown instead.
            if (txt_jami_summa != null) {
                try {
                    txt_jami_summa.setText(Decimal_formatter.getDecimalFormattedString(jami_summa + ""));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_jami_summa.setText(String.format("%s", jami_summa));
                }
            }

            if (txt_max_summa != null) {
                try {
                    txt_max_summa.setText(Decimal_formatter.getDecimalFormattedString(max_summa + ""));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_max_summa.setText(String.format("%s", max_summa));
                }
            }

            // min_summa shows 0 when no row had a non-zero sum, including when there were no rows.
            if (txt_min_summa != null) {
                try {
                    txt_min_summa.setText(Decimal_formatter.getDecimalFormattedString(min_summa + ""));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                    txt_min_summa.setText(String.format("%s", min_summa));
                }
            }

            // Only failures get a Snackbar: one message for "inter" and another for any other
            // result, while "ok" shows nothing.
            if (s.equals("ok")) {
            } else if (s.equals("inter"))
                Snackbar.make(listView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            else
                Snackbar.make(listView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
        }
    }

}
