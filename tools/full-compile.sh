#!/usr/bin/env bash
# Full-source compile: every .java file under src/main/java and stubs/ (SubForm.N and BoardLayout.N parts too),
# with no cap on javac's errors. Prints the errors per file and the total; the whole log is target/full-compile.log.
set -u
cd "$(dirname "$0")/.."
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/full-cp.txt >/dev/null || exit 2
out=target/full-classes
rm -rf "$out"; mkdir -p "$out"
find src/main/java stubs -name '*.java' > target/full-sources.txt
javac -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -d "$out" -cp "$(cat target/full-cp.txt)" @target/full-sources.txt \
  > target/full-compile.log 2>&1
grep -E '^[^ ]+\.java:[0-9]+: error:' target/full-compile.log | cut -d: -f1 | sort | uniq -c | sort -rn
echo "total errors: $(grep -cE '^[^ ]+\.java:[0-9]+: error:' target/full-compile.log)"
