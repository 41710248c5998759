package com.valmera.andijon_blis.Asosiy.royh;

/**
 * One shop of the shop picker, with its region and, for the payment dialog, its debt and the time
 * of that debt.
 */
public class Press_royh_list {
    String Reg_id;
    String Reg_nomi;
    String Id;
    String Nomi;
    String Qarzi;
    String Vaqti;

    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi, String qarzi, String vaqti) {
        Reg_id = reg_id;
        Reg_nomi = reg_nomi;
        Id = id;
        Nomi = nomi;
        Qarzi = qarzi;
        Vaqti = vaqti;
    }

    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi) {
        this(reg_id, reg_nomi, id, nomi, "", "");
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }

    public String getReg_id() {
        return Reg_id;
    }

    public String getReg_nomi() {
        return Reg_nomi;
    }

    public String getQarzi() {
        return Qarzi;
    }

    public String getVaqti() {
        return Vaqti;
    }
}
