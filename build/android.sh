#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths, and
# makes R and the resource package (target/resources.ap_) with Debian's aapt.
set -eu
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
ress=()
pkgs=()
for scope in compile test; do
    [ -d $T/aars/$scope ] || continue
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            entries=$(unzip -Z1 "$jar")
            if echo "$entries" | grep -q '\.class$'; then
                unzip -q -o "$jar" '*.class' -d $out
            fi
        done
        if [ $scope = compile ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && ress+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.privavio.fyd.hornet
PROPS
