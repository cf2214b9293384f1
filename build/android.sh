#!/usr/bin/env bash
# Run by Maven (generate-sources), after maven-dependency-plugin has copied the AARs:
# unpacks each AAR's classes onto the class path, generates R for this library and every AAR
# package with Debian's aapt, and writes the test_config.properties that tells Robolectric where
# the compiled resources are.
# Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
unpacked=$target/aar/unpacked

resources=(-S "$base/src/main/res")
packages=()

# $1: the folder of copied AARs, $2: where their classes go
unpack() {
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ -d "$unpacked/$name" ] && continue # already unpacked for main
        mkdir -p "$unpacked/$name" "$2"
        unzip -qo "$aar" -d "$unpacked/$name"
        if [ -f "$unpacked/$name/classes.jar" ]; then
            unzip -qo "$unpacked/$name/classes.jar" -d "$2"
        fi
        if [ "$2" = "$target/classes" ]; then
            [ -d "$unpacked/$name/res" ] && resources+=(-S "$unpacked/$name/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

rm -rf "$unpacked"
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" "${resources[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.talvetix.kzth
EOF
