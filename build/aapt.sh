#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency into target/aar-files/.
#  0. unzips each .aar into target/aars/<name>/
#  1. copies each AAR's classes.jar (and libs/*.jar) into target/classes (compile + test classpath)
#  2. runs Debian's aapt (v1) over src/main/res + every AAR's res/ to produce
#     target/generated-sources/r/**/R.java (app package + every AAR package) and target/resources.ap_
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK_RES=$3
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$AARS"
mkdir -p "$CLASSES" "$GEN" "$AARS"
for f in "$TARGET"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$AARS/$n"
done

res_args=(-S "$BASEDIR/src/main/res")   # app first = highest priority
pkgs=()
if [ -d "$AARS" ]; then
  for d in "$AARS"/*/; do
    d=${d%/}
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$CLASSES"
    for j in "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
fi
extra=$(IFS=:; echo "${pkgs[*]}")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -A "$BASEDIR/src/main/assets" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"
set +x

CFG_DIR=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG_DIR"
cat > "$CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=com.evlaren.club
PROPS
echo "aapt.sh: $(ls "$AARS" 2>/dev/null | wc -l) AARs, R.java for: com.evlaren.club ${pkgs[*]}"
