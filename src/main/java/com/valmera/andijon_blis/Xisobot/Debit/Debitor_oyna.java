/*
 * Shows a two-part debtor report table for the region and date range stored in shared preferences:
 * a narrow list of row numbers on the left and a horizontally scrollable list of figures on the
 * right. On each onResume the user id is read from the local database, then a DebtLoadTask is
 * started. The task sends one report request, then polls a second endpoint with the returned text
 * until an answer arrives. It parses the answer into background lists and swaps them into the
 * adapters' lists on the UI thread. The scroll listeners keep both lists at the same row and the
 * header at the same horizontal offset as the figures.
 */
package com.valmera.andijon_blis.Xisobot.Debit;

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
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.Xisobot.Debit.adapter.Debitor_list;
import com.valmera.andijon_blis.Xisobot.Debit.adapter.LvInfoAdapter;
import com.valmera.andijon_blis.Xisobot.Debit.adapter.LvNameAdapter;
import com.valmera.andijon_blis.Xisobot.Debit.view.LinkedHorizontalScrollView;
import com.valmera.andijon_blis.Xisobot.Debit.view.NoScrollHorizontalScrollView;
import com.valmera.andijon_blis.net.Endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Debitor_oyna extends AppCompatActivity {
    private LinkedHorizontalScrollView mInfoContainer;
    private NoScrollHorizontalScrollView mGoodsNameSV;
    private ListView mListViewName;
    private ListView mListViewInfo;
    private LvNameAdapter mLvNormalNameAdapter;
    private LvInfoAdapter mLvNormalInfoAdapter;
    /**
     * Title view; it also anchors every Snackbar shown after a load.
     */
    TextView txt_oyna_nomi;
    String reg_id, reg_nomi;
    ArrayList<Debitor_list> debitor_list = new ArrayList<Debitor_list>();
    /**
     * Decide which list currently drives the other, so the two lists do not keep re-scrolling each
     * other in a loop.
     */
    boolean isLeftListEnabled = false, isRightListEnabled = false;
    /**
     * Filled in onResume; they stay "" when the preference or the database row is missing, and the
     * request is still sent with those empty values.
     */
    String sana_1 = "", sana_2 = "", user_idsi = "";
    /**
     * Running row number, reset in onPreExecute and raised once per parsed data row during the
     * background parse.
     */
    int tartib = 0;
    /**
     * The load running for this screen; onBackPressed and onStop clear its tugadi, so a later load
     * never re-arms an earlier one.
     */
    DebtLoadTask asyncTask;
    /**
     * Number column shown by the name adapter, kept index-aligned with debitor_list: each entry
     * belongs to the row at the same position.
     */
    ArrayList<String> tartib_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debitor_oyna);

        // initView must run before initAdapter, because initAdapter sets adapters on the ListViews
        // that initView looks up.
        initView();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The report parameters are re-read on every resume, so dates or a region changed on
        // another screen take effect when the user returns here.
        SharedPreferences sharedPreferences = getSharedPreferences(Splash.shared_debit_sverka, MODE_PRIVATE);
        sana_1 = sharedPreferences.getString("sana1", "");
        sana_2 = sharedPreferences.getString("sana2", "");
        reg_id = sharedPreferences.getString("reg_id", "");
        reg_nomi = sharedPreferences.getString("reg_nomi", "");

        // LIMIT 1 means the loop below runs at most once; with no row, user_idsi keeps its
        // previous value, "" on first use.
        String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
        // The query and cursor work are placed between Splash.Mal_ulanish and Splash.Mal_uzish,
        // and the cursor is closed before Mal_uzish is called.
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

        txt_oyna_nomi.setText(String.format("Отчет по %s за (%s - %s)", reg_nomi, sana_1, sana_2));
        // A new task is created on every resume, so returning from onStop starts a fresh load and
        // replaces the table again.
        asyncTask = new DebtLoadTask(this);
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor. The thread
        // pool executor lets this long polling task run without waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else asyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the flag makes the polling loop return "no" at the start of its next pass, at
        // most one request or 500 ms sleep later.
        if (asyncTask != null) asyncTask.tugadi = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (asyncTask != null) asyncTask.tugadi = false;
    }

    private void initView() {
        mGoodsNameSV = findViewById(R.id.sv_title);
        mInfoContainer = findViewById(R.id.sv_good_detail);
        mListViewName = findViewById(R.id.lv_goods_name);
        mListViewInfo = findViewById(R.id.lv_good_info);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        // The scroll links need all four views, so they are wired only after every findViewById
        // has run.
        combination(mListViewName, mListViewInfo, mGoodsNameSV, mInfoContainer);
    }

    private void initAdapter() {
        mLvNormalNameAdapter = new LvNameAdapter(Debitor_oyna.this, tartib_list);
        mLvNormalInfoAdapter = new LvInfoAdapter(Debitor_oyna.this, debitor_list);
        mListViewName.setAdapter(mLvNormalNameAdapter);
        mListViewInfo.setAdapter(mLvNormalInfoAdapter);
    }

    // Keeps the header and both lists scrolling together
    private void combination(ListView lvName, ListView lvDetail, final HorizontalScrollView title, LinkedHorizontalScrollView containerScrollView) {
        // Horizontal scrolling happens only in the figures container; the header follows it to the
        // same x and y offset.
        containerScrollView.setMyScrollChangeListener(new LinkedHorizontalScrollView.LinkScrollChangeListener() {
            @Override
            public void onscroll(LinkedHorizontalScrollView linkedHorizontalScrollView, int l, int t, int oldl, int oldt) {
                title.scrollTo(l, t);
            }
        });

        lvName.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvDetail.setOverScrollMode(View.OVER_SCROLL_NEVER);

        lvName.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch on the left list makes it the driver and mutes the right list's echo.
                // When the left list goes idle, the right list may drive again.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isRightListEnabled = false;
                    isLeftListEnabled = true;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isRightListEnabled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no visible child there is no row offset to copy, which happens for an empty
                // list.
                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }
                if (isLeftListEnabled) {
                    // Copies both the first visible position and its pixel offset, so the right
                    // list lines up to the pixel and not just to the row.
                    lvDetail.setSelectionFromTop(firstVisibleItem, c.getTop());
                }
            }
        });

        lvDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Mirror of the left list's rule: touching the right list makes it the driver
                // until it goes idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isLeftListEnabled = false;
                    isRightListEnabled = true;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isLeftListEnabled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }
                if (isRightListEnabled) {
                    lvName.setSelectionFromTop(firstVisibleItem, c.getTop());
                }
            }
        });
    }

    private class DebtLoadTask extends AsyncTask<String, String, String> {
        /**
         * Shown from onPreExecute to onPostExecute; cancelling it, for example with the back
         * button, stops polling and closes the screen.
         */
        ProgressDialog dialog;
        Context context;
        /**
         * This task's own stop flag, checked at the top of each polling pass.
         */
        volatile boolean tugadi = true;
        /**
         * Rows read in the background. They replace debitor_list and tartib_list, which the
         * adapters show, only on the UI thread in onPostExecute.
         */
        ArrayList<Debitor_list> rows = new ArrayList<>();
        /**
         * Number-column entries built next to rows; "" marks the spacer row and the totals row.
         */
        ArrayList<String> numbers = new ArrayList<>();

        DebtLoadTask(Context cntx) {
            context = cntx;
        }

        @Override
        protected void onPreExecute() {
            // The try only logs a failure; the background work still runs if building or showing
            // the dialog throws.
            try {
                tugadi = true;
                // Resetting the counter, and replacing both lists in onPostExecute, makes each
                // reload from onResume replace the table rather than append to it.
                tartib = 0;

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                        // Clearing the flag before finish() makes the loop stop on its next pass
                        // rather than keep polling for a closed screen.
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
            String url;
            // Request description sent as one parameter: start date, end date and region id joined
            // by '#', for example "01.01#31.01#5".
            String sorov_izox = sana_1 + "#" + sana_2 + "#" + reg_id;

            try {
                String encod_izox = Reg_oyna.urlEncode(user_idsi);
                String encod_sorov = Reg_oyna.urlEncode(sorov_izox);
                url = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php + "?user_id=" + encod_izox + "&sorov_turi=9&sorov_izox=" + encod_sorov;
                // The first request's reply is not the report. It is an identifier that is sent
                // back as sorov_id in every polling request below.
                url = Reg_oyna.downloadText(url);

            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }

            try {
                // An empty, "no" or "no_c" reply to the first request ends the task at once with
                // "no", with no polling.
                if (url == null || url.equals("") || url.equals("no_c") || url.equals("no")) {
                    return "no";
                }

                // Poll for the answer to the request until it is ready
                while (true) {
                    // Checked first in each pass, so a stop from onBackPressed, onStop, dialog
                    // cancel or a failed parse takes effect before any further request.
                    if (!tugadi) return "no";

                    // Being offline is reported as "inter" rather than being retried.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }

                    String url_svl;
                    try {
                        String encoded_izoh = Reg_oyna.urlEncode(user_idsi);
                        String encoded_url = Reg_oyna.urlEncode(url);
                        url_svl = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php + "?user_id=" + encoded_izoh + "&sorov_id=" + encoded_url;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // With "" as the address, the download below is attempted on an empty URL.
                        // Whether it throws or returns empty, the pass ends as a retry.
                        url_svl = "";
                    }
                    try {
                        url_svl = Reg_oyna.downloadText(url_svl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        url_svl = "";
                    }

                    // "", which a request that threw leaves behind, is asked again like "no".
                    if (url_svl == null || url_svl.equals("") || url_svl.equals("no") || url_svl.equals("no_c")) {
                        Thread.sleep(500);
                    } else {
                        try {
                            // rows~totals, rows separated by '^', fields by '|'; the limit -1 keeps an
                            // empty totals part
                            List<String> debt_list = Arrays.asList(url_svl.split("~", -1));
                            // A reply with no '~' gives size 1 and is treated as unparseable, so
                            // control falls through to clearing the flag, and the next pass
                            // returns "no".
                            if (debt_list.size() > 1) {
                                String net_svod = debt_list.get(0);
                                String itog_svod = debt_list.get(1);

                                List<String> myList = Arrays.asList(net_svod.split("\\^"));
                                if (myList.size() > 0)
                                    for (int i = 0; i < myList.size(); i++) {
                                        List<String> split_malumot = Arrays.asList(myList.get(i).split("\\|"));
                                        // Rows with fewer than nine fields are skipped without a
                                        // number, so the numbering counts only rows that are
                                        // shown.
                                        if (split_malumot.size() > 8) {
                                            String kontr_nomi = split_malumot.get(0);
                                            String bosh_qoldiq = split_malumot.get(1);
                                            String q_sotuv_sum = split_malumot.get(2);
                                            String svodit = split_malumot.get(3);
                                            String c_q_vozvrat = split_malumot.get(4);
                                            String v_q_vozvrat = split_malumot.get(5);
                                            String brak = split_malumot.get(6);
                                            String oplata_sum = split_malumot.get(7);
                                            String oxr_qoldiq = split_malumot.get(8);
                                            // Example: with two valid data rows and a totals part,
                                            // numbers ends as ["1","2","",""] and rows has four
                                            // entries: two data rows, a blank spacer and the
                                            // totals.
                                            tartib = tartib + 1;
                                            numbers.add(tartib + "");
                                            rows.add(new Debitor_list(kontr_nomi, bosh_qoldiq, q_sotuv_sum, svodit, c_q_vozvrat, v_q_vozvrat, "", brak, oplata_sum, oxr_qoldiq));
                                        }
                                    }
                                // The blank spacer row is added even when no data row was parsed,
                                // so an answer with only totals still shows one empty row above
                                // them.
                                numbers.add("");
                                rows.add(new Debitor_list("", "", "", "", "", "", "", "", "", ""));

                                // An empty totals part, as in "rows~", adds no totals row; a
                                // totals part with fewer than nine fields is also dropped.
                                if (!itog_svod.equals("")) {
                                    List<String> split_malumot = Arrays.asList(itog_svod.split("\\|"));
                                    if (split_malumot.size() > 8) {
                                        String kontr_nomi = split_malumot.get(0);
                                        String bosh_qoldiq = split_malumot.get(1);
                                        String q_sotuv_sum = split_malumot.get(2);
                                        String svodit = split_malumot.get(3);
                                        String c_q_vozvrat = split_malumot.get(4);
                                        String v_q_vozvrat = split_malumot.get(5);
                                        String brak = split_malumot.get(6);
                                        String oplata_sum = split_malumot.get(7);
                                        String oxr_qoldiq = split_malumot.get(8);
                                        numbers.add("");
                                        rows.add(new Debitor_list(kontr_nomi, bosh_qoldiq, q_sotuv_sum, svodit, c_q_vozvrat, v_q_vozvrat, "", brak, oplata_sum, oxr_qoldiq));
                                    }
                                }

                                return "ok";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after a parse exception or a reply with no second part. The loop
                        // goes round once more and returns "no" from the flag check.
                        tugadi = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        @Override
        protected void onPostExecute(final String url_svl) {
            try {
                // Dismissal has its own try so a failure there does not skip the list update
                // below.
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            try {
                // Both lists are replaced and both adapters notified even on failure, so a failed
                // load leaves the table empty.
                debitor_list.clear();
                // Replaces the lists in place rather than creating new ones, because the adapters
                // hold these same ArrayList objects from initAdapter.
                debitor_list.addAll(rows);
                tartib_list.clear();
                tartib_list.addAll(numbers);
                mLvNormalInfoAdapter.notifyDataSetChanged();
                mLvNormalNameAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // "ok" shows no message; "inter" shows the poor-connection message, and every result
            // not matched by an earlier branch, including "no", shows the general load-error
            // message.
            if (url_svl.equals("ok")) {
            } else if (url_svl.equals("inter"))
                Snackbar.make(txt_oyna_nomi, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            else if (url_svl.equals("mal"))
                Snackbar.make(txt_oyna_nomi, "Маълумотлар топилмади!", Snackbar.LENGTH_SHORT).show();
            else
                Snackbar.make(txt_oyna_nomi, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
        }
    }
}
