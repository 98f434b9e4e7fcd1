#!/usr/bin/env bash
# Starts the program in its host: the backend comes up, then Robolectric starts the launcher activity
# of the manifest with the real Application; prints the screen that shows and writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/parse-server/start.sh
mvn -q -B test -Dtest=LaunchScreen -Dsurefire.failIfNoSpecifiedTests=false "$@"
