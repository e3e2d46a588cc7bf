#!/usr/bin/env python3
"""Builds the databases that ship with the app (src/main/assets/databases):
- quran.ar.db (user_version 5) from npm quran-json 3.1.2: arabic_text(sura, ayah, text, search_text,
  search_text_alif) where the first ayah of every sura but 1 and 9 starts with the basmalah, search_text
  is the ayah without diacritics (normalize()) and search_text_alif the same with its small alif and
  yeh read as letters, as the common spelling writes them (alif()); glyph(glyph_id, glyph_code,
  font_file) with one row per character code and page font, and glyph_ayah(glyph_id, sura_number,
  ayah_number) with one row per character of each ayah, in text order;
- khatmah.db (DatabaseNames.DEFAULT_DB_NAME): the khatmah and bookmark store with the home
  screen's slots. usage: make_assets.py"""
import os, re, sqlite3
import qdata

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src/main/assets/databases')
DIACRITICS = re.compile('[\u0610-\u061a\u0640\u064b-\u065f\u0670\u06d6-\u06ed]')
LETTERS = str.maketrans({'\u0671': '\u0627', '\u0623': '\u0627', '\u0625': '\u0627', '\u0622': '\u0627',
                         '\u0649': '\u064a', '\u0629': '\u0647'})
# the small alif, alone or over a waw or alef maqsura (الصلوٰة, التورىٰة), is the alif of the common
# spelling, and the small yeh (إبرٰهـۧم) its yeh
SMALL_ALIF = re.compile('[\u0648\u0649]?\u0670')
KHATMAH_SCHEMA = '''
CREATE TABLE khatmahs(id INTEGER PRIMARY KEY, title TEXT, current_wird_id INTEGER, last_wird_id INTEGER,
  wird_count INTEGER, start_page INTEGER, total_pages INTEGER, days INTEGER, pace INTEGER, step INTEGER,
  offset INTEGER, rate INTEGER, phase INTEGER, position INTEGER, anchor INTEGER, completed_count INTEGER,
  pages_read INTEGER, updated_at INTEGER, version INTEGER, reminder_time INTEGER);
CREATE TABLE wirds(khatmah_id INTEGER, position INTEGER, wird_index INTEGER, first_page INTEGER,
  last_page INTEGER, timestamp INTEGER, title TEXT, subtitle TEXT, flag INTEGER);
CREATE TABLE times(khatmah_id INTEGER, position INTEGER, time_millis INTEGER, wird_index INTEGER,
  request_code INTEGER);
CREATE TABLE marks(id INTEGER PRIMARY KEY, sura INTEGER, ayah INTEGER, page INTEGER);
'''
# id, pace, title: free reading (1), the "add a khatmah" entry (3) and three empty slots (4)
SLOTS = [(1, 1, 'Free reading'), (2, 3, 'Add a khatmah'), (3, 4, 'Khatmah 1'), (4, 4, 'Khatmah 2'),
         (5, 4, 'Khatmah 3')]


def normalize(text):
    return ' '.join(DIACRITICS.sub('', text).translate(LETTERS).split())


def alif(text):
    return normalize(SMALL_ALIF.sub('\u0627', text).replace('\u06e7', '\u064a'))


def fresh(name):
    return sqlite3.connect(qdata.reset(os.path.join(OUT, name)))


def quran_db():
    lay = qdata.Layout()
    db = fresh('quran.ar.db')
    db.executescript('''
CREATE TABLE arabic_text(sura INTEGER, ayah INTEGER, text TEXT, search_text TEXT, search_text_alif TEXT);
CREATE TABLE glyph(glyph_id INTEGER PRIMARY KEY, glyph_code INTEGER, font_file TEXT);
CREATE TABLE glyph_ayah(glyph_id INTEGER, sura_number INTEGER, ayah_number INTEGER);
PRAGMA user_version = 5;''')
    glyphs, texts, places = {}, [], []
    for sura in qdata.quran():
        s = sura['id']
        for verse in sura['verses']:
            a, text = verse['id'], verse['text']
            shown = qdata.BASMALAH + ' ' + text if a == 1 and s not in (1, 9) else text
            texts.append((s, a, shown, normalize(text), alif(text)))
            font = 'QCF_P%03d.TTF' % lay.page_of(s, a)
            for ch in text:
                gid = glyphs.setdefault((ord(ch), font), len(glyphs) + 1)
                places.append((gid, s, a))
    db.executemany('INSERT INTO arabic_text VALUES (?,?,?,?,?)', texts)
    db.executemany('INSERT INTO glyph VALUES (?,?,?)', [(g, c, f) for (c, f), g in glyphs.items()])
    db.executemany('INSERT INTO glyph_ayah VALUES (?,?,?)', places)
    db.commit()
    db.execute('VACUUM')
    db.close()


def khatmah_db():
    db = fresh('khatmah.db')
    db.executescript(KHATMAH_SCHEMA)
    # the values of a khatmah after Khatamh.reset(): no wirds, 30 days over pages 1..604
    db.executemany('INSERT INTO khatmahs VALUES (?,?,-1,-1,0,1,604,30,?,1,1,1,1,1,1,1,-1,-1,1,0)',
                   [(i, title, pace) for i, pace, title in SLOTS])
    db.commit()
    db.execute('VACUUM')
    db.close()


if __name__ == '__main__':
    quran_db()
    khatmah_db()
