#!/usr/bin/env bash
# Stop what start.sh started: parse-server (by its pid file) and the private PostgreSQL cluster.
# --wipe also deletes run/ (database and seed marker).
set -uo pipefail
ROOT="$(cd "$(dirname "$0")" && pwd)"
. "$ROOT/parse.env"
RUN="$ROOT/run"; PGDATA="$RUN/pgdata"; PGBIN="/usr/lib/postgresql/$PG_VERSION/bin"
PIDF="$RUN/parse-server.pid"
if [ -f "$PIDF" ]; then
  pid=$(cat "$PIDF")
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "parse-server $pid stopped"
  fi
  rm -f "$PIDF"
fi
if [ -f "$PGDATA/postmaster.pid" ]; then
  asdb() { if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi; }
  asdb "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop && echo "postgres stopped"
fi
[ "${1:-}" = "--wipe" ] && rm -rf "$RUN" && echo "wiped $RUN"
exit 0
