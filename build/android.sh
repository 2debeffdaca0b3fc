#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars (classes into target/classes, res into
# target/aar/<name>), then runs aapt: R for the app and the libraries, and the resource apk.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        for lib in "$dir"/libs/*.jar; do
            [ -f "$lib" ] && unzip -q -o "$lib" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done
packages=android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview
packages=$packages:android.support.coordinatorlayout:com.afollestad.materialdialogs
packages=$packages:me.zhanghai.android.materialprogressbar:com.google.zxing.client.android
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$packages" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
