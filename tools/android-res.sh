#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar-files/{main,test}.
#  1. puts every AAR's classes.jar (+ libs/*.jar) onto the class path by extracting
#     it into target/classes (main AARs) or target/test-classes (test-only AARs)
#  2. rewrites the AARs' res/ so that aapt v1 accepts it
#  3. runs aapt v1: R.java for the app and every library package + resource APK
#  4. generates the ViewBinding classes from the app's layouts (tools/viewbinding.py)
set -euo pipefail
BASE=$1 OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian packages aapt and android-framework-res" >&2; exit 1; }

extract() { # <aar dir> <dest>
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module: kotlinc needs them
}
mkdir -p "$OUT/classes" "$OUT/test-classes"
rm -rf "$OUT/aars"
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for a in "$OUT/aar-files/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d=$OUT/aars/$scope/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    extract "$d" "$dest"
  done
done

RES=(-S "$BASE/src/main/res")   # app first: with aapt v1 the first -S wins
PKGS=()
for d in "$OUT"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then
    # aapt v1 predates some aapt2-only syntax found in newer AARs:
    find "$d/res" -path "$d/res/values*" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path "$d/res/values*" -exec sed -i 's#"@id/#"@+id/#g' {} +
    # resources for API 30+ may use attrs/colors that framework-res 29 lacks
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -name '*-v[3-9][0-9]*' -exec rm -rf {} +
    RES+=(-S "$d/res")
  fi
  # an R class for every library package whose code uses resources
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")   # packs, fonts…
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES[@]}" \
  "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
echo "android-res.sh: R for $(find "$GEN" -name R.java | wc -l) packages, APK $OUT/resources.ap_"

rm -rf "$OUT/generated-sources/binding"
python3 "$BASE/tools/viewbinding.py" "$BASE/src/main/res" "$OUT/generated-sources/binding"
