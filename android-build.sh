#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class path) and runs aapt once:
# R for the app and every package that uses an R of its own, and the resources apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/aapt

# Extracts one AAR's jars into the given class folder and prints its folder.
unpack() {
    # named by group too: android.arch.core and android.arch.lifecycle both ship runtime-1.1.1.aar
    local aar=$1 into=$2 dir=$T/aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$into" && rm -f "$into/META-INF/MANIFEST.MF"
    done
    echo "$dir"
}

RES_ARGS=()
PACKAGES=(com.evnovan com.rendavo com.garretix.download me.yokeyword.fragmentation)
IFS=: read -r -a MAIN_AARS < $T/aars-main.txt || true
for aar in "${MAIN_AARS[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar" $T/classes)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
IFS=: read -r -a TEST_AARS < $T/aars-test.txt || true
for aar in "${TEST_AARS[@]}"; do
    [ -n "$aar" ] || continue
    unpack "$aar" $T/test-classes > /dev/null
done

rm -f $T/resources.ap_
if ! aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J $T/generated-sources/aapt -F $T/resources.ap_ > $T/aapt.log 2>&1; then
    grep -v 'libpng warning' $T/aapt.log >&2
    exit 1
fi
