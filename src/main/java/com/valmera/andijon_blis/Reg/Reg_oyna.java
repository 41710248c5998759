/*
 * Login screen: it checks the phone and password fields, makes sure every listed permission is
 * granted, picks a device identifier and hands all three to a background RegisterTask. The task
 * sends them to the endpoint built from Endpoints.g_reg and reads the first line of the reply with
 * downloadText. It parses the user's fields from that line and stores a letter code built by
 * get_letter in shared preferences. Back on the main thread, a successful reply empties the
 * konstanta table, inserts one row with the user's data and opens Asosiy_oyna; any other reply
 * shows an error snackbar.
 */
package com.valmera.andijon_blis.Reg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Connections;
import com.valmera.andijon_blis.net.Endpoints;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

public class Reg_oyna extends AppCompatActivity {
    EditText edt_telefon, edt_parol;
    Button btn_kirish;

    /**
     * Checked with EasyPermissions both when the screen is created and before each login attempt,
     * with request code 101 in both places.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SYNC_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_oyna);

        btn_kirish = findViewById(R.id.btn_kirish);
        edt_telefon = findViewById(R.id.edt_telefon);
        edt_parol = findViewById(R.id.edt_parol);

        btn_kirish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The 998 prefix is added before validation, so an empty phone field leaves
                // exactly "998", which the next check rejects.
                String tel_nomer = "998" + edt_telefon.getText().toString().trim();
                String parol = edt_parol.getText().toString().trim();

                if(tel_nomer.equals("998")){
                    Snackbar.make(edt_parol, "Илтимос телефон рақамини киритинг!", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                if(parol.equals("")){
                    Snackbar.make(edt_parol, "Илтимос паролингизни киритинг!", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // The request goes out only once every permission in the array is granted;
                // otherwise the permission request is shown again and the click does nothing else.
                if (EasyPermissions.hasPermissions(Reg_oyna.this, permissions)) {

                    String device = getDeviceId(Reg_oyna.this);

                    // A missing identifier is replaced by a random number from 0 to 9999998, so
                    // the request always carries a mac value.
                    if(device == null || device.equals("")){
                        device = "" + new Random().nextInt(9999999);
                    }

                    if(device.equals("")){
                        Snackbar.make(edt_parol, "Илтимос қайтадан харакат қилинг!", Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    Reg_oyna.RegisterTask registerTask = new Reg_oyna.RegisterTask(Reg_oyna.this);
                    // On API 11 and later the task goes to the thread pool executor, so it does
                    // not wait behind other AsyncTasks on the serial executor.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tel_nomer, parol, device);
                    } else {
                        registerTask.execute(tel_nomer, parol, device);
                    }

                } else {
                    EasyPermissions.requestPermissions(Reg_oyna.this, "Дастурдан фойдаланиш учун рухсат беринг!", 101, permissions);
                }

            }
        });

        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, permissions);
        }
    }

    // Builds a letter code: 0 to 25 are A to Z and 26 is "AW"; above 26, one "W" per full 26 in
    // yor_num - 1, followed by the letter for the rest, so 27 is "WA", 52 "WZ" and 53 "WWA"
    public String get_letter(int yor_num){
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char[] char_m = alphabet.toCharArray();

        String letter = "";
        // Gives the count of leading Ws; subtracting 1 first keeps exact multiples in the lower
        // group, so 52 gives 51/26 = 1, not 2.
        int w_soni = (yor_num - 1)/26;

        // 26 is taken out before both branches: the general branch would give "Z" for it (w_soni
        // 0, index 25), and in the plain branch index 26 is past the alphabet.
        if(yor_num == 26){
            letter = "AW";
        } else if(yor_num >= 26){
            for(int k = 0; k < w_soni; k++){
                letter = String.format("%sW", letter);
            }
            // Because w_soni = (yor_num - 1)/26, this index stays within 0 to 25; for 30, w_soni
            // is 1 and the index is 3, giving "WD".
            letter = letter + String.valueOf(char_m[(yor_num - (26 * w_soni) - 1)]);
        } else {
            letter = String.valueOf(char_m[yor_num]);
        }
        return letter;
    }

    public static String urlEncode(String s) throws UnsupportedEncodingException {
        // Percent-encodes in UTF-8, so characters such as & or spaces in the phone number or
        // password cannot split the query string.
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Returns the telephony device id when READ_PHONE_STATE is granted, otherwise a random number
     * from 0 to 499 as text; the same random fallback covers an empty id and any exception.
     */
    public String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String ress = "";

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The cast needs an Activity context; the permission is only requested here, and
                // this call still returns the random fallback.
                ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.READ_PHONE_STATE }, 1);
                ress = "" + new Random().nextInt(500);
            } else {
                try {
                    ress = telephonyManager.getDeviceId();
                } catch (Exception ec) {
                    Reg_oyna.XATOLIK_YOZISH(ec);
                    ress = "";
                }
                // A null id makes this equals call throw, and the outer catch then returns a
                // random value too.
                if (ress.equals(""))
                    ress = "" + new Random().nextInt(500);
            }

            return ress;
        } catch (Exception ex) {
            Reg_oyna.XATOLIK_YOZISH(ex);
            return "" + new Random().nextInt(500);
        }
    }

    // Returns the first line of the response, "no" without a connection or data, null on I/O errors
    public static String downloadText(String url) {
        String items = "";
        Charset charset = null;
            // UTF-8 from KitKat on, the platform default charset before it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                charset = StandardCharsets.UTF_8;
            } else {
                try {
                    charset = Charset.defaultCharset();
                } catch (Exception ex) {
                    Reg_oyna.XATOLIK_YOZISH(ex);
                }
            }

            HttpURLConnection urlConnection = null;
            try {
                // A failure to open leaves urlConnection null, which is reported below as "no"
                // rather than as null.
                urlConnection = Connections.openGet(url);
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }

            if (urlConnection == null)
                return "no";
            else {
                BufferedReader reader = null;
                try {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(in, charset));
                    // Only the first line is read; any further lines of the reply are ignored.
                    items = reader.readLine();
                    if (items != null)
                        return items;
                    else
                        return "no";
                } catch (SocketException e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                } catch (SocketTimeoutException o) {
                    Reg_oyna.XATOLIK_YOZISH(o);
                } catch (IOException ioe) {
                    Reg_oyna.XATOLIK_YOZISH(ioe);
                } finally {
                    // The finally block also runs after the returns above, so the reader and
                    // connection are released on every path.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException e) {
                            Reg_oyna.XATOLIK_YOZISH(e);
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                // Reached only after one of the I/O exceptions was caught; RegisterTask treats
                // null the same as "no".
                return null;
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Splash.Check_update runs each time the screen comes to the foreground, not only when it
        // is created.
        new Splash.Check_update(this).execute();
    }

    /**
     * A non-static inner task, so it can reach Reg_oyna.this for preferences, get_letter and the
     * views. doInBackground fills the fields and onPostExecute reads them; AsyncTask runs
     * onPostExecute on the main thread after the background work ends.
     */
    private class RegisterTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Activity context;
        String device = "", user_id = "", fio = "", tel = "", brend_idlar = "", parol = "", huquqi = "";
        String region_idlar = "", kontr_idlar = "", naqd = "", perech = "", optom = "", nasiya = "";

        RegisterTask(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try{
                // The dialog cannot be cancelled by back or by a touch outside it, so the user
                // waits until onPostExecute dismisses it.
                pd = new ProgressDialog(context);
                pd.setTitle("");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("Маълумот текширилмоқда...");
                pd.show();
            } catch (Exception ex){
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "no";
            try {
                // Parameters arrive in the order phone, password, device, as passed by the click
                // handler.
                tel = params[0];
                parol = params[1];
                device = params[2];

                // Phone and password are URL-encoded; the device value is appended as it is.
                url = Splash.getBaseUrl() + Endpoints.g_reg + Endpoints.php + "?tel=" + Reg_oyna.urlEncode(tel) +
                        "&parol=" + Reg_oyna.urlEncode(parol) + "&mac=" + device;

                String ss = "";
                try {
                    ss = Reg_oyna.downloadText(url);
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

                // Null from an I/O error, an empty line, "no" and "no_c" all count as a failed
                // login.
                if (ss == null || ss.equals("") || ss.equals("no") || ss.equals("no_c")) {
                    return "no";
                } else {
                    try {
                        // Only the part before the first "~" is used; its fields are separated by
                        // "^".
                        String[] two_mas = ss.split("~");
                        if (two_mas.length > 0) {
                            String letterNumber = "";
                            String[] ress = two_mas[0].split("\\^", 0);
                            // At least 12 fields are needed, and the 13th, brend_idlar, is
                            // optional. Limit 0 drops trailing empty strings, so a reply whose
                            // last fields are empty can fall below 12 and be rejected.
                            if (ress.length > 11) {
                                // Quotes in the name become backticks, and newlines in the other
                                // fields become spaces.
                                user_id = ress[0]; fio = ress[1].replace("'", "`").replace("\"", "`"); tel = ress[2].replace("\n", " ");
                                parol = ress[3].replace("\n", " "); huquqi = ress[4].replace("\n", " "); letterNumber = ress[5].replace("\n", " ");
                                region_idlar = ress[6].replace("\n", " "); kontr_idlar = ress[7].replace("\n", " "); naqd = ress[8].replace("\n", " ");
                                perech = ress[9].replace("\n", " "); optom = ress[10].replace("\n", " "); nasiya = ress[11].replace("\n", " ");
                                brend_idlar = ress.length > 12 ? ress[12].replace("\n", " ") : "";
                                SharedPreferences sharedPreferences = Reg_oyna.this.getSharedPreferences(Splash.letter_cons, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // An empty or non-numeric sixth field falls back to a random index
                                // from 0 to 499 before get_letter converts it.
                                if(letterNumber.equals("")) letterNumber = "" + new Random().nextInt(500);

                                int letterIndex;
                                try{
                                    letterIndex = Integer.parseInt(letterNumber);
                                }catch (Exception ep){
                                    Reg_oyna.XATOLIK_YOZISH(ep);
                                    letterIndex = new Random().nextInt(500);
                                }
                                editor.putString("let", get_letter(letterIndex));
                                // commit writes synchronously; this runs on the background thread,
                                // so the UI is not blocked.
                                editor.commit();

                                // The parsed values stay in the task's fields, and only the "ok"
                                // marker is passed to onPostExecute.
                                ss = "ok";
                            } else ss = "no";
                        } else ss = "no";
                    } catch (Exception ei) {
                        Reg_oyna.XATOLIK_YOZISH(ei);
                        ss = "no";
                    }
                }
                return ss;
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // pd stays null if creating the dialog failed in onPreExecute.
                if(pd != null)
                    pd.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            if (s.equals("ok")) {
                // Deleting the table rows and its sqlite_sequence entry restarts the autoincrement
                // count, so the new row becomes the only one and is numbered from 1 again.
                String deleteItems = "DELETE FROM " + Splash.tb_konstanta;
                String deleteSequence = "DELETE FROM sqlite_sequence WHERE name = '" + Splash.tb_konstanta + "'";

                Splash.dbHelper.queryData(deleteItems);
                Splash.dbHelper.queryData(deleteSequence);

                // Splash.Mal_ulanish is called before the insert and Splash.Mal_uzish after it,
                // bracketing the write.
                Splash.Mal_ulanish(context);

                String insert_sql = "INSERT INTO " + Splash.tb_konstanta
                        + " (Id, user_id, telefon, parol, fio, huquqi, device, holati, regionlar, kontrlar, naqd, perech, optom, nasiya, brend_idlar) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try {
                    // Fourteen values fill the placeholders in column order, with holati fixed to
                    // "1"; the SQL text is the last argument.
                    Splash.dbHelper.queryData(user_id, tel, parol, fio, huquqi, device, "1", region_idlar, kontr_idlar, naqd, perech,
                            optom, nasiya, brend_idlar, insert_sql);
                } catch (Exception ea) {
                    Reg_oyna.XATOLIK_YOZISH(ea);
                }

                Splash.Mal_uzish();

                Intent myIntent = new Intent(Reg_oyna.this, Asosiy_oyna.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing Asosiy_oyna instead of stacking
                // another, and finish removes the login screen so back does not return to it.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Reg_oyna.this.startActivity(myIntent);
                Reg_oyna.this.finish();

                // The application context is used because this activity has just been finished.
                Toast.makeText(getApplicationContext(),"Муваффаққиятли текширилди!", Toast.LENGTH_SHORT).show();
            }
            else{
                Snackbar.make(edt_parol, "Киритилган логин ва парол нотўғри!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only prints the stack trace; each caller then carries on with its own fallback value.
     */
    public static void XATOLIK_YOZISH(Exception e) { e.printStackTrace(); }
}
