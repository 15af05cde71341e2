#!/usr/bin/env bash
# Starts the app: the stand-in server from stubs/server on 127.0.0.1:8765 (the addresses in
# strings.xml), then the launcher under Robolectric (StartApp), which prints what it shows and
# writes target/start.png. The server's log is printed at the end.
set -u
cd "$(dirname "$0")"
mkdir -p target
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/server > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^\[app\]|ERROR|FAIL'
status=${PIPESTATUS[0]}
echo "--- stand-in server log"
cat target/server.log
exit "$status"
