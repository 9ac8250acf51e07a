#!/usr/bin/env bash
# Compiles the app's Android resources together with those of its AARs (Debian's aapt): R classes
# for com.kme.erhutuner and for each library package, and the resources apk that Robolectric reads.
# The AARs' classes are unpacked into target/classes, which is on the compile and test classpath.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
res=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # This aapt rejects <id name="x"/>; <item type="id" name="x"/> is the same resource.
        ids=$(grep -rl '<id name=' "$dir/res" || true)
        [ -z "$ids" ] || sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' $ids
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
