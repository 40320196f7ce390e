#!/usr/bin/env python3
"""Builds the app's data bundle from this folder: res/raw/bundle0 (a zip holding database.db,
checksums.json and bundle/D/l/...), res/raw/bundle_timestamp, and res/raw/data<z> zips of
listing folders for late unpacking. Run after changing data.json, files/ or late/."""
import hashlib, io, json, os, sqlite3, struct, tempfile, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join(HERE, '..', 'src', 'main', 'res', 'raw')
CREATED = '2026-12-01 00:00:00'
STAMP = '2026120100'
SCHEMA = """
CREATE TABLE lcore_en (guid TEXT PRIMARY KEY, itype INTEGER, checksum TEXT, ltype TEXT, title TEXT, themes TEXT,
  lat REAL, lon REAL, event_start TEXT, event_end TEXT, neighbourhood TEXT, flags INTEGER, fulltext INTEGER DEFAULT 0, d TEXT);
CREATE TABLE ld_en (guid TEXT PRIMARY KEY, d TEXT);
CREATE VIRTUAL TABLE ltext_en USING fts3 (guid, title, summary, locality, keywords);
CREATE TABLE t2l (tguid TEXT, lguid TEXT, PRIMARY KEY (tguid, lguid));
"""
FLAGS = {'inaccurate': 0x1, 'featured': 0x2, 'ignore_in_nearby': 0x4}

def md5(b):
    return hashlib.md5(b).hexdigest()

def png(rgb, w=64, h=32):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def with_checksum(d):
    d = dict(d)
    d['checksum'] = md5(json.dumps(d, sort_keys=True).encode())
    return d

def build_db(path, themes, listings):
    db = sqlite3.connect(path)
    db.executescript(SCHEMA)
    for t in themes:
        flags = 0x10 | (0x20 if t.get('supertheme') else 0)
        db.execute('INSERT INTO lcore_en (guid, checksum, title, ltype, flags, itype, d) VALUES (?, ?, ?, ?, ?, 1, ?)',
                   (t['guid'], t['checksum'], t['title'], t['ltype'], flags, json.dumps(t)))
    for l in listings:
        flags = sum(bit for key, bit in FLAGS.items() if l.get(key))
        db.execute('INSERT INTO lcore_en (guid, itype, checksum, ltype, title, themes, lat, lon, event_start, event_end,'
                   ' neighbourhood, flags, fulltext) VALUES (?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)',
                   (l['guid'], l['checksum'], l['ltype'], l['title'], ','.join(l['themes']), l['lat'], l['lon'],
                    l.get('event_start'), l.get('event_end'), '', flags))
        db.execute('INSERT INTO ld_en (guid, d) VALUES (?, ?)', (l['guid'], json.dumps(l)))
        for t in l['themes']:
            db.execute('INSERT INTO t2l (tguid, lguid) VALUES (?, ?)', (t, l['guid']))
    db.execute('PRAGMA user_version = 1')
    db.commit()
    db.close()

def main():
    data = json.load(open(os.path.join(HERE, 'data.json')))
    themes = [with_checksum(t) for t in data['themes']]
    listings = [with_checksum(l) for l in data['listings']]

    files = {'l/top/slide1.png': png((0x2a, 0x6f, 0x97)), 'l/top/slide2.png': png((0xe0, 0x9f, 0x3e))}
    root = os.path.join(HERE, 'files')
    for folder, _, names in os.walk(root):
        for name in names:
            full = os.path.join(folder, name)
            files[os.path.relpath(full, root)] = open(full, 'rb').read()

    checksums = {'created': CREATED,
                 'locationd': {l['guid']: l['checksum'] for l in listings},
                 'themed': {t['guid']: t['checksum'] for t in themes},
                 'filed': {name: md5(body) for name, body in sorted(files.items())},
                 'android_code': 1, 'android_version': '1.0', 'android_url': 'market://details?id=ca.altano.syvito'}
    checksums['master_checksum'] = md5(json.dumps(checksums, sort_keys=True).encode())

    with tempfile.TemporaryDirectory() as tmp:
        dbpath = os.path.join(tmp, 'database.db')
        build_db(dbpath, themes, listings)
        with zipfile.ZipFile(os.path.join(RAW, 'bundle0'), 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(dbpath, 'database.db')
            z.writestr('checksums.json', json.dumps(checksums, indent=1, sort_keys=True))
            for name, body in sorted(files.items()):
                z.writestr('bundle/D/' + name, body)
    open(os.path.join(RAW, 'bundle_timestamp'), 'w').write(STAMP + '\n')

    late = os.path.join(HERE, 'late')
    for z in sorted(os.listdir(late)):
        with zipfile.ZipFile(os.path.join(RAW, 'data' + z), 'w', zipfile.ZIP_DEFLATED) as zf:
            for folder, _, names in os.walk(os.path.join(late, z)):
                for name in names:
                    full = os.path.join(folder, name)
                    zf.write(full, os.path.relpath(full, os.path.join(late, z)))

if __name__ == '__main__':
    main()
