#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path (jetifying the pre-AndroidX SwipeLayout),
# runs aapt once to make R for the app, the scanner and every library, and writes Robolectric's test config.
# Args: target-dir app-package framework-res.apk
set -euo pipefail
T="$1"; PKG="$2"; FW="${ANDROID_FRAMEWORK_RES:-$3}"; AAPT="${AAPT:-aapt}"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
MANIFEST="$BASE/src/main/AndroidManifest.xml"; RES="$BASE/src/main/res"
LIST="$T/aar-classpath.txt"; STAMP="$T/aapt.stamp"
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/robolectric" "$T/test-classes/com/android/tools"

if [ -n "${ONLY_R:-}" ]; then STAMP=/dev/null; fi
if [ -z "${ONLY_R:-}" ] && [ -f "$STAMP" ] && [ "$STAMP" -nt "$LIST" ] && [ "$STAMP" -nt "$MANIFEST" ] \
   && [ -z "$(find "$RES" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-res: up to date"; exit 0
fi

# 1. unpack the AARs (once)
if [ -z "${ONLY_R:-}" ] && { [ ! -f "$T/aars.stamp" ] || [ "$LIST" -nt "$T/aars.stamp" ]; }; then
  rm -rf "$T/aars"; mkdir -p "$T/aars"; n=0
  tr ':' '\n' < "$LIST" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    n=$((n+1)); d="$T/aars/$(printf %03d $n)-$(basename "$aar" .aar)"
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      case "$d" in
        *-library-1.2.0)   # daimajia SwipeLayout is built on the support library: jetify it as Gradle does
          java -cp "$T/jetifier/*" "$BASE/build/Jetify.java" "$j" "$d/jetified.jar"; j="$d/jetified.jar";;
      esac
      unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' >/dev/null
    done
    if [ -d "$d/res" ]; then
      # aapt v1 fix-ups: <id name=x/> tags, format= on android: attrs
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
        -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g'
    fi
  done
  touch "$T/aars.stamp"
fi

# 2. ids the AAR layouts reference with @id/ before any @+id/
IDS_DIR="$T/aar-ids/res/values"; mkdir -p "$IDS_DIR"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' "$T"/aars/*/res 2>/dev/null | sed 's#@id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS_DIR/aapt1-ids.xml"

# 3. one aapt call
SARGS=(-S "$RES"); PKGS=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && SARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/')
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
SARGS+=(-S "$T/aar-ids/res")
PKGS+=(com.norlezo.sostenscan.scanner)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
if [ -n "${ONLY_R:-}" ]; then   # build/check.sh: R only, into $ONLY_R
  mkdir -p "$ONLY_R"
  exec "$AAPT" package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
    -M "$MANIFEST" "${SARGS[@]}" -I "$FW" -J "$ONLY_R" --extra-packages "$EXTRA"
fi
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 29 \
  -M "$MANIFEST" "${SARGS[@]}" -I "$FW" -F "$T/robolectric/resources.ap_" -J "$T/generated-sources/aapt" \
  --extra-packages "$EXTRA"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/robolectric/resources.ap_
android_custom_package=$PKG
PROPS
touch "$STAMP"
echo "android-res: R generated for $PKG and ${#PKGS[@]} packages"
