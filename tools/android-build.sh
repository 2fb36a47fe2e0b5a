#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs aapt, which makes R for the app and
# each library and the resource APK that Robolectric loads. Called by Maven (generate-sources) with
# the build directory; the AAR lists come from maven-dependency-plugin's build-classpath.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi

# $1 = list file, $2 = classes dir; prints each unpacked AAR folder
unpack() {
    { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        dir="$out/aars/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        mkdir -p "$2"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        echo "$dir"
    done
}

mapfile -t main < <(unpack "$out/aars-main.txt" "$out/classes")
test_only=$(comm -13 <(tr ':' '\n' < "$out/aars-main.txt" | sort) <(tr ':' '\n' < "$out/aars-test.txt" | sort) | paste -sd: -)
echo "$test_only" > "$out/aars-test-only.txt"
unpack "$out/aars-test-only.txt" "$out/test-classes" > /dev/null

res=(-S "$top/src/main/res")
packages=()
for dir in "${main[@]}"; do
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" $([ -d "$top/src/main/assets" ] && echo -A "$top/src/main/assets") --custom-package com.calvelia.maniak.calvelia \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
