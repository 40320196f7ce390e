#!/usr/bin/env python3
"""Builds the app's data bundle from this folder: res/raw/bundle0 (a zip holding database.db,
checksums.json and bundle/D/l/...), res/raw/bundle_timestamp, and res/raw/data<z> zips of
listing folders for late unpacking. Run after changing meta.json, locations/, themes/, files/
or late/. The checksums are those the stand-in update server (stubs/.../StubServer) computes from
a folder laid out like this one: md5 of each file's bytes, and a master checksum over them."""
import hashlib, json, os, sqlite3, tempfile, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join(HERE, '..', 'src', 'main', 'res', 'raw')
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

def items(folder):
    """the folder's JSON items, each with the md5 of its file as checksum"""
    out = []
    for name in sorted(os.listdir(os.path.join(HERE, folder))):
        body = open(os.path.join(HERE, folder, name), 'rb').read()
        d = json.loads(body)
        d['checksum'] = md5(body)
        out.append(d)
    return out

def master(checksums):
    text = ''.join('%s=%s\n' % (k, checksums[s][k]) for s in ('locationd', 'themed', 'filed') for k in sorted(checksums[s]))
    return md5(text.encode())

def file_guid(name):
    """StringHelper.guid2guid(StringHelper.MD5(name))"""
    return '0' + md5(name.encode())[1:16]

def build_db(path, themes, listings, files):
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
    for name, checksum in files.items():
        db.execute('INSERT INTO lcore_en (guid, checksum, title, ltype, flags, itype) VALUES (?, ?, ?, \'\', 64, 2)',
                   (file_guid(name), checksum, name))
    db.execute('PRAGMA user_version = 1')
    db.commit()
    db.close()

def main():
    meta = json.load(open(os.path.join(HERE, 'meta.json')))
    themes, listings = items('themes'), items('locations')
    files = {}
    root = os.path.join(HERE, 'files')
    for folder, _, names in os.walk(root):
        for name in names:
            full = os.path.join(folder, name)
            files[os.path.relpath(full, root)] = open(full, 'rb').read()

    checksums = dict(meta)
    checksums['locationd'] = {l['guid']: l['checksum'] for l in listings}
    checksums['themed'] = {t['guid']: t['checksum'] for t in themes}
    checksums['filed'] = {name: md5(body) for name, body in files.items()}
    checksums['master_checksum'] = master(checksums)

    with tempfile.TemporaryDirectory() as tmp:
        dbpath = os.path.join(tmp, 'database.db')
        build_db(dbpath, themes, listings, checksums['filed'])
        with zipfile.ZipFile(os.path.join(RAW, 'bundle0'), 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(dbpath, 'database.db')
            z.writestr('checksums.json', json.dumps(checksums, indent=1, sort_keys=True))
            for name, body in sorted(files.items()):
                z.writestr('bundle/D/' + name, body)
    open(os.path.join(RAW, 'bundle_timestamp'), 'w').write(meta['created'].replace('-', '').replace(' ', '').replace(':', '') + '\n')

    late = os.path.join(HERE, 'late')
    for z in sorted(os.listdir(late)):
        with zipfile.ZipFile(os.path.join(RAW, 'data' + z), 'w', zipfile.ZIP_DEFLATED) as zf:
            for folder, _, names in os.walk(os.path.join(late, z)):
                for name in names:
                    full = os.path.join(folder, name)
                    zf.write(full, os.path.relpath(full, os.path.join(late, z)))

if __name__ == '__main__':
    main()
