-- From a store of version 10001, whose Cynevex rows had no clean state.
ALTER TABLE Cynevex ADD COLUMN clean INTEGER DEFAULT 0;
PRAGMA user_version = 10304;
