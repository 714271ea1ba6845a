#!/bin/sh
# Android resources and AARs for a plain-JVM (Robolectric) Maven build.
#  1. unzips every AAR listed in <build>/aars.txt (written by dependency:build-classpath)
#     and copies its classes.jar (+ libs/*.jar) into <build>/classes;
#  2. runs Debian's aapt on src/main/res + every AAR's res: R.java for the app package and
#     for each AAR package (library code references its own R), and a resource APK;
#  3. writes com/android/tools/test_config.properties so Robolectric finds manifest + APK;
#  4. with the android-all jar given, puts javac's copy of Context/ContextWrapper without the hidden
#     getUser() into <build>/classes (the SDK's SessionManager declares its own getUser(); the public
#     android.jar has none). Maven deletes that copy again before the tests run.
# Usage: sh tools/aapt.sh [build dir] [android-all jar]  (Maven runs it in generate-sources)
set -eu
cd "$(dirname "$0")/.."
B=$(pwd)
T=${1:-$B/target}
ALL=${2:-}
FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  echo "aapt.sh: installing Debian packages aapt android-framework-res unzip" >&2
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
if [ -f "$T/aars.txt" ]; then tr ':' '\n' < "$T/aars.txt"; fi > "$T/aar/list.txt"
set --      # becomes the list of "-S <aar>/res" arguments
pkgs=       # AAR packages that need an R class
n=0
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  d="$T/aar/$n-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then set -- "$@" -S "$d/res"; fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done < "$T/aar/list.txt"
if [ -n "$ALL" ]; then java "$B/tools/StripHidden.java" "$ALL" "$T/classes"; fi
if [ -d "$B/src/main/assets" ]; then set -- "$@" -A "$B/src/main/assets"; fi

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "$@" ${pkgs:+--extra-packages "${pkgs#:}"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
