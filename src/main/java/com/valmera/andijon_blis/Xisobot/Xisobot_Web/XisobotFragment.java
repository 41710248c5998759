/*
 * Shows a server-built HTML report in a WebView. onCreate reads user_id from the table named by
 * Splash.tb_konstanta and dokon_id from shared preferences. When online, it starts ReportLoadTask
 * with those ids and request type 8. The task posts the request to receive a request id, then
 * polls a second endpoint with that id every 500 ms. Polling stops when an answer arrives, the
 * network drops or the progress dialog is cancelled. onPostExecute closes the dialog and either
 * loads the cleaned HTML or shows a Snackbar.
 */
package com.valmera.andijon_blis.Xisobot.Xisobot_Web;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Endpoints;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class XisobotFragment extends AppCompatActivity {
    /**
     * This is filled from the database in onCreate. It stays empty if the query finds no row or
     * fails, and the task still runs with it.
     */
    private String user_idsi = "";
    private String text = "";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_xisobot);
        init();

        try {
            // LIMIT 1 means the do-while below reads at most one row.
            String str = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
            // The query sits between Splash.Mal_ulanish and Splash.Mal_uzish. The catch calls
            // Mal_uzish too, so the closing call runs even when the query throws.
            Splash.Mal_ulanish(this);
            Cursor cur = Splash.dbHelper.getData(str);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    user_idsi = cur.getString(0);
                } while (cur.moveToNext());
            }
            if (cur != null) cur.close();
            Splash.Mal_uzish();
        } catch (Exception e) {
            e.printStackTrace();
            Splash.Mal_uzish();
        }
        // A missing savol1 key yields an empty dokon_id, which is still sent with the request.
        SharedPreferences sharedPreferences = getSharedPreferences("byrtma", MODE_PRIVATE);
        String dokon_id = sharedPreferences.getString("savol1", "");
        if (Splash.isOnline(this)) {
            ReportLoadTask getReportTask = new ReportLoadTask(this);
            // call AsyncTask to perform network operation on separate thread
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user_idsi, "8", dokon_id});
            } else {
                getReportTask.execute(new String[]{user_idsi, "8", dokon_id});
            }
        } else {
            Toast.makeText(this, "Интернет мавжуд эмас!", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * doInBackground returns one of "ok", "inter" or "no", and onPostExecute maps each to the
     * report or a message; the progress type is unused.
     */
    private class ReportLoadTask extends AsyncTask<String, String, String> {
        /**
         * Keeps the polling loop running. Cancelling the dialog clears it on the UI thread, and the
         * loop then exits after its current pass; volatile makes the worker see that write.
         */
        volatile boolean tugadi = true;
        ProgressDialog dialog;
        Context context;
        String dokon_id = "";
        String user_id = "";
        String sorov_turi = "";
        String tolov_turi = "";
        /**
         * Kept across passes of the polling loop; each poll that succeeds overwrites it.
         */
        String qur = "";

        ReportLoadTask(Context context) {
            this.context = context;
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
                // Touching outside no longer cancels the dialog. The back key still does, which
                // fires the listener above and ends polling.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // params must hold user id, request type and dokon_id in that order. With fewer values
            // this throws ArrayIndexOutOfBoundsException before the try.
            user_id = params[0];
            sorov_turi = params[1];
            dokon_id = params[2];

            try {
                String sorov_id = "";
                // The same ids go both into the query string and into the form body of the POST.
                String final_ur = Splash
                        .getBaseUrl()
                        + Endpoints.in_svl
                        + Endpoints.php
                        + "?user_id="
                        + Reg_oyna
                        .urlEncode(user_idsi
                        )
                        + "&sorov_turi=8&sorov_izox="
                        + Reg_oyna
                        .urlEncode(dokon_id
                        );
                String url = final_ur;

                List<NameValuePair> userParams = new ArrayList<>();
                userParams.add(new BasicNameValuePair("user_id", user_id));
                userParams.add(new BasicNameValuePair("sorov_turi", sorov_turi));
                userParams.add(new BasicNameValuePair("sorov_izox", dokon_id));
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(url);
                request.setEntity(new UrlEncodedFormEntity(userParams, HTTP.UTF_8));
                // BasicResponseHandler returns the body as text and throws for status codes of 300
                // and above, which the outer catch turns into "no".
                sorov_id =
                        client.execute(request, new BasicResponseHandler());

                // Any reply other than these four values is taken as the request id for polling.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                }

                // Connectivity is checked first on each pass, so losing the network ends polling
                // with "inter".
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        return "inter";
                    }

                    try {
                        String final_url = Splash
                                .getBaseUrl()
                                + Endpoints.gt_jvb
                                + Endpoints.php
                                + "?user_id="
                                + Reg_oyna
                                .urlEncode(user_idsi)
                                + "&sorov_id="
                                + Reg_oyna
                                .urlEncode(sorov_id);
                        String urll = final_url;

                        List<NameValuePair> params1 = new ArrayList<>();
                        params1.add(new BasicNameValuePair("user_id", user_id));
                        params1.add(new BasicNameValuePair("sorov_id", sorov_id));

                        // A new client is built on every pass, so no connection is shared between
                        // polls.
                        HttpClient clientt = new DefaultHttpClient();
                        HttpPost requestt = new HttpPost(urll);
                        requestt.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
                        qur =
                                clientt.execute(requestt, new BasicResponseHandler());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "no" and "no_c" mean the answer is not ready yet, and so does "", which a
                    // failed request leaves behind, so the loop waits 500 ms before asking again.
                    if (qur == null || qur.equals("") || qur.equals("no") || qur.equals("no_c")) {
                        // An InterruptedException here leaves the loop through the outer catch,
                        // and the task returns "no".
                        Thread.sleep(500);
                    } else {
                        try {
                            text = qur;
                            return "ok";
                        } catch (Exception e) {
                            e.printStackTrace();
                            tugadi = false;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached when the loop stops after the dialog is cancelled, or after an
            // exception, so both cases show the generic error Snackbar.
            return "no";
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The dialog can be null if onPreExecute threw while building it.
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result.equals("ok")) {
                String userName = text;

                // Newlines become spaces, backslashes are removed and backticks become double
                // quotes. For example, <p>a, newline, \`b\`</p> becomes <p>a "b"</p>.
                String final_qur = userName.replace("\n", " ").replace("\\", "").replace("`", "\"");

                // With a null base URL, WebView uses about:blank as the page's base.
                webView.loadDataWithBaseURL(null, final_qur, "text/html", "utf-8", null);

            } else if (result.equals("inter")) {
                Snackbar.make(webView, "Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(webView, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
