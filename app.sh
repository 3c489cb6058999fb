#!/bin/bash
# Builds, tests and starts the app on this machine.
#   ./app.sh build   compile the app and its tests
#   ./app.sh test    start the server stand-in, run every test, stop the server
#                    (Maven options may follow, e.g. -Dtest=MainTest)
#   ./app.sh start   start the server stand-in, launch Main under Robolectric, print its screen
#                    and write target/screen.png
set -e
cd "$(dirname "$0")"
exec 9>target.lock && flock 9  # one build at a time in this tree
SERVER_DIR="$PWD/target/server"

start_server() {
    python3 stubs/server/server.py setup "$SERVER_DIR"
    python3 stubs/server/server.py serve "$SERVER_DIR" "$@" &
    SERVER=$!
    trap 'kill $SERVER 2>/dev/null || true' EXIT
    for _ in $(seq 50); do
        (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && return
        sleep 0.2
    done
    echo "the server stand-in did not start" >&2
    exit 1
}

case "$1" in
    build) mvn -q -B test-compile ;;
    test) start_server --extend src/test/server/test_hooks.py
          mvn -B test "${@:2}" ;;
    start) start_server
           mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
           grep -v '^\[Robolectric\]' target/surefire-reports/*StartApp-output.txt ;;
    *) echo "usage: $0 build|test|start" >&2; exit 2 ;;
esac
