/*
 * Shows the locally stored products in a searchable list, and for a tapped product opens a dialog
 * where the user picks a price type and a quantity and saves one order row to the local database.
 * onResume reads the allowed price types and the current order's ids. It then runs Get_data, which
 * reads the product table off the UI thread and installs a new adapter, so `adapter` stays null
 * until that first load finishes. Each product dialog shares the activity fields `narxi`,
 * `mValue_soni`, `blok_soni` and the dialog views with its listeners. Save passes them to
 * Add_data, which inserts the order row. The refresh button runs Qoldiq_yangilash, which asks the
 * server for the product's stock, polls for the answer, and writes it to the local table, the open
 * dialog and the list item.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

public class Barcha_tovarlar extends AppCompatActivity {
    /**
     * Besides closing the screen, this view anchors the Snackbars shown by the three background
     * tasks.
     */
    ImageView btn_back;
    /**
     * Backing list handed to each new adapter; Get_data.onPostExecute clears and refills it on the
     * UI thread.
     */
    ArrayList<Tovar_list> tovar_list = new ArrayList<>();
    ListView listView;
    Tovar_qidirish_adapter adapter;
    EditText edt_qidirish;
    /**
     * Quantity in pieces for the open dialog. The radio listeners and the piece watcher multiply
     * it by `narxi` for the summa, and Save compares it with the stock and stores it.
     */
    public  double mValue_soni = 0;
    /**
     * Fields of the most recently built dialog. They are reassigned on every tap, so the listeners
     * and tasks always reach the latest dialog's views.
     */
    EditText edt_miqdor_soni, edt_miqdor_blok;
    /**
     * Qoldiq_yangilash.onPostExecute writes the refreshed stock and its time into these views, and
     * the Save handler reads the stock back from `txt_qoldiq`.
     */
    TextView txt_qoldiq, txt_qoldiq_vaqti;
    TextView txt_summa;
    /**
     * The tapped product's prices, parsed from its strings. Each radio copies one of them into
     * `narxi`.
     */
    double narxi_pere = 0;
    double narxi_optm = 0;
    double narxi_naqd = 0;
    /**
     * Pieces per block. It is multiplied by the block count to get pieces, and it is only assigned
     * when the product's string is non-empty and parses.
     */
    double blok_soni = 0;
    /**
     * Unit price of the currently selected price type. It is stored with the order and used for
     * every summa: summa = mValue_soni * narxi.
     */
    double narxi = 0;
    String menu_id = "";
    String menu_nomi = "";
    /**
     * Order document values read from shared preferences in onResume. Add_data writes them into
     * each inserted row.
     */
    String dok_id = "";
    String user_idsi = "";
    String reg_id = "";
    String dok_nomi = "";
    /**
     * Permission flags read from the constants table, "1" or "0". They stay "" until onResume has
     * run.
     */
    String is_naqd = "";
    String is_perech = "";
    String is_optom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcha_tovarlar);
        // "#.##" keeps at most two fraction digits and drops trailing zeros; for example 3 * 0.333
        // = 0.999 gives "1" and 2 * 1250.5 gives "2501". It uses the default locale's symbols,
        // which is why Save turns a comma in the summa back into a dot.
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");

        btn_back = findViewById(R.id.btn_back);
        listView = findViewById(R.id.listView);
        edt_qidirish = findViewById(R.id.edt_qidirish);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
                // The dialog does not open when cash, perech and optom sales are all "0".
                if(is_naqd.equals("0") && is_perech.equals("0") && is_optom.equals("0")){
                    Snackbar.make(btn_back, "Хозирда сизнинг товар сотиш хуқуқингиз йўқ!", Snackbar.LENGTH_SHORT).show();
                }else{
                    // The item comes from the adapter, so the position refers to the rows left by
                    // the current search filter, not to `tovar_list`.
                    if(i>=0 && tovar_list.size()>0) {
                        Tovar_list item = adapter.getItem(i);
                        final String tovar_id = item.getId().trim();
                        final String name = item.getNomi().trim();
                        final String mn_id = item.getMenu_id().trim();
                        final String narxi_naqdi = item.getNarxi_naqd().trim();
                        final String narxi_perech = item.getNarxi_per().trim();
                        final String narxi_optom = item.getNarxi_optom().trim();
                        final String narxi_nasiya = item.getNarxi_nasiya().trim();
                        final String qoldiq = item.getQoldiq().trim();
                        final String qoldiq_vaqti = item.getQoldiq_vaqti();
                        String blok_s = item.getBlok_soni();
                        // Spaces are stripped so grouped prices such as "12 500" parse, and a comma
                        // is taken as the decimal separator, as for blok_soni below. An empty price
                        // counts as 0, not as the previous product's; a failed parse is logged, also
                        // leaves 0, and the dialog still opens.
                        narxi_naqd = 0;
                        narxi_pere = 0;
                        narxi_optm = 0;
                        if(!narxi_naqdi.equals("")){
                            try {
                                narxi_naqd = Double.parseDouble(narxi_naqdi.replace(" ", "").replace(",", "."));
                            }catch (Exception e){
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                        if(!narxi_perech.equals("")){
                            try {
                                narxi_pere = Double.parseDouble(narxi_perech.replace(" ", "").replace(",", "."));
                            }catch (Exception e){
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                        if(!narxi_optom.equals("")){
                            try {
                                narxi_optm = Double.parseDouble(narxi_optom.replace(" ", "").replace(",", "."));
                            }catch (Exception e){
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                        if(!blok_s.equals("")){
                            try {
                                blok_soni = Double.parseDouble(blok_s.trim().replace(" ", "").replace(",", "."));
                            }catch (Exception e){
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        }
                        // The raw block string is kept only for the label, so the user sees it as
                        // stored, not as the parsed double.
                        final String blok_soni2 = blok_s;
                        // Each tap builds a new dialog. The window background is made transparent
                        // so only the layout's own background shows. Back closes the dialog, but a
                        // touch outside it does not.
                        final Dialog dialog = new Dialog(Barcha_tovarlar.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_tovar_info);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);

                        final Button saveBtn = dialog.findViewById(R.id.btn_saqlash);
                        Button cancelBtn = dialog.findViewById(R.id.btn_chiqish);

                        LinearLayout btn_minus_soni = dialog.findViewById(R.id.btn_minus_soni);
                        LinearLayout btn_plus_soni = dialog.findViewById(R.id.btn_plus_soni);
                        final LinearLayout btn_minus_blok = dialog.findViewById(R.id.btn_minus_blok);
                        LinearLayout btn_plus_blok = dialog.findViewById(R.id.btn_plus_blok);

                        final RadioButton radio_naqd = dialog.findViewById(R.id.radio_naqd);
                        final RadioButton radio_per = dialog.findViewById(R.id.radio_per);
                        final RadioButton radio_optom = dialog.findViewById(R.id.radio_optom);
                        ImageView btn_update = dialog.findViewById(R.id.btn_update);
                        TextView txt_blok_soni = dialog.findViewById(R.id.txt_blok_soni);
                        // The summa view and the fields below are stored on the activity, so the
                        // radio listeners, watchers and Qoldiq_yangilash see this dialog's views.
                        txt_summa = dialog.findViewById(R.id.txt_summa);
                        edt_miqdor_soni = dialog.findViewById(R.id.edt_miqdor_soni);
                        edt_miqdor_blok = dialog.findViewById(R.id.edt_miqdor_blok);
                        txt_qoldiq = dialog.findViewById(R.id.txt_qoldiq);
                        txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);
                        TextView txt_narxi_naqd = dialog.findViewById(R.id.txt_narxi_naqd);
                        TextView txt_narxi_per = dialog.findViewById(R.id.txt_narxi_per);
                        TextView txt_narxi_optom = dialog.findViewById(R.id.txt_narxi_optom);
                        TextView txt_nomi = dialog.findViewById(R.id.txt_nomi);


                        // Whichever radio gets checked sets `narxi`, recomputes the summa and
                        // unchecks the other two itself, so the three act as one choice. The
                        // unchecks call the other listeners with false, and they ignore it.
                        // Example: quantity 2 and a perech price of 1500 give a summa of "3000".
                        radio_naqd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if(b){
                                    narxi = narxi_naqd;
                                    String x = decimalFormat.format(mValue_soni*narxi);
                                    try {
                                        // If Decimal_formatter throws, the error is logged and the
                                        // plain "#.##" string is shown instead.
                                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString(x));
                                    }catch (Exception e){
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                        txt_summa.setText(String.format("%s", x));
                                    }
                                    radio_optom.setChecked(false);
                                    radio_per.setChecked(false);
                                }
                            }
                        });
                        radio_per.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if(b){
                                    narxi = narxi_pere;
                                    String x = decimalFormat.format(mValue_soni*narxi);
                                    try {
                                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString("" + x));
                                    }catch (Exception e){
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                        txt_summa.setText(String.format("%s", x));
                                    }
                                    radio_optom.setChecked(false);
                                    radio_naqd.setChecked(false);
                                }
                            }
                        });
                        radio_optom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if(b){
                                    narxi = narxi_optm;
                                    String x = decimalFormat.format(mValue_soni*narxi);
                                    try {
                                        txt_summa.setText(Decimal_formatter.getDecimalFormattedString("" + x));
                                    }catch (Exception e){
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                        txt_summa.setText(String.format("%s", x));
                                    }
                                    radio_naqd.setChecked(false);
                                    radio_per.setChecked(false);
                                }
                            }
                        });

                        // After the user confirms, the product id and its list position (as text)
                        // go to Qoldiq_yangilash. The position is used later to patch the adapter
                        // item in place.
                        btn_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new android.app.AlertDialog.Builder(Barcha_tovarlar.this)
                                        .setTitle("Янгилаш")
                                        .setMessage("Товар қолдиғини янгиламоқчимисиз?")
                                        .setIcon(R.drawable.icon_update)
                                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Qoldiq_yangilash qoldiq_yangilash = new Qoldiq_yangilash(Barcha_tovarlar.this);
                                                // On HONEYCOMB and later the task runs on the shared
                                                // thread pool, so it does not queue behind other
                                                // AsyncTasks on the default serial executor.
                                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                                                    qoldiq_yangilash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tovar_id, i+"");
                                                }else{
                                                    qoldiq_yangilash.execute(tovar_id, i+"");
                                                }
                                            }
                                        })
                                        .setNegativeButton("Йўқ", null)
                                        .show();
                            }
                        });


                        // The price labels show the product's raw strings run through
                        // Decimal_formatter, and fall back to the raw string if it throws.
                        try {
                            txt_narxi_naqd.setText(Decimal_formatter.getDecimalFormattedString(narxi_naqdi));
                        }catch (Exception e){
                            Reg_oyna.XATOLIK_YOZISH(e);
                            txt_narxi_naqd.setText(narxi_naqdi);
                        }
                        try {
                            txt_narxi_per.setText(Decimal_formatter.getDecimalFormattedString(narxi_perech));
                        }catch (Exception e){
                            Reg_oyna.XATOLIK_YOZISH(e);
                            txt_narxi_per.setText(narxi_perech);
                        }
                        try {
                            txt_narxi_optom.setText(Decimal_formatter.getDecimalFormattedString(narxi_optom));
                        }catch (Exception e){
                            Reg_oyna.XATOLIK_YOZISH(e);
                            txt_narxi_optom.setText(narxi_optom);
                        }


                        txt_nomi.setText(name);
                        txt_qoldiq.setText(qoldiq);
                        txt_qoldiq_vaqti.setText(qoldiq_vaqti);
                        // These texts are set before the watchers below are attached, so no
                        // watcher fires for them, and `mValue_soni` is set to 1 by hand to match.
                        edt_miqdor_soni.setText("1");
                        edt_miqdor_blok.setText("0");
                        mValue_soni = 1;
                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                        txt_blok_soni.setText(String.format("1 дона блокдаги товар миқдори (%s)", blok_soni2));

                        // The default price follows the order cash, then perech, then optom: the
                        // first enabled type sets narxi, and perech or optom is also checked so the
                        // saved chek code matches it. For quantity 1 the summa is just that
                        // formatted unit price. A flag of "0" hides the matching radio and price.
                        if(is_naqd.equals("1")){
                            txt_summa.setText(txt_narxi_naqd.getText().toString());
                            narxi = narxi_naqd;
                        }else{
                            radio_naqd.setVisibility(View.GONE);
                            txt_narxi_naqd.setVisibility(View.GONE);
                        }
                        if(is_perech.equals("1") && is_naqd.equals("0")){
                            txt_summa.setText(txt_narxi_per.getText().toString());
                            radio_per.setChecked(true);
                            narxi = narxi_pere;
                        }else if(is_perech.equals("0")){
                            radio_per.setVisibility(View.GONE);
                            txt_narxi_per.setVisibility(View.GONE);
                        }
                        if(is_optom.equals("1") && is_naqd.equals("0") && is_perech.equals("0")){
                            txt_summa.setText(txt_narxi_optom.getText().toString());
                            radio_optom.setChecked(true);
                            narxi = narxi_optm;
                        }else if(is_optom.equals("0")){
                            radio_optom.setVisibility(View.GONE);
                            txt_narxi_optom.setVisibility(View.GONE);
                        }
                        // The preference file and key are read here only; a missing key gives "0",
                        // which matches neither branch below.
                        SharedPreferences shared_chek = getSharedPreferences("naqtperech", MODE_PRIVATE);
                        String ch = shared_chek.getString("chek", "0");
                        // The saved choice is restored after the initial price is set from the
                        // is_* flags, with the radio listeners attached, so ticking it sets narxi
                        // and summa as a tap does. Any other value, including the default "0",
                        // leaves the radios as the layout has them.
                        if(ch.equals("naqt")){
                            radio_naqd.setChecked(true);
                            radio_per.setChecked(false);
                        }else if(ch.equals("perech")){
                            radio_per.setChecked(true);
                            radio_naqd.setChecked(false);
                        }

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // A non-empty block count b sets the piece field. If b is 0 the field gets
                        // "1"; otherwise it gets b * blok_soni (2 blocks of 12 give "24.0"), and
                        // that setText fires the piece watcher, which recomputes the summa. An
                        // empty field only moves the cursor, and a parse failure is logged without
                        // any change.
                        edt_miqdor_blok.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                            @Override
                            public void afterTextChanged(Editable editable) {
                                String str_blok_soni = edt_miqdor_blok.getText().toString().trim();
                                if(!str_blok_soni.equals("")){
                                    try {
                                        // Only spaces are removed here, so a comma-decimal block
                                        // count fails to parse and is just logged.
                                        double dbl_blok_soni = Double.parseDouble(str_blok_soni.replace(" ", ""));
                                        if(dbl_blok_soni==0){
                                            edt_miqdor_soni.setText("1");
                                            mValue_soni = 1;
                                        }else{
                                            String b_soni = String.format("%s", dbl_blok_soni*blok_soni);
                                            edt_miqdor_soni.setText(b_soni);
                                            mValue_soni = dbl_blok_soni*blok_soni;
                                        }
                                    }catch (Exception e){
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }else{
                                    edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                }
                            }
                        });
                        // Each change to a non-empty piece field sets `mValue_soni` and the summa;
                        // for example 24 pieces at 1500 show "36000". An empty field shows a summa
                        // of "0" but keeps the previous `mValue_soni`. A parse failure is logged
                        // and leaves both unchanged.
                        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                            @Override
                            public void afterTextChanged(Editable editable) {
                                String str_soni = edt_miqdor_soni.getText().toString().trim();
                                if(!str_soni.equals("")){
                                    try {
                                        double x = Double.parseDouble(str_soni.replace(" ", ""));
                                        mValue_soni = x;

                                        String x1 = decimalFormat.format(mValue_soni*narxi);
                                        try {
                                            txt_summa.setText(Decimal_formatter.getDecimalFormattedString(x1));
                                        }catch (Exception e){
                                            Reg_oyna.XATOLIK_YOZISH(e);
                                            txt_summa.setText(String.format("%s", x1));
                                        }
                                    }catch (Exception e){
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                    }
                                }else{
                                    txt_summa.setText("0");
                                    edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                }
                            }
                        });

                        // An empty field becomes "0". Otherwise the count goes down by one unless
                        // it reads exactly "0" or "0.0"; the change goes through the block
                        // watcher.
                        btn_minus_blok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String x = edt_miqdor_blok.getText().toString().trim();
                                if(x.equals("")){
                                    edt_miqdor_blok.setText("0");
                                }else{
                                    if(!x.equals("0.0") && !x.equals("0")){
                                        try {
                                            double b_soni = Double.parseDouble(x.replace(" ", "")) - 1;
                                            // String.format("%s", double) writes values such as
                                            // "1.0", which is why the zero check also matches
                                            // "0.0".
                                            edt_miqdor_blok.setText(String.format("%s", b_soni));
                                            edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        // Works like the block minus button but on pieces. It sets `mValue_soni`
                        // before setText, and the piece watcher then sets the same value and the
                        // summa.
                        btn_minus_soni.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String x = edt_miqdor_soni.getText().toString().trim();
                                if(x.equals("")){
                                    edt_miqdor_soni.setText("0");
                                }else{
                                    if(!x.equals("0.0") && !x.equals("0")){
                                        try {
                                            double b_soni = Double.parseDouble(x.replace(" ", "")) - 1;
                                            mValue_soni = b_soni;
                                            edt_miqdor_soni.setText(String.format("%s", b_soni));
                                            edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        // An empty field becomes "1"; otherwise the count goes up by one. The
                        // block watcher then recomputes the pieces.
                        btn_plus_blok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String x = edt_miqdor_blok.getText().toString().trim();
                                if(x.equals("")){
                                    edt_miqdor_blok.setText("1");
                                }else{
                                    try {
                                        double b_soni = Double.parseDouble(x.replace(" ", "")) + 1;
                                        edt_miqdor_blok.setText(String.format("%s", b_soni));
                                        edt_miqdor_blok.setSelection(edt_miqdor_blok.getText().length());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // An empty field becomes "1", which the piece watcher parses into
                        // `mValue_soni`. Otherwise the count goes up by one and is set directly as
                        // well.
                        btn_plus_soni.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String x = edt_miqdor_soni.getText().toString().trim();
                                if(x.equals("")){
                                    edt_miqdor_soni.setText("1");
                                }else{
                                    try {
                                        double b_soni = Double.parseDouble(x.replace(" ", "")) + 1;
                                        mValue_soni = b_soni;
                                        edt_miqdor_soni.setText(String.format("%s", b_soni));
                                        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // Save checks two things in order. The piece text must not be empty, "0"
                        // or "0.0". Then `mValue_soni` must not exceed the stock shown in the
                        // dialog, which may have just been refreshed. Only then is the order row
                        // written.
                        saveBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String chek;
                                // The stock label is read with spaces removed and a comma turned
                                // into a dot; an empty or unparseable label counts as 0 stock, so
                                // any positive quantity is refused.
                                String qoldiq_s = txt_qoldiq.getText().toString().trim().replace(" ", "").replace(",", ".");
                                double qoldiq_d = 0;
                                try {
                                    if(qoldiq_s.equals("")){
                                        qoldiq_s = "0";
                                    }
                                    qoldiq_d = Double.parseDouble(qoldiq_s);
                                }catch (Exception e){
                                    Reg_oyna.XATOLIK_YOZISH(e);
                                }
                                String soni = edt_miqdor_soni.getText().toString();
                                if(!soni.equals("") && !soni.equals("0.0") && !soni.equals("0")){
                                    // The check uses `mValue_soni`, not the text. An empty field
                                    // skips the watcher update, so the text check above is what
                                    // catches that case.
                                    if(qoldiq_d<mValue_soni){
                                        Snackbar.make(btn_minus_blok, "Товар миқдорини остаткадан кўп киритдингиз!", Snackbar.LENGTH_SHORT).show();
                                    }else{
                                        //нақд нарх
                                        chek = "0";
                                        if(radio_per.isChecked()){
                                            chek = "1";//перечисления
                                        }else if(radio_optom.isChecked()){
                                            chek = "2";//Оптом
                                        }

                                        // The order time is stored as a string, time first, then
                                        // day.month.year, in the device's default time zone.
                                        Calendar c = Calendar.getInstance();
                                        SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                                        String vaqt = s.format(c.getTime());
                                        Add_data add = new Add_data(Barcha_tovarlar.this);
                                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                                            // The eight arguments are read by position in
                                            // Add_data.doInBackground, so their order must stay in
                                            // step with it. The summa is stored from the label
                                            // text with commas turned into dots and spaces
                                            // removed.
                                            add.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dok_id, tovar_id, "" + narxi, ""+mValue_soni, chek, name, vaqt, txt_summa.getText().toString().trim().replace(",",".").replace(" ", ""));
                                        }else{
                                            add.execute(dok_id, tovar_id, "" + narxi, ""+mValue_soni, chek, name, vaqt, txt_summa.getText().toString().trim().replace(",",".").replace(" ", ""));
                                        }
                                        // The dialog closes as soon as the insert task starts. The
                                        // task's Snackbar reports the result afterwards.
                                        dialog.dismiss();
                                    }
                                }else{
                                    Snackbar.make(btn_minus_blok, "Илтимос товар миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });
        edt_qidirish.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs when the text is empty, which shows every product again, or does
                // not end with a space, so typing the space between words does not refilter. The
                // trailing-space check uses the untrimmed text.
                if(charSequence.length()==0 || !charSequence.toString().substring(charSequence.length()-1).equals(" "))
                    adapter.getFilter().filter(charSequence.toString().trim());
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Closing only finishes this screen; the selected document in shared preferences is left
        // as it is.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //асосий менудан ва танланган докондан сақлаб олинган маълумотлар олинаяпти
        String sql1 = "SELECT user_id, naqd, perech, optom, nasiya FROM " + Splash.tb_konstanta + " LIMIT 1";
        // Splash.Mal_ulanish and Splash.Mal_uzish are called around each use of Splash.dbHelper in
        // this file.
        Splash.Mal_ulanish(this);
        Cursor data= Splash.dbHelper.getData(sql1);
        if(data!=null && data.getCount()>0){
            data.moveToFirst();
            do {
                user_idsi = data.getString(0);
                is_naqd = data.getString(1);
                is_perech = data.getString(2);
                is_optom = data.getString(3);
            }while (data.moveToNext());
        }
        if(data!=null) data.close();
        Splash.Mal_uzish();
        // The menu id and name come from the menu preference file, with "" when a key is missing.
        SharedPreferences shared_menu = getSharedPreferences(Splash.shared_tvr_mn, MODE_PRIVATE);
        menu_id = shared_menu.getString("id", "");
        menu_nomi = shared_menu.getString("nomi", "");

        // The document id, region id and shop name for the order rows, with "" when a key is
        // missing.
        SharedPreferences shared_buyurtma = getSharedPreferences(Splash.shared_buyurtma, MODE_PRIVATE);
        dok_id = shared_buyurtma.getString("dok_id", "");
        reg_id = shared_buyurtma.getString("reg_id", "");
        dok_nomi = shared_buyurtma.getString("dok_nomi", "");
        // The product list is reloaded on every resume, so stock changed elsewhere is picked up.
        // Get_data replaces the contents of tovar_list once the rows are read.
        Get_data get_data = new Get_data(Barcha_tovarlar.this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            get_data.execute();
        }
    }

    /**
     * Two-step request. The first call sends the product id with sorov_turi=1 and gets back a
     * request id. The second endpoint is then polled every 500 ms with that id until an answer
     * arrives, the progress dialog is cancelled, or the device goes offline. It returns "ok",
     * "inter" or "no" to onPostExecute.
     */
    private class Qoldiq_yangilash extends AsyncTask<String, String, String>{
        ProgressDialog dialog;
        String sana = "";
        String qoldiq = "";
        /**
         * Loop flag for the polling loop. Cancelling the progress dialog clears it (back only,
         * since outside touches are disabled), and so does an answer with fewer than two "~"
         * parts.
         */
        boolean tugadi = true;
        String tovar_id = "";
        /**
         * Position of the tapped row as text; onPostExecute parses it to update that adapter item.
         */
        String index = "";
        Context context;
        Qoldiq_yangilash(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the product id and strings[1] is the row position, in the order the
            // refresh button passes them.
            tovar_id = strings[0];
            index = strings[1];
            String sorov_id = "";
            try{
                String url = Splash.getBaseUrl() + Endpoints.in_svl + Endpoints.php + "?user_id=" +
                        Reg_oyna.urlEncode(user_idsi) + "&sorov_turi=1&sorov_izox=" +
                        Reg_oyna.urlEncode(tovar_id);
                try{
                    sorov_id = Reg_oyna.downloadText(url);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // An empty, null, "no_c" or "no" reply means no request id, so no polling starts.
                if (sorov_id==null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                return "no";
            }

            // poll for the answer to the request until it arrives or the dialog is cancelled
            while (tugadi){
                // Connectivity is checked before every poll, and a lost connection ends the task
                // with "inter" at once.
                if(Splash.isOnline(context)){
                    String url = "";
                    try{
                        url = Splash.getBaseUrl() + Endpoints.gt_jvb + Endpoints.php + "?user_id=" +
                                Reg_oyna.urlEncode(user_idsi) + "&sorov_id=" +
                                Reg_oyna.urlEncode(sorov_id);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    String response = "";

                    try{
                        response = Reg_oyna.downloadText(url);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // An answer other than null, "no" or "no_c" is split on "~": the first part is
                    // the stock (empty becomes "0") and the second is its time. Anything else
                    // means the answer is not ready, and the loop waits and asks again.
                    if(response!=null && !response.equals("no") && !response.equals("no_c")){
                        try {
                            List<String> list = Arrays.asList(response.split("~"));
                            if(list.size()>1){
                                qoldiq = list.get(0);
                                sana = list.get(1);
                                if(qoldiq.equals("")){
                                    qoldiq = "0";
                                }
                                // The stock and time are bound as parameters. The product id is
                                // placed inside single quotes with each quote doubled.
                                String sql = "UPDATE " + Splash.tb_tovar + " SET qoldiq = ?, vaqti = ? WHERE tovar_id = '" + tovar_id.replace("'", "''") + "'";
                                Splash.Mal_ulanish(context);
                                Splash.dbHelper.queryData(qoldiq, sana, sql);
                                Splash.Mal_uzish();
                                return "ok";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An answer with fewer than two parts, or one that fails while being
                        // stored, stops the loop, and the task returns "no".
                        tugadi = false;
                    }else{
                        try {
                            // Half-second pause between polls; an interrupt ends the task with
                            // "no".
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return "no";
                        }
                    }
                }else{
                    return "inter";
                }
            }
            return "no";
        }

        /**
         * On "ok" the local table is already updated. This method copies the values into the stock
         * views of the most recently built dialog and into the adapter item at the saved position,
         * so the list shows the new stock without a reload.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if(dialog!=null)
                    dialog.dismiss();
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if(s.equals("ok")){
                if(txt_qoldiq!=null){
                    txt_qoldiq.setText(qoldiq);
                }
                if(txt_qoldiq_vaqti!=null){
                    txt_qoldiq_vaqti.setText(sana);
                }
                if(!index.equals("")){
                    try {
                        int i = Integer.parseInt(index.trim());

                        adapter.getItem(i).setQoldiq(qoldiq);
                        adapter.getItem(i).setQoldiq_vaqti(sana);
                    }catch (Exception e){
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            }else if(s.equals("inter")){
                Snackbar.make(btn_back, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            }else{
                Snackbar.make(btn_back, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /**
     * Inserts one order row built from the Save handler's eight strings plus the activity's
     * `reg_id` and `dok_nomi`. It reports "ok" or "no" through a Snackbar.
     */
    private class Add_data extends AsyncTask<String, String, String>{
        ProgressDialog dialog;
        Context context;
        Add_data(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The progress dialog cannot be cancelled, so the user waits until the insert
                // finishes.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот сақланмоқда...");
                dialog.show();
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            String dokon_id = strings[0];
            String tvr_id = strings[1];
            String nrx = strings[2];
            String miqdori = strings[3];
            String qaysi = strings[4];
            String tvar_nomi = strings[5];
            String vaqti = strings[6];
            String summa = strings[7];
            try {
                Splash.Mal_ulanish(context);
                // The ten placeholders take the values in the column order listed, which matches
                // the order of the queryData arguments below.
                String sql = "INSERT INTO " + Splash.tb_zakaz + " (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                Splash.dbHelper.queryData(reg_id, dokon_id, dok_nomi, tvr_id, tvar_nomi, miqdori, nrx, qaysi, vaqti, summa, sql);
                Splash.Mal_uzish();
                return "ok";
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
                // The connection is released on the failure path too, before "no" is returned.
                Splash.Mal_uzish();
                return "no";
            }
        }
        @Override
        protected void onPostExecute(String s) {
            try {
                if(dialog!=null)
                    dialog.dismiss();
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if(s.equals("no")){
                Snackbar.make(btn_back, "Маълумотлар сақланмади!", Snackbar.LENGTH_SHORT).show();
            }else if(s.equals("inter")){
                Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
            }else{
                Snackbar.make(btn_back, "Муваффақиятли сақланди!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Reads every row of the product table, whatever the saved menu id, and swaps it into the list
     * on the UI thread.
     */
    private class Get_data extends AsyncTask<String, String, String>{
        ProgressDialog dialog;
        Context context;
        /**
         * Rows read in the background. tovar_list, which the shown adapter holds, is replaced by
         * them only on the UI thread in onPostExecute, so repeated resumes do not duplicate rows.
         */
        ArrayList<Tovar_list> rows = new ArrayList<>();
        Get_data(Context context){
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
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // These locals share names with the activity fields (`narxi_naqd`, `menu_id`,
            // `blok_soni`), so the loop leaves the fields untouched.
            String tovar_id, nomi, narxi_naqd, qoldiq, vaqt, menu_id, blok_soni, narxi_optom, narxi_nasiya, narxi_perech;
            String res = "no";
            try {
                Splash.Mal_ulanish(context);

                String sql = "SELECT tovar_id, nomi, narxi_naqd, narxi_per, qoldiq, vaqti, menu_id, blok_soni, narxi_optom, narxi_nasiya FROM " + Splash.tb_tovar;
                Cursor data= Splash.dbHelper.getData(sql);
                // `res` stays "no" when the cursor is null or empty, and onPostExecute reports
                // that as no data found.
                if(data!=null && data.getCount()>0){
                    res = "ok";
                    data.moveToFirst();
                    do {
                        tovar_id = data.getString(0);
                        nomi = data.getString(1);
                        narxi_naqd = data.getString(2);
                        narxi_perech = data.getString(3);
                        qoldiq = data.getString(4);
                        vaqt = data.getString(5);
                        menu_id = data.getString(6);
                        blok_soni = data.getString(7);
                        narxi_optom = data.getString(8);
                        narxi_nasiya = data.getString(9);

                        // The constructor takes menu_id third and the perech price fifth, which
                        // differs from the SELECT column order.
                        rows.add(new Tovar_list(tovar_id, nomi, menu_id, narxi_naqd, narxi_perech, qoldiq, vaqt, blok_soni, narxi_optom, narxi_nasiya));
                    }while (data.moveToNext());
                }
                if(data!=null) data.close();
                return res;
            }catch (Exception e){
                // On an exception the connection is not released here; onPostExecute calls
                // Splash.Mal_uzish for every result.
                Reg_oyna.XATOLIK_YOZISH(e);
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if(dialog!=null){
                    dialog.dismiss();
                }
            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            Splash.Mal_uzish();
            try {
                // The list is replaced, not appended to, so each resume shows the table once. A
                // new adapter receives the price-type flags read in onResume.
                tovar_list.clear();
                tovar_list.addAll(rows);
                adapter = new Tovar_qidirish_adapter(Barcha_tovarlar.this, R.layout.tovar_item, tovar_list, is_naqd, is_perech, is_optom);
                listView.setAdapter(adapter);
                listView.requestLayout();

            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // "no" covers both an empty table and a read failure, and in either case the list is
            // left empty.
            if(s.equals("no")){
                Snackbar.make(btn_back, "Маълумотлар топилмади!", Snackbar.LENGTH_SHORT).show();
            }else if(s.equals("inter")){
                Snackbar.make(btn_back, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
            }

        }
    }
}
