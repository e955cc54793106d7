#!/bin/bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin has copied the AARs to target/aars/{main,test}.
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes
#     (test-scope AARs into target/test-classes), so javac and surefire see them;
#  2. runs Debian's aapt over the app's res/ plus every AAR's res/, writing
#     R.java for the app package and the extra packages, and the resource apk
#     target/app.ap_ (compiled manifest, resources.arsc, res/, assets/) that
#     Robolectric loads through src/test/resources/com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
BASE=$(pwd)
T=$BASE/target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
# R classes wanted besides the manifest package (which aapt always writes).
EXTRA_PACKAGES=com.android.inputmethod.latin

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

extract() { # $1: zip file   $2: destination directory
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

unpack() { # $1: main|test   $2: where the classes go
  mkdir -p "$2"
  for aar in "$T/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d"
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$2"; fi
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
unpack main "$T/classes"
unpack test "$T/test-classes"

res_args=(-S "$BASE/src/main/res")
packages=$EXTRA_PACKAGES
for d in "$T/aars/main"/*/; do
  d=${d%/}
  # play-services brings AndroidX AARs whose attrs clash with the support library's: their
  # classes stay on the class path, their resources are left out.
  case "$(basename "$d")" in androidx.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # A library whose R.txt lists symbols needs its own R class.
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case ":$packages:" in *":$pkg:"*) ;; *) packages=$packages:$pkg ;; esac
  fi
done

gen=$T/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$packages" \
  -J "$gen" \
  -F "$T/app.ap_"
