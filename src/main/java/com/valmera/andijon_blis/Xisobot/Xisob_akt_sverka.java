/*
 * Shows a reconciliation report for one shop over a date range, with per-row debit and credit
 * amounts and opening, turnover and closing totals. onResume reads the range and shop from shared
 * preferences, reads user_id from the local constants table, fills the header and starts a
 * SverkaLoader. The loader sends the request to the server, gets back a request id and polls with
 * it every 500 ms until an answer arrives, then parses that answer into rows and three total
 * pairs. onPostExecute puts the rows into xisob_list, which the adapter shares, fills the totals
 * on success and shows a Snackbar otherwise. Cancelling the progress dialog stops the polling and
 * closes the screen.
 */
package com.valmera.andijon_blis.Xisobot;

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

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Xisob_akt_sverka extends AppCompatActivity {

    ListView listView;
    TextView txt_oyna_sana, txt_dokon_nomi;
    TextView txt_bosh_debit, txt_bosh_kredit, txt_oborot_debit, txt_oborot_kredit, txt_oxirgi_debit, txt_oxirgi_kredit;
    Xisob_akt_adapter adapter;
    ArrayList<Xisob_akt_list> xisob_list = new ArrayList<>();
    String sana_1 = "", sana_2 = "", reg_id, reg_nomi, dok_id, dok_nomi, user_idsi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xisob_akt_sverka);

        listView = findViewById(R.id.listView);
        txt_oyna_sana = findViewById(R.id.txt_oyna_sana);
        txt_dokon_nomi = findViewById(R.id.txt_dokon_nomi);

        txt_oborot_kredit = findViewById(R.id.txt_oborot_kredit);
        txt_oborot_debit = findViewById(R.id.txt_oborot_debit);

        txt_oxirgi_debit = findViewById(R.id.txt_oxirgi_debit);
        txt_oxirgi_kredit = findViewById(R.id.txt_oxirgi_kredit);

        txt_bosh_debit = findViewById(R.id.txt_bosh_debit);
        txt_bosh_kredit = findViewById(R.id.txt_bosh_kredit);

        adapter = new Xisob_akt_adapter(this, R.layout.xisob_akt_item, xisob_list);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These values are read on every resume, so a range or shop changed elsewhere is picked up
        // when the screen returns to the front.
        SharedPreferences shared = getSharedPreferences(Splash.shared_akt_sverka, MODE_PRIVATE);
        sana_1 = shared.getString("sana1", "");
        sana_2 = shared.getString("sana2", "");

        reg_id = shared.getString("reg_id", "");
        reg_nomi = shared.getString("reg_nomi", "");
        dok_id = shared.getString("dok_id", "");
        dok_nomi = shared.getString("dok_nomi", "");

        // LIMIT 1 means the loop below runs at most once; with no row user_idsi keeps its last
        // value, initially empty.
        String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
        Splash.Mal_ulanish(this);
        Cursor cursor = Splash.dbHelper.getData(sql);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                user_idsi = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        Splash.Mal_uzish();

        // Two spaces either side of the dash, e.g. "01.01 - 31.01" with the stored date texts.
        txt_oyna_sana.setText(String.format("%s  -  %s", sana_1, sana_2));
        txt_dokon_nomi.setText(String.format("%s дўкон бўйича", dok_nomi));

        SverkaLoader loader = new SverkaLoader(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loader.execute();
    }

    /**
     * Runs the server request and polling in the background and keeps the parsed totals and rows
     * in its own fields until onPostExecute reads them.
     */
    private class SverkaLoader extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context context;
        /**
         * These four hold the parts of the answer in order: opening totals, turnover totals,
         * closing totals and the row block.
         */
        String nach = "";
        String oborot = "";
        String kon = "";
        String strok = "";
        /**
         * Keeps the polling loop running; the cancel listener, the offline check and an answer
         * that cannot be used set it to false.
         */
        boolean tugadi = true;
        /**
         * Rows parsed in the background. They replace xisob_list, which the adapter shows, only on
         * the UI thread in onPostExecute, so two loaders never mix their rows.
         */
        ArrayList<Xisob_akt_list> rows = new ArrayList<>();

        SverkaLoader(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Back cancels the dialog, which stops the loop at its next check and closes the
                // activity.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                        finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String urlString, result = "";
            try {
                // The request type is 8 and its parameters are the two dates and the shop id
                // joined with "#", URL-encoded as one value.
                urlString = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=8" +
                        "&sorov_izox=" + Reg_oyna.urlEncode(sana_1 + "#" + sana_2 + "#" + dok_id);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }

            try {
                result = Reg_oyna.downloadText(urlString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The first reply is the request id used for polling; an empty reply, or "no" or
                // "no_c", ends the load as "no".
                if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {

                    // Poll the server with the request id until the answer is ready
                    while (true) {

                        // Checked at the top of each pass, so a cancel or an unusable answer ends
                        // the loop on the next pass.
                        if (!tugadi)
                            return "no";

                        // A lost connection ends the load as "inter" rather than polling on.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";

                        } else {

                            String result_holati = "";
                            try {
                                urlString = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" + Reg_oyna.urlEncode(result);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                urlString = "";
                            }

                            try {
                                result_holati = Reg_oyna.downloadText(urlString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A null, "no" or "no_c" reply means the answer is not ready yet, so
                            // the loop sleeps 500 ms and asks again, with no limit on the number
                            // of tries.
                            if (result_holati != null && !result_holati.equals("no") && !result_holati.equals("no_c")) {

                                try {
                                    // The answer is split on "~"; exactly three parts means the
                                    // server found no data and the result is "mal".
                                    List<String> items_list = Arrays.asList(result_holati.split("~"));
                                    if (items_list.size() == 3)
                                        return "mal";

                                    // With four or more parts, e.g.
                                    // "100|0~50|20~150|20~A|50|20^B|0|0", the first three are the
                                    // total pairs and the fourth holds the rows; any later parts
                                    // are ignored.
                                    if (items_list.size() > 3) {
                                        nach = items_list.get(0);
                                        oborot = items_list.get(1);
                                        kon = items_list.get(2);
                                        strok = items_list.get(3);

                                        try {
                                            // Rows are separated by "^" and their fields by "|",
                                            // so "A|50|20" gives name "A", debit "50", credit
                                            // "20".
                                            List<String> strok_items = Arrays.asList(strok.split("\\^"));
                                            for (int i = 0; i < strok_items.size(); i++) {
                                                String str = strok_items.get(i);

                                                try {
                                                    // Empty or "0" row strings are skipped, as are rows
                                                    // with fewer than three fields; a row that throws is
                                                    // logged and the rest still parse.
                                                    if (!str.equals("") && !str.equals("0")) {
                                                        List<String> str_items = Arrays.asList(str.split("\\|"));
                                                        if (str_items.size() > 2) {
                                                            // Single and double quotes in the name become
                                                            // backticks.
                                                            String nomi = str_items.get(0).replace("'", "`").replace("\"", "`");
                                                            // Commas become dots and spaces are dropped, so "1
                                                            // 250,5" is stored as "1250.5".
                                                            String debit = str_items.get(1).replace(",", ".").replace(" ", "");
                                                            String kredit = str_items.get(2).replace(",", ".").replace(" ", "");

                                                            rows.add(new Xisob_akt_list(nomi, debit, kredit));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Reg_oyna.XATOLIK_YOZISH(e);
                                                }
                                            }
                                            // Success is reported even when no row survived
                                            // parsing, which shows an empty list with the totals
                                            // filled.
                                            return "ok";
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // An answer with only one or two parts, or one that failed to
                                // parse, clears the flag so the next pass returns "no".
                                tugadi = false;

                            } else
                                Thread.sleep(500);
                        }
                    }
                } else
                    return "no";

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // The list is replaced for every outcome, so a failed load shows an empty list.
            try {
                xisob_list.clear();
                xisob_list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if (s.equals("ok")) {

                // Each total pair is "debit|credit"; "100|0" sets debit 100 and credit 0, and a
                // part without a "|" leaves its two fields unchanged.
                if (!nach.equals("")) {
                    String[] raqamlar = nach.split("\\|");
                    if (raqamlar.length > 1) {
                        txt_bosh_debit.setText(raqamlar[0]);
                        txt_bosh_kredit.setText(raqamlar[1]);
                    }
                }

                if (!oborot.equals("")) {
                    String[] raqamlar_2 = oborot.split("\\|");
                    if (raqamlar_2.length > 1) {
                        txt_oborot_debit.setText(raqamlar_2[0]);
                        txt_oborot_kredit.setText(raqamlar_2[1]);
                    }
                }

                if (!kon.equals("")) {
                    String[] raqamlar_3 = kon.split("\\|");
                    if (raqamlar_3.length > 1) {
                        txt_oxirgi_debit.setText(raqamlar_3[0]);
                        txt_oxirgi_kredit.setText(raqamlar_3[1]);
                    }
                }

            } else if (s.equals("inter"))
                Snackbar.make(listView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();

            else if (s.equals("mal"))
                Snackbar.make(listView, "Маълумотлар топилмади!", Snackbar.LENGTH_SHORT).show();

            else
                Snackbar.make(listView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
        }
    }
}
