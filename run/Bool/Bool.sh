#!/bin/sh
# Starts the program Bool (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Bool Bool.BoolMultiAppl "$@"
