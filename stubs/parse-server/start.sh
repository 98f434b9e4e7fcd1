#!/usr/bin/env bash
# Starts the app's backend (idempotent): installs what is missing (PostgreSQL 15 + PostGIS from
# Debian, the npm packages), starts a private PostgreSQL cluster under /tmp (127.0.0.1:5433) with
# database "elseapp" and PostGIS, then the Parse Server (server.js) on http://127.0.0.1:1337/parse.
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
PGBIN=/usr/lib/postgresql/15/bin
# the cluster lives where the postgres user can reach it, whatever folder holds this clone
PGDATA="/tmp/elseapp-pgdata-$(printf %s "$DIR" | md5sum | cut -c1-8)"
DATA="$DIR/data"
PIDFILE="$DATA/server.pid"
LOG="$DATA/server.log"
HEALTH=http://127.0.0.1:1337/parse/health

if curl -sf "$HEALTH" >/dev/null 2>&1; then
    echo "parse-server already running"
    exit 0
fi

if [ ! -x "$PGBIN/initdb" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql-15 postgresql-15-postgis-3
fi
if [ ! -d "$DIR/node_modules" ]; then
    (cd "$DIR" && npm ci --no-audit --no-fund)
fi

mkdir -p "$DATA"
if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    chown postgres:postgres "$PGDATA"
    chmod 700 "$PGDATA"
    runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 >/dev/null
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -w -t 60 -l "$PGDATA/postgres.log" \
        -o "-p 5433 -c listen_addresses=127.0.0.1 -k /tmp" start
fi
PSQL=("$PGBIN/psql" -h 127.0.0.1 -p 5433 -U postgres -v ON_ERROR_STOP=1 -qtA)
if [ "${ELSEAPP_FRESH_DB:-}" = 1 ]; then
    # CI starts from an empty database, whatever earlier runs on this machine stored
    "${PSQL[@]}" -d postgres -c "DROP DATABASE IF EXISTS elseapp"
fi
if [ -z "$("${PSQL[@]}" -d postgres -c "SELECT 1 FROM pg_database WHERE datname = 'elseapp'")" ]; then
    "${PSQL[@]}" -d postgres -c "CREATE DATABASE elseapp"
fi
PGOPTIONS="-c client_min_messages=warning" "${PSQL[@]}" -d elseapp -c "CREATE EXTENSION IF NOT EXISTS postgis"

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "parse-server process $(cat "$PIDFILE") is up; waiting for it to answer"
else
    cd "$DIR"
    nohup node server.js >>"$LOG" 2>&1 </dev/null &
    echo $! >"$PIDFILE"
fi
for _ in $(seq 1 90); do
    if curl -sf "$HEALTH" >/dev/null 2>&1; then
        echo "parse-server running on http://127.0.0.1:1337/parse (log: $LOG)"
        exit 0
    fi
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
        echo "parse-server exited; see $LOG" >&2
        tail -n 30 "$LOG" >&2
        exit 1
    fi
    sleep 1
done
echo "parse-server did not answer $HEALTH within 90 s; see $LOG" >&2
exit 1
