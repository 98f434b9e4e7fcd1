#!/usr/bin/env bash
# Builds the app and runs all tests against the backend of stubs/parse-server, which it starts first.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/parse-server/start.sh
mvn -B test "$@"
