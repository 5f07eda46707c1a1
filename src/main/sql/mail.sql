-- Database of the mail application. Run as: mysql -uroot < src/main/sql/mail.sql
-- It may be run again: tables are kept, the statement and class rows are replaced.
CREATE DATABASE IF NOT EXISTS mail;

CREATE USER IF NOT EXISTS 'mail'@'localhost' IDENTIFIED BY 'mail';
CREATE USER IF NOT EXISTS 'mail'@'127.0.0.1' IDENTIFIED BY 'mail';
GRANT ALL PRIVILEGES ON mail.* TO 'mail'@'localhost';
GRANT ALL PRIVILEGES ON mail.* TO 'mail'@'127.0.0.1';

USE mail;

CREATE TABLE IF NOT EXISTS users (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64) NOT NULL UNIQUE,
  password CHAR(64),
  first_name VARCHAR(64),
  last_name VARCHAR(64),
  email VARCHAR(255),
  logout DATETIME NULL
);

CREATE TABLE IF NOT EXISTS user_preference (
  user_id INT NOT NULL,
  subscribe_updates TINYINT NOT NULL
);

CREATE TABLE IF NOT EXISTS user_group_has_users (
  group_id INT NOT NULL,
  user_id INT NOT NULL,
  PRIMARY KEY (group_id, user_id)
);

CREATE TABLE IF NOT EXISTS prepared_email (
  name VARCHAR(128) NOT NULL PRIMARY KEY,
  subject VARCHAR(255),
  body TEXT,
  description VARCHAR(255)
);

-- SQL of the managers' statements, by the manager's class name and the statement name
CREATE TABLE IF NOT EXISTS sql_statement (
  class_name VARCHAR(64) NOT NULL,
  statement_name VARCHAR(128) NOT NULL,
  statement TEXT NOT NULL,
  PRIMARY KEY (class_name, statement_name)
);

-- Classes that ClassManager maps and ConnectionPoolManager registers a pool for
CREATE TABLE IF NOT EXISTS java_class (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  class_name VARCHAR(255) NOT NULL
);

REPLACE INTO java_class (name, class_name) VALUES
  ('UserManager', 'com.calderen.mail.manager.UserManager'),
  ('PreparedEmailManager', 'com.calderen.mail.manager.PreparedEmailManager');

REPLACE INTO sql_statement (class_name, statement_name, statement) VALUES
  ('UserManager', 'selectEmailAddresses', 'SELECT email FROM users'),
  ('UserManager', 'selectDistinctEmailAddresses', 'SELECT DISTINCT email FROM users'),
  ('UserManager', 'selectDistinctFirstNameLastNameEmail', 'SELECT DISTINCT first_name, last_name, email FROM users'),
  ('UserManager', 'selectDistinctIdFirstNameLastNameEmailSubscribed', 'SELECT DISTINCT u.id, u.first_name, u.last_name, u.email FROM users u JOIN user_preference up ON up.user_id = u.id WHERE up.subscribe_updates = 1'),
  ('UserManager', 'updateUserLogout', 'UPDATE users SET logout = NOW() WHERE id = ?'),
  ('UserManager', 'selectIdUsernamePasswordByUsername', 'SELECT id, username, password FROM users WHERE username = ?'),
  ('UserManager', 'selectUserById', 'SELECT id, username, password, first_name, last_name, email FROM users WHERE id = ?'),
  ('UserManager', 'selectPasswordByUserId', 'SELECT password FROM users WHERE id = ?'),
  ('PreparedEmailManager', 'selectPreparedEmails', 'SELECT name, subject, body, description FROM prepared_email'),
  ('PreparedEmailManager', 'selectPreparedEmail', 'SELECT subject, body, description FROM prepared_email WHERE name = ?'),
  ('PreparedEmailManager', 'updatePreparedEmail', 'UPDATE prepared_email SET name = ?, subject = ?, body = ?, description = ? WHERE name = ?'),
  ('PreparedEmailManager', 'insertPreparedEmail', 'INSERT INTO prepared_email (name, subject, body, description) VALUES (?, ?, ?, ?)'),
  ('PreparedEmailManager', 'deletePreparedEmail', 'DELETE FROM prepared_email WHERE name = ?');
