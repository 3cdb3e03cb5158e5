#!/usr/bin/env bash
# Runs before compiling (Maven's generate-sources phase): puts the classes of every unpacked AAR
# on the class path, makes R.java and the resource apk with Debian's aapt, and points Robolectric
# at the manifest, resources and assets (target/merged-assets: src/main/assets plus the data that
# the desktop tools make for the tests).
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(realpath -m "${1:-target}")
# With "assets" as second argument, only the resource apk is made again, taking in what was
# added to target/merged-assets since (Robolectric reads the assets from that apk).
mode=${2:-all}
if [ "$mode" = all ]; then
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  if [ ! -d "${aar%.aar}" ]; then mkdir -p "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"; fi
done
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
done
for jar in "$target"/aar-test/*/classes.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/test-classes"; fi
done
rm -rf "$target/merged-assets" && cp -r src/main/assets "$target/merged-assets"
fi
res=(-S src/main/res -S stubs/res)
packages=(com.google.android.vending.expansion.downloader)
for dir in "$target"/aar/*/; do
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" -A "$target/merged-assets" --extra-packages "$extra"
root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/merged-assets
android_custom_package=za.co.BotanicalTreePro
PROPS
