#!/bin/sh
# Starts the program Petri12 (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Petri12 Petri12.QAppl "$@"
