#!/usr/bin/env bash
# Copies the sources that are in the build (src/main/java less build/excluded.txt) to target/build-src,
# so that left-out files stay off javac's and kotlinc's source path.
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"; OUT="$1/build-src"
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
grep -vE '^\s*(#|$)' "$BASE/build/excluded.txt" 2>/dev/null | while read -r f; do rm -f "$OUT/$f"; done || true
