-- Schema of the secure space service (zws.service.securespace.SecureSpaceSvc), database named by zws-securespace-database.
CREATE DATABASE IF NOT EXISTS zws_securespace;
USE zws_securespace;

CREATE TABLE IF NOT EXISTS users (
  name VARCHAR(255) PRIMARY KEY
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS user_space (
  name VARCHAR(255) PRIMARY KEY,
  type VARCHAR(255) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS vade_space (
  name VARCHAR(255) PRIMARY KEY,
  type VARCHAR(255) NULL
) ENGINE=InnoDB;

-- users allowed in a user space
CREATE TABLE IF NOT EXISTS user_space_user (
  space VARCHAR(255) NOT NULL,
  user  VARCHAR(255) NOT NULL,
  PRIMARY KEY (space, user),
  FOREIGN KEY (space) REFERENCES user_space(name) ON DELETE CASCADE,
  FOREIGN KEY (user) REFERENCES users(name) ON DELETE CASCADE
) ENGINE=InnoDB;

-- users included in a vade space
CREATE TABLE IF NOT EXISTS vade_space_user (
  vade VARCHAR(255) NOT NULL,
  user VARCHAR(255) NOT NULL,
  PRIMARY KEY (vade, user),
  FOREIGN KEY (vade) REFERENCES vade_space(name) ON DELETE CASCADE,
  FOREIGN KEY (user) REFERENCES users(name) ON DELETE CASCADE
) ENGINE=InnoDB;

-- user spaces included in a vade space
CREATE TABLE IF NOT EXISTS vade_space_space (
  vade  VARCHAR(255) NOT NULL,
  space VARCHAR(255) NOT NULL,
  PRIMARY KEY (vade, space),
  FOREIGN KEY (vade) REFERENCES vade_space(name) ON DELETE CASCADE,
  FOREIGN KEY (space) REFERENCES user_space(name) ON DELETE CASCADE
) ENGINE=InnoDB;

-- parent/child links between user spaces
CREATE TABLE IF NOT EXISTS user_space_link (
  parent VARCHAR(255) NOT NULL,
  child  VARCHAR(255) NOT NULL,
  PRIMARY KEY (parent, child),
  FOREIGN KEY (parent) REFERENCES user_space(name) ON DELETE CASCADE,
  FOREIGN KEY (child) REFERENCES user_space(name) ON DELETE CASCADE
) ENGINE=InnoDB;

-- parent/child links between vade spaces
CREATE TABLE IF NOT EXISTS vade_space_link (
  parent VARCHAR(255) NOT NULL,
  child  VARCHAR(255) NOT NULL,
  PRIMARY KEY (parent, child),
  FOREIGN KEY (parent) REFERENCES vade_space(name) ON DELETE CASCADE,
  FOREIGN KEY (child) REFERENCES vade_space(name) ON DELETE CASCADE
) ENGINE=InnoDB;

-- a user's password in a vade space (or domain)
CREATE TABLE IF NOT EXISTS password (
  user     VARCHAR(255) NOT NULL,
  vade     VARCHAR(255) NOT NULL,
  password VARCHAR(255) NOT NULL,
  PRIMARY KEY (user, vade),
  FOREIGN KEY (user) REFERENCES users(name) ON DELETE CASCADE,
  FOREIGN KEY (vade) REFERENCES vade_space(name) ON DELETE CASCADE
) ENGINE=InnoDB;

-- a user space's credentials for a vade space
CREATE TABLE IF NOT EXISTS authentication (
  space    VARCHAR(255) NOT NULL,
  vade     VARCHAR(255) NOT NULL,
  username VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  PRIMARY KEY (space, vade),
  FOREIGN KEY (space) REFERENCES user_space(name) ON DELETE CASCADE,
  FOREIGN KEY (vade) REFERENCES vade_space(name) ON DELETE CASCADE
) ENGINE=InnoDB;
