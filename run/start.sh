#!/bin/sh
# Starts one program of the suite from this folder (the install folder):
#   sh run/start.sh <program folder> <main class> [arguments...]
# The program runs in run/<program folder>, with the classes built by `mvn -B package -DskipTests`
# (or `mvn -B test`) and the libraries that target/classpath.txt lists.
here=$(cd "$(dirname "$0")" && pwd)
module=$1
main=$2
shift 2
top=$(dirname "$here")
cp="$top/target/classes"
if [ -f "$top/target/classpath.txt" ]; then
	cp="$cp:$(cat "$top/target/classpath.txt")"
fi
if [ "$module" = "GRIF-Launcher" ]; then
	# the launcher works from the install folder, where it finds every program's folder
	cd "$here" || exit 1
	exec java $GRIF_JAVA_OPTS -DmodulePath="$module" -Djava.library.path=./run/lib -cp "$cp" "$main" "$@"
fi
cd "$here/$module" || exit 1
exec java $GRIF_JAVA_OPTS -DmodulePath=. -Djava.library.path=../lib -cp "$cp" "$main" "$@"
