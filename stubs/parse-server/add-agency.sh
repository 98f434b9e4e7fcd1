#!/usr/bin/env bash
# Operator command: stores an agency (class Agency: name String) in the running backend.
# Usage: add-agency.sh NAME
set -euo pipefail
if [ $# -ne 1 ] || [ -z "$1" ]; then
    echo "usage: $0 NAME" >&2
    exit 2
fi
BODY="$(node -e 'console.log(JSON.stringify({name: process.argv[1]}))' "$1")"
curl -sf -X POST http://127.0.0.1:1337/parse/classes/Agency \
    -H "X-Parse-Application-Id: elseapp" -H "X-Parse-Master-Key: elseapp-master-key" \
    -H "Content-Type: application/json" -d "$BODY"
echo
