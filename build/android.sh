#!/usr/bin/env bash
# The Android part of the build: unpacks every AAR (classes into target/classes, androidx.test's
# monitor into target/test-classes), compiles the resources of the AARs and of src/main/res with
# aapt2 and links them: R for the app and every library package, and target/resources.ap_.
# Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
ex=$target/aar-x flat=$target/res-flat gen=$target/generated-sources/r
mkdir -p "$ex" "$flat" "$target/classes" "$target/test-classes/com/android/tools"
packages=() links=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$ex/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" "$flat/$name.zip" && unzip -q -o "$aar" -d "$dir"
  fi
  dest=$target/classes
  case $name in monitor-*) dest=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
    links+=(-R "$flat/$name.zip")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -f "$flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
rm -rf "$gen" && mkdir -p "$gen"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --java "$gen" --auto-add-overlay \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  "${links[@]}" -R "$flat/app.zip" -o "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dortevel.pianku
PROPS
