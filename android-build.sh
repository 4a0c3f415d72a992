#!/bin/sh
# Runs in generate-sources (exec-maven-plugin), cwd = project dir.
# 1. unpack AARs: classes.jar (+ libs/*.jar) -> target/classes, test AARs -> target/test-classes
# 2. aidl: src/main/aidl -> Java (src/main/aidl-decl is -I only)
# 3. aapt v1: R.java for the app and every library package, target/resources.ap_
# 4. gcc: stubs/native/*.c -> target/native/lib<name>.so
# 5. Robolectric's test_config.properties
# 6. the chat servers' hosts mapped to this machine (target/hosts, -Djdk.net.hosts.file), a key store
#    for the stand-in server's HTTPS port and a trust store of its certificate (target/chat-tls)
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r $T/generated-sources/aidl
mkdir -p $T/aar-x $T/generated-sources/r $T/generated-sources/aidl $T/classes $T/test-classes/com/android/tools $T/native
RES=""
[ -d src/main/res ] && RES="-S src/main/res"
PKGS="com.galnotra.sdk:sh.lilith.lilithchat"
# stand-ins' resources (the uCrop stand-in's screen), under their own package's R
[ -d stubs/res ] && RES="$RES -S stubs/res" && PKGS="$PKGS:com.yalantis.ucrop"
for a in $T/aar/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); d=$T/aar-x/$n
  unzip -q -o "$a" 'AndroidManifest.xml' 'classes.jar' 'res/*' 'libs/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 rejects a format= on a reused android: attr inside declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    # aapt v1 cannot resolve a forward @id/x reference in library XML
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS="$PKGS:$p"
  fi
done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  unzip -p "$a" classes.jar > $T/aar-x/test.jar && unzip -q -o $T/aar-x/test.jar -d $T/test-classes
done
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | xargs -r aidl --lang=java -I src/main/aidl -I src/main/aidl-decl -o $T/generated-sources/aidl
fi
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages $PKGS \
  -M src/main/AndroidManifest.xml $RES $ASSETS -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_
if [ -d stubs/native ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include
  for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$JH" -I"$JH/linux" -o $T/native/lib$(basename "$c" .c).so "$c"
  done
fi
{
  printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\n' "$PWD"
  printf 'android_resource_apk=%s/%s/resources.ap_\n' "$PWD" "$T"
  if [ -d src/main/assets ]; then printf 'android_merged_assets=%s/src/main/assets\n' "$PWD"; fi
} > $T/test-classes/com/android/tools/test_config.properties
TLS=$T/chat-tls
# the hosts the chat names, mapped to the stand-in server (target/hosts) and in its certificate
CHAT_HOSTS="chatupdate.example imenv.chat-service.example imenv-bak.chat-service.example biz.chat-service.example upload.cloudstorage.example"
SAN=dns:$(echo "$CHAT_HOSTS" | sed 's/ /,dns:/g')
# made again when the host list changes
if [ ! -f $TLS/truststore.p12 ] || [ "$(cat $TLS/san 2>/dev/null)" != "$SAN" ]; then
  rm -rf $TLS
  mkdir -p $TLS
  echo "$SAN" > $TLS/san
  keytool -genkeypair -keystore $TLS/server.p12 -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext SAN=$SAN 2>/dev/null
  keytool -exportcert -keystore $TLS/server.p12 -storepass changeit -alias standin -file $TLS/standin.crt 2>/dev/null
  keytool -importcert -noprompt -keystore $TLS/truststore.p12 -storetype PKCS12 -storepass changeit -alias standin \
    -file $TLS/standin.crt 2>/dev/null
fi
echo "127.0.0.1 localhost $(hostname) $CHAT_HOSTS" > $T/hosts
