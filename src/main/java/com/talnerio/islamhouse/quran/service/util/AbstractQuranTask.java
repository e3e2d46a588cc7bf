package com.talnerio.islamhouse.quran.service.util;

import android.text.TextUtils;

import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.model.Ayah;

import java.io.Serializable;
import java.util.Locale;

/**
 * One recitation request for AudioService: the audio location (a local path template, or the
 * remote base for streaming), the ayah being played, the range to play and, for a gapless reciter,
 * its timing database (the sub-directory).
 */
public class AbstractQuranTask implements Serializable {
	private String path;
	private Ayah ayah;
	private Ayah startVerse;
	private Ayah endVerse;
	private String subDirectory;
	private int khatmahId = -1;
	private int readerIndex = -1;

	public AbstractQuranTask( String path, Ayah ayah ){
		this.path = path;
		this.ayah = ayah;
		this.startVerse = ayah;
	}

	/**
	 * The file or URL of an ayah: the template as it is, or the remote base with
	 * sura/ayah.mp3 (gapless: %03d.mp3 for the sura).
	 */
	public String getAudioPath( int sura, int ayah ){
		String template = path;
		if( !template.contains( "%" ) )
			template = template + ( isGapless() ? "%03d.mp3" : "%d/%d.mp3" );
		return isGapless() ? String.format( Locale.US, template, sura )
				: String.format( Locale.US, template, sura, ayah );
	}

	public boolean isInPageRange( int start, int end ){
		int page = PageLookup.getPageForSuraAyah( getSura(), getAyahNumber() );
		return page >= start && page <= end;
	}

	/**
	 * Moves the current ayah back to the start of the range before playing.
	 */
	public void prepare(){
		ayah = startVerse;
	}

	public void setSubDirectory( String subDirectory ){
		this.subDirectory = subDirectory;
	}

	public String getSubDirectory(){
		return subDirectory;
	}

	public void setRange( Ayah start, Ayah end ){
		startVerse = start;
		endVerse = end;
	}

	public void setKhatmahId( int khatmahId ){
		this.khatmahId = khatmahId;
	}

	public int getKhatmahId(){
		return khatmahId;
	}

	public void setReaderIndex( int readerIndex ){
		this.readerIndex = readerIndex;
	}

	public int getReaderIndex(){
		return readerIndex;
	}

	public void setAyah( Ayah ayah ){
		this.ayah = ayah;
	}

	public Ayah getAyah(){
		return ayah;
	}

	public int getSura(){
		return ayah.getSura();
	}

	public int getAyahNumber(){
		return ayah.getAyah();
	}

	public Ayah getStartVerse(){
		return startVerse;
	}

	/**
	 * Null when no range was set (streaming): playback then goes on to the end of the Quran.
	 */
	public Ayah getEndVerse(){
		return endVerse;
	}

	public boolean isGapless(){
		return !TextUtils.isEmpty( subDirectory );
	}
}
