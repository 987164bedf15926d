#!/bin/sh
# Starts the program Flex (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Flex Flex.UAppl "$@"
