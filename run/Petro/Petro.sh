#!/bin/sh
# Starts the program Petro (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Petro Petro.OAppl "$@"
