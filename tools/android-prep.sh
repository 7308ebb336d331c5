#!/usr/bin/env bash
# Runs inside `mvn` (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:build-classpath wrote the AAR lists (phase initialize).
#  1. explodes every AAR of the resolved (transitive) set,
#  2. copies each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs such as androidx.test:monitor),
#  3. runs aapt 1 over app res + every AAR's res: R.java for the app package and
#     for every library package, R.txt, and the resource APK Robolectric loads.
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
AAPT=${AAPT:-aapt}
EXP=$OUT/aar/exploded
mkdir -p "$EXP" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"

read_list() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

explode() { # $1 = aar file -> prints exploded dir
  local aar=$1 d
  d=$EXP/$(basename "$aar" .aar)
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    # aapt 1 predates the aapt2 shorthand <id name="x"/> used by newer AARs
    find "$d/res" -path '*/values*/*.xml' -type f -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    # nor format= on a redeclared android: attribute (constraintlayout's declare-styleable)
    find "$d/res" -path '*/values*/*.xml' -type f -exec \
      sed -i -E 's#<attr format="[^"]+" name="(android:[^"]+)"#<attr name="\1"#g' {} + 2>/dev/null || true
    # nor a forward @id reference (pictureselector layouts)
    case "$d" in *pictureselector*) find "$d/res" -path '*/layout*/*.xml' -type f -exec sed -i 's#"@id/#"@+id/#g' {} + ;; esac
    touch "$d/.stamp"
  fi
  echo "$d"
}

copy_classes() { # $1 = exploded dir, $2 = destination class dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d "$2"
  done
  rm -f "$2/module-info.class" "$2/META-INF/MANIFEST.MF"
}

res_args=(-S "$BASE/src/main/res" -S "$BASE/stubs/sdk/res")
# the tab-bar stand-in (stubs/sdk) reads its ids through its own R
pkgs=(me.majiajie.pagerbottomtabstrip)
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)

while read -r aar; do
  d=$(explode "$aar")
  copy_classes "$d" "$OUT/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
done < <(read_list "$OUT/aar/main-aars.txt")

while read -r aar; do
  d=$(explode "$aar")
  copy_classes "$d" "$OUT/test-classes"
done < <(read_list "$OUT/aar/test-aars.txt")

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  --output-text-symbols "$OUT/aar" \
  -F "$OUT/app-resources.ap_"
