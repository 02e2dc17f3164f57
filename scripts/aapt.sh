#!/usr/bin/env bash
# Compiles src/main/res and the manifest with Debian's aapt into $1/wxb.ap_, each resource carrying
# the numeric id that the given R.java holds: a first run lists the resources (R.txt), a values/public.xml
# made from R.java fixes their ids, and a second run writes the resource file.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
gen=$out/aapt
rm -rf "$gen" && mkdir -p "$gen/J" "$gen/res/values"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -I "$fw" \
  -J "$gen/J" --output-text-symbols "$gen" -F "$gen/first.ap_"
awk '
  FNR == NR {
    if ($0 ~ /public static final class/) { type = $5 }
    else if ($0 ~ /public static final int [A-Za-z0-9_]+ = [0-9]+;/) {
      name = $5; value = $7; sub(/;/, "", value); ids[type "/" name] = value
    }
    next
  }
  FNR == 1 { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  $1 == "int" && $2 != "styleable" && (($2 "/" $3) in ids) {
    if ($2 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $3
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $2, $3, ids[$2 "/" $3]
  }
  END { print "</resources>" }
' "$base/src/main/java/com/dalsator/client/wxb/R.java" "$gen/R.txt" > "$gen/res/values/public.xml"
aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$gen/res" --auto-add-overlay \
  -I "$fw" "${assets[@]}" -F "$out/wxb.ap_"
