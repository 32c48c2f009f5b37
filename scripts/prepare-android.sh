#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that copy-dependencies left in
# target/aar/<scope>, put its classes into target/classes (test scope: target/test-classes),
# then let aapt build R and the resource APK that Robolectric loads.
set -euo pipefail
base=$(pwd)
target=$base/target
rdir=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$rdir" "$target/aar/unpacked"
resdirs=()
packages=()
for scope_dir in "$target"/aar/*/; do
  scope=$(basename "$scope_dir")
  [ "$scope" = unpacked ] && continue
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$target/aar/unpacked/$name
    if [ ! -d "$out" ]; then
      mkdir -p "$out"
      (cd "$out" && jar xf "$aar")
    fi
    for j in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$j" ] && (cd "$classes" && jar xf "$j")
    done
    if [ "$scope" != test ] && [ -s "$out/R.txt" ] && [ -d "$out/res" ]; then
      resdirs+=(-S "$out/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resdirs[@]}" \
  --extra-packages "$extra" \
  -J "$rdir" -F "$target/quicknews.apk"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/quicknews.apk
android_custom_package=belletia.quicknews.android
PROPS
