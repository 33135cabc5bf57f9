#!/bin/bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar. Arg 1: store password.
# Unpacks the AARs' classes into target/classes, runs aapt (R sources + resource APK), writes
# Robolectric's test_config.properties and, once, the stand-in's TLS keystore and truststore.
set -euo pipefail
cd "$(dirname "$0")/.."
pw=$1 root=$PWD t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

pkgs=() res=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$t/classes"
  done
  pkg=$(grep -o '\spackage="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$pkg")
  # androidx res clashes with support 28's; their R classes still come out right from it
  [[ $pkg == androidx.* || ! -d $d/res ]] || res+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --custom-package com.garlero.zadisp \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -S src/main/res "${res[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.garlero.zadisp
EOF

ks=$t/webservice-keystore.p12 ts=$t/webservice-truststore.p12
if [ ! -f "$ks" ] || [ ! -f "$ts" ]; then
  rm -f "$ks" "$ts"
  keytool -genkeypair -storetype PKCS12 -keystore "$ks" -storepass "$pw" -alias webservice \
    -keyalg RSA -keysize 2048 -validity 9000 -dname CN=app.example \
    -ext SAN=dns:app.isp-portal.example,dns:app.isp-service.example,dns:api.provider.example,dns:app.example,dns:app.provider.example,dns:localhost,ip:127.0.0.1
  keytool -exportcert -rfc -keystore "$ks" -storepass "$pw" -alias webservice |
    keytool -importcert -noprompt -storetype PKCS12 -keystore "$ts" -storepass "$pw" -alias webservice
fi
