/*
 * Checks where Splash sends the user: a fresh install must create the eight app tables and open
 * Reg_oyna, a logged-in user lands on Asosiy_oyna, and after konstanta's holati is set to '0' the
 * next launch opens Dastur_blok.
 */
package com.valmera.andijon_blis;

import android.app.Activity;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTest {

    @Test
    public void freshInstallMakesTheTablesAndOpensLogin() {
        Activity first = launch();
        assertTrue(first instanceof Reg_oyna);
        assertEquals(8, count("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('konstanta', 'region', 'dokon',"
                + " 'menu', 'tovar', 'zakaz', 'tolov', 'zakaz_jonatishga')"));
    }

    @Test
    public void routesByTheStoredUser() {
        login();
        assertTrue(launch() instanceof Asosiy_oyna);
        Splash.Mal_ulanish(app);
        Splash.dbHelper.queryData("UPDATE konstanta SET holati = '0'");
        assertTrue(launch() instanceof Dastur_blok);
    }
}
