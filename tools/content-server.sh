#!/usr/bin/env bash
# Starts or stops the content server's stand-in (stubs/contentserver) in the background.
# Usage: tools/content-server.sh start|stop
set -eu
cd "$(dirname "$0")/.."
pidfile=target/content-server.pid
case "${1:-start}" in
start)
    mkdir -p target
    java stubs/contentserver/ContentServer.java > target/content-server.log 2>&1 &
    echo $! > "$pidfile"
    for _ in $(seq 1 60); do
        grep -q "Content server stand-in on" target/content-server.log 2>/dev/null && exit 0
        sleep 0.5
    done
    echo "content server did not start" >&2; cat target/content-server.log >&2; exit 1
    ;;
stop)
    [ -f "$pidfile" ] && kill "$(cat "$pidfile")" 2>/dev/null || true
    rm -f "$pidfile"
    ;;
esac
