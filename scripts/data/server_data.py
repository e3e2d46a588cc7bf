#!/usr/bin/env python3
"""Fills the download server's folder with the data the app fetches (paths relative to the base
URL, as util.FileUtils builds them):
  databases/quran.ar.db                the search database (copy of the asset)
  databases/ayahinfo_<W>.db            page coordinates for W = 1024 and 512, and
  databases/ayahinfo.zip               both of them (FileUtils.getHighlightDatabaseUrl)
  databases/<translation_db>           translations from npm quran-json 3.1.2: verses(sura, ayah, text)
  tafsir/<tafsir_zipped_filename>      the same database in a zip
  width_<W>/page%03d.png               page image placeholders, W x round(W*1.6)
usage: server_data.py OUTDIR"""
import os, shutil, sqlite3, struct, sys, zipfile, zlib
import qdata, gen_tables, make_assets

WIDTHS = (1024, 512)
LINES = 15


def ayah_info(path, width, lay, lengths):
    """Each page's ayahs laid over 15 lines in reading order, right to left, sized by text length."""
    height = round(width * 1.6)
    left, right, top = width * 0.05, width * 0.95, height * 0.05
    line_h = height * 0.9 / LINES
    rows = []
    for page in range(1, 605):
        first = lay.page_ids[page - 1]
        last = lay.page_ids[page] - 1 if page < 604 else 6236
        ids = range(first, last + 1)
        scale = LINES / sum(lengths[i][2] for i in ids)
        t = 0.0
        for i in ids:
            sura, ayah, length = lengths[i]
            start, end, position = t, t + length * scale, 0
            line = int(start)
            while line < LINES and line < end - 1e-9:
                f0, f1 = max(start, line) - line, min(end, line + 1) - line
                position += 1
                rows.append((page, line + 1, sura, ayah, position,
                             round(right - f1 * (right - left)), round(right - f0 * (right - left)),
                             round(top + line * line_h), round(top + (line + 1) * line_h)))
                line += 1
            t = end
    db = sqlite3.connect(qdata.reset(path))
    db.execute('CREATE TABLE glyphs(glyph_id INTEGER PRIMARY KEY, page_number INTEGER, line_number INTEGER, '
               'sura_number INTEGER, ayah_number INTEGER, position INTEGER, min_x INTEGER, max_x INTEGER, '
               'min_y INTEGER, max_y INTEGER)')
    db.executemany('INSERT INTO glyphs(page_number, line_number, sura_number, ayah_number, position, min_x, '
                   'max_x, min_y, max_y) VALUES (?,?,?,?,?,?,?,?,?)', rows)
    db.commit()
    db.close()


def translation(path, lang):
    db = sqlite3.connect(qdata.reset(path))
    db.execute('CREATE TABLE verses(sura INTEGER, ayah INTEGER, text TEXT)')
    db.executemany('INSERT INTO verses VALUES (?,?,?)', [(s['id'], v['id'], v['translation'])
                                                        for s in qdata.quran(lang) for v in s['verses']])
    db.commit()
    db.close()


def png(width, height, rgb):
    """A solid rectangle, RGB."""
    raw = (b'\0' + bytes(rgb) * width) * height

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def main(out):
    lay = qdata.Layout()
    lengths, aid = {}, 0
    for sura in qdata.quran():
        for verse in sura['verses']:
            aid += 1
            lengths[aid] = (sura['id'], verse['id'], len(verse['text']))
    dbs = os.path.join(out, 'databases')
    shutil.copy(os.path.join(make_assets.OUT, 'quran.ar.db'), qdata.reset(os.path.join(dbs, 'quran.ar.db')))
    with zipfile.ZipFile(qdata.reset(os.path.join(dbs, 'ayahinfo.zip')), 'w', zipfile.ZIP_DEFLATED) as z:
        for width in WIDTHS:
            name = 'ayahinfo_%d.db' % width
            ayah_info(os.path.join(dbs, name), width, lay, lengths)
            z.write(os.path.join(dbs, name), name)
    for lang, _, _, _ in gen_tables.TRANSLATIONS:
        name = 'quran.%s.db' % lang
        translation(os.path.join(dbs, name), lang)
        with zipfile.ZipFile(qdata.reset(os.path.join(out, 'tafsir', 'quran.%s.zip' % lang)), 'w',
                             zipfile.ZIP_DEFLATED) as z:
            z.write(os.path.join(dbs, name), name)
    for width in WIDTHS:
        image = png(width, round(width * 1.6), (0xFD, 0xF6, 0xE3))
        folder = os.path.join(out, 'width_%d' % width)
        os.makedirs(folder, exist_ok=True)
        for page in range(1, 605):
            with open(os.path.join(folder, 'page%03d.png' % page), 'wb') as f:
                f.write(image)


if __name__ == '__main__':
    main(sys.argv[1])
