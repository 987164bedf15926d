#!/bin/sh
# Starts the program TalveVel (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" TalveVel TalveVel.BAppl "$@"
