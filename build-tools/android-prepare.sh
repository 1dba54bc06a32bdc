#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aar, puts their classes on the class path (target/classes)
# and makes R (final ids) with Debian's aapt for the app, the aars' packages and the packages that use a bare R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-unpacked $t/generated-sources/r
res_args=()
pkgs=com.raltavan:com.privoza.libpackfonts:com.wang.avi:ads:bazooka.admob:bazooka.ads
for aar in $t/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/classes -x "META-INF/*" 2>/dev/null || true; fi
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$pkgs" \
  -F $t/resources.ap_
