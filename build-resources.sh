#!/bin/sh
# Build step (called by Maven): unpacks the AARs' classes, runs aapt over the app's and the AARs'
# resources, and writes the config through which Robolectric finds the resource APK and manifest.
# $1 = the build directory, $2 = framework-res.apk
set -e
T=$1
BASE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/robolectric/com/android/tools"
RES="-S $BASE/src/main/res"
PKGS=""
for F in "$T"/aars/*.aar; do
  A=${F%.aar}
  [ -d "$A" ] || (mkdir -p "$A" && cd "$A" && unzip -qo "$F")
  [ -f "$A/classes.jar" ] && (cd "$T/classes" && unzip -qo "$A/classes.jar")
  [ -d "$A/res" ] && RES="$RES -S $A/res"
  if [ -s "$A/R.txt" ]; then
    P=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$A/AndroidManifest.xml" | head -1)
    PKGS="${PKGS:+$PKGS:}$P"
  fi
done
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" $RES \
  ${PKGS:+--extra-packages $PKGS} -I "$2" -J "$T/generated-sources/r" -F "$T/robolectric/resources.ap_"
cat > "$T/robolectric/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/robolectric/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=ch.walter.exam
P
