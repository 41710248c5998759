/*
 * Holds one summary row as three strings: an id, a menu name, and a sum kept as cleaned text,
 * which Menu_xisob_adapter formats when it is shown.
 */
package com.valmera.andijon_blis.Hisob;

public class Menu_xisob_list {
    String Id, Menu_nomi, Summa;

    public Menu_xisob_list(String id, String menu_nomi, String summa) {
        Id = id;
        Menu_nomi = menu_nomi;
        Summa = summa;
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

    public void setMenu_nomi(String menu_nomi) {
        Menu_nomi = menu_nomi;
    }

    public String getSumma() {
        return Summa;
    }

    public void setSumma(String summa) {
        Summa = summa;
    }

}
