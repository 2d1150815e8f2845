#!/bin/sh
# make-cert.sh: makes the web stand-in's self-signed certificate and hosts file (not committed).
# Usage: stubs/web/make-cert.sh [dir] [storepass]     (defaults: target/stubs changeit)
# Writes <dir>/web.p12 (server key, for --keystore), <dir>/web-trust.p12 (certificate only, for
# -Djavax.net.ssl.trustStore), <dir>/web.pem (for curl --cacert) and <dir>/hosts (for -Djdk.net.hosts.file:
# "127.0.0.1 localhost <every host the stand-in serves>"). The SAN lists every host name and 127.0.0.1.
set -e
dir=${1:-target/stubs}
pass=${2:-changeit}
here=$(dirname "$0")
hosts=$(java "$here/WebStandIn.java" --print-hosts --data="$here/data")
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
mkdir -p "$dir"
rm -f "$dir/web.p12" "$dir/web-trust.p12" "$dir/web.pem"
keytool -genkeypair -alias web -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=web stand-in" \
	-ext "SAN=$san" -keystore "$dir/web.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias web -keystore "$dir/web.p12" -storepass "$pass" -file "$dir/web.pem"
keytool -importcert -noprompt -alias web -file "$dir/web.pem" -keystore "$dir/web-trust.p12" \
	-storetype PKCS12 -storepass "$pass"
{ printf '127.0.0.1 localhost'; for h in $hosts; do printf ' %s' "$h"; done; echo; } > "$dir/hosts"
echo "made $dir/web.p12 $dir/web-trust.p12 $dir/web.pem $dir/hosts"
