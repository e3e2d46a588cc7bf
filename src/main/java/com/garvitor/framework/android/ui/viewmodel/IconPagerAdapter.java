package com.garvitor.framework.android.ui.viewmodel;

/**
 * Interface for a pager adapter that provides an icon for each page.
 */
public interface IconPagerAdapter 
{
    /**
     * Supplies the drawable resource ID of the icon for page index inPage.
     */
    int getIconResId(int inPage);
    int getCount();
}
