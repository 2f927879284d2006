#!/usr/bin/env bash
# Build step run by Maven in generate-sources: Maven cannot use AARs by itself, so this
# unpacks each AAR that the dependency plugin listed (classes into target/classes, test-scope
# ones into target/test-classes) and runs aapt once over the app's and the AARs' resources,
# giving both R classes and target/android/resources.ap_ for Robolectric.
set -eu
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"
res=() pkgs=com.welronia.codebase

unpack() { # $1 = AAR, $2 = classes folder
  local dir="$T/aar/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -s "$jar" ] || continue
    unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  if [ "$2" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
}

compile_aars=$(tr ':' '\n' < "$T/aars-compile.txt")
while IFS= read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] && unpack "$aar" "$T/classes"
done <<< "$compile_aars"
while IFS= read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] && ! grep -qxF "$aar" <<< "$compile_aars" && unpack "$aar" "$T/test-classes"
done < <(tr ':' '\n' < "$T/aars-test.txt")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_" --extra-packages "$pkgs"
