package com.valmera.andijon_blis.Asosiy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valmera.andijon_blis.Buyurtma.Tovarlar_menu;
import com.valmera.andijon_blis.Korzina.Korzina_oyna;

/**
 * Tab_layout's pages: 0 the menu grid, 1 the cart.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new Tovarlar_menu();
        }
        return new Korzina_oyna();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
