#!/bin/sh
# Starts the program ETree (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" ETree ETree.EAppl "$@"
