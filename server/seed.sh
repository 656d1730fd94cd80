#!/usr/bin/env bash
# (Re)load the schema and the sample data from scratch (purges first), then ANALYZE. Needs a running server.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")" && pwd)"
. "$ROOT/parse.env"
export PARSE_APP_ID PARSE_MASTER_KEY PARSE_PORT
export PARSE_URL="http://127.0.0.1:$PARSE_PORT/parse" PUBLIC_URL="http://127.0.0.1:$PARSE_PORT/public"
rm -f "$ROOT/run/seeded"
node "$ROOT/seed.js"
# A master-key count() with an empty where is answered from pg_class.reltuples (-1 -> 0 until the table is
# ANALYZEd; tiny tables never reach the autovacuum threshold).
PGPASSWORD="$PG_PASSWORD" psql -h 127.0.0.1 -p "$PG_PORT" -U "$PG_USER" -d "$PG_DB" -qAtX \
  -c 'SET client_min_messages = error' -c 'ANALYZE'
mkdir -p "$ROOT/run" && date -u +%FT%TZ >"$ROOT/run/seeded"
