"""Shared loader for the data scripts: npm quran-meta 6.0.17 (hafs lists) and quran-json 3.1.2.
Both are looked up in $QURAN_NODE_MODULES (default /tmp/qm/node_modules) and installed there
with npm when missing."""
import json, os, re, subprocess

MODULES = os.environ.get('QURAN_NODE_MODULES', '/tmp/qm/node_modules')
PACKAGES = {'quran-meta': '6.0.17', 'quran-json': '3.1.2'}
BASMALAH = 'بِسۡمِ ٱللَّهِ ٱلرَّحۡمَٰنِ ٱلرَّحِيمِ'


def module(name):
    path = os.path.join(MODULES, name)
    if not os.path.isdir(path):
        subprocess.run(['npm', 'install', '--no-save', '--prefix', os.path.dirname(MODULES),
                        '%s@%s' % (name, PACKAGES[name])], check=True, stdout=subprocess.DEVNULL)
    return path


def meta_lists():
    """HizbQuarterList, JuzList, PageList (ayah ids, 1-based with a leading 0 and a closing 6237)
    and SurahList ([startAyahId, ayahCount, order, rukus, name, isMeccan]) of the hafs riwaya."""
    src = open(os.path.join(module('quran-meta'), 'src/lists/HafsLists.ts'), encoding='utf-8').read()
    lists = {}
    for name in ('HizbQuarterList', 'JuzList', 'PageList'):
        body = re.search(r'export const %s[^=]*= \[(.*?)\]' % name, src, re.S).group(1)
        lists[name] = [int(v) for v in re.findall(r'-?\d+', body)]
    body = re.search(r'export const SurahList[^=]*= \[(.*?)\n\] as const', src, re.S).group(1)
    lists['SurahList'] = [(int(a), int(b), m == 'true') for a, b, m in
                          re.findall(r'\[(-?\d+), (\d+), \d+, \d+, "[^"]*", (true|false)\]', body)][1:115]
    return lists


def reset(path):
    """Makes path's folder and removes an old file at path; returns path."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    return path


def quran(lang=None):
    """The 114 suras of quran-json (with a translation when lang is given)."""
    name = 'quran_%s.json' % lang if lang else 'quran.json'
    return json.load(open(os.path.join(module('quran-json'), 'dist', name), encoding='utf-8'))


def chapters(lang=None):
    path = os.path.join(module('quran-json'), 'dist/chapters', lang or '', 'index.json')
    return json.load(open(path, encoding='utf-8'))


class Layout:
    """Page, juz and quarter positions as (sura, ayah) pairs."""

    def __init__(self):
        m = meta_lists()
        self.suras = m['SurahList']
        self.counts = [c for _, c, _ in self.suras]
        self.starts = [s for s, _, _ in self.suras]

        def pos(aid):
            sura = max(i for i in range(114) if self.starts[i] <= aid)
            return sura + 1, aid - self.starts[sura] + 1
        self.page_ids = m['PageList'][1:605]
        self.pages = [pos(a) for a in self.page_ids]
        self.quarters = [pos(a) for a in m['HizbQuarterList'][1:241]]
        self.juz_pages = [self.page_of_id(a) for a in m['JuzList'][1:31]]

    def page_of_id(self, aid):
        return max(i for i in range(604) if self.page_ids[i] <= aid) + 1

    def page_of(self, sura, ayah):
        return self.page_of_id(self.starts[sura - 1] + ayah - 1)
