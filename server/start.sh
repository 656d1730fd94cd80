#!/usr/bin/env bash
# Start a private PostgreSQL cluster (under run/) and the Parse Server (index.js) on 127.0.0.1:$PARSE_PORT,
# then load the sample data once (seed.sh; marker run/seeded). Idempotent: safe to run again.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")" && pwd)"
. "$ROOT/parse.env"
export PARSE_APP_ID PARSE_MASTER_KEY PARSE_PORT PG_PORT PG_DB PG_USER PG_PASSWORD PG_VERSION
RUN="$ROOT/run"; PGDATA="$RUN/pgdata"; PGBIN="/usr/lib/postgresql/$PG_VERSION/bin"
mkdir -p "$RUN"

# --- 1. PostgreSQL binaries (apt) ---------------------------------------------------------
if [ ! -x "$PGBIN/initdb" ]; then
  echo "apt-get install postgresql-$PG_VERSION"
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends "postgresql-$PG_VERSION" >/dev/null
fi

# --- 2. private cluster under run/ (never the system 'main' cluster) -------------------------
# postgres refuses to run as root: run its tools as the 'postgres' OS user when we are root
asdb() { if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi; }
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  echo "initdb $PGDATA"
  if [ "$(id -u)" = 0 ]; then install -d -m 700 -o postgres -g postgres "$PGDATA"; else install -d -m 700 "$PGDATA"; fi
  # local (unix socket inside the 0700 data dir) = trust; TCP = password (scram)
  asdb "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
       --auth-local=trust --auth-host=scram-sha-256 >"$RUN/initdb.log"
fi
if ! asdb "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  echo "pg_ctl start :$PG_PORT"
  asdb "$PGBIN/pg_ctl" -D "$PGDATA" -w -t 60 -l "$PGDATA/server.log" \
       -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=$PGDATA -c fsync=off" start >/dev/null
fi
psqlsu() { asdb "$PGBIN/psql" -h "$PGDATA" -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qAtX "$@"; }
# names and password go in as psql variables (:'x' quotes a literal, :"x" an identifier)
pgvars=(-v "u=$PG_USER" -v "pw=$PG_PASSWORD" -v "db=$PG_DB")
[ "$(psqlsu "${pgvars[@]}" <<<"select 1 from pg_roles where rolname = :'u'")" = 1 ] || \
  psqlsu "${pgvars[@]}" <<<"create role :\"u\" login password :'pw'"
[ "$(psqlsu "${pgvars[@]}" <<<"select 1 from pg_database where datname = :'db'")" = 1 ] || \
  psqlsu "${pgvars[@]}" <<<"create database :\"db\" owner :\"u\""
echo "postgres ready on 127.0.0.1:$PG_PORT"

# --- 3. node modules (npm ci from package-lock.json) ----------------------------------------
cd "$ROOT"
if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
  echo "npm ci"
  npm ci --no-audit --no-fund --loglevel=error --cache "$ROOT/.npm-cache"
fi

# --- 4. parse-server + static files (index.js) ------------------------------------------------
PIDF="$RUN/parse-server.pid"; LOG="$RUN/parse-server.log"
if [ -f "$PIDF" ] && kill -0 "$(cat "$PIDF")" 2>/dev/null; then
  echo "parse-server already running (pid $(cat "$PIDF"))"
else
  if (exec 3<>"/dev/tcp/127.0.0.1/$PARSE_PORT") 2>/dev/null; then echo "port $PARSE_PORT is already in use"; exit 1; fi
  echo "starting parse-server"
  PARSE_SERVER_LOGS_FOLDER="$RUN/parse-logs" nohup node "$ROOT/index.js" >"$LOG" 2>&1 </dev/null &
  echo $! >"$PIDF"
fi
up=0
for _ in $(seq 1 120); do
  if curl -fsS "http://127.0.0.1:$PARSE_PORT/parse/health" 2>/dev/null | grep -q '"ok"'; then up=1; break; fi
  kill -0 "$(cat "$PIDF")" 2>/dev/null || { echo "parse-server died:"; tail -40 "$LOG"; rm -f "$PIDF"; exit 1; }
  sleep 0.5
done
[ $up = 1 ] || { echo "parse-server did not become healthy in 60s"; tail -40 "$LOG"; exit 1; }
echo "parse-server up: http://127.0.0.1:$PARSE_PORT/parse (pid $(cat "$PIDF")), files: http://127.0.0.1:$PARSE_PORT/public/"

# --- 5. sample data, once ---------------------------------------------------------------------
if [ ! -f "$RUN/seeded" ]; then "$ROOT/seed.sh"; fi
