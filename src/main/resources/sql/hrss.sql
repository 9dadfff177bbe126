-- Tables of the smart-search product that its code reads with plain SQL.
-- Search scene configuration: the scene id and its search object.
CREATE TABLE t_hrss_searchscenecfg (
    fid BIGINT NOT NULL PRIMARY KEY,
    fsearchobjid BIGINT NOT NULL
);

-- Second-filter entry rows of a search scene: fid is the scene id, fentryid the filter row id.
CREATE TABLE t_hrss_secondfilter (
    fentryid BIGINT NOT NULL PRIMARY KEY,
    fid BIGINT NOT NULL
);
