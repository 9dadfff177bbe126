-- SQL rows of the data set; they agree with the entity store in dataset.json: scene 100001
-- searches object 200001, and its multi-label filter row has entry id 300003.
INSERT INTO t_hrss_searchscenecfg (fid, fsearchobjid) VALUES (100001, 200001);
INSERT INTO t_hrss_secondfilter (fentryid, fid) VALUES (300003, 100001);
