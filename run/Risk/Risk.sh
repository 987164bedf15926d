#!/bin/sh
# Starts the program Risk (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Risk Risk.DAppl "$@"
