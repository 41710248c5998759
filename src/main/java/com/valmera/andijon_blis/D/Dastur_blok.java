/*
 * Lets a user re-check their account status against the server. onResume reads the stored user id,
 * phone, password and name from the constants table, and the save button starts Get_data with that
 * id. Get_data downloads the user record, parses it into the activity's shared fields, writes them
 * back to the table unless the load failed or there was no connection, and shows a message for
 * each failure kind. The logout button instead clears six preference files and deletes the local
 * database before returning to Splash.
 */
package com.valmera.andijon_blis.D;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Splash;
import com.valmera.andijon_blis.net.Endpoints;

/**
 * Re-checks the account status from the server and updates the local constants. It opens Asosiy_oyna
 * only when the server reports holati "1".
 */
public class Dastur_blok extends AppCompatActivity {
	Button btn_saqlash, btn_log_out;
	/**
	 * These fields are filled in onResume and doInBackground and read in onPostExecute, so they
	 * carry state between the UI thread and the worker thread; holati starts as "".
	 */
	String user_idsi = "", user_id = "", fio = "", tel = "", parol = "", huquqi = "", holati = "", regionlar_idlar = "",
			kontrlar_idlar = "", naqd = "", perech = "", optom = "", nasiya = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dastur_blok);
		btn_saqlash = findViewById(R.id.btn_saqlash);
		btn_log_out = findViewById(R.id.btn_log_out);
		btn_log_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Dastur_blok.this)
						.setTitle("Чиқиш")
						.setMessage("Дастурдан чиқмоқчимисиз?")
						.setIcon(R.drawable.icon_log_out)
						.setPositiveButton("Ха", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// apply() writes in the background, while deleteDatabase removes
								// the whole local database file at once.
								getSharedPreferences(Splash.shared_by_tl, MODE_PRIVATE).edit().clear().apply();
								getSharedPreferences(Splash.shared_buyurtma, MODE_PRIVATE).edit().clear().apply();
								getSharedPreferences(Splash.shared_tvr_mn, MODE_PRIVATE).edit().clear().apply();
								getSharedPreferences(Splash.shared_Sozlama, MODE_PRIVATE).edit().clear().apply();
								getSharedPreferences(Splash.zakaz_raqam_cons, MODE_PRIVATE).edit().clear().apply();
								getSharedPreferences(Splash.shared_xisob, MODE_PRIVATE).edit().clear().apply();
								deleteDatabase(Splash.data_name);
								// CLEAR_TOP brings back an existing Splash and finishes the
								// activities above it, and finish() removes this screen too.
								Intent intent = new Intent(Dastur_blok.this, Splash.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							}
						})
						.setNegativeButton("Йўқ", null).show();
			}
		});
		btn_saqlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Get_data get_data = new Get_data(Dastur_blok.this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					get_data.execute();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Splash.Check_update(this).execute();
		String query = "SELECT user_id, telefon, parol, fio FROM " +
				Splash.tb_konstanta + " LIMIT 1";
		// The connection is opened just for this read and closed right after it.
		Splash.Mal_ulanish(this);
		Cursor c = Splash.dbHelper.getData(query);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			// With LIMIT 1 the loop runs at most once, taking the first constants row.
			do {
				user_idsi = c.getString(0);
				tel = c.getString(1);
				parol = c.getString(2);
				fio = c.getString(3);
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		Splash.Mal_uzish();
	}

	private void Del_dat() {
	}

	private class Get_data extends AsyncTask<String, String, String> {
		Context context;
		ProgressDialog dialog;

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
				dialog.setMessage("Маълумот текширилмоқда...");
				dialog.show();
			} catch (final Exception e) {
				Reg_oyna.XATOLIK_YOZISH(e);
			}
		}

		@Override
		protected String doInBackground(String... sUrl) {
			// The connection opened here is closed by Splash.Mal_uzish in onPostExecute, which
			// runs for every result, including "inter".
			Splash.Mal_ulanish(context);
			// Without a connection the task returns "inter" and leaves holati at its earlier
			// value.
			if (Splash.isOnline(context)) {
				try {
					String responce_stroka;
					// The id is the user_id read in onResume, URL-encoded before it is appended as
					// the id query parameter.
					String strUrl = Splash.getBaseUrl() + Endpoints.gt_usr + Endpoints.php + "?id=" + Reg_oyna.urlEncode(user_idsi);
					try {
						// A download exception is logged and treated as an empty reply, which
						// leads to "no" below.
						responce_stroka = Reg_oyna.downloadText(strUrl);
					} catch (Exception e) {
						Reg_oyna.XATOLIK_YOZISH(e);
						responce_stroka = "";
					}
					// No answer, an empty answer or "no" all count as a failed load: the user stays
					// inactive here and the stored profile is kept.
					if (responce_stroka == null || responce_stroka.equals("") || responce_stroka.equals("no")) {
						holati = "0";
						return "no";
					} else if (responce_stroka.equals("no_c")) {
						holati = "0";
						return "no_c";
					}
					try {
						// Records are separated by "~" and fields by "^". Only the first record is
						// read, in the order user_id, fio, tel, parol, huquqi, holati, regions,
						// kontrs, naqd, perech, optom, nasiya.
						String[] data_otd = responce_stroka.split("~");
						if (data_otd.length > 0) {
							String[] data_row = data_otd[0].split("\\^");
							// At least 12 fields are needed; a shorter row leaves every field,
							// holati included, unchanged and still returns "ok".
							if (data_row.length > 11) {
								user_id = data_row[0];
								fio = data_row[1].replace("'", "`").replace("\"", "`"); //qofoq va bir martalik qofoqlari almashtiriladi
								tel = data_row[2];
								parol = data_row[3];
								huquqi = data_row[4];
								holati = data_row[5];
								regionlar_idlar = data_row[6];
								kontrlar_idlar = data_row[7];
								naqd = data_row[8];
								perech = data_row[9];
								optom = data_row[10];
								nasiya = data_row[11];
								// The fields are already overwritten here, so onPostExecute stores
								// the new profile with the inactive holati.
								if (!holati.equals("1")) {
									return "no_c";
								}
							}
						} else {
							// This branch is reached only when the reply contains nothing but "~"
							// separators, since for example "~~".split("~") yields an empty array.
							holati = "0";
						}
					} catch (Exception e) {
						Reg_oyna.XATOLIK_YOZISH(e);
						// A parse error still returns "ok", so any fields already overwritten are
						// stored with holati "0".
						holati = "0";
					}
					return "ok";
				} catch (final Exception e) {
					Reg_oyna.XATOLIK_YOZISH(e);
					holati = "0";
					return "no";
				}
			} else {
				return "inter";
			}
		}

		@Override
		protected void onPostExecute(String natija) {
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (final Exception e) {
				Reg_oyna.XATOLIK_YOZISH(e);
			}
			// This UPDATE has no WHERE, so every constants row is written. It runs for every
			// result but "no" and "inter", which bring no profile, storing whatever the fields hold
			// at that moment.
			String query = "UPDATE " + Splash.tb_konstanta
					+ " SET telefon = ?, parol = ?, fio = ?, huquqi = ?, holati = ?, regionlar = ?, kontrlar = ?, naqd = ?, perech = ?, optom = ?, nasiya = ?";
			if (!natija.equals("no") && !natija.equals("inter"))
				Splash.dbHelper.queryData(tel, parol, fio, huquqi, holati, regionlar_idlar, kontrlar_idlar, naqd, perech, optom, nasiya, query);
			Splash.Mal_uzish();
			if (natija.equals("no")) {
				Snackbar.make(btn_saqlash, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT).show();
			} else if (natija.equals("inter")) {
				Snackbar.make(btn_saqlash, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
			} else if (natija.equals("no_c")) {
				Snackbar.make(btn_saqlash, "Юкланишда хатолик бўлди!!", Snackbar.LENGTH_SHORT).show();
			}
			// After an "inter" result holati keeps its value from an earlier tap, so a previous
			// "1" would still open the main screen.
			if (holati.equals("1")) { //lekin kelgan ma`lumoti bo`yicha user aktiv
				Intent intent = new Intent(context, Asosiy_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	}
}
