#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars (classes.jar into
# target/classes, res/ for aapt) and target/test-aars (classes.jar into target/test-classes), runs Debian's aapt (R classes, resources.ap_) and aidl,
# builds the stand-in libvalidate.so, and writes the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
base=$1
target=$2
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/r" "$out/aidl" "$target/classes" "$target/test-classes/com/android/tools"

resdirs=()
packages=(cn.renleno.www.playercomponents com.ixdavo.desktop)
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# AARs only the tests need (Robolectric's androidx.test): their classes go to target/test-classes
for aar in "$target"/test-aars/*.aar; do
    [ -e "$target/aars/$(basename "$aar")" ] && continue
    dir=$out/test-aar/$(basename "$aar" .aar)
    mkdir -p "$dir" "$target/test-classes"
    unzip -qq -o "$aar" classes.jar -d "$dir"
    (cd "$target/test-classes" && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
done

manifest=$base/src/main/AndroidManifest.xml
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$base/src/main/res"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/r" -F "$out/resources.ap_" \
    --extra-packages "$extra"

if [ -d "$base/src/main/aidl" ]; then
    find "$base/src/main/aidl" -name '*.aidl' | while read -r f; do
        aidl -I"$base/src/main/aidl" -p/usr/share/android-framework-res/framework.aidl -o"$out/aidl" "$f" 2>/dev/null \
            || aidl -I"$base/src/main/aidl" -o"$out/aidl" "$f"
    done
fi

# The stand-in for the device's native licence library (stubs/native/validate.c)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libvalidate.so" "$base/stubs/native/validate.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=cn.renleno.www.player
PROPS
