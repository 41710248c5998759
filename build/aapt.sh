#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes and makes R.java plus target/resources.ap_ with aapt.
set -e
gen="$1"
cd "$(dirname "$0")/.."
rm -rf target/aar-x && mkdir -p target/aar-x target/classes "$gen"
res=() pkgs=()
for aar in target/aars/*.aar; do
    d="target/aar-x/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx resources clash with appcompat-v7's, so only the support library's are compiled.
    case "$pkg" in androidx.*) continue ;; esac
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F target/resources.ap_
