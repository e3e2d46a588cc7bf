/*
 * An audio task that also carries a page number and a label. Its page range check uses the label
 * through AudioPathUtils.isInRange, not the page number.
 */
package com.talnerio.islamhouse.quran.service.util;

import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.util.AudioPathUtils;

public class PageRangeTask extends AbstractQuranTask{
	
	private int page = -1;
	private String label = null;
	
	public PageRangeTask( String path, Ayah ayah, int page, String label ){
		super( path , ayah );
		this.page = page;
		this.label = label;
	}
	
	@Override
	public boolean isInPageRange( int start, int end ){
		return AudioPathUtils.isInRange( label, start, end );
	}
	
	public String getLabel(){
		return label;
	}
	
	public int getPage(){
		return page;
	}
}
