#!/bin/sh
# Starts the program SIL (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" SIL SIL.SAppl "$@"
