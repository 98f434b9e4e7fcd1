#!/usr/bin/env bash
# Stops the app's backend started by start.sh: the Parse Server process and the private PostgreSQL cluster.
set -uo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
PGBIN=/usr/lib/postgresql/15/bin
PIDFILE="$DIR/data/server.pid"
PGDATA="/tmp/elseapp-pgdata-$(printf %s "$DIR" | md5sum | cut -c1-8)"

if [ -f "$PIDFILE" ]; then
    PID="$(cat "$PIDFILE")"
    if kill -0 "$PID" 2>/dev/null; then
        kill "$PID"
        for _ in $(seq 1 20); do
            kill -0 "$PID" 2>/dev/null || break
            sleep 0.5
        done
        kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
    fi
    rm -f "$PIDFILE"
fi
if [ -f "$PGDATA/PG_VERSION" ] && runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null
fi
echo "parse-server and its database stopped"
