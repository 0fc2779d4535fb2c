#!/bin/bash
# Starts the stand-in back end on loopback: PostgreSQL 15 (Debian) with data in a scratch folder,
# then Parse Server with the app's cloud code (index.js). Does nothing when it already answers.
set -eu
DIR="$(cd "$(dirname "$0")" && pwd)"
PGBIN=/usr/lib/postgresql/15/bin
PGDATA="${CRG_PG_DIR:-/tmp/crg-pg}"
PGPORT="${CRG_PG_PORT:-54320}"
RUN_DIR="${CRG_RUN_DIR:-/tmp/crg-parse}"
HEALTH="http://127.0.0.1:${CRG_PORT:-1337}/parse/health"
export CRG_PG_PORT="$PGPORT" CRG_RUN_DIR="$RUN_DIR"

healthy() {
    node -e 'fetch(process.argv[1]).then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))' "$HEALTH"
}
if healthy; then
    echo "Parse Server already running"
    exit 0
fi

# PostgreSQL runs as its own user; as a normal user it runs as that user.
as_pg() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
if [ ! -s "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    [ "$(id -u)" = 0 ] && chown postgres: "$PGDATA"
    as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 >/dev/null
fi
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/postgres.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p $PGPORT -c unix_socket_directories=''" start >/dev/null
fi
if [ -z "$(as_pg "$PGBIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='crg'")" ]; then
    as_pg "$PGBIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres crg
fi

mkdir -p "$RUN_DIR"
nohup node "$DIR/index.js" >"$RUN_DIR/parse-server.log" 2>&1 &
echo $! >"$RUN_DIR/parse-server.pid"
for _ in $(seq 1 120); do
    if healthy; then
        echo "Parse Server running at http://127.0.0.1:${CRG_PORT:-1337}/parse (log: $RUN_DIR/parse-server.log)"
        exit 0
    fi
    if ! kill -0 "$(cat "$RUN_DIR/parse-server.pid")" 2>/dev/null; then
        break
    fi
    sleep 1
done
echo "Parse Server did not start:" >&2
tail -n 30 "$RUN_DIR/parse-server.log" >&2
exit 1
