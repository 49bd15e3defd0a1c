#!/usr/bin/env bash
# Stand-in for the phone: builds the app and runs it under Robolectric (stubs/server/java/com/torvalin/stubs/phone),
# against the stub server started before with stubs/run-server.sh. Commands are read on standard input and the screen
# is printed after each (`help` lists them); the app's log goes to target-phone/logcat.txt. What the app stores stays in
# target-phone/data from one run to the next, as on a phone (delete it for a fresh install).
# Usage: bash stubs/run-phone.sh            (or: bash stubs/run-phone.sh < commands.txt)
set -euo pipefail
cd "$(dirname "$0")/.."
build=target-phone
mvn -B -q test-compile dependency:build-classpath -Dbuild.dir="$build" \
    -Dmdep.outputFile="$build/phone.classpath" -Dmdep.includeScope=test -Dmdep.excludeTypes=aar </dev/null >&2
# the stub server writes the JVM settings that point the app's host names at it and trust its certificate
options=(-Djdk.net.hosts.file=stubs/hosts)
if [[ -f target-stubserver/jvm-options.txt ]]; then
    read -r -a options < target-stubserver/jvm-options.txt
fi
# pictures of the screen need Robolectric's native graphics, which it ships for x86_64 (Linux, Mac) and Mac arm64
graphics=LEGACY
case "$(uname -s)/$(uname -m)" in Linux/x86_64|Darwin/*) graphics=NATIVE ;; esac
exec java -cp "$build/test-classes:$build/classes:$(cat "$build/phone.classpath")" "${options[@]}" \
    --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode="$graphics" \
    -Dphone.logcat="$build/logcat.txt" -Dphone.data="$build/data" com.torvalin.stubs.phone.Phone
