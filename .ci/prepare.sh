#!/bin/sh
# Unpacks the support-library AARs (classes into target/classes, res for aapt), then runs aapt
# to make R for the app package and the extra R packages the code imports.
set -e
repo=$1
out=target/aar
mkdir -p $out target/classes target/generated-sources/r target/monitor
S="-S src/main/res"
[ -d src/main/assets ] && S="$S -A src/main/assets"
P="com.dorrotro.android.framework.tm.core"
for aar in $(find $repo/com/android/support -name '*-25.3.1.aar'); do
  n=$(basename $aar .aar)
  rm -rf $out/$n; mkdir -p $out/$n
  unzip -q -o $aar -d $out/$n
  (cd target/classes && unzip -q -o ../aar/$n/classes.jar -x 'META-INF/*')
  [ -d $out/$n/res ] && [ -n "$(ls $out/$n/res)" ] && S="$S -S $out/$n/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $out/$n/AndroidManifest.xml | head -1)
  P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml $S \
  --extra-packages $P -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
unzip -o -q $repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar classes.jar -d target/monitor
# A throwaway TLS key for the loopback stand-in servers, and a trust store the test JVM uses.
if [ ! -f target/stub-trust.p12 ]; then
  keytool -genkeypair -alias stub -keyalg EC -groupname secp256r1 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -validity 3650 -keystore target/stub-tls.p12 \
    -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore target/stub-tls.p12 -storepass changeit -file target/stub-tls.crt
  keytool -importcert -noprompt -alias stub -file target/stub-tls.crt -keystore target/stub-trust.p12 \
    -storetype PKCS12 -storepass changeit
fi
