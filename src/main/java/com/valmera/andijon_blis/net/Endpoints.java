package com.valmera.andijon_blis.net;

/**
 * The app's version and the dealer server's endpoints: each URL is Splash.getBaseUrl() + endpoint + php + "?...".
 */
public class Endpoints {
    public static final String version = "1.0";
    public static final String php = ".php";
    public static final String get_version = "get_version";
    public static final String g_reg = "g_reg";
    public static final String gt_usr = "gt_usr";
    public static final String gt_rgn = "gt_rgn";
    public static final String gt_dkn = "gt_dkn";
    public static final String gt_mnu = "gt_mnu";
    public static final String gt_tvr = "gt_tvr";
    public static final String gt_z_raqam = "gt_z_raqam";
    public static final String in_tlv = "in_tlv";
    public static final String in_zakaz = "in_zakaz";
    public static final String in_by = "in_by";
    public static final String in_svl = "in_svl";
    public static final String gt_jvb = "gt_jvb";
}
