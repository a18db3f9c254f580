CREATE TABLE stores (id INTEGER PRIMARY KEY, mid TEXT, fid TEXT, gid INTEGER, ftype TEXT, name TEXT, ename TEXT, type INTEGER, typename TEXT, x REAL, y REAL, z REAL, address TEXT);
CREATE TABLE history (id INTEGER, historyname TEXT, mid TEXT, fid TEXT, gid INTEGER, ftype TEXT, name TEXT, ename TEXT, type INTEGER, typename TEXT, x REAL, y REAL, z REAL, address TEXT);
