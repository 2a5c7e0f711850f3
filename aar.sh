#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and makes R with aapt.
set -euo pipefail
t=${1:-target}; rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for a in $t/aar-deps/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n; mkdir -p $d; unzip -q -o "$a" -d $d
  if [ -f $d/classes.jar ]; then unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pkgs+=("$p")
done
extra=$(IFS=:; echo "com.garralia.vue.core:com.garralia.vue.devicecontrol:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
