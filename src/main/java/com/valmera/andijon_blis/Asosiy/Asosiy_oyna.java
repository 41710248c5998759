/*
 * Main screen of a field sales app. It shows the user's name, today's payment and order totals and
 * three badge counts. From here the user records payments, starts orders and opens report filters.
 * onResume reads the profile row from tb_konstanta into user_idsi, regionlar and kontrlar, and
 * those lists decide which regions and shops the dialogs offer. Choices made in the dialogs reach
 * the next screen only through SharedPreferences committed just before startActivity. Server work
 * runs in AsyncTasks: Get_data and Upl_data synchronise with the server, Add_data saves a payment
 * locally, and FetchShopDebt and FetchPaymentSummary post a request and poll for its answer. A
 * sync that returns "no_c" opens Dastur_blok and finishes this activity.
 */
package com.valmera.andijon_blis.Asosiy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.andijon_blis.Asosiy.royh.Press_royh_adapter;
import com.valmera.andijon_blis.Asosiy.royh.Press_royh_list;
import com.valmera.andijon_blis.Buyurtma.Tab_layout;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Decimal_formatter;
import com.valmera.andijon_blis.Hisob.Kunlik;
import com.valmera.andijon_blis.Hisob.Menu_xisob;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Sozlama.Sozlama_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.Tarix.Buyurtma_tarix_royh;
import com.valmera.andijon_blis.Tarix.Tolov_tarix_oyna;
import com.valmera.andijon_blis.Xisobot.Debit.Debitor_oyna;
import com.valmera.andijon_blis.Xisobot.Xisobot_Web.XisobotFragment;
import com.valmera.andijon_blis.net.Endpoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

import static com.valmera.andijon_blis.Reg.Reg_oyna.XATOLIK_YOZISH;
import static com.valmera.andijon_blis.Reg.Reg_oyna.permissions;
import static com.valmera.andijon_blis.Splash.Mal_ulanish;
import static com.valmera.andijon_blis.Splash.Mal_uzish;
import static com.valmera.andijon_blis.Splash.dbHelper;
import static com.valmera.andijon_blis.Splash.shared_akt_sverka;
import static com.valmera.andijon_blis.Splash.shared_buyurtma;
import static com.valmera.andijon_blis.Splash.shared_by_tl;
import static com.valmera.andijon_blis.Splash.shared_debit_sverka;
import static com.valmera.andijon_blis.Splash.shared_xisob;
import static com.valmera.andijon_blis.Splash.tb_dokon;
import static com.valmera.andijon_blis.Splash.tb_konstanta;
import static com.valmera.andijon_blis.Splash.tb_menu;
import static com.valmera.andijon_blis.Splash.tb_region;
import static com.valmera.andijon_blis.Splash.tb_tolov;
import static com.valmera.andijon_blis.Splash.tb_tovar;
import static com.valmera.andijon_blis.Splash.tb_zakaz;
import static com.valmera.andijon_blis.Splash.tb_zakaz_jonatishga;
import static com.valmera.andijon_blis.Splash.zakaz_raqam_cons;

/**
 * Most dialog code here follows one pattern: build a list from SQLite, let the user pick from it,
 * keep the pick in final one-element arrays so the listeners can change it, then commit the pick
 * to SharedPreferences and start the next activity.
 */
public class Asosiy_oyna extends AppCompatActivity {
    /**
     * Set in onCreate to the newest instance and cleared in onDestroy only while it still points
     * at that instance.
     */
    public static Asosiy_oyna asosiy_oyna;

    LinearLayout btn_buyurtma, btn_sozlama, btn_tolov, btn_xisobot, btn_yangilash, btn_jonatish;

    /**
     * txt_qarzi and txt_qoldiq_vaqti are bound only when the payment dialog opens, so
     * FetchShopDebt writes into that dialog. txt_sana and txt_sana2 are re-bound by each report
     * dialog, so the date listeners always fill the dialog opened most recently.
     */
    TextView txt_ism, txt_bugungi_buyurtma, txt_bugungi_tolov, txt_qarzi, txt_qoldiq_vaqti, txt_sana, txt_sana2, txt_vaqti;

    ImageView btn_pul_olish;

    int year_x, month_x, day_x;
    int year_x2, month_x2, day_x2;
    /**
     * region_list and region_id_list are parallel lists: position i in one is the name of the id
     * at position i in the other. They are rebuilt from tb_region, filtered by regionlar, in
     * onResume and Show_dialog_debitor_sverka, and cleared and refilled by Get_data.
     */
    List<String> region_list = new ArrayList();
    List<String> region_id_list = new ArrayList();
    /**
     * Static so that the static get_kor_soni can update the badges from other screens. They point
     * at the views of the activity created last, and are null once it is destroyed.
     */
    static TextView txt_korzina_soni_asos, txt_tolov_soni, txt_buyurtma_soni;
    /**
     * Ids passed to showDialog. onCreateDialog matches them to pick a listener, and through it the
     * TextView that receives the date: 1 for the start date (txt_sana), 2 for the end date
     * (txt_sana2).
     */
    int DatePicker_umumiy = 1;
    int DatePicker_umumiy2 = 2;

    LinearLayout btn_tolov_tarix, btn_buyurtma_tarix;

    /**
     * Parallel id and name lists for the group spinner in the debtor report. Index 0 is a
     * placeholder with an empty id, so both lists stay the same length.
     */
    ArrayList<String> menu_id_list = new ArrayList<>();
    ArrayList<String> menu_nomi_list = new ArrayList<>();

