#!/usr/bin/env bash
# Usage: sources.sh BASEDIR TARGETDIR
# Copies src/main/java into TARGETDIR/src-main, less each path listed in build/excluded.txt
# (files that do not compile yet; '#' starts a comment). Kotlin and javac compile that copy.
set -euo pipefail
BASE=$1; OUT=$2/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build/excluded.txt" | while read -r f; do
  if [ -n "$f" ]; then rm -f "$OUT/$f"; fi
done
exit 0
