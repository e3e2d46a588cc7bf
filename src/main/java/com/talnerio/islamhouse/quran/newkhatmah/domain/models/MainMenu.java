/*
 * Builds a fixed static list of nine menu items from two parallel arrays of title and icon
 * resource ids, once, when the class is first initialized. Each item goes into items in array
 * order and into itemsById under its title id, and only the first item starts selected. The
 * *_INDEX fields give positions in items, from HOME_INDEX 0 to ABOUT_INDEX 8.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import com.talnerio.islamhouse.quran.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenu {
    /**
     * Position i here pairs with position i of iconIds, so both arrays must keep the same order
     * and length.
     */
    private static int[] titleIds = new int[]{R.string.home, R.string.browse_quran,
            R.string.free_reads, R.string.khatmat, R.string.marks,
            R.string.settings, R.string.sharing, R.string.help_item, R.string.about};

    private static int[] iconIds = new int[]{R.mipmap.home_menu, R.drawable.ic_browse_book,
            R.mipmap.free_read_menu, R.mipmap.khatma_menu, R.mipmap.bookmark_menu,
            R.mipmap.setting_menu, R.mipmap.share_menu, R.mipmap.help_menu, R.mipmap.about_menu};
    public static int HOME_INDEX = 0;
    public static int BROWSE_INDEX = 1;
    public static int FREE_READS_INDEX = 2;
    public static int KHATMAT_INDEX = 3;
    public static int MARKS_INDEX = 4;
    public static int SETTINGS_INDEX = 5;
    public static int SHARING_INDEX = 6;
    public static int HELP_INDEX = 7;
    public static int ABOUT_INDEX = 8;
    
    /**
     * Taken from iconIds, so titleIds must be at least as long.
     */
    private static final int itemCount = iconIds.length;
    public static final List<MenuItem> items = new ArrayList<MainMenu.MenuItem>();
    /**
     * A repeated title id would replace the earlier map entry, while both items stay in the list.
     */
    public static final Map<Integer, MenuItem> itemsById = new HashMap<Integer, MainMenu.MenuItem>();
    public static class MenuItem {
        public final int titleId;
        public final int iconId;
        /**
         * Mutable. Only position 0 is true after initialization.
         */
        public boolean selected;

        public MenuItem(int titleId, int iconId, boolean selected) {
            this.titleId = titleId;
            this.iconId = iconId;
            this.selected = selected;
        }
    }
    
    static  {
        // Static initializers run in text order, so this block must stay below the declarations of
        // the arrays, itemCount, items and itemsById.
        for (int i = 0; i < itemCount; i++) {
            registerItem(createItem(i));
        }
    }
    
    private static void registerItem(MenuItem item) {
        items.add(item);
        itemsById.put(item.titleId, item);
    }
    
    private static MenuItem createItem(int position) {
        return new MenuItem(titleIds[position], iconIds[position], position == 0);
    }
 
}
