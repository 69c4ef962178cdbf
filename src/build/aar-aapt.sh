#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar/main (compile/runtime scope) and target/aar/test (test scope, e.g. androidx.test:monitor
# which Robolectric itself needs). It
#  1. unzips each AAR and its classes.jar (+ libs/*.jar) into target/classes (main) or
#     target/test-classes (test), so javac and surefire see them;
#  2. runs Debian's aapt (v1) over src/main/res + the res/ of every main AAR that has resources:
#     R.java for the manifest package, the extra app package(s) and each such AAR's package,
#     plus the binary resource apk target/app.ap_ that Robolectric loads.
# usage: aar-aapt.sh <basedir> <build dir> <extra packages, colon separated>
set -euo pipefail
BASE="$1"; TARGET="$2"; APP_EXTRA_PKGS="$3"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

RES_ARGS=(-S "$BASE/src/main/res")
PKGS="$APP_EXTRA_PKGS"
mkdir -p "$TARGET/tmp"   # java.io.tmpdir of the test JVM (see surefire argLine)
for scope in main test; do
  dest="$TARGET/classes"; [ "$scope" = test ] && dest="$TARGET/test-classes"
  mkdir -p "$dest"
  for aar in "$TARGET/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then      # unzip once per (re)copied AAR
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -d "$dest"
      done
    fi
    if [ "$scope" = main ] && [ -n "$(find "$d/res" -type f -print -quit 2>/dev/null)" ]; then
      RES_ARGS+=(-S "$d/res")
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done

GEN="$TARGET/generated-sources/r"; TMP="$TARGET/aapt-tmp"
rm -rf "$TMP"; mkdir -p "$TMP" "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$PKGS" \
  -J "$TMP" \
  -F "$TARGET/app.ap_"
{ set +x; } 2>/dev/null
# copy only the R.java files whose content changed, so javac does not recompile every time
(cd "$TMP" && find . -name R.java) | while read -r f; do
  cmp -s "$TMP/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$TMP/$f" "$GEN/$f"; }
done
