/*
 * Hosts a two-tab screen whose ViewPager pages come from PagerAdapter, with tab selection and page
 * swipes kept in step. On each resume it reads the user id from the local database, reads the
 * chosen document and region from shared preferences into the title, and refreshes the cart badge.
 * The badge view is static so that get_koz can recount unsaved orders from any other screen that
 * passes a Context. The back button exits only when pressed twice within a short window.
 */
package com.valmera.andijon_blis.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valmera.andijon_blis.Asosiy.PagerAdapter;
import com.valmera.andijon_blis.R;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Splash;

public class Tab_layout extends AppCompatActivity {
    TabLayout tabLayout;
    private int[] tabIcons = {
            R.drawable.ic_add,
            R.drawable.mdi_shopping_cart
    };
    TextView edt_qidirish, txt_oyna_nomi;
    /**
     * Static so get_koz can reach it without an activity instance; it stays null until onCreate
     * has run, and get_koz then does nothing.
     */
    static TextView txt_korzina_soni;
    String user_idsi = "";
    String dok_id = "", dok_nomi = "";
    String reg_id = "", reg_nomi = "";

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);
        tabLayout = findViewById(R.id.tab_layout);
        txt_korzina_soni = findViewById(R.id.txt_korzina_soni);


        // Exactly two tabs are added, and getTabCount passes that 2 on to PagerAdapter.
        tabLayout.addTab(tabLayout.newTab().setText(""));
        edt_qidirish = findViewById(R.id.edt_qidirish);
        tabLayout.addTab(tabLayout.newTab().setText(""));


        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);

        // The icons can only be set after both tabs exist, because getTabAt returns null for a
        // missing index.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes update the selected tab here, while the tab listener below does the reverse by
        // moving the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        edt_qidirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tab_layout.this, Barcha_tovarlar.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(R.drawable.ic_add);
                        tabLayout.getTabAt(1).setIcon(R.drawable.mdi_shopping_cart);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.mdi_shopping_cart);
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_add);
                        break;
                }


                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Set by the first back press and cleared again by the delayed runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Snackbar snackbar = Snackbar
                .make(tabLayout, "Илтимос чиқиш учун икки марта ортга тугмасини босинг!", Snackbar.LENGTH_SHORT);

        snackbar.show();
        // After 800 ms the flag resets, so a second press must come inside that window to reach
        // super.onBackPressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 800);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The loop keeps the last row it reads; with LIMIT 1 there is at most one row, so
            // user_idsi is that row's user_id or stays "".
            String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
            Cursor cursor;
            // The connection is opened before the query and released only after the cursor is
            // closed.
            Splash.Mal_ulanish(Tab_layout.this);
            cursor = Splash.dbHelper.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    user_idsi = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            Splash.Mal_uzish();

            // Missing keys come back as "", so a title with no saved choice reads " (  )"; with
            // "Dok" and "Reg" it reads "Dok ( Reg )".
            SharedPreferences sharedPreferences_dokreg = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
            dok_id = sharedPreferences_dokreg.getString("dok_id", "");
            dok_nomi = sharedPreferences_dokreg.getString("dok_nomi", "");

            reg_id = sharedPreferences_dokreg.getString("reg_id", "");
            reg_nomi = sharedPreferences_dokreg.getString("reg_nomi", "");

            txt_oyna_nomi.setText(String.format("%s ( %s )", dok_nomi, reg_nomi));
            // The badge is recounted on every resume, so orders added on other screens show up on
            // return.
            get_koz(Tab_layout.this);
        } catch (Exception e) {
            // Any failure above is logged, and the remaining steps of this resume are skipped.
            Reg_oyna.XATOLIK_YOZISH(e);
        }

    }

    /**
     * Shows how many order rows have saqlandi = 0, so 3 such rows display "3" and none hides the
     * badge, opening and closing its own database connection around the query.
     */
    public static void get_koz(Context context) {
        try {
            Cursor cursor;
            if (txt_korzina_soni != null) {
                String sql;
                Splash.Mal_ulanish(context);
                sql = "SELECT * FROM " + Splash.tb_zakaz + " WHERE saqlandi = 0";
                cursor = Splash.dbHelper.getData(sql);
                // A null cursor is treated like an empty result, which hides the badge.
                if (cursor != null && cursor.getCount() > 0) {
                    txt_korzina_soni.setVisibility(View.VISIBLE);
                    txt_korzina_soni.setText(String.format("%s", cursor.getCount()));

                } else {
                    txt_korzina_soni.setVisibility(View.GONE);
                }

                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

}
