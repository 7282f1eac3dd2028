#!/usr/bin/env bash
# Unpacks the AARs onto the class path and builds the resource apk and R classes with Debian's aapt.
# Usage: android-resources.sh BASEDIR BUILD_DIR
set -euo pipefail
base=$1 target=$2
rm -rf "$target/aars" "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/aar-res" "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  unzip -q -o "$aar" 'classes.jar' 'libs/*' 'R.txt' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [[ -d $dir/res ]]; then
    # aapt1 reads neither aapt2's <id/> tags nor android:lStar, which API 29's framework lacks.
    cp -r "$dir/res" "$target/aar-res/$name"
    find "$target/aar-res/$name" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res_args+=(-S "$target/aar-res/$name")
  fi
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# API 31's android:dataExtractionRules and API 30's microphone service type are unknown to aapt's
# API 29 framework; Robolectric reads the manifest as written.
mkdir -p "$target/aapt"
sed -e '/android:dataExtractionRules/d' -e 's/android:foregroundServiceType="microphone"//' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$target/aapt/AndroidManifest.xml" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --min-sdk-version 26 --target-sdk-version 35 -J "$target/generated-sources/r" \
  --extra-packages "$extra" --output-text-symbols "$target" -F "$target/resources.ap_"
# The first commit's R.java stays; public.xml keeps its ids.
rm "$target/generated-sources/r/com/brinoto/app/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brinoto.app
PROPS
