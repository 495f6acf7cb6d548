#!/usr/bin/env bash
# Full-source compile: every .java file under src/main/java and stubs/ (SubForm.N and BoardLayout.N parts too),
# with no cap on javac's errors. Prints the errors per file and the total; the whole log is $out/full-compile.log.
# FULL_OUT names another folder for the output (default target/full).
set -u
cd "$(dirname "$0")/.."
out=${FULL_OUT:-target/full}
rm -rf "$out"; mkdir -p "$out/classes"
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$out/cp.txt" >/dev/null || exit 2
find src/main/java stubs -name '*.java' > "$out/sources.txt"
javac -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -d "$out/classes" -cp "$(cat "$out/cp.txt")" @"$out/sources.txt" \
  > "$out/full-compile.log" 2>&1
grep -E '^[^ ]+\.java:[0-9]+: error:' "$out/full-compile.log" | cut -d: -f1 | sort | uniq -c | sort -rn
echo "total errors: $(grep -cE '^[^ ]+\.java:[0-9]+: error:' "$out/full-compile.log")"
