-- Tables and views the native SQL reads beside the entities' tables (those Hibernate creates at
-- start, spring.jpa.hibernate.ddl-auto=update); run after Hibernate (defer-datasource-initialization).
-- Statements end with ";;" (spring.sql.init.separator).

-- Medicines of a prescription, one row each (PrescriptionMedicineSnapshotRepository.COLUMNS and the reports)
CREATE TABLE IF NOT EXISTS prescription_medicine_details (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  prescription_id VARCHAR(255) NOT NULL,
  medicine_name VARCHAR(512),
  medicine_id VARCHAR(255),
  salt_composition VARCHAR(1024),
  search_salt_composition VARCHAR(1024),
  composition VARCHAR(1024),
  dosage VARCHAR(255),
  frequency VARCHAR(255),
  days VARCHAR(64),
  quantity VARCHAR(64),
  dist VARCHAR(255),
  type VARCHAR(255),
  category VARCHAR(255),
  is_chronic BIT(1),
  is_rejected BIT(1),
  rejection_reason VARCHAR(1024),
  present_in_order BIT(1),
  create_time_millis BIGINT,
  update_time_millis BIGINT,
  KEY idx_pmd_prescription (prescription_id)
);;

-- The medicine master the autosuggest searches (NativeSql.MEDICINE_AUTOSUGGEST_QUERY)
CREATE TABLE IF NOT EXISTS medicines (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(512),
  search_name VARCHAR(512),
  salt_composition VARCHAR(1024),
  KEY idx_medicines_search (search_name)
);;

-- Doctor status changes (NativeSql.AUDIT_DOCTOR_ACTIVITY_QUERY, OrderAnalyticsRepository)
CREATE TABLE IF NOT EXISTS aud_doctor_status (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  doctor_id VARCHAR(255),
  vendor_id VARCHAR(255),
  action VARCHAR(255),
  status_action VARCHAR(255),
  timemillis BIGINT,
  last_activity_time_millis BIGINT
);;

-- Consultation requests of the connector service (ReportSqlRepository; connector.service.db.schema blank = this database)
CREATE TABLE IF NOT EXISTS connectivity_requests (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  reference_id VARCHAR(255),
  consultation_id VARCHAR(255),
  status VARCHAR(255),
  created_at DATETIME,
  updated_at DATETIME
);;

-- One row per order with its prescription (OrderAnalyticsRepository)
CREATE OR REPLACE VIEW order_details_view AS
SELECT pmd.id AS rx_id, pmd.vendor_id, o.pharmacy_order_id, o.order_time_millis, pmd.status,
       pmd.create_time_millis, pmd.hold_or_rejection_reason, pmd.total_call_count,
       CONCAT_WS(' ', d.first_name, d.last_name) AS Doctor
FROM prescription_master_details pmd
LEFT JOIN orders o ON o.pharmacy_order_id = pmd.vendor_prx_ref_id AND o.vendor_id = pmd.vendor_id
LEFT JOIN doctors d ON d.id = pmd.doctor_id;;

-- A doctor going available is recorded before his first accepted prescription (DoctorComponent.updateAvailability)
ALTER TABLE doctor_active_status MODIFY last_rx_accepted_time_millis BIGINT NULL;;

-- Whether the doctor is on an order now, as the current-availability analytics read it (das.on_order)
ALTER TABLE doctor_active_status ADD COLUMN IF NOT EXISTS on_order BIT(1) NOT NULL DEFAULT 0;;

-- DoctorPerformanceAnalyticsSqlRepository.batchUpsert inserts rows without an id, so the table numbers them itself
ALTER TABLE analytics_doctor_performance MODIFY id BIGINT NOT NULL AUTO_INCREMENT;;

-- A new login OTP row (AuthenticationComponent) takes its id from the table, also where Hibernate made it without one;
-- a user keeps a single row (OtpRepository.findByUserId), also when his first two requests meet
ALTER TABLE otps MODIFY id INT NOT NULL AUTO_INCREMENT;;
ALTER TABLE otps ADD UNIQUE INDEX IF NOT EXISTS otps_user_id (user_id);;
