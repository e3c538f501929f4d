-- Schema of the synchronization records (zws.service.synchronization.SynchronizationSvc), database named by zws-synchronization-database.
CREATE DATABASE IF NOT EXISTS zws_synchronization;
USE zws_synchronization;

CREATE TABLE IF NOT EXISTS synchronization (
  id                BIGINT AUTO_INCREMENT PRIMARY KEY,
  source_domain     VARCHAR(255) NOT NULL,
  source_server     VARCHAR(255) NOT NULL,
  source_datasource VARCHAR(255) NOT NULL,
  source_uid        VARCHAR(512) NOT NULL,
  source_name       VARCHAR(255) NOT NULL,
  target_domain     VARCHAR(255) NOT NULL,
  target_server     VARCHAR(255) NOT NULL,
  target_datasource VARCHAR(255) NOT NULL,
  target_uid        VARCHAR(512) NOT NULL,
  target_name       VARCHAR(255) NOT NULL,
  source_origin     TEXT NOT NULL,
  target_origin     TEXT NOT NULL,
  INDEX (source_datasource, source_name),
  INDEX (target_datasource, target_name)
) ENGINE=InnoDB;
