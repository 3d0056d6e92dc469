-- Schema of the local store, read by DBAdapter.onCreate: one statement a line.
-- Dates are epoch milliseconds; clean: 0 from the server, 1 created, 2 edited, 3 deleted.
CREATE TABLE Image (id INTEGER PRIMARY KEY, blob BLOB, contentType TEXT, clean INTEGER DEFAULT 0);
CREATE TABLE Users (_id INTEGER PRIMARY KEY, clean INTEGER, email TEXT, mobileNumber TEXT, androidModel TEXT, imei TEXT, published INTEGER, updated INTEGER, version INTEGER);
CREATE TABLE Cynevex (id INTEGER PRIMARY KEY, category TEXT, copyCounter INTEGER, domain TEXT, editable INTEGER, image INTEGER, kind TEXT, name TEXT, published INTEGER, type TEXT, updated INTEGER, version INTEGER, tag TEXT, clean INTEGER DEFAULT 0);
CREATE INDEX CynevexTagIndex ON Cynevex (tag);
CREATE TABLE CynevexText (cynevex INTEGER, text TEXT, position INTEGER, useCounter INTEGER DEFAULT 0);
CREATE INDEX CynevexTextIndex ON CynevexText (cynevex);
CREATE TABLE Track (id INTEGER PRIMARY KEY, category TEXT, copyCounter INTEGER, domain TEXT, kind TEXT, name TEXT, published INTEGER, type TEXT, updated INTEGER, version INTEGER, clean INTEGER DEFAULT 0);
CREATE TABLE TrackCynevex (track INTEGER, cynevex INTEGER, position INTEGER);
CREATE TABLE Module (id INTEGER PRIMARY KEY, pod INTEGER, position INTEGER, name TEXT, clean INTEGER DEFAULT 0, published INTEGER, type TEXT, updated INTEGER, version INTEGER, syntaxTrack0 INTEGER, syntaxTrack1 INTEGER, category TEXT, domain TEXT, kind TEXT);
CREATE TABLE ModuleTrack (module INTEGER, track INTEGER, position INTEGER);
CREATE TABLE Pod (id INTEGER PRIMARY KEY, name TEXT, image INTEGER, published INTEGER, updated INTEGER, version INTEGER, clean INTEGER DEFAULT 0);
