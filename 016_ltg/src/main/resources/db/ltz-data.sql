-- A few storm risks at two reference times.
INSERT INTO fl.storm_risk VALUES
 (1, 101, '2024-06-01 12:00:00', '2024-06-01 12:30:00', 30, false, 5.0, 2.0, 1,
  ST_GeomFromText('POINT(11.9 -4.25)', 4326), ST_GeomFromText('LINESTRING(11.9 -4.25, 11.95 -4.23)', 4326),
  ST_GeomFromText('POLYGON((11.8 -4.3, 12.0 -4.3, 12.0 -4.2, 11.8 -4.2, 11.8 -4.3))', 4326)),
 (2, 102, '2024-06-01 12:00:00', '2024-06-01 13:00:00', 60, true, -3.0, 1.0, 2,
  ST_GeomFromText('POINT(12.1 -4.1)', 4326), ST_GeomFromText('LINESTRING(12.1 -4.1, 12.07 -4.09)', 4326),
  ST_GeomFromText('POLYGON((12.0 -4.15, 12.2 -4.15, 12.2 -4.05, 12.0 -4.05, 12.0 -4.15))', 4326)),
 (3, 103, '2024-06-01 12:00:00', '2024-06-01 12:30:00', 30, false, 1.0, 1.0, 0,
  ST_GeomFromText('POINT(-95.6 34.2)', 4326), ST_GeomFromText('LINESTRING(-95.6 34.2, -95.59 34.21)', 4326),
  ST_GeomFromText('POLYGON((-95.7 34.1, -95.5 34.1, -95.5 34.3, -95.7 34.3, -95.7 34.1))', 4326)),
 (4, 101, '2024-06-01 11:50:00', '2024-06-01 12:20:00', 30, false, 5.0, 2.0, 1,
  ST_GeomFromText('POINT(11.85 -4.27)', 4326), ST_GeomFromText('LINESTRING(11.85 -4.27, 11.9 -4.25)', 4326),
  ST_GeomFromText('POLYGON((11.75 -4.32, 11.95 -4.32, 11.95 -4.22, 11.75 -4.22, 11.75 -4.32))', 4326))
ON CONFLICT (fid) DO NOTHING;
