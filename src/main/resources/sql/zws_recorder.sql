-- Schema of the recorder service (zws.service.recorder.RecorderSvc), database named by zws-recorder-database.
CREATE DATABASE IF NOT EXISTS zws_recorder;
USE zws_recorder;

CREATE TABLE IF NOT EXISTS recording (
  id          BIGINT AUTO_INCREMENT PRIMARY KEY,
  parent_id   BIGINT NULL,
  namespace   VARCHAR(255) NOT NULL,
  name        VARCHAR(255) NOT NULL,
  status      VARCHAR(255) NULL,
  description TEXT NULL,
  start_time  DATETIME(3) NOT NULL,
  end_time    DATETIME(3) NULL,
  INDEX (namespace, name),
  FOREIGN KEY (parent_id) REFERENCES recording(id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS activity (
  id           BIGINT AUTO_INCREMENT PRIMARY KEY,
  recording_id BIGINT NOT NULL,
  time         DATETIME(3) NOT NULL,
  domain       VARCHAR(255) NULL,
  node         VARCHAR(255) NULL,
  msg_type     VARCHAR(255) NULL,
  msg          TEXT NULL,
  FOREIGN KEY (recording_id) REFERENCES recording(id) ON DELETE CASCADE
) ENGINE=InnoDB;
