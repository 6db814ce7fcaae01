#!/usr/bin/env bash
# Starts the backend stand-in and runs the app as Android runs it, in Robolectric (start/Start).
# Usage: bash start.sh [--no-permissions]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test > /dev/null
java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" start.Start "$@"
