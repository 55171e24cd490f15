#!/bin/sh
# Starts the backend stand-in (stubs/backend/Backend.java), which stands in for every server the app
# calls (the app's scripts, the SMS gateway, the directions service) on 127.0.0.1:80 and :443.
# First creates, if missing, target/backend/keystore.p12 (self-signed certificate naming each host)
# and target/backend/truststore.p12 (password changeit) holding that certificate, for the client JVM:
#   -Djavax.net.ssl.trustStore=target/backend/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
#   -Djdk.net.hosts.file=stubs/backend/hosts
# Binding ports 80 and 443 needs root. Paths are relative to the repository root.
set -e
cd "$(dirname "$0")/../.."
if [ -n "$JAVA_HOME" ]; then BIN="$JAVA_HOME/bin/"; else BIN=""; fi
D=target/backend
SAN="dns:rideshare.example,dns:rides.example,dns:carpool.example,dns:carpool-service.example,dns:sms.hspsms.com,dns:maps.googleapis.com,dns:localhost,ip:127.0.0.1"
mkdir -p "$D"
if [ ! -f "$D/keystore.p12" ]; then
    rm -f "$D/truststore.p12" "$D/backend.crt"
    "${BIN}keytool" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=rideshare.example" -ext "SAN=$SAN" \
        -keystore "$D/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
if [ ! -f "$D/truststore.p12" ]; then
    "${BIN}keytool" -exportcert -rfc -alias backend -keystore "$D/keystore.p12" -storepass changeit -file "$D/backend.crt"
    "${BIN}keytool" -importcert -noprompt -alias backend -file "$D/backend.crt" \
        -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit
fi
exec "${BIN}java" stubs/backend/Backend.java stubs/backend/users.txt "$D/keystore.p12" changeit
