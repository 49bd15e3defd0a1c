#!/usr/bin/env bash
# Stand-in for the chat back end: builds and starts the stub server (stubs/server/java, com.torvalin.stubs.StubServer)
# on 127.0.0.1, port 443 by default (HTTPS and WebSocket on one port, key made by keytool on first start).
# Usage: bash stubs/run-server.sh [port] [plain]     (plain: no TLS, for http/ws environments)
set -euo pipefail
cd "$(dirname "$0")/.."
build=target-stubserver
mvn -B -q test-compile dependency:build-classpath -Dbuild.dir="$build" -Dmdep.outputFile="$build/test.classpath"
gson=$(tr ':' '\n' < "$build/test.classpath" | grep '/gson-[0-9.]*\.jar$')
exec java -cp "$build/test-classes:$gson" -Dstubs.tls.dir="$build/tls" \
    com.torvalin.stubs.StubServer stubs/seed.json "${1:-443}" "${2:-tls}"
