#!/bin/sh
# Starts the program Petri10 (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Petri10 Petri.PAppl "$@"
