#!/bin/bash
# Unpacks the AARs onto the class path and runs Debian's aapt over the app's and the libraries'
# resources: R.java for the app and every library package, and the resource APK for Robolectric.
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
resdirs=(); packages=()
for scope in main test; do
  classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 rejects a format on android: attributes and <id> tags in values files
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g' \
        -e 's/(<attr [^>]*)format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' \
        -e 's/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
      resdirs+=(-S "$dir/res")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
