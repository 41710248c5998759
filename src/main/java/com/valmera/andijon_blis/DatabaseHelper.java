package com.valmera.andijon_blis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The app's SQLite access. Splash.createTables makes the tables. Every method asks for the database
 * again, so a helper that Splash.Mal_uzish closed reopens on its next call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getData(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void queryData(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public boolean isFieldExist(String table, String column) {
        Cursor cursor = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndex("name")))) return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    // Binds the values to the statement's ?s in order; null is stored as "" since readers call equals on every column.
    private void execute(String sql, String... values) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.bindString(i + 1, values[i] == null ? "" : values[i]);
        }
        statement.execute();
        statement.close();
    }

    // Runs sql with the values before it bound to its ?s in order.
    public void queryData(String a1, String a2, String sql) {
        execute(sql, a1, a2);
    }

    public void queryData(String a1, String a2, String a3, String a4, String sql) {
        execute(sql, a1, a2, a3, a4);
    }

    public void queryData(String a1, String a2, String a3, String a4, String a5, String sql) {
        execute(sql, a1, a2, a3, a4, a5);
    }

    public void queryData(String a1, String a2, String a3, String a4, String a5, String a6, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6);
    }

    public void queryData(String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8,
                              String a9, String a10, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
    }

    public void queryData(String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8,
                              String a9, String a10, String a11, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11);
    }

    public void queryData(String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8,
                              String a9, String a10, String a11, String a12, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12);
    }

    public void queryData(String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8,
                              String a9, String a10, String a11, String a12, String a13, String a14, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14);
    }

    /**
     * Inserts server rows "n^field^field..." in one transaction: the fields after the row number
     * fill the columns in order. Empty rows and rows with too few fields are skipped.
     */
    private void add_trans(String table, String[] columns, String[] rows) {
        StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (?");
        for (int i = 1; i < columns.length; i++) sql.append(", ?");
        sql.append(")");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String row : rows) {
                String[] fields = row.split("\\^");
                if (fields.length <= columns.length) continue;
                String[] values = new String[columns.length];
                System.arraycopy(fields, 1, values, 0, columns.length);
                execute(sql.toString(), values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void add_tovar_trans(String[] rows) {
        add_trans(Splash.tb_tovar, new String[]{"menu_id", "tovar_id", "nomi", "narxi_naqd", "narxi_per", "qoldiq",
                "blok_soni", "vaqti", "narxi_optom", "narxi_nasiya"}, rows);
    }

    public void add_menu_trans(String[] rows) {
        add_trans(Splash.tb_menu, new String[]{"menu_id", "nomi", "soni"}, rows);
    }

    public void add_dokon_trans(String[] rows) {
        add_trans(Splash.tb_dokon, new String[]{"region_id", "dokon_id", "nomi", "qarzi", "vaqti"}, rows);
    }
}
