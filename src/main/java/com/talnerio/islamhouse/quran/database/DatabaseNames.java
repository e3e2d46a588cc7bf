/*
 * Reads and writes khatmah records in khatmah.db under the app's database directory. Each public
 * call opens its own read-write connection and closes it when done, so no handle is shared between
 * calls. loadKhatmahs reads the khatmahs rows and, for each row, its wirds and times through the
 * same connection. saveKhatmah writes a record back inside one transaction: it replaces the
 * khatmahs row, then deletes and reinserts the wirds and times rows. The two methods must agree on
 * which column feeds which field, and the position column keeps list and array order across a save
 * and a load.
 */
package com.talnerio.islamhouse.quran.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The khatmah store DEFAULT_DB_NAME (copied from the assets by the splash; the bookmarks of
 * MarksManager live there too): table khatmahs, one row per home screen slot, with its wirds and
 * reminder times in tables wirds and times.
 */
public class DatabaseNames {
    public static final String DEFAULT_DB_NAME = "khatmah.db";

    /**
     * The application context, so holding this object does not keep an activity alive.
     */
    private final Context context;

    public DatabaseNames(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Opens read-write without a create flag, so the file must already exist at that path.
     */
    static SQLiteDatabase open(Context context) {
        return SQLiteDatabase.openDatabase(FileUtils.getDatabaseDir(context) + File.separator + DEFAULT_DB_NAME,
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Every stored khatmah in id order, with its wirds (never null) and times (null when none).
     */
    public ArrayList<Khatamh> loadKhatmahs() {
        ArrayList<Khatamh> khatmahs = new ArrayList<>();
        SQLiteDatabase db = open(context);
        try {
            // The column order here sets the getInt and getLong indexes below; adding or moving a
            // column means renumbering them.
            Cursor c = db.rawQuery("SELECT id, title, current_wird_id, last_wird_id, wird_count, start_page, "
                    + "total_pages, days, pace, step, offset, rate, phase, position, anchor, completed_count, "
                    + "pages_read, updated_at, version, reminder_time FROM khatmahs ORDER BY id", null);
            while (c.moveToNext()) {
                Khatamh k = new Khatamh();
                k.setKhatmahId(c.getInt(0));
                k.setTitle(c.getString(1));
                k.setCurrentWirdId(c.getInt(2));
                k.setLastWirdId(c.getInt(3));
                k.setWirdCount(c.getInt(4));
                k.setStartPage(c.getInt(5));
                k.setTotalPages(c.getInt(6));
                k.setDays(c.getInt(7));
                k.setPace(c.getInt(8));
                // Columns step through completed_count feed the Saturday to Friday setters, and
                // pages_read, updated_at and version feed the prayer index, other time and current
                // page. saveKhatmah writes them with the same pairing, so change both together.
                k.setSaturday(c.getInt(9));
                k.setSunday(c.getInt(10));
                k.setMonday(c.getInt(11));
                k.setTuesday(c.getInt(12));
                k.setWednesday(c.getInt(13));
                k.setThursday(c.getInt(14));
                k.setFriday(c.getInt(15));
                k.setPrayerIndex(c.getInt(16));
                k.setOtherTime(c.getLong(17));
                k.setCurrentPage(c.getInt(18));
                k.setReminderTime(c.getLong(19));
                // Children are read while the parent cursor is still open, on the same connection,
                // before the finally block closes it.
                k.setWirds(loadWirds(db, k.getKhatmahId()));
                k.setTimes(loadTimes(db, k.getKhatmahId()));
                khatmahs.add(k);
            }
            c.close();
        } finally {
            db.close();
        }
        return khatmahs;
    }

    private ArrayList<Wird> loadWirds(SQLiteDatabase db, int khatmahId) {
        ArrayList<Wird> wirds = new ArrayList<>();
        // Ordered by position, which saveKhatmah sets to the list index, so the list comes back in
        // the order it was saved.
        Cursor c = db.rawQuery("SELECT wird_index, first_page, last_page, timestamp, title, subtitle, flag "
                + "FROM wirds WHERE khatmah_id=? ORDER BY position", new String[]{String.valueOf(khatmahId)});
        while (c.moveToNext()) {
            Wird w = new Wird();
            w.setIndex(c.getInt(0));
            w.setFirstPage(c.getInt(1));
            w.setLastPage(c.getInt(2));
            w.setTimestamp(c.getLong(3));
            w.setTitle(c.getString(4));
            w.setSubtitle(c.getString(5));
            w.setFlag(c.getInt(6));
            wirds.add(w);
        }
        c.close();
        return wirds;
    }

    private KhatmahTime[] loadTimes(SQLiteDatabase db, int khatmahId) {
        Cursor c = db.rawQuery("SELECT time_millis, wird_index, request_code FROM times WHERE khatmah_id=? "
                + "ORDER BY position", new String[]{String.valueOf(khatmahId)});
        // No rows gives null, not an empty array; saving a null or an empty array writes no rows,
        // so both read back as null.
        KhatmahTime[] times = c.getCount() == 0 ? null : new KhatmahTime[c.getCount()];
        while (c.moveToNext()) {
            KhatmahTime t = new KhatmahTime();
            t.setTimeMillis(c.getLong(0));
            t.setWirdIndex(c.getInt(1));
            t.setRequestCode(c.getInt(2));
            // The cursor position runs from 0 to count - 1, filling each slot of the array in
            // position order.
            times[c.getPosition()] = t;
        }
        c.close();
        return times;
    }

    /**
     * Saves the khatmah with its wirds and times, replacing what was stored under its id. A
     * khatmah without an id (0 or less) is added and gets the next free id. Null saves nothing.
     */
    public void saveKhatmah(Khatamh khatmah) {
        if (khatmah == null) {
            return;
        }
        SQLiteDatabase db = open(context);
        db.beginTransaction();
        try {
            // For a new record, takes one more than the largest stored id, or 1 for an empty
            // table; ids 1, 2 and 5 give 6. This runs inside the transaction, before any insert.
            if (khatmah.getKhatmahId() <= 0) {
                Cursor c = db.rawQuery("SELECT IFNULL(MAX(id), 0) + 1 FROM khatmahs", null);
                c.moveToFirst();
                khatmah.setKhatmahId(c.getInt(0));
                c.close();
            }
            String[] id = {String.valueOf(khatmah.getKhatmahId())};
            ContentValues values = new ContentValues();
            values.put("id", khatmah.getKhatmahId());
            values.put("title", khatmah.getTitle());
            values.put("current_wird_id", khatmah.getCurrentWirdId());
            values.put("last_wird_id", khatmah.getLastWirdId());
            values.put("wird_count", khatmah.getWirdCount());
            values.put("start_page", khatmah.getStartPage());
            values.put("total_pages", khatmah.getTotalPages());
            values.put("days", khatmah.getDays());
            values.put("pace", khatmah.getPace());
            values.put("step", khatmah.getSaturday());
            values.put("offset", khatmah.getSunday());
            values.put("rate", khatmah.getMonday());
            values.put("phase", khatmah.getTuesday());
            values.put("position", khatmah.getWednesday());
            values.put("anchor", khatmah.getThursday());
            values.put("completed_count", khatmah.getFriday());
            values.put("pages_read", khatmah.getPrayerIndex());
            values.put("updated_at", khatmah.getOtherTime());
            values.put("version", khatmah.getCurrentPage());
            values.put("reminder_time", khatmah.getReminderTime());
            // replace is SQLite INSERT OR REPLACE; the explicit deletes below clear the old wirds
            // and times rows before the current ones are inserted.
            db.replace("khatmahs", null, values);
            db.delete("wirds", "khatmah_id=?", id);
            db.delete("times", "khatmah_id=?", id);
            if (khatmah.getWirds() != null) {
                for (int i = 0; i < khatmah.getWirds().size(); i++) {
                    Wird w = khatmah.getWirds().get(i);
                    values = new ContentValues();
                    values.put("khatmah_id", khatmah.getKhatmahId());
                    values.put("position", i);
                    values.put("wird_index", w.getIndex());
                    values.put("first_page", w.getFirstPage());
                    values.put("last_page", w.getLastPage());
                    values.put("timestamp", w.getTimestamp());
                    values.put("title", w.getTitle());
                    values.put("subtitle", w.getSubtitle());
                    values.put("flag", w.getFlag());
                    db.insert("wirds", null, values);
                }
            }
            if (khatmah.getTimes() != null) {
                // Each element must be non-null; its index becomes the position column.
                for (int i = 0; i < khatmah.getTimes().length; i++) {
                    KhatmahTime t = khatmah.getTimes()[i];
                    values = new ContentValues();
                    values.put("khatmah_id", khatmah.getKhatmahId());
                    values.put("position", i);
                    values.put("time_millis", t.getTimeMillis());
                    values.put("wird_index", t.getWirdIndex());
                    values.put("request_code", t.getRequestCode());
                    db.insert("times", null, values);
                }
            }
            // Reached only if nothing above threw; without it, endTransaction rolls back every
            // write, including the khatmahs row.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
