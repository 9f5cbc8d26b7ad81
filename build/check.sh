#!/usr/bin/env bash
# Developer check without Maven: makes R from the current res and compiles every Java source
# (src/main/java, stubs/android) into DIR with javac, printing all errors. Needs one `mvn generate-sources` first.
BASE="$(cd "$(dirname "$0")/.." && pwd)"; T="$BASE/target"; OUT="${1:-/tmp/check}"
rm -rf "$OUT"; mkdir -p "$OUT/classes"
ONLY_R="$OUT/r" bash "$BASE/build/android-res.sh" "$T" com.norlezo.deposito /usr/share/android-framework-res/framework-res.apk 2>&1 \
  | grep -v '^android-res' || true
[ -d "$OUT/r/com" ] || { echo "check: aapt failed, using the last R"; cp -r "$T/generated-sources/aapt" "$OUT/r"; }
ANDROID=$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-15-robolectric-14663667-2.jar' | head -1)
GLIDE=$(find ~/.m2/repository/com/github/bumptech/glide -name 'compiler-4.12.0.jar' -o -name 'annotations-4.12.0.jar' | paste -sd: -)
CP="$ANDROID:$(cat "$T/jar-classpath.txt"):$T/aars-classes"
[ -d "$T/aars-classes" ] || CP="$CP:$T/classes"
find "$BASE/src/main/java" "$BASE/stubs/android/src/main/java" "$OUT/r" -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 11 -target 11 -cp "$CP" -processorpath "$GLIDE" \
  -d "$OUT/classes" @"$OUT/sources.txt" 2>&1 | grep -v '^Note:'
echo "check: done ($(grep -c . "$OUT/sources.txt") files)"
