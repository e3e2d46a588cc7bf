package com.talnerio.islamhouse.quran.service.util;

import com.talnerio.islamhouse.quran.model.Ayah;

public class PageRangeTask extends AbstractQuranTask{
	
	/**
	 * -1 only until the constructor sets the real page.
	 */
	private int page = -1;
	private String label = null;
	
	public PageRangeTask( String path, Ayah ayah, int page, String label ){
		super( path , ayah );
		this.page = page;
		this.label = label;
	}
	
	@Override
	public boolean isInPageRange( int start, int end ){
		return page >= start && page <= end;
	}
	
	public String getLabel(){
		return label;
	}
	
	public int getPage(){
		return page;
	}
}
