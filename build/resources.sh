#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that the dependency plugin copied into
# target/aars/{main,test}: their classes go to target/classes (test-only ones to
# target/test-classes). Then Debian's aapt builds R for the app and for each library package, and
# target/resources.apk, the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN" "$T/rtxt"
mkdir -p "$T/aar" "$GEN" "$T/rtxt" "$T/classes" "$T/test-classes/com/android/tools"

# The bundled fonts are copies of fonts this machine has (fonts-nanum has the Korean glyphs).
mkdir -p "$T/assets"
cp /usr/share/fonts/truetype/nanum/NanumGothic.ttf "$T/assets/font.ttf.mp3"
cp /usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf "$T/assets/DSEG14Classic-MINIItalic.ttf.mp3"
cp /usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf "$T/assets/DSEG14Classic-Bold.ttf.mp3"

res_dirs=()
libs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f "$T/aars/main/$name.aar" ] && continue
    d=$T/aar/$name
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    for jar in "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt1 reads neither <id name=…/> nor a format on attributes of the android namespace, and
      # wants each id declared with @+id before it is referred to.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res_dirs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      libs+=("$pkg:$d/R.txt")
    fi
  done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -A "$T/assets" --custom-package torvilin.net.opicscripter \
  -J "$GEN" --output-text-symbols "$T/rtxt" -F "$T/resources.apk"

# Each library's R holds its own symbols with the ids the app's table gave them.
for lib in "${libs[@]}"; do
  pkg=${lib%%:*}
  txt=${lib#*:}
  out=$GEN/${pkg//.//}
  [ -f "$out/R.java" ] && continue
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; $1 = $2 = $3 = ""; val[key] = substr($0, 4); next }
    { key = $2 " " $3; if (key in val) { t = $1; sub(/^int/, "", t); lines[$2] = lines[$2] "    public static final int" t " " $3 " = " val[key] ";\n" } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (type in lines) print "  public static final class " type " {\n" lines[type] "  }"
      print "}"
    }' "$T/rtxt/R.txt" "$txt" > "$out/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=torvilin.net.opicscripter
EOF
