#!/usr/bin/env bash
# Builds the app and runs all tests against the local Parse server, started when it is not
# running and seeded afresh. Extra arguments go to Maven (e.g. -Dtest=MainMenuActivityTest).
set -euo pipefail
cd "$(dirname "$0")/.."
bash server/start.sh
bash server/seed.sh >/dev/null
mvn -B test "$@"
