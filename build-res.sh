#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs listed by maven-dependency-plugin, puts their
# classes on the class path (target/classes, test-only ones in target/test-classes) and compiles
# the app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
tr ':' '\n' < $T/aar-main.txt | sort -u > $T/aar-main.lst
tr ':' '\n' < $T/aar-test.txt | sort -u | comm -23 - $T/aar-main.lst > $T/aar-test.lst

res_args=() packages=()
unpack() { # $1 AAR, $2 folder its classes go to
    local dir=$T/aar/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
        # aapt 10 with API 29's framework-res rejects these two forms.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is hand-written in src/main/java.
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
}
while read -r aar; do [ -n "$aar" ] && unpack "$aar" $T/classes; done < $T/aar-main.lst
while read -r aar; do [ -n "$aar" ] && unpack "$aar" $T/test-classes; done < $T/aar-test.lst

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenbetia.os13.imusic
EOF
