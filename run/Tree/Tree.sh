#!/bin/sh
# Starts the program Tree (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Tree Tree.TAppl "$@"
