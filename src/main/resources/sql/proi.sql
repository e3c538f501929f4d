-- Stand-in for the Oracle schema of Pro/INTRALINK (read by zws.datasource.intralinkSQL.ProiOracleSource):
-- MariaDB in Oracle mode (connect with sessionVariables=sql_mode=ORACLE), the columns its search agent reads.
SET sql_mode=ORACLE;
CREATE DATABASE IF NOT EXISTS proi;
USE proi;

-- an object of the commonspace
CREATE TABLE IF NOT EXISTS PDM_PRODUCTITEM (
  PIID      NUMBER(10) PRIMARY KEY,
  PINAME    VARCHAR2(255) NOT NULL
);

-- a branch of an object
CREATE TABLE IF NOT EXISTS PDM_BRANCH (
  BRID      NUMBER(10) PRIMARY KEY,
  PIID      NUMBER(10) NOT NULL,
  BRPATH    VARCHAR2(255) NOT NULL
);

-- a version of an object on a branch
CREATE TABLE IF NOT EXISTS PDM_PRODUCTITEMVERSION (
  PIVID     NUMBER(10) PRIMARY KEY,
  BRID      NUMBER(10) NOT NULL,
  PIVREV    VARCHAR2(32) NOT NULL,
  PIVVER    VARCHAR2(32) NOT NULL,
  CREATEDON DATE NOT NULL
);
