package com.privoza.networklibs.core.model;

/**
 * A downloadable font pack: its zip name, the zip's MD5, how many fonts it holds and its covers.
 */
public class FontPacks {
    private String nameZip;
    private String md5Code;
    private int totalFonts;
    private String coverVi;
    private String coverDefault;

    public String getNameZip() {
        return nameZip;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public int getTotalFonts() {
        return totalFonts;
    }

    public String getCoverVi() {
        return coverVi;
    }

    public String getCoverDefault() {
        return coverDefault;
    }
}
