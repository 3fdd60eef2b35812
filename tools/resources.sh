#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each unpacked AAR's classes on the class path,
# has aapt write R for the app, the core and every AAR plus the resource APK, and points Robolectric at them.
set -euo pipefail
framework=$1
target=$PWD/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.dranodor.core
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  classes=$target/classes
  case $(basename "$aar") in monitor|espresso-idling-resource) classes=$target/test-classes ;; esac
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    # 11: a jar that holds nothing but META-INF
    [ ! -f "$jar" ] || unzip -qqo "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]
  done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages=$packages:$package
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  --extra-packages "$packages" -I "$framework" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
