#!/usr/bin/env bash
# Makes R (and the resource package Robolectric reads) from src/main/res and the AARs' resources,
# and puts the AARs' classes into target/classes. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip
fi

mkdir -p target/classes target/generated-sources/r target/aar/x
resdirs=()
packages=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar/x/$name
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -n "$dir/classes.jar" -d target/classes
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" -d target/classes
  done
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -rf target/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I "$framework" -J target/generated-sources/r ${extra:+--extra-packages "$extra"} \
  -F target/resources.ap_
# The first commit's com.melnevan.beam.Manifest is the one that stays.
rm -f target/generated-sources/r/com/melnevan/beam/Manifest.java
