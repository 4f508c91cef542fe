#!/bin/bash
# Compiles the Kotlin folders listed in tools/kotlin-sources.txt (one per line, under src/main/java)
# into the classes folder, resolving Java against src/main/java.
# Usage: kotlin.sh <classes dir> <compiler class path> <compile class path>
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
dirs=()
while read -r dir; do
  [ -n "$dir" ] && dirs+=("$base/src/main/java/$dir")
done < <(grep -v '^#' "$base/tools/kotlin-sources.txt")
[ ${#dirs[@]} -eq 0 ] && exit 0
# the AARs' classes.jar too: their META-INF/*.kotlin_module (left out of the classes folder) lists
# the top-level functions (SharedPreferences.edit, PeriodicWorkRequestBuilder ...)
aars="$(find "$1/../aars" -mindepth 2 -maxdepth 2 -name classes.jar | sort | tr '\n' ':')"
java -cp "$2" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 \
  -Xjava-source-roots="$base/src/main/java,$1/../generated-sources/r" -cp "$aars$3" -d "$1" "${dirs[@]}"
