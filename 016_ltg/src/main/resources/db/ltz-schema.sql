-- Storm risk tables of the LTZ API (PostGIS, WGS84). The postgis extension is created by the
-- database owner beforehand (see README).
CREATE SCHEMA IF NOT EXISTS fl;

CREATE TABLE IF NOT EXISTS fl.storm_risk (
    fid                  integer PRIMARY KEY,
    storm_id             integer,
    ref_time             timestamp NOT NULL,
    fcst_time            timestamp NOT NULL,
    max_horizon_minutes  integer NOT NULL,
    is_severe            boolean NOT NULL,
    vel_x                double precision NOT NULL,
    vel_y                double precision NOT NULL,
    velocity_reliability integer NOT NULL,
    centroid             geometry(Point, 4326),
    velocitygeom         geometry(LineString, 4326),
    polygon              geometry(Polygon, 4326)
);

CREATE INDEX IF NOT EXISTS storm_risk_ref_time_idx ON fl.storm_risk (ref_time);
CREATE INDEX IF NOT EXISTS storm_risk_polygon_idx ON fl.storm_risk USING gist (polygon);

CREATE OR REPLACE VIEW fl.storm_risk_view AS
    SELECT fid, storm_id, ref_time, fcst_time, max_horizon_minutes, is_severe, vel_x, vel_y,
           velocity_reliability, centroid, velocitygeom, polygon
    FROM fl.storm_risk;

-- the latest reference time stored
CREATE OR REPLACE VIEW fl.storm_risk_all_latest AS
    SELECT 1 AS fid, max(ref_time) AS coarse_time
    FROM fl.storm_risk
    HAVING max(ref_time) IS NOT NULL;
