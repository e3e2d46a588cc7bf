package com.talnerio.islamhouse.quran.util;

import android.content.Context;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.service.util.PageRangeTask;

import java.io.File;
import java.util.Locale;

/**
 * Where the recitations live: locally under FileUtils.getStoragePath()+"audio/<reciter>", remotely
 * under FileUtils.getBaseUrl()+"audio/<reciter>/". A gapped reciter has one file per ayah
 * (<sura>/<ayah>.mp3), a gapless one a file per sura (%03d.mp3) and the timing database
 * TIMINGS_DATABASE, whose local path is the reciter's "sub-directory".
 */
public class AudioPathUtils {
    private static final String TIMINGS_DATABASE = "timings.db";

    private static String getReciterFolder(Context context, int reader) {
        String[] folders = context.getResources().getStringArray(R.array.quran_readers_path);
        return reader >= 0 && reader < folders.length ? folders[reader] : null;
    }

    public static String getAudioDirectory(Context context, int reader) {
        return getAudioDirectory(context, reader, false);
    }

    public static String getAudioDirectory(Context context, int reader, boolean remote) {
        String folder = getReciterFolder(context, reader);
        if (folder == null) {
            return null;
        }
        return remote ? FileUtils.getBaseUrl(context) + "audio/" + folder + "/"
                : FileUtils.getStoragePath(context) + "audio/" + folder;
    }

    /**
     * Empty for a gapped reciter, else the local path of its timing database.
     */
    public static String getAudioSubDirectory(Context context, int reader) {
        int[] gapless = context.getResources().getIntArray(R.array.quran_readers_gapless);
        if (reader < 0 || reader >= gapless.length || gapless[reader] == 0) {
            return "";
        }
        return getAudioDirectory(context, reader) + File.separator + TIMINGS_DATABASE;
    }

    public static boolean needsGaplessDatabase(Context context, PageRangeTask request) {
        return request.isGapless() && !new File(request.getSubDirectory()).exists();
    }

    /**
     * The URL of the request's timing database.
     */
    public static String getTimingDatabaseUrl(Context context, PageRangeTask request) {
        return getAudioDirectory(context, request.getReaderIndex(), true) + TIMINGS_DATABASE;
    }

    /**
     * Whether the folder holds the recitation of pages start to end: for each sura
     * on them, one file (%03d.mp3, a gapless reciter) or a file per ayah (<sura>/<ayah>.mp3).
     */
    public static boolean isInRange(String folder, int start, int end) {
        Integer[] first = PageLookup.getPageBounds(start);
        Integer[] last = PageLookup.getPageBounds(end);
        for (int sura = first[0]; sura <= last[2]; sura++) {
            if (new File(folder, String.format(Locale.US, "%03d.mp3", sura)).exists()) {
                continue;
            }
            int to = sura == last[2] ? last[3] : PageLookup.getAyahCount(sura);
            for (int ayah = sura == first[0] ? first[1] : 1; ayah <= to; ayah++) {
                if (!new File(folder, sura + File.separator + ayah + ".mp3").exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isRequestDownloaded(PageRangeTask request) {
        Ayah start = request.getStartVerse();
        Ayah end = request.getEndVerse();
        for (int sura = start.getSura(); sura <= end.getSura(); sura++) {
            int first = sura == start.getSura() ? start.getAyah() : 1;
            int last = sura == end.getSura() ? end.getAyah() : PageLookup.getAyahCount(sura);
            if (request.isGapless()) {
                first = last;
            }
            for (int ayah = first; ayah <= last; ayah++) {
                if (!new File(request.getAudioPath(sura, ayah)).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A gapped reciter plays 1:1 before the first ayah of every sura but 1 and 9.
     */
    public static boolean needsBasmallah(Context context, PageRangeTask request) {
        if (request.isGapless() || new File(request.getAudioPath(1, 1)).exists()) {
            return false;
        }
        Ayah start = request.getStartVerse();
        Ayah end = request.getEndVerse();
        for (int sura = start.getSura(); sura <= end.getSura(); sura++) {
            if (sura != 1 && sura != 9 && (sura > start.getSura() || start.getAyah() == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last ayah to play from start: option 2 plays to the end of the sura, any other value to
     * the end of the page (of the page pair in dual mode). Null for a page outside 1..604.
     */
    public static Ayah resolveAyah(Ayah start, int page, int option, boolean dualPages) {
        if (option == 2) {
            return new Ayah(start.getSura(), PageLookup.getAyahCount(start.getSura()));
        }
        if (dualPages && page % 2 == 1 && page < 604) {
            page++;
        }
        if (page < 1 || page > 604) {
            return null;
        }
        Integer[] bounds = PageLookup.getPageBounds(page);
        return new Ayah(bounds[2], bounds[3]);
    }
}
