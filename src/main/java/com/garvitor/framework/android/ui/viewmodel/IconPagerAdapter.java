package com.garvitor.framework.android.ui.viewmodel;

/**
 * Interface for a pager adapter that provides an icon for each page.
 */
public interface IconPagerAdapter 
{
    /**
     * Supplies the drawable resource ID of the icon for the page at that index.
     */
    int getIconResId(int index);
    int getCount();
}
