package com.talnerio.islamhouse.quran.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.model.PageCoordinate;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.ui.widgets.TranslationView;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HitTesterTest {

    @Test
    public void touchIsMappedThroughTheImageScaleToTheAyahBox() {
        // a 1024 px page image shown at half size
        HighlightingImageView view = new HighlightingImageView(RuntimeEnvironment.getApplication());
        view.setScaleType(HighlightingImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(Bitmap.createBitmap(1024, 1638, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(819, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 512, 819);

        Map<String, List<PageCoordinate>> page = new HashMap<>();
        // 2:255 ends on line 3 and 2:256 starts on the same line, left of it
        page.put("2:255", Arrays.asList(new PageCoordinate(2, 1, 60, 100, 960, 200),
                new PageCoordinate(3, 2, 500, 200, 960, 300)));
        page.put("2:256", Arrays.asList(new PageCoordinate(3, 3, 60, 200, 499, 300)));

        Ayah hit = HitTester.hitTest(page, view, 400, 125);     // image (800, 250)
        assertEquals(2, hit.getSura());
        assertEquals(255, hit.getAyah());
        assertEquals(256, HitTester.hitTest(page, view, 100, 125).getAyah()); // image (200, 250)
        assertNull(HitTester.hitTest(page, view, 100, 400));    // image (200, 800): no ayah
        assertNull(HitTester.hitTest(null, view, 400, 125));    // coordinates not loaded yet

        // the highlighted ayah's extent comes back in view pixels, for scrolling to it
        view.setCoordinateData(page);
        view.highlightAyah(2, 255);
        PageCoordinate bounds = view.getYBoundsForCurrentHighlight();
        assertEquals(50, bounds.getTop());
        assertEquals(150, bounds.getMaxY());
        view.clearHighlight();
        assertNull(view.getYBoundsForCurrentHighlight());
    }

    /** In night mode a translation page's highlight moves to the next ayah, the first row back in the night colour. */
    @Test
    public void translationHighlightMovesToTheNextAyah() {
        AppSettings.getInstance().setNightMode(true);
        ReaderSettings.initialize(RuntimeEnvironment.getApplication());
        TranslationView view = new TranslationView(RuntimeEnvironment.getApplication());
        List<Ayah> ayahs = new ArrayList<>();
        for (int a = 1; a <= 2; a++) {
            ayahs.add(new Ayah(1, a));
            ayahs.get(a - 1).setTranslation("t" + a);
        }
        view.setAyahs(ayahs);
        TextView first = view.findViewById(PageLookup.getAyahId(1, 1));
        int night = first.getCurrentTextColor();
        view.highlightAyah(PageLookup.getAyahId(1, 1));
        view.highlightAyah(PageLookup.getAyahId(1, 2));
        AppSettings.getInstance().setNightMode(false);
        assertEquals(night, first.getCurrentTextColor());
    }

    /** Only ASCII digits turn Arabic-Indic: Persian ones stay, and no text gives none back. */
    @Test
    public void arabicDigitsLeaveOtherScripts() {
        assertEquals("\u06F1\u06F2:\u0663", ArabicText.convertToArabicDigits("\u06F1\u06F2:3"));
        assertNull(ArabicText.convertToArabicDigits(null));
    }
}
