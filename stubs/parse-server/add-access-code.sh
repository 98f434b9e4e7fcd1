#!/usr/bin/env bash
# Operator command: stores an access code (class AccessCode: code String, used false) in the running backend.
# Usage: add-access-code.sh CODE
set -euo pipefail
if [ $# -ne 1 ] || [ -z "$1" ]; then
    echo "usage: $0 CODE" >&2
    exit 2
fi
BODY="$(node -e 'console.log(JSON.stringify({code: process.argv[1], used: false}))' "$1")"
curl -sf -X POST http://127.0.0.1:1337/parse/classes/AccessCode \
    -H "X-Parse-Application-Id: elseapp" -H "X-Parse-Master-Key: elseapp-master-key" \
    -H "Content-Type: application/json" -d "$BODY"
echo
