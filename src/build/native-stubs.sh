#!/bin/bash
# Lays out target/native, the app's native library folder as the host hands it over (README):
# the stand-ins from stubs/native with their run bits, and the gcc/ tree zipped as libgcc.so.
# usage: native-stubs.sh <basedir> <build dir>
set -euo pipefail
BASE="$1"; OUT="$2/native"
rm -rf "$OUT"; mkdir -p "$OUT"
cp "$BASE"/stubs/native/*.so "$OUT"/
chmod 755 "$OUT"/*.so
jar cfM "$OUT/libgcc.so" -C "$BASE/stubs/native" gcc
