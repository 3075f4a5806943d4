-- The Informix server stand-in's own catalogs (see com.informix.jdbc.IfxDriver). IfxDriver runs
-- this file on every connection to a server's H2 file, so each statement must be idempotent.
-- A statement ends with ';' at the end of a line. Names fold to lower case (DATABASE_TO_LOWER).
-- The sysmaster and syscdr tables hold what Enterprise Replication knows: the cdr stand-in
-- fills them; the project only reads them. Times kept as integers are epoch seconds (UTC), read
-- through DBINFO('utc_to_datetime', n).

CREATE SCHEMA IF NOT EXISTS sysmaster;
CREATE SCHEMA IF NOT EXISTS syscdr;

-- sysmaster:syscdrserver: one row per ER server group; servid = the group's id (the cluster node id), servername = the group name (g_<server>), servstate e.g. 'Active', connstate 'L' (local), 'C' (connected) or other (dropped), connstatechange = epoch seconds of the last connection change.
CREATE TABLE IF NOT EXISTS sysmaster.syscdrserver(servid INTEGER NOT NULL, servername VARCHAR(128) NOT NULL, servstate VARCHAR(32), connstate CHAR(1), connstatechange BIGINT);

-- sysmaster:syscdrrepl: one row per replicate; replstate e.g. 'Active' or 'Inactive'.
CREATE TABLE IF NOT EXISTS sysmaster.syscdrrepl(replid INTEGER NOT NULL, replname VARCHAR(128) NOT NULL, replstate VARCHAR(32));

-- sysmaster:syscdrreplset: one row per replicate set (a realized template makes one of its name).
CREATE TABLE IF NOT EXISTS sysmaster.syscdrreplset(replsetid INTEGER, replsetname VARCHAR(128) NOT NULL);

-- sysmaster:syscdrlatency: one row per source server and replicate: transactions and row counts received, last target apply and last source commit as epoch seconds.
CREATE TABLE IF NOT EXISTS sysmaster.syscdrlatency(source VARCHAR(128), replid INTEGER, txncnt INTEGER, inserts INTEGER, deletes INTEGER, updates INTEGER, last_tgt_apply BIGINT, last_src_apply BIGINT);

-- sysmaster:sysdatabases: the databases of this server, i.e. its schemas (not public, nor information_schema); syscdr counts only once ER knows a server, as cdr define server creates it.
CREATE VIEW IF NOT EXISTS sysmaster.sysdatabases AS SELECT CAST(s.schema_name AS VARCHAR(128)) AS name, CAST('informix' AS VARCHAR(32)) AS owner, CAST(1 AS SMALLINT) AS is_logging FROM information_schema.schemata s WHERE s.schema_name NOT IN ('information_schema', 'public') AND (s.schema_name <> 'syscdr' OR EXISTS (SELECT 1 FROM sysmaster.syscdrserver));

-- syscdr:templatetables: one row per table of a template: the template, the table's database and name, and the replicate (repname, replid) that the template made for it.
CREATE TABLE IF NOT EXISTS syscdr.templatetables(templatename VARCHAR(128) NOT NULL, "database" VARCHAR(128), "table" VARCHAR(128), repname VARCHAR(128), replid INTEGER);

-- syscdr:mastered_replicates: one row per replicate and participant; tabserver = the participant's server group (g_<server>), tabdb/tabname = its table.
CREATE TABLE IF NOT EXISTS syscdr.mastered_replicates(replid INTEGER NOT NULL, tabserver VARCHAR(128), tabdb VARCHAR(128), tabname VARCHAR(128));

-- syscdr:replcheck_stat: one row per replicate of a cdr check job (replcheck_name, e.g. rep_<template>): start and end times, rows to check and checked, status D (defined), R (running), W (pending complete), C (completed) or F (completed, inconsistent).
CREATE TABLE IF NOT EXISTS syscdr.replcheck_stat(replcheck_name VARCHAR(128) NOT NULL, replcheck_replname VARCHAR(128), replcheck_start_time TIMESTAMP(0), replcheck_end_time TIMESTAMP(0), replcheck_numrows INTEGER, replcheck_rows_processed INTEGER, replcheck_status CHAR(1));

