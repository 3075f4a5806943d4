#!/usr/bin/env bash
# Stand-in for the platform's migration runner: runMigScript.sh <database> <file.sql> runs the
# SQL file on this node's server through dbaccess.
if [ $# -ne 2 ]; then
    echo "usage: runMigScript.sh <database> <file.sql>" >&2
    exit 2
fi
exec "$(dirname "$(readlink -f "$0")")/dbaccess" "$1" "$2"
