#!/usr/bin/env bash
# Packages src/main/res, src/main/assets and the manifest into $1/resources.ap_ with Debian's aapt,
# pinning every resource id to the value the committed R.java gives it.
# usage: aapt-package.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")"
out=$1 framework=$2
rjava=src/main/java/com/galvovex/fuzhouwb/R.java
manifest=src/main/AndroidManifest.xml
rm -rf "$out/res" "$out/aapt-r"
mkdir -p "$out/res" "$out/aapt-r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

# Pass 1: list what res/ defines.
aapt package -f -m -J "$out/aapt-r" -M "$manifest" -S src/main/res -I "$framework"

# "type name" of each resource res/ defines, then the committed id of each.
awk '/public static final class/ {type=$5} /public static final int [A-Za-z0-9_]+=0x/ {
       split($5, kv, "="); if (type != "styleable") print type, kv[1] }' \
    "$(find "$out/aapt-r" -name R.java)" | sort > "$out/aapt-r/defined.txt"
awk '/public static final class/ {type=$5} /public static final int [A-Za-z0-9_]+=0x/ {
       split($5, kv, "="); sub(/;$/, "", kv[2]); if (type != "styleable") print type, kv[1], kv[2] }' \
    "$rjava" | sort > "$out/aapt-r/committed.txt"
missing=$(awk 'NR==FNR {c[$1" "$2]=1; next} !($1" "$2 in c)' "$out/aapt-r/committed.txt" "$out/aapt-r/defined.txt")
if [ -n "$missing" ]; then
    echo "res/ defines resources that R.java lacks:" >&2
    echo "$missing" >&2
    exit 1
fi

cp -r src/main/res/. "$out/res/"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk 'NR==FNR {d[$1" "$2]=1; next} ($1" "$2 in d) {
           printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' \
        "$out/aapt-r/defined.txt" "$out/aapt-r/committed.txt"
    echo '</resources>'
} > "$out/res/values/public.xml"
# aapt 1 reads public.xml before the layouts' @+id, so each id also gets a values item here
# (except those res/values already declares).
declared=$(cat src/main/res/values*/*.xml 2>/dev/null | grep -o 'type="id" name="[^"]*"' | sed 's/.*name="//; s/"$//' || true)
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '$1 == "id" {print $2}' "$out/aapt-r/defined.txt" | grep -vxF -e "$declared" -e '' \
        | sed 's|.*|    <item type="id" name="&"/>|' || true
    echo '</resources>'
} > "$out/res/values/public_ids.xml"

# Pass 2: package with the pinned ids.
aapt package -f -M "$manifest" -S "$out/res" "${assets[@]}" -I "$framework" -F "$out/resources.ap_"
