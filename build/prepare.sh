#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin):
#   main: aapt makes R.java and the resource package that Robolectric reads; the AARs' jars are
#         unpacked into target/classes (Maven puts no AAR on a class path).
#   test: the test AARs (androidx.test) go into target/test-classes, with Robolectric's test_config.
set -euo pipefail
mode=$1; framework=$2; target=$3
base=$(cd "$(dirname "$0")/.." && pwd)
explode() { # $1 folder of AARs, $2 classes folder
  mkdir -p "$2"; [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d); (cd "$tmp" && jar xf "$aar")
    for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF)
    done
    rm -rf "$tmp"
  done
}
if [ "$mode" = main ]; then
  gen=$target/generated-sources/r; mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -A "$base/src/main/assets" -I "$framework" -F "$target/resources.ap_"
  rm -f "$gen/com/gardetec/app/Manifest.java"   # the first commit holds its own
  explode "$target/aar/main" "$target/classes"
else
  explode "$target/aar/test" "$target/test-classes"
  cfg=$target/test-classes/com/android/tools; mkdir -p "$cfg"
  cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.gardetec.app
CFG
fi
