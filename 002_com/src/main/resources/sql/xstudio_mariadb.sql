-- Schema of the test-management server database (MariaDB), version 102: the tables the server's
-- jobs read and write. Statements are separated by ";" at a line end.
CREATE TABLE IF NOT EXISTS table_db_version (db_version INT NOT NULL, db_description VARCHAR(255) NOT NULL DEFAULT '');
INSERT INTO table_db_version (db_version, db_description) SELECT 102, 'xstudio' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM table_db_version);
CREATE TABLE IF NOT EXISTS table_user (user_id INT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(255) NOT NULL UNIQUE, user_email VARCHAR(255) NOT NULL DEFAULT '', api_token VARCHAR(255) UNIQUE, enabled TINYINT NOT NULL DEFAULT 1);
CREATE TABLE IF NOT EXISTS table_folder (folder_id INT AUTO_INCREMENT PRIMARY KEY, folder_name VARCHAR(255) NOT NULL, folder_id_2 INT NOT NULL DEFAULT 0, tree_type SMALLINT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS table_sut (sut_id INT AUTO_INCREMENT PRIMARY KEY, folder_id INT NOT NULL, sut_name VARCHAR(255) NOT NULL, sut_version VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS table_spec (specification_id INT AUTO_INCREMENT PRIMARY KEY, folder_id INT NOT NULL, specification_name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS table_test (test_id INT AUTO_INCREMENT PRIMARY KEY, folder_id INT NOT NULL, test_name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS table_sess (session_id INT AUTO_INCREMENT PRIMARY KEY, session_name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS table_test_result (test_id INT NOT NULL, session_id INT NOT NULL, testcase_id INT NOT NULL DEFAULT 0, result SMALLINT NOT NULL, result_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS table_def_int (defect_id INT AUTO_INCREMENT PRIMARY KEY, folder_id INT NOT NULL, defect_name VARCHAR(255) NOT NULL, reporter INT NOT NULL DEFAULT 0, creation_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS table_def_int_data (defect_id INT NOT NULL, revision INT NOT NULL DEFAULT 1, description TEXT, step_to_reproduce TEXT, reproducibility VARCHAR(64) NOT NULL DEFAULT '', platform VARCHAR(255) NOT NULL DEFAULT '', os VARCHAR(255) NOT NULL DEFAULT '', status SMALLINT NOT NULL DEFAULT 10, severity SMALLINT NOT NULL DEFAULT 20, priority SMALLINT NOT NULL DEFAULT 20, completion_percentage SMALLINT NOT NULL DEFAULT 0, PRIMARY KEY (defect_id, revision));
CREATE TABLE IF NOT EXISTS table_def_int_assigned_to (defect_id INT NOT NULL, assigned_to INT NOT NULL, PRIMARY KEY (defect_id, assigned_to));
CREATE TABLE IF NOT EXISTS table_def_int_follower (defect_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (defect_id, user_id));
CREATE TABLE IF NOT EXISTS table_def_int_sut (defect_id INT NOT NULL, sut_id INT NOT NULL, kind CHAR(5) NOT NULL, PRIMARY KEY (defect_id, sut_id, kind));
CREATE TABLE IF NOT EXISTS table_def_link (defect_id INT NOT NULL, conn_index INT NOT NULL DEFAULT 0, node_kind VARCHAR(16) NOT NULL, node_id INT NOT NULL, PRIMARY KEY (defect_id, conn_index, node_kind, node_id));
CREATE TABLE IF NOT EXISTS table_req_int (requirement_id INT AUTO_INCREMENT PRIMARY KEY, folder_id INT NOT NULL, requirement_name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS table_req_int_data (requirement_id INT NOT NULL, revision INT NOT NULL DEFAULT 1, requirement_description TEXT, description_language VARCHAR(64) NOT NULL DEFAULT '', status SMALLINT NOT NULL DEFAULT 10, priority SMALLINT NOT NULL DEFAULT 20, PRIMARY KEY (requirement_id, revision));
CREATE TABLE IF NOT EXISTS table_req_req (requirement_id INT NOT NULL, conn_index INT NOT NULL DEFAULT 0, linked_requirement_id INT NOT NULL, PRIMARY KEY (requirement_id, conn_index, linked_requirement_id));
CREATE TABLE IF NOT EXISTS table_sut_req (sut_id INT NOT NULL, requirement_id INT NOT NULL, conn_index INT NOT NULL DEFAULT 0, PRIMARY KEY (sut_id, requirement_id, conn_index));
CREATE TABLE IF NOT EXISTS table_req_spec (requirement_id INT NOT NULL, specification_id INT NOT NULL, conn_index INT NOT NULL DEFAULT 0, PRIMARY KEY (requirement_id, specification_id, conn_index));
CREATE TABLE IF NOT EXISTS table_req_test (requirement_id INT NOT NULL, test_id INT NOT NULL, conn_index INT NOT NULL DEFAULT 0, PRIMARY KEY (requirement_id, test_id, conn_index));
CREATE TABLE IF NOT EXISTS table_history (history_id INT AUTO_INCREMENT PRIMARY KEY, node_kind VARCHAR(16) NOT NULL, node_id INT NOT NULL, user_id INT NOT NULL DEFAULT 0, change_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, change_text TEXT);
CREATE TABLE IF NOT EXISTS table_ai_credits (credits BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS table_ai_usage (usage_id INT AUTO_INCREMENT PRIMARY KEY, user_id VARCHAR(32), node_type SMALLINT, node_id INT, call_type SMALLINT, charged_at VARCHAR(32), credits_in BIGINT, credits_out BIGINT, credits_before BIGINT, credits_after BIGINT);