-- @each database: what follows runs for sysmaster, syscdr and every database a connection
-- opens (the URL's, or the statements database / create database), with @db@ as its name.

-- <db>:systables: the database's tables and views; tabid 1 and 2 are systables and syscolumns, the others count from 100 in name order; tabtype T (table) or V (view).
CREATE VIEW IF NOT EXISTS @db@.systables AS SELECT CAST(t.table_name AS VARCHAR(128)) AS tabname, CAST('informix' AS VARCHAR(32)) AS owner, CAST(CASE t.table_name WHEN 'systables' THEN 1 WHEN 'syscolumns' THEN 2 ELSE 99 + (SELECT COUNT(*) FROM information_schema.tables u WHERE u.table_schema = t.table_schema AND u.table_name <= t.table_name AND u.table_name NOT IN ('systables', 'syscolumns')) END AS INTEGER) AS tabid, CAST(CASE WHEN UPPER(t.table_type) = 'VIEW' THEN 'V' ELSE 'T' END AS CHAR(1)) AS tabtype, CAST((SELECT COUNT(*) FROM information_schema.columns c WHERE c.table_schema = t.table_schema AND c.table_name = t.table_name) AS SMALLINT) AS ncols, CAST(COALESCE(t.row_count_estimate, 0) AS INTEGER) AS nrows FROM information_schema.tables t WHERE t.table_schema = '@db@';

-- <db>:syscolumns: the columns of those tables; colno from 1; coltype in Informix's codes (0 char, 1 smallint, 2 integer, 3 float, 4 smallfloat, 5 decimal, 6 serial, 7 date, 10 datetime, 11 byte, 12 text, 13 varchar, 40 lvarchar, 45 boolean, 52 bigint, 53 bigserial; +256 when NOT NULL); collength as Informix encodes it.
CREATE VIEW IF NOT EXISTS @db@.syscolumns AS SELECT CAST(c.column_name AS VARCHAR(128)) AS colname, t.tabid, CAST(c.ordinal_position AS SMALLINT) AS colno, CAST(CASE UPPER(c.data_type) WHEN 'CHARACTER' THEN 0 WHEN 'SMALLINT' THEN 1 WHEN 'TINYINT' THEN 1 WHEN 'INTEGER' THEN CASE WHEN c.is_identity = 'YES' THEN 6 ELSE 2 END WHEN 'DOUBLE PRECISION' THEN 3 WHEN 'REAL' THEN 4 WHEN 'NUMERIC' THEN 5 WHEN 'DECFLOAT' THEN 5 WHEN 'DATE' THEN 7 WHEN 'TIMESTAMP' THEN 10 WHEN 'TIME' THEN 10 WHEN 'BINARY LARGE OBJECT' THEN 11 WHEN 'CHARACTER LARGE OBJECT' THEN 12 WHEN 'CHARACTER VARYING' THEN CASE WHEN c.character_maximum_length > 255 THEN 40 ELSE 13 END WHEN 'BOOLEAN' THEN 45 WHEN 'BIGINT' THEN CASE WHEN c.is_identity = 'YES' THEN 53 ELSE 52 END ELSE 40 END + CASE WHEN c.is_nullable = 'NO' THEN 256 ELSE 0 END AS SMALLINT) AS coltype, CAST(CASE WHEN c.character_maximum_length IS NOT NULL THEN LEAST(c.character_maximum_length, 32739) WHEN UPPER(c.data_type) IN ('SMALLINT', 'TINYINT') THEN 2 WHEN UPPER(c.data_type) IN ('INTEGER', 'REAL', 'DATE') THEN 4 WHEN UPPER(c.data_type) IN ('BIGINT', 'DOUBLE PRECISION') THEN 8 WHEN UPPER(c.data_type) = 'NUMERIC' THEN c.numeric_precision * 256 + COALESCE(c.numeric_scale, 0) WHEN UPPER(c.data_type) = 'TIMESTAMP' THEN (14 + LEAST(c.datetime_precision, 5)) * 256 + 10 + LEAST(c.datetime_precision, 5) ELSE 0 END AS INTEGER) AS collength FROM information_schema.columns c JOIN @db@.systables t ON t.tabname = c.table_name WHERE c.table_schema = '@db@';

-- <db>:sp_return_job_status(jobname): the state of cdr check job jobname from syscdr:replcheck_stat, in the job status codes of the project's Publisher (see IfxDriver.spReturnJobStatus).
CREATE ALIAS IF NOT EXISTS @db@.sp_return_job_status FOR 'com.informix.jdbc.IfxDriver.spReturnJobStatus';
