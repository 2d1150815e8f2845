#!/bin/sh
# Makes R (the app's package, the Facebook SDK's com.facebook.android and Play services' com.google.android.gms.base
# and .common, whose error dialog reads their strings) and the resources apk Robolectric loads, with Debian's aapt
# from src/main/res, the AARs' res and src/main/assets.
set -e
T="$1"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
  --extra-packages com.facebook.android:com.google.android.gms.base:com.google.android.gms.common \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -S "$T/aar/x-facebook-android-sdk/res" \
  -S "$T/aar/x-play-services-base/res" -S "$T/aar/x-play-services-basement/res" $A \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