    /**
     * Writes the picked date into txt_sana as dd.MM.yyyy. That is the same pattern the report
     * dialogs use to show today's date and later parse it back.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String day1 = "", month1 = "";
            try {
                // DatePicker months are zero-based, so month < 9 covers months 1 to 9, which need
                // a leading zero. For example, month 8 becomes "09." and month 10 becomes "11.".
                if (month < 9) {
                    month1 = "0" + String.valueOf(month + 1) + ".";
                } else {
                    month1 = String.valueOf(month + 1) + ".";
                }
                // Day is one-based, so only days below 10 are padded. Day 5 gives "05." and day 12
                // gives "12.".
                if (day < 10) {
                    day1 = "0" + String.valueOf(day) + ".";
                } else {
                    day1 = String.valueOf(day) + ".";
                }
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
            // The pieces already end with dots, so the text reads day.month.year. Day 5 and month
            // 8 give "05.09." followed by the year.
            String sana = day1 + month1 + String.valueOf(year);
            txt_sana.setText(sana);
        }
    };
    /**
     * Same formatting as dpickerListener, but the result goes into txt_sana2, the end-of-range
     * date of the report dialogs.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String day1 = "", month1 = "";
            try {
                if (month < 9) {
                    month1 = "0" + String.valueOf(month + 1) + ".";
                } else {
                    month1 = String.valueOf(month + 1) + ".";
                }
                if (day < 10) {
                    day1 = "0" + String.valueOf(day) + ".";
                } else {
                    day1 = String.valueOf(day) + ".";
                }
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
            String sana = day1 + month1 + String.valueOf(year);
            txt_sana2.setText(sana);
        }
    };

    /**
     * Profile id read from tb_konstanta in onResume. Every server request in this class sends it.
     * Get_data and Upl_data reload it from tb_konstanta if it is still empty when they run.
     */
    String user_idsi = "";
    /**
     * Cached totals and their timestamp, read from shared_by_tl in onResume. Get_data resets them
     * to empty in its onPreExecute.
     */
    String tolov = "";
    String buyurtma = "";
    String vaqti = "";
    String txt_ismi = "";
    /**
     * Allowed shop ids (kontrlar) and region ids (regionlar), split from colon-separated profile
     * strings. While they are empty, every shop and region list in the dialogs stays empty. They
     * are replaced only when the source string is non-empty, so an empty profile value keeps the
     * previous list.
     */
    List<String> kontrlar = new ArrayList<>();
    List<String> regionlar = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asosiy_oyna);

        // Static handle to this instance for code that needs the live main screen. onDestroy
        // clears it again.
        asosiy_oyna = this;

        btn_buyurtma = findViewById(R.id.btn_buyurtma);
        btn_sozlama = findViewById(R.id.btn_sozlama);
        btn_tolov = findViewById(R.id.btn_tolov);
        txt_ism = findViewById(R.id.txt_ism);
        btn_xisobot = findViewById(R.id.btn_xisobot);
        txt_bugungi_buyurtma = findViewById(R.id.txt_bugungi_buyurtma);
        txt_bugungi_tolov = findViewById(R.id.txt_bugungi_tolov);
        // Goes into a static field, so the static get_kor_soni can update this badge from outside
        // the activity.
        txt_korzina_soni_asos = findViewById(R.id.txt_korzina_soni);
        txt_vaqti = findViewById(R.id.txt_vaqti);
        btn_pul_olish = findViewById(R.id.btn_pul_olish);
        btn_jonatish = findViewById(R.id.btn_jonatish);
        btn_yangilash = findViewById(R.id.btn_yangilash);
        txt_tolov_soni = findViewById(R.id.txt_tolov_soni);
        txt_buyurtma_soni = findViewById(R.id.txt_buyurtma_soni);
        btn_tolov_tarix = findViewById(R.id.btn_tolov_tarix);
        btn_buyurtma_tarix = findViewById(R.id.btn_buyurtma_tarix);

        btn_tolov_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The badge text comes from get_kor_soni, which writes "0" when tb_tolov is
                    // empty. So "0" here means there are no payments to list, and any other text
                    // opens the history screen.
                    if (txt_tolov_soni.getText().toString().equals("0")) {
                        Snackbar.make(btn_buyurtma, "Хозирда тўловлар йўқ!", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // CLEAR_TOP together with SINGLE_TOP brings an existing history screen to
                        // the front instead of stacking a second copy. The same flags are used for
                        // every screen opened from here.
                        Intent asosiy = new Intent(Asosiy_oyna.this, Tolov_tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(asosiy);
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
            }
        });

        btn_buyurtma_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirrors the payment history check. get_kor_soni counts distinct saved order
                    // numbers into this badge.
                    if (txt_buyurtma_soni.getText().toString().equals("0")) {
                        Snackbar.make(btn_buyurtma, "Хозирда буюртмалар йўқ!", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Intent asosiy = new Intent(Asosiy_oyna.this, Buyurtma_tarix_royh.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(asosiy);
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
            }
        });

        // Asks for confirmation, then runs the full sync in Get_data.
        btn_yangilash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(Asosiy_oyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Маълумотларни янгиламоқчимисиз?")
                        .setIcon(R.drawable.mdi_refresh)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {

                                    Get_data download = new Get_data(Asosiy_oyna.this);

                                    // From Honeycomb on, a plain execute() queues tasks on one
                                    // serial executor. THREAD_POOL_EXECUTOR lets this sync run
                                    // alongside other AsyncTasks, and older devices fall back to
                                    // execute(). The other task launches in this file follow the
                                    // same pattern.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    else
                                        download.execute();

                                } catch (Exception ex) {
                                    XATOLIK_YOZISH(ex);
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null).show();
            }
        });

        // Runs Upl_data. It sends only the queued orders and refreshes the profile; it does not
        // download goods, menu, regions or shops.
        btn_jonatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(Asosiy_oyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Маълумотларни жўнатмоқчимисиз?")
                        .setIcon(R.drawable.icon_upload_qora)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {

                                    Upl_data download = new Upl_data(Asosiy_oyna.this);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    else
                                        download.execute();

                                } catch (Exception ex) {
                                    XATOLIK_YOZISH(ex);
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null).show();
            }
        });

        // Runs FetchPaymentSummary, which asks the server for today's payment and order totals and
        // stores them for onResume.
        btn_pul_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Asosiy_oyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Маълумотларни янгиламоқчимисиз?")
                        .setIcon(R.drawable.icon_update)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {

                                    FetchPaymentSummary download = new FetchPaymentSummary(Asosiy_oyna.this);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    else
                                        download.execute();

                                } catch (Exception ex) {
                                    XATOLIK_YOZISH(ex);
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null).show();
            }
        });

        btn_xisobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Position 0 opens the reconciliation dialog and 1 the daily/menu dialog; any
                    // other position opens the debtor dialog.
                    new AlertDialog.Builder(Asosiy_oyna.this).setItems(new String[]{"Акт сверка", "Кунлик / меню хисоботи", "Дебиторлар хисоботи"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) Show_dialog_akt_sverka();
                            else if (item == 1) Show_dialog_kunlik();
                            else Show_dialog_debitor_sverka();
                        }
                    }).show();
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
            }
        });

        btn_tolov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Anonymous listeners can only capture effectively final locals, so the
                    // selection lives in one-element arrays that the listeners overwrite.
                    // dokon_son = -1 means no shop has been picked yet.
                    final int[] dokon_son = {-1};
                    final String[] tanlang_dok_id = {""};
                    final String[] tanlang_reg_id = {""};
                    final String[] tanlang_reg_nomi = {""};
                    final String[] tanlang_dok_nomi = {""};

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_tolov_oyna);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                    Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
                    final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
                    final TextView txt_region = dialog.findViewById(R.id.combo_region);
                    // Bound to this dialog's views so FetchShopDebt.onPostExecute can show the
                    // refreshed debt and time in the open dialog.
                    txt_qarzi = dialog.findViewById(R.id.txt_qarzi);
                    txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);

                    ImageView btn_update = dialog.findViewById(R.id.btn_update);

                    final EditText edt_summa = dialog.findViewById(R.id.edt_summa);
                    final EditText edt_izox = dialog.findViewById(R.id.edt_izox);

                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Refreshing needs a chosen shop. Without one the button does nothing.
                            if (dokon_son[0] >= 0) {

                                // Copied into a final local so the confirmation listener sends the
                                // id chosen at click time.
                                final String dokon_id = tanlang_dok_id[0];

                                new AlertDialog.Builder(Asosiy_oyna.this)
                                        .setTitle("Янгилаш")
                                        .setMessage("Дўкон қарзини янгиламоқчимисиз?")
                                        .setIcon(R.drawable.mdi_refresh)
                                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                FetchShopDebt download = new FetchShopDebt(Asosiy_oyna.this);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                                    download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dokon_id);
                                                else
                                                    download.execute(dokon_id);
                                            }
                                        })
                                        .setNegativeButton("Йўқ", null).show();

                            }
                        }
                    });

                    // The shop list is built once each time the payment dialog opens. A debt
                    // refreshed while the dialog is open updates the labels, but not this list,
                    // until the dialog is opened again.
                    pressroyh_lists.clear();

                    txt_dokon.setText("Дўкон номи танланг");

                    String B_SQL;

                    Mal_ulanish(Asosiy_oyna.this);

                    // LEFT JOIN keeps shops that have no matching region row; for those, column 5
                    // (region name) is null.
                    B_SQL = "SELECT kon.region_id, kon.dokon_id, kon.nomi, kon.qarzi, kon.vaqti, reg.nomi FROM " + tb_dokon + " AS kon LEFT JOIN " +
                            tb_region + " AS reg ON kon.region_id = reg.region_id";

                    Cursor cursor = dbHelper.getData(B_SQL);
                    // A null or empty cursor leaves pressroyh_lists empty, so the picker opens
                    // with no rows.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            String reg_id = cursor.getString(0),
                                    dok_id = cursor.getString(1),
                                    nomi = cursor.getString(2),
                                    qarzi = cursor.getString(3),
                                    vaqti = cursor.getString(4),
                                    reg_nomi = cursor.getString(5);

                            // Only shops whose id appears in the profile's kontrlar list are
                            // offered. The indexOf test is a linear scan for each row.
                            if (kontrlar.indexOf(dok_id) >= 0) {
                                pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, dok_id, nomi, qarzi, vaqti));
                            }

                        } while (cursor.moveToNext());
                    }

                    Mal_uzish();

                    // Each tap builds a new picker dialog and adapter over the same
                    // pressroyh_lists, so any filter typed earlier does not carry over.
                    txt_dokon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setContentView(R.layout.dialog_royh);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);

                            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                            final ListView listView = dialog.findViewById(R.id.listView);

                            btn_ortga.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The item comes from adapter.getItem(i), so it follows the
                                    // adapter's current contents. dokon_son keeps the position
                                    // only as a "something chosen" marker.
                                    if (adapter.getCount() > 0 && i >= 0) {

                                        dokon_son[0] = i;

                                        Press_royh_list listData = adapter.getItem(i);
                                        txt_dokon.setText(listData.getNomi());
                                        tanlang_dok_id[0] = listData.getId();
                                        tanlang_dok_nomi[0] = listData.getNomi();

                                        tanlang_reg_id[0] = listData.getReg_id();
                                        tanlang_reg_nomi[0] = listData.getReg_nomi();

                                        String qarzi = listData.getQarzi();
                                        String vaqti = listData.getVaqti();

                                        // An empty stored debt shows "0". If formatting throws,
                                        // the raw stored text is shown instead.
                                        if (!qarzi.equals("")) {
                                            try {
                                                qarzi = Decimal_formatter.getDecimalFormattedString(qarzi);
                                                txt_qarzi.setText(qarzi);
                                            } catch (Exception ex) {
                                                XATOLIK_YOZISH(ex);
                                                txt_qarzi.setText(qarzi);
                                            }
                                        } else {
                                            txt_qarzi.setText("0");
                                        }

                                        txt_region.setText(listData.getReg_nomi());
                                        txt_qoldiq_vaqti.setText(vaqti);
                                        dialog.dismiss();
                                    }
                                }
                            });


                            EditText editText = dialog.findViewById(R.id.edt_search);
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Typing a trailing space does not refilter, and the text is
                                    // trimmed before filtering. For example, "ab " makes no call,
                                    // and "ab c" filters by "ab c".
                                    if (s.length() > 0) {
                                        String symbol = s.toString().substring(s.length() - 1);
                                        if (!symbol.equals(" "))
                                            adapter.getFilter().filter(s.toString().trim());
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });

                            dialog.show();
                        }
                    });

                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The amount field gets a Decimal_formatter watcher. The save step strips
                    // spaces, so grouped input such as "1 500" is stored as "1500".
                    edt_summa.addTextChangedListener(new Decimal_formatter(edt_summa));

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                String summa = edt_summa.getText().toString().trim().replace(" ", ""),
                                        izox = edt_izox.getText().toString().trim();

                                // The save needs both a picked position and a non-empty shop id.
                                if (dokon_son[0] >= 0 && !tanlang_dok_id[0].equals("")) {

                                    // Rejects an empty amount and the exact texts "0" and "0.".
                                    if (summa.equals("") || summa.equals("0") || summa.equals("0.")) {
                                        Snackbar.make(btn_chiqish, "Илтимос сумма киритинг!", Snackbar.LENGTH_SHORT).show();
                                        return;
                                    }

                                    String dokon_id = tanlang_dok_id[0];
                                    String reg_id = tanlang_reg_id[0];

                                    // Add_data reads its parameters by position: user id, region
                                    // id, shop id, amount, note.
                                    Add_data add = new Add_data(Asosiy_oyna.this);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                        add.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_idsi, reg_id, dokon_id, summa, izox);
                                    else
                                        add.execute(user_idsi, reg_id, dokon_id, summa, izox);

                                    // The dialog closes as soon as the task starts. The "saved"
                                    // snackbar comes later, from Add_data.onPostExecute.
                                    dialog.dismiss();

                                } else {
                                    Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                            }
                        }
                    });

                    dialog.show();

                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
            }
        });


        btn_sozlama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sozlama = new Intent(Asosiy_oyna.this, Sozlama_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(sozlama);
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
            }
        });

        // The order button first looks for an unfinished cart (rows with saqlandi = 0). If one is
        // found, it resumes that shop's order without showing the shop dialog.
        btn_buyurtma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    String B_SQL;

                    Mal_ulanish(Asosiy_oyna.this);

                    // LIMIT 1 means the do/while below reads a single row.
                    B_SQL = "SELECT region_id, dokon_id, dok_nomi FROM " + tb_zakaz + " WHERE saqlandi = 0 LIMIT 1";

                    Cursor cursor = dbHelper.getData(B_SQL);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        String dok_id = "", reg_id = "", dokon_nomi = "", reg_nomi = "";

                        do {
                            reg_id = cursor.getString(0);
                            dok_id = cursor.getString(1);
                            dokon_nomi = cursor.getString(2);
                        } while (cursor.moveToNext());

                        if (!dok_id.equals("") && !reg_id.equals("")) {

                            // The region name is looked up in the region lists built by onResume.
                            // If the cart's region is not among the allowed regions (index -1),
                            // the code falls through to the normal shop dialog.
                            int region_son = region_id_list.indexOf(reg_id);

                            if (region_son >= 0) {
                                reg_nomi = region_list.get(region_son);
                                SharedPreferences.Editor editor = getSharedPreferences(shared_buyurtma, MODE_PRIVATE).edit();
                                editor.putString("dok_id", dok_id);
                                editor.putString("dok_nomi", dokon_nomi);
                                editor.putString("reg_id", reg_id);
                                editor.putString("reg_nomi", reg_nomi);
                                // commit() writes synchronously, so the chosen shop and region are
                                // stored before Tab_layout starts.
                                editor.commit();

                                Intent asosiy = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(asosiy);

                                // Mal_uzish is paired with the Mal_ulanish above on this early
                                // return as well as on the normal path below.
                                Mal_uzish();
                                return;
                            }

                        }
                    }

                    Mal_uzish();

                    final int[] dokon_son = {-1};
                    final String[] tan_dok_id = {""};
                    final String[] tan_reg_id = {""};
                    final String[] tan_reg_nomi = {""};
                    final String[] tan_dok_nomi = {""};

                    final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_buyurtma);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final RadioGroup radioGroup = dialog.findViewById(R.id.rd_group);
                    final RadioButton radio_naqt = dialog.findViewById(R.id.radio_naqt),
                            radio_perech = dialog.findViewById(R.id.radio_perech);

                    final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash),
                            btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

                    final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon),
                            txt_region = dialog.findViewById(R.id.combo_region);

                    pressroyh_lists.clear();
                    txt_dokon.setText("Дўкон номи танланг");


                    // Each radio button clears the other when it becomes checked, so at most one
                    // payment kind is checked at a time.
                    radio_naqt.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                radio_perech.setChecked(false);
                            }
                        }
                    });

                    radio_perech.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                radio_naqt.setChecked(false);
                            }
                        }
                    });

                    Mal_ulanish(Asosiy_oyna.this);

                    // Same shop query as the payment dialog, but without the debt and time
                    // columns, so the four-argument Press_royh_list constructor is used.
                    String B_SQL2 = "SELECT kon.region_id, kon.dokon_id, kon.nomi, reg.nomi FROM " + tb_dokon + " AS kon LEFT JOIN " +
                            tb_region + " AS reg ON kon.region_id = reg.region_id";
                    Cursor cursor2 = dbHelper.getData(B_SQL2);
                    if (cursor2 != null && cursor2.getCount() > 0) {
                        cursor2.moveToFirst();

                        do {
                            String reg_id = cursor2.getString(0),
                                    dok_id = cursor2.getString(1),
                                    nomi = cursor2.getString(2),
                                    reg_nomi = cursor2.getString(3);

                            if (kontrlar.indexOf(dok_id) >= 0) {
                                pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, dok_id, nomi));
                            }

                        } while (cursor2.moveToNext());
                    }

                    Mal_uzish();

                    txt_dokon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setContentView(R.layout.dialog_royh);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);

                            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                            final ListView listView = dialog.findViewById(R.id.listView);

                            btn_ortga.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        if (adapter.getCount() > 0 && i >= 0) {

                                            dokon_son[0] = i;

                                            Press_royh_list listData = adapter.getItem(i);
                                            txt_dokon.setText(listData.getNomi());
                                            tan_dok_id[0] = listData.getId();
                                            tan_reg_id[0] = listData.getReg_id();
                                            tan_reg_nomi[0] = listData.getReg_nomi();
                                            tan_dok_nomi[0] = listData.getNomi();

                                            txt_region.setText(listData.getReg_nomi());
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        XATOLIK_YOZISH(ex);
                                    }
                                }
                            });

                            EditText editText = dialog.findViewById(R.id.edt_search);
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    try {
                                        if (s.length() > 0) {
                                            String symbol = s.toString().substring(s.length() - 1);
                                            if (!symbol.equals(" "))
                                                adapter.getFilter().filter(s.toString().trim());
                                        }
                                    } catch (Exception ex) {
                                        XATOLIK_YOZISH(ex);
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });

                            dialog.show();
                        }
                    });

                    btn_chiqish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The payment kind is stored in "naqtperech" under "chek" before the
                            // shop check, so it is written even if the shop check then fails. If
                            // neither button is checked, the stored value is left unchanged.
                            if (radio_naqt.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences("naqtperech", MODE_PRIVATE).edit();
                                editor.putString("chek", "naqt");
                                editor.commit();
                            } else if (radio_perech.isChecked()) {
                                SharedPreferences.Editor editor = getSharedPreferences("naqtperech", MODE_PRIVATE).edit();
                                editor.putString("chek", "perech");
                                editor.commit();
                            }

                            try {
                                if (dokon_son[0] >= 0) {

                                    String dok_id = tan_dok_id[0],
                                            dok_nomi = tan_dok_nomi[0],
                                            reg_id = tan_reg_id[0],
                                            reg_nomi = tan_reg_nomi[0];

                                    // Same preference keys as the cart-resume path above, so both
                                    // routes into Tab_layout store the same data.
                                    SharedPreferences.Editor editor = getSharedPreferences(shared_buyurtma, MODE_PRIVATE).edit();
                                    editor.putString("dok_id", dok_id);
                                    editor.putString("dok_nomi", dok_nomi);
                                    editor.putString("reg_id", reg_id);
                                    editor.putString("reg_nomi", reg_nomi);
                                    editor.commit();

                                    Intent asosiy = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(asosiy);

                                    dialog.dismiss();
                                } else {
                                    Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                            }
                        }
                    });

                    dialog.show();

                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }
            }
        });


        // Asks for the permissions in Reg_oyna.permissions, with request code 101, only if at
        // least one is not yet granted.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, permissions);
        }

        try {
            // Each new instance starts by asking whether to refresh data. Get_mal_db shows that
            // prompt.
            Get_mal_db();
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
    }

    /**
     * Daily/menu report filter: one date, saved to shared_xisob under "sana". The radio button
     * picks the target: Kunlik if radio_xisobot_kun is checked, otherwise Menu_xisob.
     */
    private void Show_dialog_kunlik() {
        try {

            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_xisobot_oyna);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash),
                    btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

            final RadioButton radio_xisobot_kun = dialog.findViewById(R.id.radio_xisobot_kun);
            txt_sana = dialog.findViewById(R.id.txt_sana);
            Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);
            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // showDialog calls onCreateDialog only the first time an id is used and then
                    // reuses that dialog. So the picker opens on the date it was created with, or
                    // the date last chosen in it.
                    showDialog(DatePicker_umumiy);
                }
            });

            // Starts the field at today's date, in the same pattern the date listeners write.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String sana = simpleDateFormat.format(calendar.getTime());
            txt_sana.setText(sana);


            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // This local day_x shadows the int field and holds the date text shown in
                        // the dialog.
                        String day_x = txt_sana.getText().toString();

                        SharedPreferences.Editor editor = getSharedPreferences(shared_xisob, MODE_PRIVATE).edit();
                        editor.putString("sana", day_x);
                        editor.commit();

                        if (radio_xisobot_kun.isChecked()) {
                            Intent asosiy = new Intent(Asosiy_oyna.this, Kunlik.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(asosiy);
                        } else {
                            Intent asosiy = new Intent(Asosiy_oyna.this, Menu_xisob.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(asosiy);
                        }

                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
            });

            dialog.show();

        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
    }

    /**
     * Reconciliation filter: a shop plus a start and end date. On save it commits the choice to
     * shared_akt_sverka, writes a '#'-joined query to "byrtma", and opens XisobotFragment.
     */
    private void Show_dialog_akt_sverka() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_xisobot_akt_sverka);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final Button btn_xis_saqlash = dialog.findViewById(R.id.btn_xis_saqlash),
                    btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final TextView txt_region = dialog.findViewById(R.id.combo_region), txt_dokon = dialog.findViewById(R.id.combo_dokon);

            final int[] dokon_son = {-1};
            final String[] tanlang_dok_id = {""};
            final String[] tanlang_reg_id = {""};
            final String[] tanlang_reg_nomi = {""};
            final String[] tanlang_dok_nomi = {""};

            final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);
            Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            // The end-date fields also start at today, so both date fields open on today's date.
            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);
            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(DatePicker_umumiy);
                }
            });

            txt_sana2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(DatePicker_umumiy2);
                }
            });

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String sana = simpleDateFormat.format(calendar.getTime());
            txt_sana.setText(sana);
            txt_sana2.setText(sana);


            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
            });

            pressroyh_lists.clear();

            txt_dokon.setText("Дўкон номи танланг");

            String B_SQL;

            Mal_ulanish(Asosiy_oyna.this);

            // Reads qarzi and vaqti as well, but this dialog only uses the region, id and name
            // columns.
            B_SQL = "SELECT kon.region_id, kon.dokon_id, kon.nomi, kon.qarzi, kon.vaqti, reg.nomi FROM " + tb_dokon + " AS kon LEFT JOIN " +
                    tb_region + " AS reg ON kon.region_id = reg.region_id";

            Cursor cursor = dbHelper.getData(B_SQL);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String reg_id = cursor.getString(0),
                            dok_id = cursor.getString(1),
                            nomi = cursor.getString(2),
                            qarzi = cursor.getString(3),
                            reg_nomi = cursor.getString(5);

                    // As in the other shop dialogs, only ids listed in kontrlar are offered.
                    if (kontrlar.indexOf(dok_id) >= 0) {
                        pressroyh_lists.add(new Press_royh_list(reg_id, reg_nomi, dok_id, nomi));
                    }

                } while (cursor.moveToNext());
            }

            Mal_uzish();

            txt_dokon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                    final ListView listView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh, pressroyh_lists);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {

                                dokon_son[0] = i;

                                Press_royh_list listData = adapter.getItem(i);
                                txt_dokon.setText(listData.getNomi());
                                tanlang_dok_id[0] = listData.getId();
                                tanlang_reg_id[0] = listData.getReg_id();
                                tanlang_reg_nomi[0] = listData.getReg_nomi();
                                tanlang_dok_nomi[0] = listData.getNomi();

                                txt_region.setText(listData.getReg_nomi());
                                dialog.dismiss();
                            }
                        }
                    });


                    EditText editText = dialog.findViewById(R.id.edt_search);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0) {
                                String symbol = s.toString().substring(s.length() - 1);
                                if (!symbol.equals(" "))
                                    adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                }
            });

            btn_xis_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the position marker is checked here. An empty shop id would still
                        // pass.
                        if (dokon_son[0] >= 0) {

                            String dok_id = tanlang_dok_id[0], dok_nomi = tanlang_dok_nomi[0],
                                    reg_id = tanlang_reg_id[0], reg_nomi = tanlang_reg_nomi[0];

                            try {

                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

                                // The texts are parsed with the same dd.MM.yyyy pattern they were
                                // written in.
                                Date strDate = sdf.parse(txt_sana.getText().toString());
                                // before() is strict, so equal dates pass and only an end date
                                // earlier than the start is rejected. For example, start on the
                                // 10th and end on the 9th shows the toast; both on the 10th
                                // continues.
                                if (sdf.parse(txt_sana2.getText().toString()).before(strDate)) {
                                    Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                String sana1 = txt_sana.getText().toString(),
                                        sana2 = txt_sana2.getText().toString();

                                SharedPreferences.Editor editor = getSharedPreferences(shared_akt_sverka, MODE_PRIVATE).edit();
                                editor.putString("sana1", sana1);
                                editor.putString("sana2", sana2);
                                editor.putString("reg_id", reg_id);
                                editor.putString("reg_nomi", reg_nomi);
                                editor.putString("dok_id", dok_id);
                                editor.putString("dok_nomi", dok_nomi);
                                editor.commit();

                                SharedPreferences.Editor editor2 = getSharedPreferences("byrtma", MODE_PRIVATE).edit();
                                // One string in the form start#end#shopId, holding the two
                                // dd.MM.yyyy texts and the shop id in that order.
                                editor2.putString("savol1", sana1 + "#" + sana2 + "#" + dok_id);
                                editor2.commit();

                                try {
                                    Intent asosiy = new Intent(Asosiy_oyna.this, XisobotFragment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(asosiy);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            catch (ParseException ignored) {
                            }

                        } else {
                            Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
            });

            dialog.show();

        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
    }

    /**
     * Debtor report filter: a region spinner, a group spinner filled from tb_menu, and a date
     * range. On save the dates and region go to shared_debit_sverka and Debitor_oyna opens.
     */
    private void Show_dialog_debitor_sverka() {
        try {

            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_xisobot_debit_kredit);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash),
                    btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

            final Spinner combo_region = dialog.findViewById(R.id.combo_region),
                    combo_gruppa = dialog.findViewById(R.id.combo_gruppa);
            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);

            // Rebuilds the shared region lists with the same regionlar filter as onResume, so the
            // order button's region lookup still sees the same allowed regions.
            region_list.clear();
            region_id_list.clear();

            // Reads by position. Column 1 is region_id and column 2 is the name, matching the Id,
            // region_id, nomi order of the INSERT in Get_data.
            String B_SQL = "SELECT * FROM " + tb_region;

            Mal_ulanish(Asosiy_oyna.this);

            Cursor cursor = dbHelper.getData(B_SQL);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String data = cursor.getString(1),
                            data1 = cursor.getString(2);
                    if (regionlar.indexOf(data) >= 0) {
                        region_id_list.add(data);
                        region_list.add(data1);
                    }

                } while (cursor.moveToNext());
            }

            Mal_uzish();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Asosiy_oyna.this, R.layout.spin_item, region_list);
            adapter.setDropDownViewResource(R.layout.spin_item);
            combo_region.setAdapter(adapter);

            menu_nomi_list.clear();
            menu_id_list.clear();

            // The placeholder keeps position 0 of the spinner meaning "not chosen", with an empty
            // id, and keeps both menu lists aligned with the spinner's positions.
            menu_id_list.add("");
            menu_nomi_list.add("Танланг");

            Mal_ulanish(Asosiy_oyna.this);

            // Column 1 is menu_id and column 2 is the name, per the select list.
            B_SQL = "SELECT Id,menu_id,nomi,soni FROM " + tb_menu;
            cursor = dbHelper.getData(B_SQL);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String data = cursor.getString(1),
                            data1 = cursor.getString(2);

                    menu_id_list.add(data);
                    menu_nomi_list.add(data1);

                } while (cursor.moveToNext());
            }

            Mal_uzish();

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(Asosiy_oyna.this, R.layout.spin_item, menu_nomi_list);
            adapter2.setDropDownViewResource(R.layout.spin_item);
            combo_gruppa.setAdapter(adapter2);

            Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);
            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(DatePicker_umumiy);
                }
            });

            txt_sana2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(DatePicker_umumiy2);
                }
            });

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String sana = simpleDateFormat.format(calendar.getTime());
            txt_sana.setText(sana);
            txt_sana2.setText(sana);


            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
            });

            combo_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // A spinner whose adapter has no items reports -1 (no selection). If
                        // either spinner reports -1, the snackbar is shown instead of continuing.
                        int region = combo_gruppa.getSelectedItemPosition(),
                                gruppa = combo_region.getSelectedItemPosition();

                        if (region >= 0 && gruppa >= 0) {

                            // Id and name are read at the same spinner position from the parallel
                            // region lists, so they belong to the same region.
                            String reg_id = region_id_list.get(combo_region.getSelectedItemPosition()),
                                    reg_nomi = region_list.get(combo_region.getSelectedItemPosition());

                            // The dates are shown as dd.MM.yyyy, so they are parsed in the same pattern
                            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

                            try {
                                Date strDate = sdf.parse(txt_sana.getText().toString());
                                if (sdf.parse(txt_sana2.getText().toString()).before(strDate)) {
                                    Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                String sana1 = txt_sana.getText().toString(),
                                        sana2 = txt_sana2.getText().toString();

                                SharedPreferences.Editor editor = getSharedPreferences(shared_debit_sverka, MODE_PRIVATE).edit();
                                editor.putString("sana1", sana1);
                                editor.putString("sana2", sana2);
                                editor.putString("reg_id", reg_id);
                                editor.putString("reg_nomi", reg_nomi);
                                editor.commit();

                                Intent asosiy = new Intent(Asosiy_oyna.this, Debitor_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(asosiy);
                            } catch (ParseException ignored) {
                            }

                        } else {
                            Snackbar.make(btn_chiqish, "Илтимос регион ва дўкон номини танланг!", Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
    }

    /**
     * Called by showDialog for id 1 or 2. It creates a picker that starts at the current date and
     * wires it to the matching listener. Any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DatePicker_umumiy) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, dpickerListener, year, month, day);

        }
        if (id == DatePicker_umumiy2) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, dpickerListener2, year, month, day);

        }
        return null;
    }

    /**
     * Set by the first back press and cleared 800 ms later by a posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press while the flag is set leaves the screen. For example, presses at 0 ms and
        // 500 ms exit; presses at 0 ms and 900 ms only show the hint again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Snackbar.make(btn_buyurtma, "Илтимос чиқиш учун икки марта ортга тугмасини босинг!", Snackbar.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 800);
    }

    /**
     * Refreshes the three badges from the database. Each badge is touched only while its static
     * view reference is non-null, that is, while a main screen exists. Other screens can call it
     * with their own Context.
     */
    public static void get_kor_soni(Context ctx) {
        try {
            String B_SQL;
            Cursor cursor;

            if (txt_korzina_soni_asos != null) {
                Mal_ulanish(ctx);

                // Counts cart rows not yet saved as an order. The cart badge is hidden when the
                // count is zero.
                B_SQL = "SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 0";

                cursor = dbHelper.getData(B_SQL);
                if (cursor != null && cursor.getCount() > 0) {
                    txt_korzina_soni_asos.setVisibility(View.VISIBLE);
                    txt_korzina_soni_asos.setText(String.format("%s", cursor.getCount()));
                } else
                    txt_korzina_soni_asos.setVisibility(View.GONE);

                // The cursor is closed before Mal_uzish, as in the two blocks below.
                if (cursor != null) cursor.close();
                Mal_uzish();
            }

            if (txt_buyurtma_soni != null) {
                Mal_ulanish(ctx);

                // GROUP BY zakaz_raqam counts orders, not rows. For example, five saved rows
                // spread over two order numbers show "2".
                B_SQL = "SELECT * FROM " + tb_zakaz + " WHERE saqlandi = 1 GROUP BY zakaz_raqam";

                cursor = dbHelper.getData(B_SQL);
                if (cursor != null && cursor.getCount() > 0) {
                    txt_buyurtma_soni.setVisibility(View.VISIBLE);
                    txt_buyurtma_soni.setText(String.format("%s", cursor.getCount()));
                } else {
                    // Unlike the cart badge, this badge stays visible and shows "0" when empty.
                    // The history button checks for exactly that text.
                    txt_buyurtma_soni.setVisibility(View.VISIBLE);
                    txt_buyurtma_soni.setText("0");
                }

                if (cursor != null) cursor.close();
                Mal_uzish();
            }

            if (txt_tolov_soni != null) {
                Mal_ulanish(ctx);

                // Counts every payment row, sent or not, because sending only sets jonagan = 1 and
                // leaves the row in place.
                B_SQL = "SELECT * FROM " + tb_tolov;

                cursor = dbHelper.getData(B_SQL);
                if (cursor != null && cursor.getCount() > 0) {
                    txt_tolov_soni.setVisibility(View.VISIBLE);
                    txt_tolov_soni.setText(String.format("%s", cursor.getCount()));
                } else {
                    txt_tolov_soni.setVisibility(View.VISIBLE);
                    txt_tolov_soni.setText("0");
                }

                if (cursor != null) cursor.close();
                Mal_uzish();
            }

        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }
    }

    /**
     * Runs on each return to the screen: starts Splash.Check_update, reloads the profile, rebuilds
     * the allowed regions, shows cached totals if they are from today, and refreshes the badges.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            String B_SQL = "";

            new Splash.Check_update(this).execute();


            // Column order is user_id, regionlar, kontrlar, fio. LIMIT 1 means a single profile
            // row is read.
            B_SQL = "SELECT user_id, regionlar, kontrlar, fio FROM " + tb_konstanta + " LIMIT 1";

            Mal_ulanish(Asosiy_oyna.this);

            Cursor cursor = dbHelper.getData(B_SQL);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    user_idsi = cursor.getString(0);

                    String couns = cursor.getString(1),
                            counst = cursor.getString(2),
                            counsty = cursor.getString(3);

                    txt_ismi = counsty;

                    // Colon-separated ids become fixed-size lists. For example, "12:15:7" gives
                    // ["12", "15", "7"]. An empty string keeps the previous list.
                    if (!couns.equals("")) {
                        regionlar = Arrays.asList(couns.split(":"));
                    }

                    if (!counst.equals("")) {
                        kontrlar = Arrays.asList(counst.split(":"));
                    }

                } while (cursor.moveToNext());
            }

            Mal_uzish();


            region_list.clear();
            region_id_list.clear();


            B_SQL = "SELECT * FROM " + tb_region;

            Mal_ulanish(Asosiy_oyna.this);

            cursor = dbHelper.getData(B_SQL);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String data = cursor.getString(1),
                            data1 = cursor.getString(2);
                    // Keeps only the regions whose id appears in the profile's regionlar list.
                    if (regionlar.indexOf(data) >= 0) {
                        region_id_list.add(data);
                        region_list.add(data1);
                    }

                } while (cursor.moveToNext());
            }

            SharedPreferences prefs = getSharedPreferences(shared_by_tl, MODE_PRIVATE);
            // If shared_by_tl is empty, the totals default to "0" and the time text to the prompt
            // to refresh.
            buyurtma = prefs.getString("byrtm", "0");
            tolov = prefs.getString("tlv", "0");
            vaqti = prefs.getString("vaqti", "Янгиланг");

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String sana = simpleDateFormat.format(calendar.getTime());

            // The cached totals are shown only while the stored time text begins with today's date
            // in dd.MM.yyyy. Otherwise both totals show "0" and the refresh prompt replaces the
            // time.
            if (vaqti.startsWith(sana)) {
                txt_vaqti.setText(vaqti);

                if (!tolov.equals("")) {
                    try {
                        txt_bugungi_tolov.setText(Decimal_formatter.getDecimalFormattedString(tolov));
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                        txt_bugungi_tolov.setText(tolov);
                    }

                } else {
                    txt_bugungi_tolov.setText("0");
                }

                if (!buyurtma.equals("")) {
                    try {
                        txt_bugungi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(buyurtma));
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                        txt_bugungi_buyurtma.setText(buyurtma);
                    }
                } else {
                    txt_bugungi_buyurtma.setText("0");
                }
            } else {
                txt_bugungi_buyurtma.setText("0");
                txt_bugungi_tolov.setText("0");
                txt_vaqti.setText("Янгиланг");
            }

            txt_ism.setText(txt_ismi);
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }

        // Runs outside the try, so the badges are refreshed even when reading the profile or
        // totals throws.
        get_kor_soni(this);
    }

    /**
     * Drops the static references to this activity and its badges, unless a newer instance has
     * already taken them over, so a destroyed screen is not kept alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (asosiy_oyna == this) {
            asosiy_oyna = null;
            txt_korzina_soni_asos = txt_tolov_soni = txt_buyurtma_soni = null;
        }
    }


    /**
     * Full sync, run off the UI thread. When online it does these steps in order: send unsent
     * payments, fetch an order number if none is stored, send queued orders (or reload the user
     * id), replace goods, menu, regions and shops, then fetch the profile. Returns "inter" when
     * offline, "no" if the profile fetch fails, "no_c" if the account is blocked, otherwise "ok".
     * A failed earlier step is passed to XATOLIK_YOZISH and does not stop the later ones.
     */
    private class Get_data extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogsa;
        Context ctx;
        /**
         * The stored order number, or 0. olindi becomes true only when this run got a number from
         * the server, and only then does onPostExecute store it.
         */
        int zakaz_raqami = 0;
        boolean olindi = false;
        String Id,
                zakaz_id,
                zakaz_raqam,
                dok_id,
                zakaz_txt,
                user_id = "",
                fio = "",
                tel = "",
                parol = "",
                huquqi = "",
                naqd = "",
                perech = "",
                optom = "",
                nasiya = "",
                brend_idlar = "",
                holati = "",
                regionlar_idlar = "",
                kontrlar_idlar = "";

        private Get_data(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            try {

                // Read on the UI thread before doInBackground starts. A value of 0 means no order
                // number is stored yet.
                zakaz_raqami = ctx.getSharedPreferences(zakaz_raqam_cons, MODE_PRIVATE).getInt("zakaz", 0);

                tolov = "";
                buyurtma = "";
                vaqti = "";

                // Emptied so the region download can refill them. If that download fails, they
                // stay empty until the next onResume rebuilds them.
                region_list.clear();
                region_id_list.clear();

                progressDialogsa = new ProgressDialog(ctx);
                progressDialogsa.setTitle("");
                progressDialogsa.setCancelable(false);
                progressDialogsa.setCanceledOnTouchOutside(false);
                progressDialogsa.setMessage("Маълумот юкланмоқда...");
                progressDialogsa.show();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {
            if (progressDialogsa != null) {
                // Shows the step messages that doInBackground passes to publishProgress, such as
                // the count of items being sent.
                progressDialogsa.setMessage("" + text[0]);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String B_SQL = "";

            Cursor cursor;

            // Mal_ulanish comes before the online check. The matching Mal_uzish is in
            // onPostExecute.
            Mal_ulanish(ctx);

            if (Splash.isOnline(ctx)) {

                try {

                    // Payments not yet sent. Both flags must be 0.
                    B_SQL = "SELECT Id, region_id, dokon_id, summa, vaqti,izox FROM " + tb_tolov + " WHERE yuklandi = 0 AND jonagan = 0";

                    cursor = dbHelper.getData(B_SQL);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        publishProgress("Тўловлар жўнатилмоқда...(" + cursor.getCount() + " та )");

                        do {

                            String id = cursor.getString(0),
                                    region_id = cursor.getString(1),
                                    dok_id = cursor.getString(2),
                                    summa = cursor.getString(3),
                                    vaqti = cursor.getString(4),
                                    izx = cursor.getString(5).replace("\n", " ");

                            try {

                                String result = "";
                                String urlString = Splash.getBaseUrl() + Endpoints.in_tlv + Endpoints.php + "?&us_id=" + Reg_oyna.urlEncode(user_idsi) + "&reg_id=" + Reg_oyna.urlEncode(region_id)
                                        + "&dok_id=" + Reg_oyna.urlEncode(dok_id) + "&summa=" + Reg_oyna.urlEncode(summa) + "&vaqti=" + Reg_oyna.urlEncode(vaqti) + "&izox=" + Reg_oyna.urlEncode(izx.replace("'", "`"));

                                try {
                                    result = Reg_oyna.downloadText(urlString);
                                } catch (Exception ex) {
                                    XATOLIK_YOZISH(ex);
                                }

                                // Any answer other than null, empty, "no" or "no_c" counts as
                                // accepted. Only then is the row marked jonagan = 1, so a failed
                                // payment is retried by the next sync.
                                if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {

                                    try {
                                        // Обновление, если данные загрузились
                                        B_SQL = "UPDATE " + tb_tolov + " SET jonagan = 1 WHERE Id = " + DatabaseUtils.sqlEscapeString(id);

                                        dbHelper.queryData(B_SQL);

                                    } catch (Exception ex) {
                                        XATOLIK_YOZISH(ex);
                                    }
                                }

                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                            }

                        } while (cursor.moveToNext());
                    }

                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }

                // An order number is requested only when none is stored. A non-numeric answer
                // fails parseInt, which leaves 0 and olindi false.
                if (zakaz_raqami == 0) {
                    try {

                        String result = "";

                        String urlString = Splash.getBaseUrl() + Endpoints.gt_z_raqam + Endpoints.php + "?&us_id=" + Reg_oyna.urlEncode(user_idsi);
                        try {
                            result = Reg_oyna.downloadText(urlString);
                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex);
                        }

                        if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {

                            try {
                                zakaz_raqami = Integer.parseInt(result);
                                olindi = true;
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                            }

                        }

                    } catch (Exception ex) {
                        try {
                            XATOLIK_YOZISH(ex);
                        } catch (Exception ex1) {
                            XATOLIK_YOZISH(ex1);
                        }
                    }
                }


                // With a known user id, the queued orders are sent. Without one, this step only
                // reloads the id from tb_konstanta, so the later requests in this run carry it.
                if (!user_idsi.equals("")) {

                    try {

                        Mal_ulanish(ctx);

                        B_SQL = "SELECT * FROM " + tb_zakaz_jonatishga;

                        cursor = dbHelper.getData(B_SQL);

                        if (cursor != null && cursor.getCount() > 0) {
                            publishProgress("Буюртмалар жўнатилмоқда..(" + cursor.getCount() + " та )");
                            cursor.moveToFirst();
                            do {
                                // SELECT * is read by position: 0 Id, 1 order id, 2 order number,
                                // 3 shop id, 4 order payload text.
                                Id = cursor.getString(0);
                                zakaz_id = cursor.getString(1);
                                zakaz_raqam = cursor.getString(2);
                                dok_id = cursor.getString(3);
                                zakaz_txt = cursor.getString(4);

                                try {
                                    String result = "";
                                    String urlString = Splash.getBaseUrl() + Endpoints.in_zakaz + Endpoints.php + "?&us_id=" + Reg_oyna.urlEncode(user_idsi) + "&dok_id=" + Reg_oyna.urlEncode(dok_id)
                                            + "&malumot=" + Reg_oyna.urlEncode(zakaz_txt) + "&z_raqam=" + Reg_oyna.urlEncode(zakaz_raqam) + "&zak_id=" + Reg_oyna.urlEncode(zakaz_id);

                                    try {
                                        result = Reg_oyna.downloadText(urlString);
                                    } catch (Exception ex) {
                                        XATOLIK_YOZISH(ex);
                                    }

                                    // On success, every tb_zakaz row with this order number is
                                    // marked sent, and only this order's row leaves the
                                    // tb_zakaz_jonatishga queue, so a later order that fails stays
                                    // queued for the next try.
                                    if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                                        // Обновление, если данные загрузились
                                        B_SQL = "UPDATE " + tb_zakaz + " SET jonagan = 1 WHERE zakaz_raqam = " + DatabaseUtils.sqlEscapeString(zakaz_raqam);

                                        dbHelper.queryData(B_SQL);

                                        // Deleting the table's row from sqlite_sequence restarts
                                        // its AUTOINCREMENT ids at 1 once the queue is empty.
                                        String sql = "DELETE FROM sqlite_sequence WHERE name='" + tb_zakaz_jonatishga + "'";

                                        // Removes the sent order from the queue by its Id, bound
                                        // as a parameter.
                                        dbHelper.getWritableDatabase().delete(tb_zakaz_jonatishga, "Id = ?", new String[]{Id});
                                        dbHelper.queryData(sql);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } while (cursor.moveToNext());
                        }

                        Mal_uzish();


                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                } else {
                    B_SQL = "SELECT user_id FROM " + tb_konstanta + " LIMIT 1";

                    cursor = dbHelper.getData(B_SQL);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            user_idsi = cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                }

                try {
                    String result = "";
                    // The goods list takes no parameters. The table is replaced only if the answer
                    // is usable.
                    String urlString = Splash.getBaseUrl() + Endpoints.gt_tvr + Endpoints.php;

                    try {
                        result = Reg_oyna.downloadText(urlString);
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }

                    if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                        // The table is emptied only once a usable answer has arrived, so a failed
                        // download keeps the stored goods. After this step it holds only what this
                        // answer supplied.
                        B_SQL = "DELETE FROM " + tb_tovar;
                        String sql = "DELETE FROM sqlite_sequence WHERE name='" + tb_tovar + "'";

                        dbHelper.queryData(B_SQL);
                        dbHelper.queryData(sql);

                        try {

                            // Rows are separated by '~'. String.split drops trailing empty pieces,
                            // so "a~b~" gives 2 rows and the progress count shows 2.
                            String[] Tovar_satirlari = result.split("~");

                            publishProgress("Товарлар юкланмоқда...(" + Tovar_satirlari.length + " та )");

                            if (Tovar_satirlari.length > 0) {

                                dbHelper.add_tovar_trans(Tovar_satirlari);

                            }

                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex);
                        }
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }

                try {

                    String result = "";
                    String urlString = Splash.getBaseUrl() + Endpoints.gt_mnu + Endpoints.php;
                    try {
                        result = Reg_oyna.downloadText(urlString);
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }

                    if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                        // The menu is replaced the same way as the goods: cleared only after a
                        // usable answer, then bulk-inserted through add_menu_trans.
                        B_SQL = "DELETE FROM " + tb_menu;
                        String sql = "DELETE FROM sqlite_sequence WHERE name='" + tb_menu + "'";

                        dbHelper.queryData(B_SQL);
                        dbHelper.queryData(sql);

                        try {
                            String[] Menu_satirlari = result.split("~");
                            publishProgress("Меню юкланмоқда...(" + Menu_satirlari.length + " та )");

                            if (Menu_satirlari.length > 0) {

                                dbHelper.add_menu_trans(Menu_satirlari);

                            }

                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex);
                        }
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }

                try {

                    String result = "";
                    // Regions are requested for this user's id. The table is cleared only after a
                    // usable answer.
                    String urlString = Splash.getBaseUrl() + Endpoints.gt_rgn + Endpoints.php + "?id=" + Reg_oyna.urlEncode(user_idsi);
                    try {
                        result = Reg_oyna.downloadText(urlString);
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }

                    if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                        B_SQL = "DELETE FROM " + tb_region;
                        String sql = "DELETE FROM sqlite_sequence WHERE name='" + tb_region + "'";

                        dbHelper.queryData(B_SQL);
                        dbHelper.queryData(sql);

                        try {
                            String[] Region_satirlari = result.split("~");

                            publishProgress("Регионлар юкланмоқда...(" + Region_satirlari.length + " та )");

                            if (Region_satirlari.length > 0) {
                                for (int k = 0; k < Region_satirlari.length; k++) {
                                    String region_tovar = Region_satirlari[k];

                                    if (region_tovar.equals("")) {
                                        continue;
                                    }

                                    try {

                                        // Fields are separated by '^'. Field 1 is the region id
                                        // and field 2 the name, and rows with fewer than three
                                        // fields are skipped. In the name, quotes become backticks
                                        // and line breaks become spaces.
                                        String[] region_mxs = region_tovar.split("\\^");

                                        if (region_mxs.length > 2) {
                                            String reg_id = "", nomi = "";
                                            reg_id = region_mxs[1];
                                            nomi = region_mxs[2].replace("'", "`").replace("\"", "`").replace("\n", " ");

                                            try {
                                                // Id is NULL, so SQLite assigns a new row id. The
                                                // region id and name are bound as parameters.
                                                B_SQL = "INSERT INTO " + tb_region + " (Id, region_id, nomi) VALUES (NULL, ?, ?)";

                                                dbHelper.queryData(reg_id, nomi, B_SQL);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            try {
                                                // The in-memory lists take every downloaded region.
                                                // onResume rebuilds them with the regionlar filter.
                                                region_id_list.add(reg_id);
                                                region_list.add(nomi);
                                            } catch (Exception ex) {
                                                XATOLIK_YOZISH(ex);
                                            }

                                        }


                                    } catch (Exception ex) {
                                        XATOLIK_YOZISH(ex);
                                    }

                                }
                            }

                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex);
                        }
                    }

                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }

                try {
                    String result = "";
                    String urlString = Splash.getBaseUrl() + Endpoints.gt_dkn + Endpoints.php + "?user=" + Reg_oyna.urlEncode(user_idsi);

                    try {
                        result = Reg_oyna.downloadText(urlString);
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }


                    // Shops are replaced like the regions. This also resets every stored shop debt
                    // to whatever the new rows carry.
                    if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                        B_SQL = "DELETE FROM " + tb_dokon;
                        String sql = "DELETE FROM sqlite_sequence WHERE name='" + tb_dokon + "'";

                        dbHelper.queryData(B_SQL);
                        dbHelper.queryData(sql);

                        try {
                            String[] Dokon_satirlari = result.split("~");

                            publishProgress("Дўконлар юкланмоқда...(" + Dokon_satirlari.length + " та )");

                            if (Dokon_satirlari.length > 0) {

                                dbHelper.add_dokon_trans(Dokon_satirlari);

                            }
                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex);
                        }
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                }


                try {
                    String result;
                    // Profile check. If downloadText throws, result becomes "" and the step
                    // returns "no".
                    String urlString = Splash.getBaseUrl() + Endpoints.gt_usr + Endpoints.php + "?id=" + Reg_oyna.urlEncode(user_idsi);
                    try {
                        result = Reg_oyna.downloadText(urlString);
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                        result = "";
                    }

                    if (result != null && !result.equals("") && !result.equals("no")) {

                        // "no_c" from the server ends the run as blocked, and onPostExecute then
                        // writes holati "0" into tb_konstanta.
                        if (result.equals("no_c")) {
                            holati = "0";
                            return "no_c";
                        } else {
                            try {
                                String[] visitor_satirlari = result.split("~");

                                if (visitor_satirlari.length > 0) {

                                    // Only the first '~' row is used. It needs at least 12 '^'
                                    // fields, and field 12 (brend_idlar) may be missing. For
                                    // example, exactly 12 fields leave brend_idlar empty.
                                    String[] satirlari = visitor_satirlari[0].split("\\^");

                                    if (satirlari.length > 11) {

                                        user_id = satirlari[0];
                                        fio = satirlari[1].replace("'", "`").replace("\"", "`");
                                        tel = satirlari[2];
                                        parol = satirlari[3];
                                        huquqi = satirlari[4];
                                        holati = satirlari[5];
                                        regionlar_idlar = satirlari[6];
                                        kontrlar_idlar = satirlari[7];
                                        naqd = satirlari[8];
                                        perech = satirlari[9];
                                        optom = satirlari[10];
                                        nasiya = satirlari[11];
                                        brend_idlar = satirlari.length > 12 ? satirlari[12] : "";

                                        // Any status other than "1" ends the run as blocked after
                                        // the other fields have been read, so onPostExecute still
                                        // saves them.
                                        if (!holati.equals("1")) {
                                            return "no_c";
                                        }
                                    }

                                } else {
                                    holati = "0";
                                }
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                                holati = "0";
                            }
                        }
                    } else {
                        holati = "0";
                        return "no";
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                    holati = "0";
                    return "no";
                }

            } else {
                // Offline: nothing is sent or downloaded, and the Mal_ulanish above is still
                // matched by Mal_uzish in onPostExecute.
                return "inter";
            }

            return "ok";
        }

        /**
         * Runs on the UI thread. It closes the progress dialog, adopts the downloaded id lists,
         * saves the profile, stores a newly fetched order number, reports the result and refreshes
         * the badges.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressDialogsa != null) {
                    progressDialogsa.dismiss();
                }

                String B_SQL;

                // Only non-empty profile strings replace the lists, so a run without a profile
                // keeps the current filters.
                if (!regionlar_idlar.equals("")) {
                    regionlar = Arrays.asList(regionlar_idlar.split(":"));
                }

                if (!kontrlar_idlar.equals("")) {
                    kontrlar = Arrays.asList(kontrlar_idlar.split(":"));
                }

                // Runs for every result but "no" and "inter", which bring no profile, so the
                // stored one stays. Fields not parsed in this run are written with their initial
                // values.
                B_SQL = "UPDATE " + tb_konstanta + " SET telefon = ?, parol = ?, fio = ?, huquqi = ?, holati = ?, regionlar = ?, kontrlar = ?, naqd = ?, perech = ?, optom = ?, nasiya = ?, brend_idlar = ?";

                if (!result.equals("no") && !result.equals("inter"))
                    dbHelper.queryData(tel, parol, fio, huquqi, holati, regionlar_idlar, kontrlar_idlar, naqd, perech, optom, nasiya, brend_idlar, B_SQL);

                Mal_uzish();

                // Stores the number only when it came from the server in this run. A number
                // already stored is not rewritten.
                if (zakaz_raqami != 0 && olindi) {
                    SharedPreferences.Editor editor = getSharedPreferences(zakaz_raqam_cons, MODE_PRIVATE).edit();
                    editor.putInt("zakaz", zakaz_raqami);
                    editor.commit();
                }

                if (result.equals("no")) {
                    Snackbar.make(btn_buyurtma, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT).show();
                } else if (result.equals("inter")) {
                    Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                } else if (result.equals("no_c")) {
                    // A blocked account leaves the main screen: Dastur_blok opens and this
                    // activity finishes.
                    Intent asosiy = new Intent(ctx, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(asosiy);
                    finish();
                } else {
                    Snackbar.make(btn_buyurtma, "Муваффақиятли юкланди!", Snackbar.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }

            // Runs after the try, so the badges are refreshed whatever the result was.
            get_kor_soni(ctx);

        }
    }

    /**
     * Lighter sync: it fetches an order number if needed, sends the queued orders and checks the
     * profile. Unlike Get_data, it sends no payments, downloads no goods, menu, regions or shops,
     * and leaves the region lists and cached totals untouched. It returns the same result codes.
     */
    private class Upl_data extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogsa;
        Context ctx;
        int zakaz_raqami = 0;
        boolean olindi = false;
        String Id = "",
                zakaz_id = "",
                zakaz_raqam = "",
                dok_id = "",
                zakaz_txt = "",
                user_id = "",
                fio = "",
                tel = "",
                parol = "",
                huquqi = "",
                naqd = "",
                perech = "",
                optom = "",
                nasiya = "",
                brend_idlar = "",
                holati = "",
                regionlar_idlar = "",
                kontrlar_idlar = "";

        private Upl_data(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {

            try {
                // Read on the UI thread. A value of 0 means this run asks the server for a number
                // first.
                zakaz_raqami = ctx.getSharedPreferences(zakaz_raqam_cons, MODE_PRIVATE).getInt("zakaz", 0);

                progressDialogsa = new ProgressDialog(ctx);
                progressDialogsa.setTitle("");
                progressDialogsa.setCancelable(false);
                progressDialogsa.setCanceledOnTouchOutside(false);
                progressDialogsa.setMessage("Маълумот юкланмоқда...");
                progressDialogsa.show();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            Mal_ulanish(ctx);

            // Offline returns "inter" straight away. The Mal_ulanish above is matched by Mal_uzish
            // in onPostExecute.
            if (Splash.isOnline(ctx)) {

                if (zakaz_raqami == 0) {
                    try {
                        String result = "";
                        String urlString = Splash.getBaseUrl() + Endpoints.gt_z_raqam + Endpoints.php + "?&us_id=" + Reg_oyna.urlEncode(user_idsi);
                        try {
                            result = Reg_oyna.downloadText(urlString);
                        } catch (Exception ex) {
                            XATOLIK_YOZISH(ex);
                        }

                        if (result != null && !result.equals("") && !result.equals("no_c") && !result.equals("no")) {
                            try {
                                zakaz_raqami = Integer.parseInt(result);
                                olindi = true;
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                            }
                        }

                    } catch (Exception ex) {
                        try {
                            XATOLIK_YOZISH(ex);
                        } catch (Exception ex1) {
                            XATOLIK_YOZISH(ex1);
                        }
                    }
                }

                if (!user_idsi.equals("")) {

                    try {
                        Mal_ulanish(ctx);

                        String B_SQL = "SELECT * FROM " + tb_zakaz_jonatishga;

                        Cursor cursor = dbHelper.getData(B_SQL);

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                // Columns are read by position, as in Get_data.
                                Id = cursor.getString(0);
                                zakaz_id = cursor.getString(1);
                                zakaz_raqam = cursor.getString(2);
                                dok_id = cursor.getString(3);
                                zakaz_txt = cursor.getString(4);

                                try {
                                    String result = "";
                                    String urlString = Splash.getBaseUrl() + Endpoints.in_zakaz + Endpoints.php + "?&agent_id=" + Reg_oyna.urlEncode(user_idsi) + "&kontr_id=" + Reg_oyna.urlEncode(dok_id)
                                            + "&malumot=" + Reg_oyna.urlEncode(zakaz_txt) + "&zakaz_raqam=" + Reg_oyna.urlEncode(zakaz_raqam) + "&zak_id=" + Reg_oyna.urlEncode(zakaz_id);

                                    try {
                                        result = Reg_oyna.downloadText(urlString);
                                    } catch (Exception ex) {
                                        XATOLIK_YOZISH(ex);
                                    }

                                    // An empty body, "no" or "no_c" leaves the order queued for
                                    // the next try; on success only this order's row leaves the
                                    // queue.
                                    if (result != null && !result.equals("") && !result.equals("no") && !result.equals("no_c")) {
                                        // Обновление, если данные загрузились
                                        B_SQL = "UPDATE " + tb_zakaz + " SET jonagan = 1 WHERE zakaz_raqam = " + DatabaseUtils.sqlEscapeString(zakaz_raqam);

                                        // Marks every cart row with this order number as sent. The
                                        // quoting is done by sqlEscapeString.
                                        dbHelper.queryData(B_SQL);

                                        String sql = "DELETE FROM sqlite_sequence WHERE name='" + tb_zakaz_jonatishga + "'";

                                        dbHelper.getWritableDatabase().delete(tb_zakaz_jonatishga, "Id = ?", new String[]{Id});
                                        dbHelper.queryData(sql);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } while (cursor.moveToNext());

                        }

                        Mal_uzish();
                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }


                } else {
                    // No user id yet: it is reloaded here so the profile request below carries it.
                    String B_SQL = "SELECT user_id FROM " + tb_konstanta + " LIMIT 1";

                    Cursor cursor = dbHelper.getData(B_SQL);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            user_idsi = cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                }

                try {
                    String result;
                    String urlString = Splash.getBaseUrl() + Endpoints.gt_usr + Endpoints.php + "?id=" + Reg_oyna.urlEncode(user_idsi);
                    try {
                        result = Reg_oyna.downloadText(urlString);
                    } catch (Exception ex) {
                        result = "";
                        XATOLIK_YOZISH(ex);
                    }

                    // An empty answer or "no" gives "no". "no_c", or a parsed status other than
                    // "1", gives "no_c".
                    if (result != null && !result.equals("") && !result.equals("no")) {
                        if (!result.equals("no_c")) {
                            try {
                                String[] visitor_satirlari = result.split("~");
                                if (visitor_satirlari.length > 0) {
                                    String[] satirlari = visitor_satirlari[0].split("\\^");
                                    if (satirlari.length > 4) {
                                        user_id = satirlari[0];
                                        fio = satirlari[1].replace("'", "`").replace("\"", "`");
                                        tel = satirlari[2];
                                        parol = satirlari[3];
                                        huquqi = satirlari[4];
                                        holati = satirlari[5];
                                        regionlar_idlar = satirlari[6];
                                        kontrlar_idlar = satirlari[7];
                                        naqd = satirlari[8];
                                        perech = satirlari[9];
                                        optom = satirlari[10];
                                        nasiya = satirlari[11];
                                        brend_idlar = satirlari.length > 12 ? satirlari[12] : "";
                                        if (!holati.equals("1")) {
                                            return "no_c";
                                        }
                                    }
                                } else {
                                    holati = "0";
                                }
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex);
                                holati = "0";
                            }

                        } else {
                            holati = "0";
                            return "no_c";
                        }
                    } else {
                        holati = "0";
                        return "no";
                    }
                } catch (Exception ex) {
                    XATOLIK_YOZISH(ex);
                    holati = "0";
                    return "no";
                }
            } else {
                return "inter";
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressDialogsa != null) {
                    progressDialogsa.dismiss();
                }

                String B_SQL = "";

                // The same post-processing as Get_data.onPostExecute: adopt id lists, save the
                // profile unless the result is "no" or "inter", then report.
                if (!regionlar_idlar.equals("")) {
                    regionlar = Arrays.asList(regionlar_idlar.split(":"));
                }

                if (!kontrlar_idlar.equals("")) {
                    kontrlar = Arrays.asList(kontrlar_idlar.split(":"));
                }
                B_SQL = "UPDATE " + tb_konstanta + " SET telefon = ?, parol = ?, fio = ?, huquqi = ?, holati = ?, regionlar = ?, kontrlar = ?, naqd = ?, perech = ?, optom = ?, nasiya = ?, brend_idlar = ?";

                if (!result.equals("no") && !result.equals("inter"))
                    dbHelper.queryData(tel, parol, fio, huquqi, holati, regionlar_idlar, kontrlar_idlar, naqd, perech, optom, nasiya, brend_idlar, B_SQL);

                Mal_uzish();

                // Persists a newly fetched order number only.
                if (zakaz_raqami != 0 && olindi) {
                    SharedPreferences.Editor editor = getSharedPreferences(zakaz_raqam_cons, MODE_PRIVATE).edit();
                    editor.putInt("zakaz", zakaz_raqami);
                    editor.commit();
                }

                if (result.equals("no")) {
                    Snackbar.make(btn_buyurtma, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT).show();
                } else if (result.equals("inter")) {
                    Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                } else if (result.equals("no_c")) {
                    Intent asosiy = new Intent(ctx, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(asosiy);
                    finish();
                } else {
                    Snackbar.make(btn_buyurtma, "Муваффақиятли юкланди!", Snackbar.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }

            get_kor_soni(ctx);
        }
    }

    /**
     * Shows the refresh prompt that onCreate opens. Yes runs Get_data; No closes the prompt.
     */
    private void Get_mal_db() {
        try {
            new AlertDialog.Builder(Asosiy_oyna.this)
                    .setTitle("Янгилаш")
                    .setMessage("Маълумотларни янгиламоқчимисиз?")
                    .setIcon(R.drawable.mdi_refresh)
                    .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Get_data download = new Get_data(Asosiy_oyna.this);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                download.execute();
                        }
                    })
                    .setNegativeButton("Йўқ", null).show();
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex);
        }

        // Runs right after the prompt is shown, not after any task started from it.
        Mal_uzish();

    }

    /**
     * Saves a payment to tb_tolov on a background thread with the current time. A later Get_data
     * sends it. It returns "ok" whenever the insert does not throw, and then the badges are
     * refreshed.
     */
    private class Add_data extends AsyncTask<String, String, String> {

        private Context context;

        Add_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Parameters arrive in the order btn_saqlash passes them: user id, region id, shop id,
            // amount, note.
            String user_id = params[0],
                    reg_id = params[1],
                    dok_id = params[2],
                    summa = params[3],
                    izox = params[4];

            String B_SQL = "";

            Calendar calendar = Calendar.getInstance();
            // The time is stored as HH:mm:ss dd.MM.yyyy. Get_data later sends it unchanged as the
            // payment's vaqti.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
            String sana = simpleDateFormat.format(calendar.getTime());

            Mal_ulanish(context);

            // The values are bound as parameters, so quotes in the note need no escaping here.
            B_SQL = "INSERT INTO " + tb_tolov + " (region_id,dokon_id, summa, vaqti,izox) VALUES (?, ?, ?, ?, ?)";

            dbHelper.queryData(reg_id, dok_id, summa, sana, izox, B_SQL);

            Mal_uzish();


            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok"))
                Snackbar.make(btn_buyurtma, "Муваффақиятли сақланди!", Snackbar.LENGTH_SHORT).show();

            // Refreshes the payment badge so the new row is counted at once.
            get_kor_soni(context);

        }

    }

    // Asks the server for a shop's current debt and polls until the answer arrives
    private class FetchShopDebt extends AsyncTask<String, String, String> {

        /**
         * Context used for the progress dialog, the online check and Mal_ulanish.
         */
        Context context;

        ProgressDialog dialog;
        String sana = "", qarzdorlik = "";
        /**
         * Stays true until the user cancels the progress dialog. The polling loop checks it on
         * each pass and returns "no" once it is false.
         */
        boolean tugadi = true;
        String dokon_id = "", index = "0";

        FetchShopDebt(Context ctx) {
            context = ctx;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Touching outside is disabled, but the dialog can still be cancelled with Back,
                // and that is what stops the polling.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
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
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0], the shop id, is required. params[1] is optional and falls back to "0".
            dokon_id = params[0];
            index = params.length > 1 ? params[1] : index;

            String B_SQL;
            String res = "";
            String UserUrl = "", UserAnswer = "";

            try {

                // Step one posts a request of type 2 with the shop id as its text. The server's
                // answer, res, is the request id used to poll for the result.
                UserUrl = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=2&sorov_izox=" + Reg_oyna.urlEncode(dokon_id);

                try {
                    res = Reg_oyna.downloadText(UserUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A missing or refused request id ends the task before polling starts.
                if (res == null || res.equals("") || res.equals("no_c") || res.equals("no")) {
                    return "no";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }

            // Polls until it gets an answer, with no limit on the number of passes. It stops on
            // cancel ("no"), going offline ("inter"), a usable answer ("ok"), or any other
            // non-retry answer ("no").
            while (true) {

                try {

                    if (!tugadi) {
                        return "no";
                    }

                    if (!Splash.isOnline(context)) {
                        return "inter";
                    } else {

                        try {

                            UserUrl = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                    "&sorov_id=" + Reg_oyna.urlEncode(res);

                            try {
                                UserAnswer = Reg_oyna.downloadText(UserUrl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Null, "no" and "no_c" mean "not ready yet": wait 500 ms and poll
                            // again. Any other text ends the loop on this pass.
                            if (UserAnswer != null && !UserAnswer.equals("no") && !UserAnswer.equals("no_c")) {

                                String[] UserMas = UserAnswer.split("~");

                                try {

                                    // The answer must have at least two '~' parts: debt, then
                                    // time. For example, "1 250,50~T" stores debt "1250.50" and
                                    // time "T". An empty answer splits to one part, so the loop
                                    // ends with "no".
                                    if (UserMas.length > 1) {

                                        qarzdorlik = UserMas[0];
                                        sana = UserMas[1];

                                        // An empty debt is stored as "0". Otherwise spaces are
                                        // removed and a decimal comma becomes a point, so the
                                        // stored value is plain numeric text.
                                        if (qarzdorlik == null || qarzdorlik.equals("")) {
                                            qarzdorlik = "0";
                                        } else {
                                            try {
                                                qarzdorlik = qarzdorlik.trim().replace(" ", "").replace(",", ".");
                                            } catch (Exception ex) {
                                                XATOLIK_YOZISH(ex);
                                            }
                                        }

                                        // The debt and time are written to tb_dokon, so the next
                                        // time the payment dialog opens it lists the new debt. The
                                        // shop id is quoted by sqlEscapeString.
                                        B_SQL = "UPDATE " + tb_dokon + " SET qarzi = ?, vaqti = ? WHERE dokon_id = " + DatabaseUtils.sqlEscapeString(dokon_id);

                                        Mal_ulanish(context);
                                        dbHelper.queryData(qarzdorlik, sana, B_SQL);

                                        Mal_uzish();

                                        return "ok";

                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Reached when the answer had fewer than two parts. The loop ends
                                // and the task returns "no".
                                break;

                            } else {
                                Thread.sleep(500);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

            }


            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // "inter" gets its own message. Every other failure shows the general retry
                // message.
                if (!result.equals("ok")) {
                    if (result.equals("inter")) {
                        Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(btn_buyurtma, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // txt_qarzi points at the payment dialog opened most recently, so the
                        // value appears there if that dialog is still on screen.
                        if (txt_qarzi != null && qarzdorlik != null) {

                            if (qarzdorlik.equals("")) {
                                qarzdorlik = "0";
                            } else {
                                try {
                                    // The background step already normalised the number. This call
                                    // only formats it for display, and on failure the normalised
                                    // text is kept.
                                    qarzdorlik = Decimal_formatter.getDecimalFormattedString(qarzdorlik.trim().replace(" ", "").replace(",", "."));
                                } catch (Exception ex) {
                                    XATOLIK_YOZISH(ex);
                                }
                            }

                            if (!qarzdorlik.equals(""))
                                txt_qarzi.setText(qarzdorlik);
                            else txt_qarzi.setText("0");
                        }

                        if (txt_qoldiq_vaqti != null) {
                            txt_qoldiq_vaqti.setText(sana);
                        }

                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }


                }
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }

        }
    }

    // Asks the server for today's payment and order totals and polls until the answer arrives
    private class FetchPaymentSummary extends AsyncTask<String, String, String> {

        /**
         * Context used for the progress dialog and the online check.
         */
        Context context;

        ProgressDialog dialog;
        /**
         * These fields shadow the activity's tolov, buyurtma and vaqti, so this task leaves them
         * alone. Its results reach onResume only through shared_by_tl.
         */
        String sana = "", tolov = "", buyurtma = "";
        /**
         * Cleared by the progress dialog's cancel listener. The polling loop then returns "no".
         */
        boolean tugadi = true;
        String tovar_id = "";

        FetchPaymentSummary(Context ctx) {
            context = ctx;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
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
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(String... params) {

            String res = "";
            String UserUrl = "", UserAnswer = "";

            try {

                // Posts a request of type 3 with empty text. The answer is the request id to poll
                // with.
                UserUrl = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                        "&sorov_turi=3&sorov_izox=";

                try {
                    res = Reg_oyna.downloadText(UserUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (res == null || res.equals("") || res.equals("no_c") || res.equals("no")) {
                    return "no";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }

            while (true) {

                try {

                    if (!tugadi) {
                        return "no";
                    }

                    if (!Splash.isOnline(context)) {
                        return "inter";
                    } else {

                        try {

                            UserUrl = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php + "?user_id=" + Reg_oyna.urlEncode(user_idsi) +
                                    "&sorov_id=" + Reg_oyna.urlEncode(res);

                            try {
                                UserAnswer = Reg_oyna.downloadText(UserUrl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // As in FetchShopDebt, null, "no" and "no_c" mean "wait 500 ms and
                            // poll again", and any other text ends the loop on this pass.
                            if (UserAnswer != null && !UserAnswer.equals("no") && !UserAnswer.equals("no_c")) {

                                String[] UserMas = UserAnswer.split("~");

                                try {

                                    // The answer needs three '~' parts: payments, orders, time.
                                    // For example, "500~1200~T" gives tolov "500", buyurtma "1200"
                                    // and sana "T". Empty totals become "0".
                                    if (UserMas.length > 2) {

                                        tolov = UserMas[0];
                                        buyurtma = UserMas[1];
                                        sana = UserMas[2];

                                        if (tolov == null || tolov.equals("")) {
                                            tolov = "0";
                                        }

                                        if (buyurtma == null || buyurtma.equals("")) {
                                            buyurtma = "0";
                                        }

                                        return "ok";

                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Fewer than three parts ends polling with "no".
                                break;

                            } else {
                                Thread.sleep(500);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

            }


            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result.equals("ok")) {

                    try {
                        if (txt_bugungi_buyurtma != null) {
                            // Commas become points and spaces are dropped before formatting. For
                            // example, "1 200,5" is formatted from "1200.5".
                            txt_bugungi_buyurtma.setText(Decimal_formatter.getDecimalFormattedString(buyurtma.replace(",", ".").replace(" ", "")));
                        }

                        if (txt_bugungi_tolov != null) {
                            txt_bugungi_tolov.setText(Decimal_formatter.getDecimalFormattedString(tolov.replace(",", ".").replace(" ", "")));
                        }

                        if (txt_vaqti != null) {
                            txt_vaqti.setText(sana);
                        }

                        // Stored unformatted. onResume shows these totals again only while sana
                        // begins with today's dd.MM.yyyy date.
                        SharedPreferences.Editor editor = getSharedPreferences(shared_by_tl, MODE_PRIVATE).edit();
                        editor.putString("byrtm", buyurtma);
                        editor.putString("tlv", tolov);
                        editor.putString("vaqti", sana);
                        editor.commit();

                    } catch (Exception ex) {
                        XATOLIK_YOZISH(ex);
                    }
                } else {
                    if (result.equals("inter")) {
                        Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(btn_buyurtma, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex);
            }

        }
    }

}
