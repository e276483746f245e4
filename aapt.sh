#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar (their
# classes into target/classes; androidx.test's, from target/test-aar, into target/test-classes), then has
# aapt write R.java for the app and each library, and the resource table that Robolectric reads.
set -e
cd "$(dirname "$0")"
res= pkgs=
for a in target/aar/*.aar target/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d=target/unpacked/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  case $a in target/test-aar/*) out=target/test-classes ;; *) out=target/classes ;; esac
  mkdir -p $out
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  case $a in target/test-aar/*) continue ;; esac
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.solreto.com.anrmovies\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
