#!/usr/bin/env bash
# Build step run by exec-maven-plugin in generate-sources.
# usage: aapt-package.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
#  - unpacks the AARs copied by maven-dependency-plugin:copy-dependencies
#  - extracts classes.jar (+ libs/*.jar) of every AAR into target/classes (test-only AARs: target/test-classes)
#  - links the app's res and every AAR's res/ with aapt v1 into target/aapt/resources.apk,
#    generating R.java for each AAR package (--extra-packages); the app keeps its hand-written R.java
#  - writes com/android/tools/test_config.properties for Robolectric onto the test class path
set -euo pipefail
base=$1; target=$2; fw=$3
aars=$target/aars; aarstest=$target/aars-test
gen=$target/generated-sources/aapt; out=$target/aapt
rm -rf "$gen" "$out" "$aars" "$aarstest"
mkdir -p "$gen" "$out" "$aars" "$aarstest" "$target/classes" "$target/test-classes/com/android/tools"

for f in "$target"/aar-files/main/*.aar; do unzip -qo "$f" -d "$aars/$(basename "$f" .aar)"; done
for f in "$target"/aar-files/test/*.aar; do unzip -qo "$f" -d "$aarstest/$(basename "$f" .aar)"; done

# aapt2-only syntax in library values -> aapt v1 syntax
find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

extract() { # <unpacked-aars-dir> <dest-classes-dir>
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
extract "$aars" "$target/classes"
extract "$aarstest" "$target/test-classes"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  has_res=0; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
  [ $has_res = 1 ] && res_args+=(-S "${d}res")
  if [ -n "$pkg" ] && { [ $has_res = 1 ] || [ -s "$d/R.txt" ]; }; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)

aapt package -f -m --auto-add-overlay 2> >(grep -v 'ResourceType W' >&2) \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res_args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$out/resources.apk"
# the hand-written src/main/java/<app package>/R.java replaces the generated one
rm -f "$gen/${app_pkg//.//}/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=$app_pkg
PROPS
