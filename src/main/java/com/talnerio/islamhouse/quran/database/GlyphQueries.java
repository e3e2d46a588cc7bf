/*
 * Holds SQL fragments that join ayah text to its glyphs; callers append a WHERE condition between
 * selectSql and groupBySql, giving one row per sura and ayah.
 */
package com.talnerio.islamhouse.quran.database;

public class GlyphQueries {
	public static String selectSql = "SELECT arabic_text.sura , arabic_text.ayah , arabic_text.text , " +
			"glyph.glyph_code , glyph.font_file ,  " +
			"group_concat(glyph . glyph_code ) as group_concat_glyph_glyph_code " +

			"FROM glyph_ayah as gAyah JOIN arabic_text as arabic_text " +
			"ON  arabic_text.sura = gAyah.sura_number " +
			"And arabic_text.ayah = gAyah.ayah_number " +

			"JOIN glyph as glyph  ON glyph. glyph_id = gAyah . glyph_id " +
			"WHERE ";
	public static String groupBySql = " GROUP BY sura_number , ayah_number";
}
