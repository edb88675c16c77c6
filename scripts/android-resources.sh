#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by Maven) so their classes sit in
# target/classes, and runs Debian's aapt over the app's and the libraries' resources: it writes
# R for the app and each library (target/generated-sources/r) and the resource package that
# Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

first=() rest=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  [ -d "$d/res" ] || continue
  # aapt v1 reads none of the aapt2-only forms these libraries use
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  declared=$(grep -rhoE 'type="id" name="[^"]+"|name="[^"]+" type="id"' "$d/res" | grep -oE 'name="[^"]+"' | sort -u || true)
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" | sed 's#@+id/##' | sort -u || true)
  mkdir -p "$d/res/values"
  {
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    for id in $ids; do
      grep -qx "name=\"$id\"" <<<"$declared" || echo "<item type=\"id\" name=\"$id\"/>"
    done
    echo '</resources>'
  } > "$d/res/values/zz_declared_ids.xml"
  case "$name" in
    material-*|appcompat-resources-*|appcompat-*) first+=(-S "$d/res") ;;
    *) rest+=(-S "$d/res") ;;
  esac
  if [ -s "$d/R.txt" ]; then
    packages+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# the first -S wins: the app's own, then material, appcompat, appcompat-resources, the rest
ordered=()
for want in material appcompat-1 appcompat-resources; do
  for ((i = 1; i < ${#first[@]}; i += 2)); do
    case "$(basename "$(dirname "${first[i]}")")" in "$want"*) ordered+=(-S "${first[i]}") ;; esac
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${ordered[@]}" "${rest[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
