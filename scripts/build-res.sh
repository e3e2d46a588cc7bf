#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aars/{main,test}/<groupId>.<artifactId>-<version>.aar. It
#   1. unzips each AAR next to itself and puts its classes.jar (and libs/*.jar) on the class path by
#      unzipping it into target/classes (main AARs) or target/test-classes (test-only AARs, such as
#      androidx.test:monitor that Robolectric brings);
#   2. runs aapt (v1, Debian's) once over the app's res/ and every AAR's res/, against Debian's
#      API-29 framework-res.apk, to make R.java for the app and for every AAR package
#      (--extra-packages; AARs ship no R class) and target/resources.apk, which Robolectric loads.
# Usage: build-res.sh <basedir> <build directory> <framework-res.apk>
set -euo pipefail

BASE=$1
OUT=$2
FRAMEWORK=$3
AAPT=${AAPT:-aapt}

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "build-res.sh: needs Debian's aapt and $FRAMEWORK: run setup.sh (apt-get install aapt android-framework-res)" >&2
  exit 1
fi

AARS=$OUT/aars
GEN=$OUT/generated-sources/aapt
mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes"

# unzip each AAR into a folder of its own name; print the folders
aar_dirs() {
  local f d
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    echo "$d"
  done
}

unzip_classes() { # <aar dir> <class dir>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

RES_ARGS=()
PKGS=()
for d in $(aar_dirs "$AARS/main"); do
  unzip_classes "$d" "$OUT/classes"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
done
for d in $(aar_dirs "$AARS/test"); do
  unzip_classes "$d" "$OUT/test-classes"
done

# the maker's framework (com.garvitor.framework.android) shares the app's res/
PKGS+=(com.garvitor.framework.android)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# the app's assets go into the resource apk, where Robolectric reads them
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# the app's res/ comes first and wins; AAR res/ are overlays (--auto-add-overlay)
"$AAPT" package -f -m --auto-add-overlay "${ASSETS[@]}" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.apk"

echo "build-res.sh: R.java for the app + $(echo "$EXTRA" | tr ':' '\n' | wc -l) packages (AARs and the framework), $OUT/resources.apk"
