#!/bin/sh
# Starts the program SelbeNex (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" SelbeNex SelbeNex.K2Appl "$@"
