#!/bin/bash
# Stops what start.sh started: the Parse Server process and PostgreSQL. The data stays.
set -u
PGDATA="${CRG_PG_DIR:-/tmp/crg-pg}"
RUN_DIR="${CRG_RUN_DIR:-/tmp/crg-parse}"

if [ -f "$RUN_DIR/parse-server.pid" ]; then
    pid="$(cat "$RUN_DIR/parse-server.pid")"
    kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
    rm -f "$RUN_DIR/parse-server.pid"
fi
if [ -s "$PGDATA/PG_VERSION" ]; then
    if [ "$(id -u)" = 0 ]; then
        runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast stop >/dev/null 2>&1
    else
        /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast stop >/dev/null 2>&1
    fi
fi
exit 0
