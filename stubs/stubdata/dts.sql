-- Stand-in for the host platform's data-sync configuration table (the columns its callers use).
CREATE TABLE t_dts_datasyncconfig (
    fid BIGINT NOT NULL PRIMARY KEY,
    fentitynumber VARCHAR(100) NOT NULL,
    fdestinationtype VARCHAR(20) NOT NULL,
    fregion VARCHAR(50) NOT NULL,
    fbusinesstype VARCHAR(50) NOT NULL,
    fmappingrule VARCHAR(100) NOT NULL,
    fentityfields VARCHAR(4000),
    fenable CHAR(1) NOT NULL,
    ftimingsequence INT,
    fcreatetime TIMESTAMP
);
