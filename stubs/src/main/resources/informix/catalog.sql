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

-- syscdr:mastered_replicates: one row per replicate; tabserver = the group of the server that masters it (g_<server>, where its template was defined), tabdb/tabname = its table.
CREATE TABLE IF NOT EXISTS syscdr.mastered_replicates(replid INTEGER NOT NULL, tabserver VARCHAR(128), tabdb VARCHAR(128), tabname VARCHAR(128));

-- syscdr:replcheck_stat: one row per replicate of a cdr check job (replcheck_name, e.g. rep_<template>): start and end times, rows to check and checked, status D (defined), R (running), W (pending complete), C (completed) or F (completed, inconsistent).
CREATE TABLE IF NOT EXISTS syscdr.replcheck_stat(replcheck_name VARCHAR(128) NOT NULL, replcheck_replname VARCHAR(128), replcheck_start_time TIMESTAMP(0), replcheck_end_time TIMESTAMP(0), replcheck_numrows INTEGER, replcheck_rows_processed INTEGER, replcheck_status CHAR(1));

-- syscdr:cdrerror: the ER error log of this server: errorserv (group) and errorseqnum, errortime (epoch seconds), errornum (the SQL error code), errortext, reviewed (Y or N).
CREATE TABLE IF NOT EXISTS syscdr.cdrerror(errorserv VARCHAR(128), errorseqnum INTEGER, errortime BIGINT, errornum INTEGER, errortext VARCHAR(1024), reviewed CHAR(1));

-- @each database: what follows runs for sysmaster, syscdr and every database a connection
-- opens (the URL's, or the statements database / create database), with @db@ as its name.

-- <db>:systables: the database's tables and views; tabid 1 and 2 are systables and syscolumns, the others count from 100 in name order.
CREATE VIEW IF NOT EXISTS @db@.systables AS SELECT CAST(t.table_name AS VARCHAR(128)) AS tabname, CAST(CASE t.table_name WHEN 'systables' THEN 1 WHEN 'syscolumns' THEN 2 ELSE 99 + (SELECT COUNT(*) FROM information_schema.tables u WHERE u.table_schema = t.table_schema AND u.table_name <= t.table_name AND u.table_name NOT IN ('systables', 'syscolumns')) END AS INTEGER) AS tabid FROM information_schema.tables t WHERE t.table_schema = '@db@';

-- <db>:syscolumns: the columns of those tables, colno from 1.
CREATE VIEW IF NOT EXISTS @db@.syscolumns AS SELECT CAST(c.column_name AS VARCHAR(128)) AS colname, t.tabid, CAST(c.ordinal_position AS SMALLINT) AS colno FROM information_schema.columns c JOIN @db@.systables t ON t.tabname = c.table_name WHERE c.table_schema = '@db@';

-- <db>:sp_return_job_status(jobname): the state of cdr check job jobname from syscdr:replcheck_stat, in the job status codes of the project's Publisher (see IfxDriver.spReturnJobStatus).
CREATE ALIAS IF NOT EXISTS @db@.sp_return_job_status FOR 'com.informix.jdbc.IfxDriver.spReturnJobStatus';
