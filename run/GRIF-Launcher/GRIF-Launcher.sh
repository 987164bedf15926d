#!/bin/sh
# Starts the program GRIF-Launcher (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" GRIF-Launcher QuabeVan.QuabeVanAppl "$@"
