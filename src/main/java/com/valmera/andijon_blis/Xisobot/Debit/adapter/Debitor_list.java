package com.valmera.andijon_blis.Xisobot.Debit.adapter;

/**
 * One row of the debtors report, its ten columns kept as the strings the server sent.
 */
public class Debitor_list {
    String Klent, Nach_saldo, Prodaja, Vozvrat, Barter, Perech, Perech_oxir, Nalich, Nalich_oxir, Kon_saldo;

    public Debitor_list(String klent, String nach_saldo, String prodaja, String vozvrat, String barter, String perech,
                        String perech_oxir, String nalich, String nalich_oxir, String kon_saldo) {
        Klent = klent;
        Nach_saldo = nach_saldo;
        Prodaja = prodaja;
        Vozvrat = vozvrat;
        Barter = barter;
        Perech = perech;
        Perech_oxir = perech_oxir;
        Nalich = nalich;
        Nalich_oxir = nalich_oxir;
        Kon_saldo = kon_saldo;
    }

    public String getKlent() {
        return Klent;
    }

    public String getNach_saldo() {
        return Nach_saldo;
    }

    public String getProdaja() {
        return Prodaja;
    }

    public String getVozvrat() {
        return Vozvrat;
    }

    public String getBarter() {
        return Barter;
    }

    public String getPerech() {
        return Perech;
    }

    public String getPerech_oxir() {
        return Perech_oxir;
    }

    public String getNalich() {
        return Nalich;
    }

    public String getNalich_oxir() {
        return Nalich_oxir;
    }

    public String getKon_saldo() {
        return Kon_saldo;
    }
}
