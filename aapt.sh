#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aars (the
# app's) and target/test-aars (Robolectric's). Maven puts no AAR on a class path, so their
# classes.jar go to target/classes and target/test-aars/classes; Debian's aapt then makes R for the
# app and for each AAR's package, and packs all resources into target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for aar in aars/*.aar test-aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    classes=classes
    [[ $aar == test-aars/* ]] && classes=test-aars/classes
    unzip -qo "$dir/classes.jar" -d "$classes"
    [[ $aar == test-aars/* ]] && continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
