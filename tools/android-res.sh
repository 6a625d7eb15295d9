#!/usr/bin/env bash
# Makes R and the resources that Robolectric reads. Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies to target/aar/main (compile scope) and target/aar/test (all scopes).
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go to target/classes (main AARs)
#     or target/test-classes (test-only AARs such as androidx.test:monitor);
#  2. runs aapt over src/main/res plus every main AAR's res/ -> R.java for the app package and
#     every library package (target/generated-sources/r) and a resources apk (target/android/resources.ap_);
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
shopt -s nullglob
cd "${1:?usage: android-res.sh BASEDIR}"

T=target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

MANIFEST=src/main/AndroidManifest.xml
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PKG=$(manifest_package "$MANIFEST")

EXPLODED=$T/aar-exploded
GEN=$T/generated-sources/r
OUT=$T/android
APK=$OUT/resources.ap_
CFG_DIR=$T/generated-test-resources/robolectric/com/android/tools
rm -rf "$EXPLODED" "$GEN" "$OUT"
mkdir -p "$EXPLODED" "$GEN" "$OUT" "$CFG_DIR" "$T/classes" "$T/test-classes"

explode() { # explode AAR DIR CLASSES_OUT
  mkdir -p "$2"
  unzip -q -o "$1" -d "$2"
  local j
  for j in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$3"
  done
  rm -f "$3/META-INF/MANIFEST.MF"
  return 0
}

res_args=()
lib_pkgs=()
for aar in "$T"/aar/main/*.aar; do
  dir=$EXPLODED/$(basename "$aar" .aar)
  explode "$aar" "$dir" "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then lib_pkgs+=("$pkg"); fi
done
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$T/aar/main/$name.aar" ] && continue   # already on the main class path
  explode "$aar" "$EXPLODED/$name" "$T/test-classes"
done

extra_args=()
if [ ${#lib_pkgs[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${lib_pkgs[@]}" | sort -u | paste -sd: -)")
fi
assets_args=()
if [ -d src/main/assets ]; then
  assets_args=(-A src/main/assets)
  ASSETS=$PWD/src/main/assets
else
  ASSETS=$PWD/$OUT/assets
  mkdir -p "$ASSETS"
fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S src/main/res "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  "${extra_args[@]}" \
  -F "$APK"

cat > "$CFG_DIR/test_config.properties" <<PROPS
android_resource_apk=$PWD/$APK
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
PROPS
