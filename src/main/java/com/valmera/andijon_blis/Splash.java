/*
 * Startup screen that creates or extends the local SQLite tables and then routes the user. After a
 * one-second delay it reads the first konstanta row: no user_id opens Reg_oyna, holati "0" opens
 * Dastur_blok, and any other value opens Asosiy_oyna. Its static members are shared helpers:
 * Mal_ulanish and Mal_uzish open and close the single static dbHelper and must be called in pairs
 * around each query. isOnline checks connectivity, and Check_update compares the server's version
 * with Endpoints.version off the main thread.
 */
package com.valmera.andijon_blis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.valmera.andijon_blis.Asosiy.Yangilash_oyna;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.net.Endpoints;

public class Splash extends AppCompatActivity {
    /**
     * Shared by every caller of Mal_ulanish; each call replaces it with a new helper, and
     * Mal_uzish closes whichever one it holds.
     */
    public static DatabaseHelper dbHelper;
    /**
     * SQLite file name passed to DatabaseHelper in Mal_ulanish.
     */
    public static String data_name = "fayz_shirin.sqlite"; // bazalar nomini yozadigan
    public static String shared_Sozlama = "Sozlama";
    public static String shared_user = "user";
    public static String shared_buyurtma = "byrtm";
    public static String shared_xisob = "xisb";
    public static String shared_by_tl = "by_tl";
    public static String shared_tvr_mn = "tvr_mn";
    public static String shared_byt_tarix = "byt_tarix";
    public static String shared_akt_sverka = "akt_sverka";
    public static String shared_debit_sverka = "debit_sverka";
    /**
     * The tb_ constants are the table names used in createTables and in queries such as the one in
     * onCreate.
     */
    public static String tb_konstanta = "konstanta"; // o'zgarmas malumotlarni yoziladigan
    public static String tb_region = "region"; // loyihanining bazalari ularni yozadigan
    public static String tb_dokon = "dokon"; // loyihanining bazalari ularni yozadigan
    public static String tb_menu = "menu"; // loyihanining bazalari ularni yozadigan
    public static String tb_tovar = "tovar"; // loyihanining bazalari ularni yozadigan
    public static String tb_zakaz = "zakaz"; // loyihanining bazalari ularni yozadigan
    public static String tb_tolov = "tolov"; // loyihanining bazalari ularni yozadigan
    public static String tb_zakaz_jonatishga = "zakaz_jonatishga"; // loyihanining bazalari ularni yozadigan

    /**
     * Stays empty until getBaseUrl is first called, which assigns it.
     */
    public static String baseUrl = "";
    public static String zakaz_raqam_cons = "z_raqam";
    public static String letter_cons = "letter";

    public static String getBaseUrl() {
        baseUrl = "http://www.dealer-service.example/andijon_blis/";
        return baseUrl;
    }

    public static int[] urlCodePoints = {104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 105, 109, 115, 111, 102, 116, 46, 117, 122, 47, 102, 97, 121, 122, 95, 115, 104, 105, 114, 105, 110, 47};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Tables are created before the delayed query so that konstanta exists when it is read.
        createTables(Splash.this);


        // Runs on the main thread after 1000 ms; the database read inside it happens on that
        // thread too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String user_id = "";
                String holati = "";
                String sql = "SELECT user_id, holati FROM " + tb_konstanta + " LIMIT 1";
                Mal_ulanish(Splash.this);
                Cursor cursor = dbHelper.getData(sql);
                // LIMIT 1 gives at most one row, so the loop leaves the values of that row; with
                // no row both strings stay empty and the user is sent to registration.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        user_id = cursor.getString(0); // user_id
                        holati = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                // The connection is closed before navigation so no helper stays open once this
                // activity finishes.
                Mal_uzish();
                if (user_id.equals("")) {
                    Intent i = new Intent(Splash.this, Reg_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                } else {
                    if (holati.equals("0")) {
                        Intent i = new Intent(Splash.this, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(Splash.this, Asosiy_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                }
                // Finishing removes the splash so Back does not return to it.
                finish();
            }
        }, 1000); // Time ms


    }

