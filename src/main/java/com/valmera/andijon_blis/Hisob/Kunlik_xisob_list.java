/*
 * Holds one report row as four strings, kept as parsed: id, name, the amount after commas become
 * dots and spaces are removed, and a type. A type of "1" puts the amount in the adapter's buyurtma
 * column; any other type puts it in the tolov column.
 */
package com.valmera.andijon_blis.Hisob;

public class Kunlik_xisob_list {
    String Id;
    String Menu_nomi;
    String Summa;
    String Qaysi;

    public Kunlik_xisob_list(String id, String Menu_nomi, String Summa,String Qaysi) {
        this.Id = id;
        this.Menu_nomi = Menu_nomi;
        this.Summa = Summa;
        this.Qaysi = Qaysi;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getMenu_nomi() {
        return Menu_nomi;
    }

    public void setMenu_nomi(String Menu_nomi) {
        this.Menu_nomi = Menu_nomi;
    }

    public String getSumma() {
        return Summa;
    }

    public void setSumma(String Summa) {
        this.Summa = Summa;
    }

    public String getQaysi() {
        return Qaysi;
    }

    public void setQaysi(String Qaysi) {
        this.Qaysi = Qaysi;
    }
}
