#!/usr/bin/env bash
# 1. Unpacks each AAR of target/aar-files/ (copied there by maven-dependency-plugin) into target/aar/<name>/
#    and its classes.jar + libs/*.jar into target/classes, so Maven puts the classes on the compile and
#    test class path (Maven itself puts no AAR on a class path).
# 2. Runs Debian's aapt (v1, Android 10) over the app's res/ and every unpacked AAR's res/:
#  - R.java for the app package and, via --extra-packages, for each AAR's package
#  - a resource APK (compiled manifest + resources.arsc + compiled xml) for Robolectric
#  - com/android/tools/test_config.properties on the test class path (Robolectric binary resources)
# Inputs come from exec-maven-plugin as environment variables (see pom.xml).
set -euo pipefail

: "${APP_PACKAGE:?}" "${MANIFEST:?}" "${APP_RES:?}" "${AAR_FILES:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}" \
  "${FRAMEWORK_RES:?}" "${R_DIR:?}" "${OUT_DIR:?}" "${TEST_CLASSES:?}"
ASSETS="${ASSETS:-}"

# unzip FILE DIR (unzip if installed, else the JDK's jar tool)
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}

shopt -s nullglob
# Re-unpack only when the set of AARs (file names carry versions) changed; then also empty
# target/classes (still before compile and process-resources) so no class of an old version stays.
fingerprint=$(cd "$AAR_FILES" && ls -1 *.aar 2>/dev/null | sort)
if [ "$fingerprint" != "$(cat "$AAR_DIR/.fingerprint" 2>/dev/null)" ]; then
  rm -rf "$AAR_DIR" "$CLASSES_DIR"
  mkdir -p "$AAR_DIR" "$CLASSES_DIR"
  for f in "$AAR_FILES"/*.aar; do
    d="$AAR_DIR/$(basename "$f" .aar)"
    extract "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # built against the old Support Library (no Jetifier in Maven): rewrite android.support.* refs
      # to AndroidX (SmartRefreshLayout io.github.scwang90 2.0.x); see src/build/Jetify.java
      # (grep -c, not -q: with pipefail an early grep exit would SIGPIPE unzip and fail the test)
      hits=$( { unzip -p "$j" '*.class' 2>/dev/null || true; } | grep -caE 'android/support/(annotation|design/widget|v4/(view|widget|content))/' || true)
      if [ "${hits:-0}" -gt 0 ]; then
        "${JAVA_HOME:+$JAVA_HOME/bin/}java" "$(dirname "$0")/Jetify.java" "$CLASSES_DIR" "$j"
      else
        extract "$j" "$CLASSES_DIR"
      fi
    done
    if [ -d "$d/res" ]; then
      # aapt1 rejects a format= on an android: attr inside <declare-styleable> ("Attribute "android:alpha"
      # has already been defined", constraintlayout 2.x); aapt2 ignores it. Drop the format there.
      { grep -rlE '<attr format="[^"]*" name="android:' "$d/res" --include='*.xml' 2>/dev/null || true; } | while read -r x; do
        sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$x"
      done
      # aapt1 knows no <id name="x"/> shorthand (aapt2 only; lifecycle 2.3.x): write <item type="id" .../>
      { grep -rlE '<id name="[^"]*" */>' "$d/res" --include='*.xml' 2>/dev/null || true; } | while read -r x; do
        sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$x"
      done
    fi
  done
  printf '%s' "$fingerprint" > "$AAR_DIR/.fingerprint"
fi
rm -f "$CLASSES_DIR/META-INF/MANIFEST.MF"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

res_args=(-S "$APP_RES")
# the app's own modules whose R the code names (EXTRA_PACKAGES, colon-separated)
pkgs=(${EXTRA_PACKAGES//:/ })
for aar in "$AAR_DIR"/*/; do
  aar="${aar%/}"
  [ -f "$aar/AndroidManifest.xml" ] || continue
  # package="..." of the AAR manifest (first occurrence, may sit on its own line)
  pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && pkgs+=("$pkg")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

asset_dir="$ASSETS"
if [ -z "$asset_dir" ] || [ ! -d "$asset_dir" ]; then
  asset_dir="$OUT_DIR/empty-assets"; mkdir -p "$asset_dir"
fi

rm -rf "$R_DIR"; mkdir -p "$R_DIR"
apk="$OUT_DIR/resources.ap_"
rm -f "$apk"

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -A "$asset_dir" \
  -J "$R_DIR" \
  -F "$apk" \
  ${extra:+--extra-packages "$extra"}

cfg_dir="$TEST_CLASSES/com/android/tools"
mkdir -p "$cfg_dir"
cat > "$cfg_dir/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$asset_dir
android_resource_apk=$apk
android_custom_package=$APP_PACKAGE
EOF
echo "aapt: R for $APP_PACKAGE + ${#pkgs[@]} AAR packages; $((${#res_args[@]} / 2)) res dirs; apk $apk"
