#!/usr/bin/env bash
# Called by Maven in generate-sources (pom.xml): unpacks the support library's AARs ($1, compile
# scope, and $2, test scope, ':'-separated) into target/classes and target/test-classes, and makes
# R and the resource package that Robolectric loads with Debian's aapt, and builds the player's
# native stand-in (stubs/vlcjni.c) with gcc into target/native.
set -euo pipefail
cd "$(dirname "$0")"
t=target
ap=$t/resources.ap_
if [ -f $ap ] && [ -d $t/classes/android/support ] && [ -d $t/test-classes/androidx ] && [ -f $t/native/libvlcjni.so ] &&
   [ -z "$(find pom.xml prepare-android.sh src/main/AndroidManifest.xml src/main/res stubs/vlcjni.c -newer $ap | head -1)" ]; then
  exit 0
fi
res=() pkgs=()
unpack() { # AAR, folder for its classes
  local d=$t/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")").$(basename "$1" .aar)
  rm -rf "$d" && mkdir -p "$d" "$2" && unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  if [ -d "$d/res/values" ] && [ "$2" = $t/classes ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
}
IFS=: read -ra aars <<< "$1"; for a in "${aars[@]}"; do unpack "$a" $t/classes; done
IFS=: read -ra aars <<< "$2"; for a in "${aars[@]}"; do unpack "$a" $t/test-classes; done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $ap \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/native && gcc -shared -fPIC -o $t/native/libvlcjni.so stubs/vlcjni.c
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$ap
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorvevik.hidewhats
PROPS
