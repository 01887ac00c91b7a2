#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project directory.
# Input : target/aar/main/*.aar (compile+runtime scope) and target/aar/test/*.aar (all scopes),
#         copied there by maven-dependency-plugin in initialize.
# Output: target/aar/classes        classes of the main AARs (class path of compile and test)
#         target/aar/test-classes   classes of the test-only AARs (class path of test)
#         target/generated-sources/r  R.java for com.selviren.mobile and for each AAR package
#         target/aar/resources.ap_  binary resources (aapt -F) for Robolectric
#         target/aar/test-config/com/android/tools/test_config.properties
set -euo pipefail

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
TARGET=${1:-target}
OUT=$TARGET/aar
GEN=$TARGET/generated-sources/r

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$OUT/x" "$OUT/classes" "$OUT/test-classes" "$OUT/test-config" "$GEN"
mkdir -p "$OUT/x" "$OUT/classes" "$OUT/test-classes" "$GEN"

res_args=(-S src/main/res)
[ -d stubs/cardscan/res ] && res_args+=(-S stubs/cardscan/res)
extra_pkgs=()

# $1: folder of .aar files, $2: where their classes go, $3: "res" to collect their resources
extract() {
  local aar name dir jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$OUT/x/$name"
    [ -d "$dir" ] && continue            # already extracted from main/
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    [ "$3" = res ] || continue
    if [ -d "$dir/res" ]; then
      # aapt (v1) does not know two things that aapt2-era AARs use:
      #  <id name="x"/> (savedstate, lifecycle-viewmodel) and a format on an android: attr
      #  inside a declare-styleable (constraintlayout 2.x "Attribute android:alpha has already been defined").
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      res_args+=(-S "$dir/res")
    fi
    # an AAR's classes refer to its own R class, which the AAR does not ship
    if [ -s "$dir/R.txt" ]; then extra_pkgs+=("$(pkg_of "$dir/AndroidManifest.xml")"); fi
  done
}

extract "$OUT/main" "$OUT/classes" res
extract "$OUT/test" "$OUT/test-classes" nores

pkgs=$(IFS=:; echo "${extra_pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" \
  -J "$GEN" --extra-packages "$pkgs" -A src/main/assets \
  -F "$OUT/resources.ap_"

mkdir -p "$OUT/test-config/com/android/tools"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_custom_package=$(pkg_of "$MANIFEST")
EOF
echo "build-res.sh: $(ls "$OUT/x" | wc -l) AARs, R for $(pkg_of "$MANIFEST") + ${#extra_pkgs[@]} AAR packages"
