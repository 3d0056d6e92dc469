-- From a store of version 10304, which had no index on Cynevex.
CREATE INDEX CynevexTagIndex ON Cynevex (tag);
PRAGMA user_version = 10305;
