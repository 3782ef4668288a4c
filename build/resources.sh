#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), compiles the AIDL interfaces and runs Debian's aapt over the app's and the
# AARs' resources: it writes the R classes and target/resources.ap_, which Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aarx && mkdir -p $T/aarx $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/test-classes/com/android/tools
for a in $T/aars/*.aar; do
	d=$T/aarx/$(basename "$a" .aar)
	unzip -qo "$a" -d "$d"
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -qo "$j" -d $T/classes
	done
done
if [ -d src/main/aidl ]; then
	for f in $(grep -rl "^interface" src/main/aidl); do
		aidl --lang=java -I src/main/aidl -o $T/generated-sources/aidl "$f"
	done
fi
# Every AAR that has resources gets its R class, with the app's ids.
pkgs=com.zenlanix.cameraplus:com.huantansheng.easyphotos
res=()
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for d in $T/aarx/*/; do
	if [ -s "$d/R.txt" ]; then
		pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	fi
	# androidx res would clash with support 28's attrs (GUIDE); their R classes still come from --extra-packages.
	case "$(basename "$d")" in androidx.*) continue ;; esac
	[ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	-F $T/resources.ap_ "${assets[@]}" --extra-packages $pkgs -S src/main/res "${res[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mediatek.camera
P
