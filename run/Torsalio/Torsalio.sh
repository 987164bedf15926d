#!/bin/sh
# Starts the program Torsalio (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Torsalio Torsalio.RAppl "$@"
