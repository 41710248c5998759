/*
 * Shows the product menus from the local menu table in a grid, keeping only menus whose id appears
 * in the colon-separated brend_idlar value of the constants table and whose count is not "0".
 * onResume reads that id list and starts a background Get_data load when the list is non-empty. A
 * pull-to-refresh starts the same load through the Handler after two short delays. Get_data
 * collects rows off the UI thread, swaps them into the shared menu_list in onPostExecute, and
 * retries once when the result is empty. Tapping a cell stores the chosen menu id and name in
 * preferences and opens Tovarlar_royhat.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tovarlar_menu extends Fragment {
	GridView gridView;
	ArrayList<Menu_list> menu_list = new ArrayList<>();
	Menu_adapter adapter;
	private SwipeRefreshLayout swipeView;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage and its delayed Runnable run there, where an AsyncTask has to be started and
	 * the refresh view touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			swipeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Get_data get_data = new Get_data(getContext());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The shared thread pool lets this load run even while another AsyncTask
						// holds the default serial executor.
						get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						get_data.execute();
					}
					// The spinner is stopped as soon as the task is started, not when it finishes;
					// the progress dialog covers the actual wait.
					swipeView.setRefreshing(false);
				}
			}, 200);
		}
	};
	String dok_id = "", dok_nomi = "", reg_id = "", reg_nomi = "", brend_idlar = "";
	/**
	 * Holds the menu ids that may be shown; doInBackground reads it from the worker thread.
	 */
	List<String> brendlar = new ArrayList<>();
	/**
	 * Limits the empty-result retry to one: the first empty load sets it and reloads, the second
	 * empty load clears it and stops, so the next onResume may retry once again.
	 */
	boolean tortdi = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_tovarlar_menu, container, false);
		gridView = root.findViewById(R.id.grid_view);
		swipeView = root.findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh waits 200 ms, turns the spinner on and messages the handler, which
				// waits another 200 ms before loading.
				swipeView.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeView.setRefreshing(true);
						handler.sendEmptyMessage(0);
					}
				}, 200);
			}
		});
		swipeView.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
		// Distance is in pixels.
		swipeView.setDistanceToTriggerSync(80);
		swipeView.setSize(SwipeRefreshLayout.DEFAULT);
		adapter = new Menu_adapter(getContext(), R.layout.tovar_menu_item, menu_list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Skips clicks that arrive while the list is empty, for example before the first
				// load has finished.
				if (menu_list.size() > 0 && i >= 0) {
					Menu_list menu_list1 = menu_list.get(i);
					SharedPreferences pref = getContext().getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
					SharedPreferences.Editor data = pref.edit();
					data.putString("id", menu_list1.getId());
					data.putString("nomi", menu_list1.getNomi());
					// commit() writes synchronously, so the id and name are stored before the next
					// activity is started.
					data.commit();
					// CLEAR_TOP with SINGLE_TOP reuses a Tovarlar_royhat already on the back stack
					// instead of stacking a new copy.
					Intent intent = new Intent(getContext(), Tovarlar_royhat.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// LIMIT 1 means the loop below runs at most once; a value such as "12:15" gives
			// brendlar ["12", "15"].
			String query = "SELECT brend_idlar FROM " + Splash.tb_konstanta + " LIMIT 1";
			Cursor c = Splash.dbHelper.getData(query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					brend_idlar = c.getString(0);
					brendlar = Arrays.asList(brend_idlar.split(":"));
				} while (c.moveToNext());
			}
			if (c != null) c.close();
		} catch (Exception e) {
			// On failure brendlar keeps its previous value, which is an empty list before the
			// first successful read, so no load starts.
			Reg_oyna.XATOLIK_YOZISH(e);
		}
		if (brendlar.size() > 0) {
			Get_data get_data = new Get_data(getContext());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				get_data.execute();
			}
		}
		// The order fields are re-read on every resume, defaulting to "" when a key is absent.
		SharedPreferences pref = getContext().getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
		dok_id = pref.getString("dok_id", "");
		dok_nomi = pref.getString("dok_nomi", "");
		reg_id = pref.getString("reg_id", "");
		reg_nomi = pref.getString("reg_nomi", "");
	}

	private class Get_data extends AsyncTask<String, String, String> {
		Context context;
		ProgressDialog dialog;
		/**
		 * Menus read in the background. The adapter shares menu_list, so it is replaced by these
		 * only on the UI thread in onPostExecute, right before the grid is notified.
		 */
		ArrayList<Menu_list> rows = new ArrayList<>();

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
			} catch (final Exception e) {
				Reg_oyna.XATOLIK_YOZISH(e);
			}
		}

		@Override
		protected String doInBackground(String... sUrl) {
			String natija = "no";
			try {
				String soni, nomi, menu_id;
				// The connection opened here is closed by Splash.Mal_uzish in onPostExecute.
				Splash.Mal_ulanish(context);
				String query = "SELECT Id,menu_id,nomi,soni FROM " + Splash.tb_menu;
				Cursor c = Splash.dbHelper.getData(query);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					do {
						menu_id = c.getString(1);
						nomi = c.getString(2);
						soni = c.getString(3);
						// Both checks are exact string matches: a count of "0" is skipped, and
						// menu_id "12" matches a brand id "12" but not "012".
						if (!soni.equals("0") && brendlar.indexOf(menu_id) >= 0) {
							rows.add(new Menu_list(menu_id, nomi, soni));
						}
					} while (c.moveToNext());
					// "ok" only means the table had rows; if every row is filtered out, the list
					// stays empty and triggers the retry below.
					natija = "ok";
				}
				if (c != null) c.close();
				return natija;
			} catch (final Exception e) {
				Reg_oyna.XATOLIK_YOZISH(e);
				return "no";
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
			Splash.Mal_uzish();
			try {
				menu_list.clear();
				menu_list.addAll(rows);
				adapter.notifyDataSetChanged();
			} catch (final Exception e) {
				Reg_oyna.XATOLIK_YOZISH(e);
			}
			// ro'yxat bo'sh bo'lsa, bir marta qayta yuklanadi
			if (menu_list.size() == 0 && !tortdi) {
				tortdi = true;
				// A fresh task is needed because an AsyncTask instance can be executed only once.
				Get_data get_data = new Get_data(getContext());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					get_data.execute();
				}
			} else {
				tortdi = false;
			}
			// "no" comes from an empty menu table or an exception; an "ok" load with no matching
			// rows shows no message.
			if (natija.equals("no")) {
				Snackbar.make(gridView, "Маълумотлар топилмади!", Snackbar.LENGTH_SHORT).show();
			} else if (natija.equals("inter")) {
				Snackbar.make(gridView, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
			}
		}
	}
}
