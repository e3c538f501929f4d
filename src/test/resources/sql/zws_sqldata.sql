-- Tests' data of the SQL datasource (zws.datasource.sql.SQLSource "sql" in designstate.properties):
-- one row per drawing; the binary of a row is on the FTP server at <folder>/<file_name>.
CREATE DATABASE IF NOT EXISTS zws_sqldata;
USE zws_sqldata;

CREATE TABLE IF NOT EXISTS drawing (
  number    VARCHAR(64) NOT NULL,
  rev       VARCHAR(8) NOT NULL,
  title     VARCHAR(255),
  folder    VARCHAR(255),
  file_name VARCHAR(255),
  PRIMARY KEY (number, rev)
) ENGINE=InnoDB;

REPLACE INTO drawing VALUES ('A-100', 'A', 'Bracket', 'drawings', 'a-100.dwg');
REPLACE INTO drawing VALUES ('A-100', 'B', 'Bracket', 'drawings', 'a-100b.dwg');
REPLACE INTO drawing VALUES ('A-200', 'A', 'Housing', 'drawings', 'a-200.dwg');
REPLACE INTO drawing VALUES ('B-300', 'A', 'Cover plate', 'drawings', 'b-300.dwg');
-- a row whose binary is not on the FTP server
REPLACE INTO drawing VALUES ('C-400', 'A', 'Lost drawing', 'drawings', 'c-400.dwg');
