#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml):
#   bash src/build/android-res.sh ${project.basedir} ${project.build.directory}
# Needs Debian's `aapt` and `android-framework-res` packages.
#
# 1. unpacks every AAR that maven-dependency-plugin copied to target/aar/
# 2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes, which is on
#    kotlinc's, javac's and surefire's class path
# 3. runs aapt over src/main/res plus every AAR's res/ (app first = highest priority) and writes
#    R.java for the app package and for every AAR package (--extra-packages) into
#    target/generated-sources/r, and the compiled resources (resources.arsc + binary manifest
#    + res/) into target/android/resources.ap_, which Robolectric loads (test_config.properties)
set -euo pipefail
BASE=$1
TARGET=$2
AAR_FILES="$TARGET/aar"
UNPACKED="$TARGET/aar-unpacked"
CLASSES="$TARGET/classes"
GEN="$TARGET/generated-sources/r"
APK="$TARGET/android/resources.ap_"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip is much faster than a JVM per archive; fall back to the JDK's jar tool
extract() { # extract ZIP into DIR
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$UNPACKED" "$GEN" "$(dirname "$APK")"
mkdir -p "$UNPACKED" "$CLASSES" "$GEN" "$(dirname "$APK")" "$TARGET/tmp"

res_args=()
pkgs=()
shopt -s nullglob
for aar in "$AAR_FILES"/*.aar; do
  name=$(basename "$aar" .aar)
  d="$UNPACKED/$name"
  mkdir -p "$d"
  extract "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && extract "$j" "$CLASSES"
  done
  # an R class is needed for every AAR that has resources or symbols (R.txt)
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Rewrites that Debian's aapt (v1, Android 10) needs for resources written for aapt2:
    # a) aapt2's short form <id name="x"/> -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    # b) android:lStar is an API 31 attribute, framework-res.apk is API 29: declare a local attr
    #    android_lStar instead, so R.styleable.ColorStateListItem_android_lStar (read by androidx.core)
    #    still exists
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    # c) aapt rejects a format on a framework attr inside declare-styleable
    #    (constraintlayout: <attr format="float" name="android:alpha"/>): drop the format
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    # d) aapt needs an id created (@+id) before a layout refers to it with @id (aapt2 does not)
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$d/res")
  fi
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"

# the app's own code also reads R under these packages
pkgs+=(com.fenvolia.common com.fenvolia.retrofit com.fenvolia.trial)
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
fi

# the manifest's foregroundServiceType "specialUse" is API 34, framework-res.apk is API 29: aapt gets
# a copy without it (Robolectric reads src/main/AndroidManifest.xml itself)
sed 's/ android:foregroundServiceType="specialUse"//' "$BASE/src/main/AndroidManifest.xml" > "$TARGET/android/AndroidManifest.xml"
cmd=(aapt package -f -m --auto-add-overlay
  -M "$TARGET/android/AndroidManifest.xml"
  -S "$BASE/src/main/res" "${res_args[@]}"
  -I "$FRAMEWORK"
  -J "$GEN"
  -F "$APK"
  "${extra[@]}")
printf '%s\n' "${cmd[*]}" > "$TARGET/android/aapt-command.txt"
"${cmd[@]}"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#res_args[@]} / 2 )) AAR res folders, $APK"
