#!/usr/bin/env bash
# Stand-in for the Sybase server that holds MCDB: installs PostgreSQL with apt where it is
# missing, starts it on 127.0.0.1:5432 and creates the login, the database mcdb and its schemas
# (MCDB and the sample NE database nedb) from stubs/mcdb.sql. Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")"
DB_USER=mcuser
DB_PASSWORD=mcpass

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
if ! pg_lsclusters -h | grep -q "^$version main"; then
    pg_createcluster "$version" main >/dev/null
fi
if ! pg_lsclusters -h | grep -q "^$version main 5432 online"; then
    pg_ctlcluster "$version" main start
fi
for i in $(seq 1 30); do
    pg_isready -q -h 127.0.0.1 -p 5432 && break
    sleep 1
done

as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q "$@"; }
if [ -z "$(as_postgres -tAc "select 1 from pg_roles where rolname = '$DB_USER'")" ]; then
    as_postgres -c "create role $DB_USER login password '$DB_PASSWORD'"
fi
if [ -z "$(as_postgres -tAc "select 1 from pg_database where datname = 'mcdb'")" ]; then
    as_postgres -c "create database mcdb owner $DB_USER"
fi
PGPASSWORD=$DB_PASSWORD psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -p 5432 -U $DB_USER -d mcdb -f mcdb.sql
echo "MCDB stand-in ready on 127.0.0.1:5432 (database mcdb, login $DB_USER)"
