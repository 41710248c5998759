/*
 * Lists the products of one menu section from the local database, lets the user choose a quantity
 * and a price type for one product in a dialog, and stores that choice as an order row. onResume
 * reloads the sale flags, the menu id and the order context, then starts Get_data to refill
 * tovar_list, which the adapter shows; swipe-to-refresh goes through handler to start Get_data
 * again. A row tap builds the dialog, and its listeners share the activity fields mValue_soni,
 * narxi and blok_soni to keep the quantity and the sum in step. Saving starts Add_data, and the
 * refresh icon starts StockUpdateTask, which asks the server for the stock, polls for the answer
 * and writes it to the product table and the open dialog.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Endpoints;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import static com.valmera.andijon_blis.Reg.Reg_oyna.XATOLIK_YOZISH;

public class Tovarlar_royhat extends AppCompatActivity {

    ImageView btn_back;
    ListView listView;
    TextView txt_oyna_nomi, txt_summa, txt_qoldiq, txt_qoldiq_vaqti;
    Tovar_adapter adapter;
    ArrayList<Tovar_list> tovar_list = new ArrayList<>();
    EditText edt_miqdor_soni, edt_miqdor_blok;
    private boolean mAutoIncrement = false, mAutoDecrement = false;
    private SwipeRefreshLayout swipeView;
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Quantity in pieces shown in the open dialog. The pieces watcher, the block watcher and the
     * plus/minus buttons write it. The radio listeners multiply it by a price, and the save button
     * checks it against stock and stores it as soni.
     */
    public double mValue_soni = 0;
    /**
     * narxi is the price of the currently selected type and is the factor used for every sum. The
     * three typed prices are parsed again on each row tap. blok_soni is the number of pieces in
     * one block, used to turn a block count into pieces.
     */
    double narxi = 0, narxi_naqd = 0, narxi_per = 0, narxi_optm = 0, blok_soni = 0;
    /**
     * user_idsi and the is_* flags come from the constants table. The flags are compared against
     * "1" and "0" to decide which price types may be sold. menu_id, dok_id, reg_id and dok_nomi
     * come from preferences in onResume.
     */
    String menu_id = "", menu_nomi = "", dok_id = "", user_idsi = "", reg_id = "", dok_nomi = "", is_naqd = "", is_perech = "", is_optom = "";
    LinearLayout txt_naqt__, txt_perech__;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovarlar_royhat);
          // Rounds sums to at most two decimals and drops a trailing ".0" before grouping, so 2 ×
          // 12500 = 25000.0 is formatted as "25000".
          DecimalFormat formatter = new DecimalFormat("#.##");
        btn_back = findViewById(R.id.btn_back);
        listView = findViewById(R.id.listView);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_naqt__ = findViewById(R.id.txt_naqt__);
        txt_perech__ = findViewById(R.id.txt_perech__);

        // This read of the "chek" preference only picks which of the two summary layouts to touch.
        // The dialog reads the same key again to preselect a radio.
        SharedPreferences sharedPreferences = getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
        String chek = sharedPreferences.getString("chek", "0");
        if (chek.equals("naqt")) {
            txt_naqt__.setVisibility(View.VISIBLE);
            txt_naqt__.setVisibility(View.GONE);
        } else {
            txt_perech__.setVisibility(View.VISIBLE);
            txt_perech__.setVisibility(View.GONE);
        }
        // Only columns 0–3 are read. With LIMIT 1 the loop runs at most once. onResume runs the
        // same query and overwrites these fields each time the screen returns.
        String sql_updt = "SELECT user_id,  naqd, perech, optom, nasiya  FROM " + Splash.tb_konstanta + " LIMIT 1";
        // Mal_ulanish comes before dbHelper is used, and Mal_uzish comes only after the cursor is
        // closed. The same pairing wraps the other database accesses in this class.
        Splash.Mal_ulanish(Tovarlar_royhat.this);
        Cursor cursor = Splash.dbHelper.getData(sql_updt);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                user_idsi = cursor.getString(0);
                is_naqd = cursor.getString(1);
                is_perech = cursor.getString(2);
                is_optom = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        if (null != cursor) cursor.close();
        Splash.Mal_uzish();

        // The adapter holds tovar_list itself, so Get_data's clear/addAll followed by
        // notifyDataSetChanged is what changes the visible rows.
        adapter = new Tovar_adapter(Tovarlar_royhat.this, R.layout.tovar_item, tovar_list, is_naqd, is_perech, is_optom);
        listView.setAdapter(adapter);

        // Инициализируем SwipeRefreshLayout
        swipeView = findViewById(R.id.swipe_view);

        // Устанавливаем слушатель свайп жеста для обновления страницы
        swipeView.setOnRefreshListener(() -> {
            // After a pull, the spinner is shown 200 ms later and message 0 goes to handler, which
            // waits another 200 ms, starts Get_data and hides the spinner. The spinner therefore
            // stops when the load starts, and the progress dialog covers the load itself.
            swipeView.postDelayed(() -> {
                // Показываем анимацию загрузки
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }, 200); // Задержка в 200 мс

        });

        // Устанавливаем цвета индикатора загрузки
        swipeView.setColorSchemeColors(
                Color.BLUE,
                Color.GREEN,
                Color.RED
        );

        // Устанавливаем расстояние, при котором начинаем обновление страницы
        swipeView.setDistanceToTriggerSync(80);

        // Устанавливаем размер индикатора загрузки
        // Доступно SwipeRefreshLayout.LARGE и SwipeRefreshLayout.DEFAULT
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);


        // Opens the sale dialog for the tapped product, using the row's strings both for display
        // and, once parsed, for arithmetic.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Selling is refused when cash, transfer and wholesale are all off.
                if (is_naqd.equals("0") && is_perech.equals("0") && is_optom.equals("0")) {

                    Snackbar.make(btn_back, "Хозирда сизнинг товар сотиш хуқуқингиз йўқ!", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // pos indexes tovar_list directly, so the list must still hold the rows the
                // adapter showed when the tap happened.
                if ((pos >= 0) && (tovar_list.size() > 0)) {
                    Tovar_list nav_new = tovar_list.get(pos);
                    final String tovar_id = nav_new.getId().trim();
                    final String nomi = nav_new.getNomi().trim();
                    nav_new.getMenu_id().trim();
                    // The raw price strings are kept for the dialog's price labels, and the parsed
                    // doubles are used for the sums.
                    String narx_naqd = nav_new.getNarxi_naqd().trim();
                    String narx_per = nav_new.getNarxi_per().trim();
                    String narxi_optom = nav_new.getNarxi_optom().trim();
                    String qoldiq = nav_new.getQoldiq().trim();
                    String qoldiq_vaqti = nav_new.getQoldiq_vaqti();
                    String blok_soni_r = nav_new.getBlok_soni();

                    // A price that is empty or does not parse counts as 0, not as the previous
                    // product's price.
                    narxi_naqd = 0;
                    narxi_per = 0;
                    narxi_optm = 0;
                    if (!narx_naqd.equals("")) {
                        try {
                            // Spaces are stripped because prices may carry grouping spaces: "12
                            // 500" parses as 12500.0. A decimal comma is read as a dot.
                            narxi_naqd = Double.parseDouble(narx_naqd.replace(" ", "").replace(",", "."));
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er);
                        }
                    }

                    if (!narx_per.equals("")) {
                        try {
                            narxi_per = Double.parseDouble(narx_per.replace(" ", "").replace(",", "."));
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er);
                        }
                    }

                    if (!narxi_optom.equals("")) {
                        try {
                            narxi_optm = Double.parseDouble(narxi_optom.replace(" ", "").replace(",", "."));
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er);
                        }
                    }

                    if (!blok_soni_r.equals("")) {
                        try {
                            // Same normalisation as the prices. For example, "12" gives 12 pieces
                            // per block, which the block watcher multiplies by the block count.
                            blok_soni = Double.parseDouble(blok_soni_r.trim().replace(" ", "").replace(",", "."));
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er);
                        }
                    }

                    // A fresh dialog is built on each tap, and every listener below is bound to
                    // this instance's views.
                    final Dialog infoDialog = new Dialog(Tovarlar_royhat.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(infoDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    // Установите макет для диалогового окна
                    infoDialog.setContentView(R.layout.dialog_tovar_info);

                    // Back closes the dialog, but a tap outside it does not.
                    infoDialog.setCanceledOnTouchOutside(false);
                    infoDialog.setCancelable(true);

                    final Button btn_saqlash = infoDialog.findViewById(R.id.btn_saqlash);
                    final Button btn_chiqish = infoDialog.findViewById(R.id.btn_chiqish);
                    final LinearLayout btn_minus_soni = infoDialog.findViewById(R.id.btn_minus_soni);
                    final LinearLayout btn_plus_soni = infoDialog.findViewById(R.id.btn_plus_soni);
                    final LinearLayout btn_minus_blok = infoDialog.findViewById(R.id.btn_minus_blok);
                    final LinearLayout btn_plus_blok = infoDialog.findViewById(R.id.btn_plus_blok);
                    final RadioButton btn_naqd = infoDialog.findViewById(R.id.radio_naqd);
                    final RadioButton btn_per = infoDialog.findViewById(R.id.radio_per);
                    final RadioButton btn_optom = infoDialog.findViewById(R.id.radio_optom);
                    final ImageView btn_update = infoDialog.findViewById(R.id.btn_update);
                    final TextView txt_blok_soni = infoDialog.findViewById(R.id.txt_blok_soni);
                    // These views are stored in activity fields, so they always refer to the most
                    // recently opened dialog; StockUpdateTask writes its result into txt_qoldiq
                    // and txt_qoldiq_vaqti through them.
                    txt_summa = infoDialog.findViewById(R.id.txt_summa);
                    edt_miqdor_soni = infoDialog.findViewById(R.id.edt_miqdor_soni);
                    edt_miqdor_blok = infoDialog.findViewById(R.id.edt_miqdor_blok);
                    txt_qoldiq = infoDialog.findViewById(R.id.txt_qoldiq);
                    txt_qoldiq_vaqti = infoDialog.findViewById(R.id.txt_qoldiq_vaqti);
                    TextView txt_narxi_naqd = infoDialog.findViewById(R.id.txt_narxi_naqd);
                    TextView txt_narxi_per = infoDialog.findViewById(R.id.txt_narxi_per);
                    TextView txt_narxi_optom = infoDialog.findViewById(R.id.txt_narxi_optom);
                    TextView txt_nomi = infoDialog.findViewById(R.id.txt_nomi);


                    //Тугмачаларнинг қайси биттасига бўсилганлигини аниқлаш
                    class btnListener implements CompoundButton.OnCheckedChangeListener {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {

                                switch (buttonView.getId()) {
                                    case R.id.radio_naqd:

                                        narxi = narxi_naqd;
                                        double miqdor = (mValue_soni * narxi);
                                        String s = formatter.format(miqdor);
                                        try {
                                            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(s));
                                        } catch (Exception e) {
                                            XATOLIK_YOZISH(e);
                                            txt_summa.setText(String.format("%s", s));
                                        }
                                        break;
                                    default:
                                }
                            }
                        }
                    }

                    // Тугмачаларни таркибига СлушательОфЧеккедстате таркибини боғлаш
                    btn_naqd.setOnCheckedChangeListener(new btnListener());
                    // Same computation for the transfer price. Checking this radio switches every
                    // later sum to narxi_per.
                    btn_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_per;
                                double miqdor = (mValue_soni * narxi);
                                String s = formatter.format(miqdor);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString("" + s));
                                } catch (Exception e) {
                                    XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", s));

                                }
                            }
                        }
                    });
                    // Same computation for the wholesale price.
                    btn_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                narxi = narxi_optm;
                                double miqdor = (mValue_soni * narxi);
                                String s = formatter.format(miqdor);
                                try {
                                    txt_summa.setText(Decimal_formatter.getDecimalFormattedString("" + s));
                                } catch (Exception e) {
                                    XATOLIK_YOZISH(e);
                                    txt_summa.setText(String.format("%s", s));

                                }
                            }
                        }
                    });

                    //qoldiq yangi qilish uchun tovar idsi ishlatilyapti
                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Tovarlar_royhat.this);
                            builder.setTitle("Янгилаш").setMessage("Товар қолдиғини янгиламоқчимисиз?").setIcon(R.drawable.icon_update)
                                    .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            StockUpdateTask stockUpdateTask = new StockUpdateTask(Tovarlar_royhat.this);
                                            // From Honeycomb on, executeOnExecutor runs the task
                                            // on the shared pool instead of the serial default;
                                            // older versions use execute.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                stockUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tovar_id, "" + pos);
                                            } else {
                                                stockUpdateTask.execute(tovar_id, "" + pos);

                                            }

                                        }
                                    }).setNegativeButton("Йўқ", null).show();
                        }
                    });

                    // Each price label shows the grouped form when Decimal_formatter accepts the
                    // text, and the raw text otherwise.
                    try {
                        txt_narxi_naqd.setText(Decimal_formatter.getDecimalFormattedString(narx_naqd));
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
                        txt_narxi_naqd.setText(narx_naqd);
                    }
                    try {
                        txt_narxi_per.setText(Decimal_formatter.getDecimalFormattedString(narx_per));
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
                        txt_narxi_per.setText(narx_per);
                    }
                    try {
                        txt_narxi_optom.setText(Decimal_formatter.getDecimalFormattedString(narxi_optom));
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e);
                        txt_narxi_optom.setText(narxi_optom);
                    }
                    txt_nomi.setText(nomi);
                    txt_qoldiq.setText(qoldiq);
                    txt_qoldiq_vaqti.setText(qoldiq_vaqti);
                    // The quantity watchers are attached further down, so these setText calls fire
                    // no listener; mValue_soni is set directly to keep it equal to the "1" shown.
                    edt_miqdor_soni.setText("1");
                    edt_miqdor_blok.setText("0");
                    mValue_soni = 1;
                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                    txt_blok_soni.setText(String.format("1 дона блокдаги товар миқдори (%s)", blok_soni_r));
                    // With cash on, the starting sum is simply the cash price label, because the
                    // quantity is 1. The cash radio is not checked here; only the "chek"
                    // preference checks it. With cash off, its radio and label are hidden.
                    if (is_naqd.equals("1")) {
                        txt_summa.setText(txt_narxi_naqd.getText().toString());
                        narxi = narxi_naqd;
                    } else {
                        btn_naqd.setVisibility(View.GONE);
                        txt_narxi_naqd.setVisibility(View.GONE);
                    }

                    // Transfer becomes the starting price only when cash is off, and its radio is
                    // checked so the saved price type matches. With cash on, the transfer radio
                    // stays visible but unchecked.
                    if (is_perech.equals("1") && is_naqd.equals("0")) {
                        txt_summa.setText(txt_narxi_per.getText().toString());
                        btn_per.setChecked(true);
                        narxi = narxi_per;
                    } else if (is_perech.equals("0")) {
                        btn_per.setVisibility(View.GONE);
                        txt_narxi_per.setVisibility(View.GONE);
                    }

                    // Wholesale becomes the starting price only when cash and transfer are both
                    // "0", and its radio is then checked. With wholesale "0" its radio and label
                    // are hidden.
                    if (is_optom.equals("1") && is_naqd.equals("0") && is_perech.equals("0")) {
                        txt_summa.setText(txt_narxi_optom.getText().toString());
                        btn_optom.setChecked(true);
                        narxi = narxi_optm;

                    } else if (is_optom.equals("0")) {
                        btn_optom.setVisibility(View.GONE);
                        txt_narxi_optom.setVisibility(View.GONE);
                    }
                    // Preselects the price type from the "chek" preference: "naqt" selects cash
                    // and "perech" selects transfer. Any other value, including the default "0",
                    // leaves both unchecked. This comes after the initial price, with the
                    // listeners attached, so the tick sets narxi and the sum as a tap does.
                    SharedPreferences sharedPreferences = getSharedPreferences("naqtperech", Context.MODE_PRIVATE);
                    String chek = sharedPreferences.getString("chek", "0");
                    if (chek.equals("naqt")) {
                        btn_naqd.setChecked(true);
                        btn_per.setChecked(false);
                    } else if (chek.equals("perech")) {
                        btn_per.setChecked(true);
                        btn_naqd.setChecked(false);
                    }



                    // Чикиш тугмача
                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }  // чикиш
                    });
                    // Converts a block count into pieces. For example, 2 blocks with blok_soni 12
                    // writes "24.0" into the pieces field. That fires the pieces watcher, which
                    // recomputes the sum with the current narxi.
                    edt_miqdor_blok.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // An empty field changes nothing except the cursor position, so the
                            // pieces field keeps its last value.
                            String str = edt_miqdor_blok.getText().toString().trim();
                            if (!str.equals("")) {
                                try {
                                    // Only spaces are removed here, not commas, so "1,5" fails to
                                    // parse, is logged, and leaves the pieces unchanged.
                                    double son = Double.parseDouble(str.replace(" ", ""));
                                    // Zero blocks resets the quantity to a single piece rather
                                    // than to zero.
                                    if (son == 0) {
                                        mValue_soni = 1;
                                        edt_miqdor_soni.setText("1");
                                    } else {
                                        edt_miqdor_soni.setText(String.format("%s", son * blok_soni));
                                        mValue_soni = (son * blok_soni);

                                    }
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er);
                                }
                            } else {
                                edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                            }
                        }
                    });
                    // Every edit of the pieces field, typed or set by the buttons and the block
                    // watcher, lands here and recomputes mValue_soni and the sum.
                    edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String str = edt_miqdor_soni.getText().toString().trim();
                            if (!str.equals("")) {
                                try {
                                    double soni = Double.parseDouble(str.replace(" ", ""));
                                    mValue_soni = soni;
                                    // For example, "2.5" pieces at narxi 1000 gives 2500.0, which
                                    // is formatted as "2500" and then grouped.
                                    double miqdor = (soni * narxi);
                                    String s = formatter.format(miqdor);
                                    try {
                                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(s));
                                    } catch (Exception e) {
                                        XATOLIK_YOZISH(e);
                                        txt_summa.setText(String.format("%s", s));
                                    }
                                } catch (Exception e) {
                                    XATOLIK_YOZISH(e);

                                }
                            } else {
                                // An empty field shows a sum of 0 but leaves mValue_soni at its
                                // previous value. Saving still rejects it, because save checks the
                                // text field itself.
                                txt_summa.setText("0");
                                edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                            }
                        }
                    });

                    // Steps the block count down by one, for example "2.0" to "1.0", and the block
                    // watcher then recomputes the pieces. Only the exact texts "0" and "0.0" stop
                    // the decrement, and an empty field becomes "0".
                    btn_minus_blok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str = edt_miqdor_blok.getText().toString().trim();
                            if (str.equals("")) {
                                edt_miqdor_blok.setText("0");
                            } else {
                                if (str.equals("0.0") || str.equals("0")) {
                                    return;
                                }
                                try {
                                    double son = (Double.parseDouble(str.replace(" ", "")) - 1);
                                    edt_miqdor_blok.setText(String.format("%s", son));
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Steps the pieces down by one and updates mValue_soni before the text. The
                    // pieces watcher then sets it again from the new text and recomputes the sum.
                    btn_minus_soni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str = edt_miqdor_soni.getText().toString().trim();
                            if (str.equals("")) {
                                edt_miqdor_soni.setText("0");
                            } else {
                                if (str.equals("0.0") || str.equals("0")) {
                                    return;
                                }
                                try {
                                    double son = (Double.parseDouble(str.replace(" ", "")) - 1);
                                    mValue_soni = son;
                                    edt_miqdor_soni.setText(String.format("%s", son));
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Steps the block count up by one, and an empty field becomes "1".
                    // String.format of a double always yields a decimal form such as "3.0".
                    btn_plus_blok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str = edt_miqdor_blok.getText().toString().trim();
                            if (str.equals("")) {
                                edt_miqdor_blok.setText("1");
                            } else {
                                try {
                                    double son = (Double.parseDouble(str.replace(" ", "")) + 1);
                                    edt_miqdor_blok.setText(String.format("%s", son));
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Steps the pieces up by one, for example "1" to "2.0", and updates
                    // mValue_soni and the sum through the watcher.
                    btn_plus_soni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str = edt_miqdor_soni.getText().toString().trim();
                            if (str.equals("")) {
                                edt_miqdor_soni.setText("1");
                            } else {
                                try {
                                    double son = (Double.parseDouble(str.replace(" ", "")) + 1);
                                    mValue_soni = son;
                                    edt_miqdor_soni.setText(String.format("%s", son));
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    //////////////////////////////////////////////
                    /////////// Сақлаш тугмачаси//////////////////
                    //////////////////////////////////////////////

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        // Validates and stores the order line. The stock comes from txt_qoldiq,
                        // which StockUpdateTask may have refreshed; an empty stock counts as 0,
                        // and an unparseable stock is logged and also stays 0.
                        public void onClick(View v) {
                            String qaysi = "0";
                            String str_qoldiq = txt_qoldiq.getText().toString().trim().replace(" ", "").replace(",", ".");
                            double qoldiq_miqdor = 0;
                            try {
                                if (str_qoldiq.equals("")) {
                                    str_qoldiq = "0";
                                }
                                qoldiq_miqdor = Double.parseDouble(str_qoldiq);

                            } catch (Exception er) {
                                XATOLIK_YOZISH(er);

                            }

                            String soni = edt_miqdor_soni.getText().toString();
                            // The text is not trimmed here, so only exactly "", "0" or "0.0"
                            // counts as a missing quantity.
                            if ((soni.equals("")) || (soni.equals("0.0")) || (soni.equals("0"))) {
                                Snackbar.make(btn_minus_blok, "Илтимос товар миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();
                            } else {
                                // Stock is compared with mValue_soni, not with the text. For
                                // example, stock 10 and quantity 12 shows the over-stock message
                                // and keeps the dialog open.
                                if (qoldiq_miqdor < mValue_soni) {
                                    Snackbar.make(btn_minus_blok, "Товар миқдорини остаткадан кўп киритдингиз!", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    // qaysi encodes the price type: "1" for transfer, "2" for
                                    // wholesale, and "0" for cash. "0" is also used when no radio
                                    // is checked.
                                    if (btn_per.isChecked()) {
                                        qaysi = "1";

                                    }
                                    else if (btn_optom.isChecked()) {
                                        qaysi = "2";

                                    }
                                    final Calendar cal = Calendar.getInstance();
                                    // Timestamp as hours:minutes:seconds then day.month.year in
                                    // the device's default zone.
                                    SimpleDateFormat myFormat1 = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                                    String vaqti = myFormat1.format(cal.getTime());

                                    Add_data add_data = new Add_data(Tovarlar_royhat.this);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // The order of these eight strings must match the indices
                                        // Add_data reads. narxi and mValue_soni are written as
                                        // Java doubles such as "12500.0" and "3.0", and the sum
                                        // loses its grouping spaces and has commas turned into
                                        // dots.
                                        add_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dok_id, tovar_id, "" + narxi, "" + mValue_soni, qaysi, nomi, vaqti, txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""));
                                    } else {
                                        add_data.execute(dok_id, tovar_id, "" + narxi, "" + mValue_soni, qaysi, nomi, vaqti, txt_summa.getText().toString().trim().replace(",", ".").replace(" ", ""));
                                    }
                                    // The dialog closes as soon as the save task starts, without
                                    // waiting for it; the result only appears as a Snackbar.
                                    infoDialog.dismiss();
                                }
                            }
                        }
                    });

                    // Invoking the dialog
                    infoDialog.show();

                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Runs on each return to the screen. It rereads the sale flags and the menu and order context
     * before starting a new Get_data, so the list always matches the currently chosen menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String sql_updt = "SELECT user_id,  naqd, perech, optom, nasiya  FROM " + Splash.tb_konstanta + " LIMIT 1";
        Splash.Mal_ulanish(Tovarlar_royhat.this);
        Cursor cursor = Splash.dbHelper.getData(sql_updt);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                user_idsi = cursor.getString(0);
                is_naqd = cursor.getString(1);
                is_perech = cursor.getString(2);
                is_optom = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        if (null != cursor) cursor.close();
        Splash.Mal_uzish();


        // The menu id chosen on the previous screen filters Get_data's query, and the menu name
        // becomes the title.
        SharedPreferences sharedPreferences = getSharedPreferences(Splash.shared_tvr_mn, MODE_PRIVATE);

        menu_id = sharedPreferences.getString("id", "");
        menu_nomi = sharedPreferences.getString("nomi", "");

        SharedPreferences sharedPreferences_buyurtma = getSharedPreferences(Splash.shared_buyurtma, MODE_PRIVATE);
        // dok_id is passed to Add_data as dokon_id. reg_id and dok_nomi are read by Add_data from
        // these fields when it runs.
        dok_id = sharedPreferences_buyurtma.getString("dok_id", "");
        reg_id = sharedPreferences_buyurtma.getString("reg_id", "");
        dok_nomi = sharedPreferences_buyurtma.getString("dok_nomi", "");

        Get_data get_data = new Get_data(Tovarlar_royhat.this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            get_data.execute();

        }

        txt_oyna_nomi.setText(String.format("%s бўлими", menu_nomi));
    }

    // Маълумотни базага сақлаш//////////////////////////////////////////
    private class Add_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;

        Add_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот сақланмоқда...");
                dialog.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String dokon_id = params[0];
            String tovar_id = params[1];
            String narxi = params[2];
            String soni = params[3];
            String qaysi = params[4];
            String nomi = params[5];
            String vaqti = params[6];
            String summa = params[7];
            //Маълумотларни базага ёзиш учун

            try {
                Splash.Mal_ulanish(context);
                String sql = "INSERT INTO " + Splash.tb_zakaz + " (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                Splash.dbHelper.queryData(reg_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa, sql);

                // Mal_uzish is reached on both the success and the exception path, so each
                // Mal_ulanish here is paired.
                Splash.Mal_uzish();
                return "ok";
            } catch (Exception er) {
                XATOLIK_YOZISH(er);
                Splash.Mal_uzish();
                return "no";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er);
            }
            // doInBackground returns only "ok" or "no", so anything other than "no" shows the
            // success message.
            if (result.equals("no")) {
                Snackbar.make(btn_back, "Маълумотлар сақланмади!", Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, "Муваффақиятли сақланди!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created on the UI thread with the no-argument constructor, so handleMessage runs on that
     * thread's looper and may touch swipeView. Any message value starts a reload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Get_data get_data = new Get_data(Tovarlar_royhat.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        get_data.execute();

                    }
                    // Прекращаем показ анимации загрузки
                    swipeView.setRefreshing(false);
                }
            }, 200);
        }
    };

    // Товарлар рўйхатини базадан олиш//////////////////////////////////////////
    private class Get_data extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        /**
         * Rows read in the background. They replace tovar_list, which the adapter shows, only on
         * the UI thread in onPostExecute, right before the adapter is told.
         */
        ArrayList<Tovar_list> rows = new ArrayList<>();

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "no" when the query returns no rows, so an empty menu shows the "not found"
            // message and the list is emptied.
            String status = "no";

            try {
                Splash.Mal_ulanish(context);
                // sqlEscapeString wraps menu_id in quotes and doubles any inner quotes, so the id
                // is compared as a string literal.
                String sql = "SELECT tovar_id, nomi, narxi_naqd, narxi_per, qoldiq, vaqti,menu_id,blok_soni, narxi_optom, narxi_nasiya FROM " + Splash.tb_tovar + " WHERE menu_id = " + DatabaseUtils.sqlEscapeString(menu_id);
                Cursor cursor = Splash.dbHelper.getData(sql);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String tovar_id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        String narxi_naqd = cursor.getString(2);
                        String narxi_per = cursor.getString(3);
                        String qoldiq = cursor.getString(4);
                        String vaqti = cursor.getString(5);
                        String menu_id = cursor.getString(6);
                        String blok_soni = cursor.getString(7);

                        String narxi_optom = cursor.getString(8);
                        String narxi_nasiya = cursor.getString(9);

                        // Constructor order differs from the column order: menu_id comes third,
                        // and nasiya is the last argument.
                        rows.add(new Tovar_list(tovar_id, nomi, menu_id, narxi_naqd, narxi_per, qoldiq, vaqti, blok_soni, narxi_optom, narxi_nasiya));

                    } while (cursor.moveToNext());
                    status = "ok";
                }
                if (null != cursor) cursor.close();

                return status;
            } catch (Exception er) {
                XATOLIK_YOZISH(er);
                return "no";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er);
            }

            // The connection opened in doInBackground is released here on the UI thread, which
            // also covers the background exception path.
            Splash.Mal_uzish();
            try {
                // Runs even on "no", so a failed or empty load leaves an empty list on screen.
                tovar_list.clear();
                tovar_list.addAll(rows);
                adapter.notifyDataSetChanged();
            } catch (Exception er) {
                XATOLIK_YOZISH(er);
            }
            if (result.equals("no")) {
                Snackbar.make(btn_back, "Маълумотлар топилмади!", Snackbar.LENGTH_SHORT).show();
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    // Товар қолдиғини сервердан янгилаш//////////////////////////////////////////
    private class StockUpdateTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        String sana = "", qoldiq = "", tovar_id = "", index = "";
        /**
         * Polling continues while this is true. Cancelling the progress dialog with back clears
         * it, and the loop then ends after its current pass.
         */
        boolean tugadi = true;

        StockUpdateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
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
            tovar_id = params[0];
            // index is the tapped position as text, used in onPostExecute to update the matching
            // tovar_list entry.
            index = params[1];
            //Ушбу мурожат номерини олиш учун
            String url = "";
            try {
                // First request: sorov_turi=1 with the product id as sorov_izox. The server's
                // reply text is the request id used for polling.
                url = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" + Reg_oyna.urlEncode(tovar_id);
            } catch (Exception er) {
                er.printStackTrace();
                return "no";
            }
            String sorov_id = "";
            try {
                // A failed download is only logged and leaves sorov_id as "", which the next check
                // turns into "no".
                sorov_id = Reg_oyna.downloadText(url);
            } catch (Exception er) {
                try {
                    er.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "no";

                }
            }
            try {
                // These replies mean no request id was issued, so polling is skipped.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            // Each pass checks connectivity, then asks the answer endpoint for sorov_id. A null,
            // "no" or "no_c" reply waits 500 ms and tries again.
            while (tugadi) {
                try {
                    if (!Splash.isOnline(context)) {
                        return "inter";
                    }

                    //Кутиладиган маълумотни олиш учун
                    try {
                        url = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi)
                                + "&sorov_id=" + Reg_oyna.urlEncode(sorov_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        url = "";
                    }
                    String result = "";
                    try {
                        // A download exception is only logged and leaves result as "".
                        // "".split("~") has one element, so that pass ends the loop and the task
                        // returns "no".
                        result = Reg_oyna.downloadText(url);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception r) {
                            return "no";
                        }
                    }
                    try {
                        if (result == null || result.equals("no") || result.equals("no_c")) {
                            Thread.sleep(500);
                            continue;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return "no";
                    }

                    try {

                        // The answer is "stock~time". "15~10:30" gives qoldiq "15"; "~10:30" gives
                        // an empty stock, which is stored as "0". "15~" splits into a single
                        // element, because trailing empty parts are dropped, and is not accepted.
                        List<String> myList = Arrays.asList(result.split("~"));
                        if (myList.size() > 1) {
                            qoldiq = myList.get(0);
                            sana = myList.get(1);
                            if (qoldiq.equals("")) {
                                qoldiq = "0";
                            }
                            // Stock and time are bound parameters, and the product id is escaped
                            // into the WHERE clause, so only that product's row changes.
                            String sql_updt = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = " + DatabaseUtils.sqlEscapeString(tovar_id);
                            Splash.Mal_ulanish(context);
                            Splash.dbHelper.queryData(qoldiq, sana, sql_updt);
                            Splash.Mal_uzish();
                            return "ok";
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            return "no";
                        }

                    }
                    // Reached when an answer arrived but had no "~" part. Polling stops and the
                    // task falls through to "no".
                    tugadi = false;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "no";
                }
            }

            return "no";
        }

        /**
         * On success, writes the stock and time into the latest dialog's labels and into the
         * tovar_list entry at index. notifyDataSetChanged is not called, so the list view redraws
         * that row only when it next refreshes.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er);
            }
            if (result.equals("ok")) {
                if (txt_qoldiq != null) {
                    txt_qoldiq.setText(qoldiq);
                }
                if (txt_qoldiq_vaqti != null) {
                    txt_qoldiq_vaqti.setText(sana);
                }
                if (!index.equals("")) {
                    try {
                        // A position that is not a number, or that is past the end of a list
                        // reloaded in the meantime, is logged and skipped.
                        int ls = Integer.parseInt(index.trim());
                        tovar_list.get(ls).setQoldiq(qoldiq);
                        tovar_list.get(ls).setQoldiq_vaqti(sana);
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er);
                    }
                }
            } else if (result.equals("inter")) {
                Snackbar.make(btn_back, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(btn_back, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
