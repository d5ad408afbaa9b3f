#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class paths, compiles the resources with Debian's aapt
# (which also writes R), and makes the files the tests and the stand-in server read.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for f in $t/aars/*.aar $t/test-aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
    case "$f" in $t/test-aars/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
done
res=(-S src/main/res)
for d in $t/aar/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/app.ap_ "${res[@]}" --extra-packages androidx.activity:androidx.appcompat:\
androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout:androidx.core:\
androidx.customview:androidx.drawerlayout:androidx.fragment:androidx.loader:\
com.google.android.material:androidx.recyclerview:androidx.transition:androidx.vectordrawable:\
androidx.vectordrawable.animated:androidx.viewpager:androidx.viewpager2
top=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/app.ap_
android_custom_package=free.translator.maeng
PROPS
# The stand-in server's certificate names the hosts the code calls; the hosts file points them here.
if [ ! -f $t/standin.p12 ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext SAN=dns:translate.google.com,dns:mymemory.translated.net,dns:localhost \
        -storetype PKCS12 -keystore $t/standin.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore $t/standin.p12 -storepass changeit -file $t/standin.cer
    keytool -importcert -noprompt -alias standin -file $t/standin.cer -storetype PKCS12 \
        -keystore $t/trust.p12 -storepass changeit
fi
printf '127.0.0.1 translate.google.com mymemory.translated.net localhost\n' > $t/hosts
