#!/usr/bin/env bash
# The start command: builds the app and the tests' code with maven, then runs the launcher, which
# reads one command a line from standard input. Arguments: "update" or "force-update" (the API
# stand-in's config then names a newer version).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Xmx4g -Drobolectric.usePreinstrumentedJars=false -Dsun.stdout.encoding=UTF-8 -Dsun.stderr.encoding=UTF-8 \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.dortevel.pianku.launcher.Launcher "$@"
