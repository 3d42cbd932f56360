#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes or
# target/test-classes, resources beside them), then makes R and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r
res_args=()
packages=()
for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for aar in $T/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar-res/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out
            for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d $out; done
            # Debian's aapt takes no <id name="x"/> in values files.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        fi
        if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
