/*
 * Checks three app rules: Decimal_formatter's grouping, called directly and as a watcher on an
 * EditText; which server rows the database helper keeps; and that createTables adds columns to
 * tables an older schema left behind.
 */
package com.valmera.andijon_blis;

import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    @Test
    public void decimalFormatterGroupsThousands() {
        // Digits of the whole part are grouped in threes with spaces, while the fraction and a
        // trailing dot stay as given.
        assertEquals("1 234 567.89", Decimal_formatter.getDecimalFormattedString("1234567.89"));
        assertEquals("1 234.", Decimal_formatter.getDecimalFormattedString("1234."));
        assertEquals("999", Decimal_formatter.getDecimalFormattedString("999"));
        EditText amount = new EditText(app);
        amount.addTextChangedListener(new Decimal_formatter(amount));
        amount.setText("1234567");
        assertEquals("1 234 567", amount.getText().toString());
        amount.setText("05");
        assertEquals("", amount.getText().toString());
        amount.setText(".5");
        assertEquals("0.", amount.getText().toString());
    }

    @Test
    public void serverRowsAreStoredOnlyWhenWhole() {
        Splash.createTables(app);
        // Only the eleven-field tovar row is expected to be stored, with its last field, 9800, in
        // narxi_nasiya; the menu call likewise keeps the four-field row and drops "2^2".
        Splash.dbHelper.add_tovar_trans(new String[]{"", "1^1^101^Кола", "2^1^101^Кола 1л^9000^9500^120^12^10:00^8500^9800"});
        Splash.dbHelper.add_menu_trans(new String[]{"1^1^Ичимликлар^2", "2^2"});
        assertEquals(1, count("SELECT * FROM tovar"));
        assertEquals("9800", value("SELECT narxi_nasiya FROM tovar"));
        assertEquals(1, count("SELECT * FROM menu"));
    }

    @Test
    public void anOlderDatabaseGetsTheNewColumns() {
        exec("CREATE TABLE zakaz (Id INTEGER PRIMARY KEY AUTOINCREMENT, dokon_id VARCHAR, saqlandi VARCHAR DEFAULT 0)");
        exec("CREATE TABLE konstanta (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, holati VARCHAR)");
        Splash.createTables(app);
        exec("INSERT INTO zakaz (dokon_id) VALUES ('10')");
        // The insert names only dokon_id, so this passes only if createTables added summa and
        // jonagan and summa got a non-null default starting with 0.
        assertEquals("0", value("SELECT summa || jonagan FROM zakaz").substring(0, 1));
        assertTrue(Splash.dbHelper.isFieldExist(Splash.tb_konstanta, "brend_idlar"));
    }
}