    /**
     * Builds a new DatabaseHelper at version 1 on each call; a failure is passed to
     * Reg_oyna.XATOLIK_YOZISH and dbHelper keeps its previous value.
     */
    public static void Mal_ulanish(Context context) {
        try {
            dbHelper = new DatabaseHelper(context, data_name, null, 1);
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Closes the helper most recently set by Mal_ulanish; errors are passed to
     * Reg_oyna.XATOLIK_YOZISH instead of being thrown.
     */
    public static void Mal_uzish() {
        try {
            dbHelper.close();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Can run on every start: CREATE TABLE IF NOT EXISTS leaves existing tables as they are. An
     * exception in any step skips the remaining steps, but the connection is still closed after
     * the catch.
     */
    public static void createTables(Context context) {
        try {
            Mal_ulanish(context);
            String sql;
            sql = "CREATE TABLE IF NOT EXISTS " + tb_konstanta + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR,  telefon VARCHAR, parol VARCHAR, fio VARCHAR, huquqi VARCHAR, device VARCHAR, holati VARCHAR, regionlar VARCHAR, kontrlar VARCHAR, naqd VARCHAR DEFAULT 0, perech VARCHAR DEFAULT 0, optom VARCHAR DEFAULT 0, nasiya VARCHAR DEFAULT 0, brend_idlar VARCHAR DEFAULT 0)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_region + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, nomi VARCHAR)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_dokon + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, nomi VARCHAR, qarzi VARCHAR, vaqti VARCHAR)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_menu + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR, nomi VARCHAR, soni VARCHAR)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_tolov + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, summa VARCHAR, vaqti VARCHAR,yuklandi VARCHAR DEFAULT 0, izox VARCHAR, jonagan VARCHAR DEFAULT 0)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_tovar + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, menu_id VARCHAR, tovar_id VARCHAR, nomi VARCHAR, narxi_naqd VARCHAR, narxi_per VARCHAR, qoldiq VARCHAR, blok_soni VARCHAR, vaqti VARCHAR, narxi_optom VARCHAR, narxi_nasiya VARCHAR)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_zakaz + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, region_id VARCHAR, dokon_id VARCHAR, dok_nomi VARCHAR, tovar_id VARCHAR, nomi VARCHAR, soni VARCHAR, narxi VARCHAR, qaysi VARCHAR, saqlandi VARCHAR DEFAULT 0, vaqti VARCHAR, zakaz_raqam VARCHAR DEFAULT 0, jonagan VARCHAR DEFAULT 0)";
            dbHelper.queryData(sql);
            sql = "CREATE TABLE IF NOT EXISTS " + tb_zakaz_jonatishga + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, zakaz_id VARCHAR, zakaz_raqam VARCHAR, dok_id VARCHAR, zakaz_txt VARCHAR)";
            dbHelper.queryData(sql);

            // Each check adds a column only if the table lacks it, bringing an existing table up
            // to the current set. On a fresh database the CREATE statements already hold all of
            // them except zakaz.summa, which is therefore added on first run.
            if (!dbHelper.isFieldExist(tb_zakaz, "summa")) {
                sql = "ALTER TABLE " + tb_zakaz + " ADD COLUMN summa VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "regionlar")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN regionlar VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "kontrlar")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN kontrlar VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "naqd")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN naqd VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "perech")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN perech VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "optom")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN optom VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "nasiya")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN nasiya VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_konstanta, "brend_idlar")) {
                sql = "ALTER TABLE " + tb_konstanta + " ADD COLUMN brend_idlar VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_zakaz, "jonagan")) {
                sql = "ALTER TABLE " + tb_zakaz + " ADD COLUMN jonagan VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_tolov, "jonagan")) {
                sql = "ALTER TABLE " + tb_tolov + " ADD COLUMN jonagan VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_tovar, "narxi_optom")) {
                sql = "ALTER TABLE " + tb_tovar + " ADD COLUMN narxi_optom VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }
            if (!dbHelper.isFieldExist(tb_tovar, "narxi_nasiya")) {
                sql = "ALTER TABLE " + tb_tovar + " ADD COLUMN narxi_nasiya VARCHAR DEFAULT 0";
                dbHelper.queryData(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Mal_uzish();
    }

    /**
     * Returns true when the active network is connected or still connecting; no active network, or
     * any exception, gives false.
     */
    public static boolean isOnline(Context context) {
        boolean result = false;
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                result = true;
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        return result;
    }

    /**
     * Asks the server for its version string and, if it differs from Endpoints.version,
     * replaces the given activity with Yangilash_oyna.
     */
    public static class Check_update extends AsyncTask<String, String, String> {
        /**
         * The activity that is finished and replaced when an update is found.
         */
        Activity context;

        public Check_update(Activity activity) {
            this.context = activity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... f_url) {
            if (isOnline(context)) {
                try {
                    String versionURL = getBaseUrl() + Endpoints.get_version + Endpoints.php;
                    String onlineVersion = "";
                    try {
                        onlineVersion = Reg_oyna.downloadText(versionURL);
                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                    if (onlineVersion != null && !onlineVersion.equals("") && !onlineVersion.equals("no") && !onlineVersion.equals("no_c") && !onlineVersion.equals(Endpoints.version)) {
                        return "ok";
                    }
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                if (file_url.equals("ok")) {
                    Intent i = new Intent(context, Yangilash_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(i);
                    context.finish();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }
    }
}
