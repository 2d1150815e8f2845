#!/bin/sh
# Makes R (the app's package and the Facebook SDK's com.facebook.android) and the resources apk Robolectric loads,
# with Debian's aapt from src/main/res, the Facebook AAR's res and src/main/assets.
set -e
T="$1"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages com.facebook.android \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -S "$T/aar/x-facebook-android-sdk/res" $A \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
