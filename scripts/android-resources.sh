#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that target/aar and target/aar-test hold
# (classes onto the class path), makes R and the resource table with Debian's aapt, and writes
# the test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=""
pkgs=""
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$aar" in
        */aar-test/*) out="$T/test-classes" ;;
        *) out="$T/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixnodex.platform.zhimakaimen
PROPS
