#!/usr/bin/env bash
# Builds the app and runs all tests against the backend of stubs/parse-server, which it starts first.
# Installs Debian's aapt and framework resources (the resource build needs them) when missing.
set -euo pipefail
cd "$(dirname "$0")"
need=""
command -v aapt2 >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
if [ -n "$need" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y $need
fi
bash stubs/parse-server/start.sh
mvn -B test "$@"
