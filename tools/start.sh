#!/usr/bin/env bash
# Starts the content server's stand-in and launches the app in Robolectric (see README, Start).
set -eu
cd "$(dirname "$0")/.."
bash tools/content-server.sh start
trap 'bash tools/content-server.sh stop' EXIT
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
