#!/bin/sh
# Starts the program Markov (the launcher runs it with sh).
exec sh "$(dirname "$0")/../start.sh" Markov Markov.MAppl "$@"
