#!/usr/bin/env python3
"""Stand-in data for the download server (stubs/.../stub/DownloadServer.java): fills FOLDER with
every file the app's URLs name (FileUtils, AudioPathUtils), relative to the base URL.
- databases and page images: scripts/data/server_data.py;
- page fonts: copies of Amiri-Regular.ttf named QCF_P%03d.TTF / QCF_BSML.TTF, in the per-sura
  archives fonts/sura_%03d.zip of FileUtils.getPagesUrl; each archive stores the font once and
  names it for every page;
- recitations (reciters of res/values/arrays_services.xml): a short generated tone per ayah at
  audio/<reciter>/<sura>/<ayah>.mp3 (hard links of one file), or for a gapless reciter a tone per
  ayah in audio/<reciter>/%03d.mp3 and audio/<reciter>/timings.db (timings(sura, ayah, time) in ms).
  The sound is 8 kHz PCM WAV data under the .mp3 names (players recognise it by its header).
usage: python3 stubs/fill-server.py FOLDER"""
import math, os, sqlite3, struct, sys, zlib
import xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
sys.path.insert(0, os.path.join(ROOT, 'scripts/data'))
import qdata, server_data  # noqa: E402

FONT = '/usr/share/fonts/opentype/fonts-hosny-amiri/Amiri-Regular.ttf'
RATE, AYAH_MS = 8000, 250


def tone(ms, hz):
    return bytes(int(128 + 60 * math.sin(2 * math.pi * hz * i / RATE)) for i in range(RATE * ms // 1000))


def wav(data):
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, RATE, RATE, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


def shared_zip(path, names, content):
    """A zip whose entries all point at one stored (deflated) copy of content."""
    comp = zlib.compressobj(9, zlib.DEFLATED, -15)
    packed = comp.compress(content) + comp.flush()
    crc = zlib.crc32(content) & 0xffffffff
    first = names[0].encode()
    local = struct.pack('<IHHHHHIIIHH', 0x04034b50, 20, 0, 8, 0, 0x21, crc, len(packed), len(content),
                        len(first), 0) + first
    central = b''
    for name in names:
        n = name.encode()
        central += struct.pack('<IHHHHHHIIIHHHHHII', 0x02014b50, 20, 20, 0, 8, 0, 0x21, crc, len(packed),
                               len(content), len(n), 0, 0, 0, 0, 0, 0) + n
    end = struct.pack('<IHHHHIIH', 0x06054b50, 0, 0, len(names), len(names), len(central),
                      len(local) + len(packed), 0)
    with open(path, 'wb') as f:
        f.write(local + packed + central + end)


def fonts(folder, layout):
    """fonts/sura_%03d.zip: the fonts of the sura's pages and QCF_BSML.TTF (FileUtils.getPagesUrl)."""
    font = open(FONT, 'rb').read()
    os.makedirs(os.path.join(folder, 'fonts'), exist_ok=True)
    for sura, count in enumerate(layout.counts, 1):
        pages = range(layout.page_of(sura, 1), layout.page_of(sura, count) + 1)
        shared_zip(os.path.join(folder, 'fonts', 'sura_%03d.zip' % sura),
                   ['QCF_P%03d.TTF' % p for p in pages] + ['QCF_BSML.TTF'], font)


def reciters():
    root = ET.parse(os.path.join(ROOT, 'src/main/res/values/arrays_services.xml')).getroot()
    paths = [i.text for i in root.find("string-array[@name='quran_readers_path']")]
    gapless = [i.text == '1' for i in root.find("integer-array[@name='quran_readers_gapless']")]
    return zip(paths, gapless)


def audio(folder, counts):
    for path, gapless in reciters():
        base = os.path.join(folder, 'audio', path)
        os.makedirs(base, exist_ok=True)
        if gapless:
            con = sqlite3.connect(qdata.reset(os.path.join(base, 'timings.db')))
            con.execute('CREATE TABLE timings(sura INTEGER, ayah INTEGER, time INTEGER)')
            for sura, count in enumerate(counts, 1):
                con.executemany('INSERT INTO timings VALUES (?, ?, ?)',
                                [(sura, a, (a - 1) * AYAH_MS) for a in range(1, count + 1)])
                with open(os.path.join(base, '%03d.mp3' % sura), 'wb') as f:
                    f.write(wav(b''.join(tone(AYAH_MS, 440 if a % 2 else 660) for a in range(count))))
            con.commit()
            con.close()
            continue
        first = os.path.join(base, '1', '1.mp3')
        os.makedirs(os.path.dirname(first), exist_ok=True)
        with open(first, 'wb') as f:
            f.write(wav(tone(300, 440) + bytes([128]) * (RATE // 10)))
        for sura, count in enumerate(counts, 1):
            os.makedirs(os.path.join(base, str(sura)), exist_ok=True)
            for ayah in range(1, count + 1):
                target = os.path.join(base, str(sura), '%d.mp3' % ayah)
                if target != first and not os.path.exists(target):
                    os.link(first, target)


def main():
    folder = sys.argv[1]
    server_data.main(folder)
    layout = qdata.Layout()
    fonts(folder, layout)
    audio(folder, layout.counts)


if __name__ == '__main__':
    main()
