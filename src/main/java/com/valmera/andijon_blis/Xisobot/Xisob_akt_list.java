/*
 * Holds one reconciliation row: a name with its debit and credit amounts, kept as the strings
 * parsed from the server answer.
 */
package com.valmera.andijon_blis.Xisobot;

public class Xisob_akt_list {

    String Nomi, Debit, Kredit;

    public Xisob_akt_list(String nomi, String debit, String kredit) {
        this.Nomi = nomi;
        this.Debit = debit;
        this.Kredit = kredit;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        this.Nomi = nomi;
    }

    public String getDebit() {
        return Debit;
    }

    public void setDebit(String debit) {
        this.Debit = debit;
    }

    public String getKredit() {
        return Kredit;
    }

    public void setKredit(String kredit) {
        this.Kredit = kredit;
    }
}
