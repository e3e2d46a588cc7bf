/*
 * Plain record of one translation with public, mutable fields: id, name, translator, file name,
 * download url, version and whether it is downloaded.
 */
package com.talnerio.islamhouse.quran.model;

/**
 * A downloadable translation as the translations registry stores it.
 */
public class Translation {
    public int id;
    public String name;
    public String translator;
    public String filename;
    public String url;
    public int version;
    public boolean downloaded;

    /**
     * The arguments take version before filename and url, unlike the order in which the fields are
     * declared.
     */
    public Translation(int id, String name, String translator, int version, String filename, String url,
                       boolean downloaded) {
        this.id = id;
        this.name = name;
        this.translator = translator;
        this.version = version;
        this.filename = filename;
        this.url = url;
        this.downloaded = downloaded;
    }
}
