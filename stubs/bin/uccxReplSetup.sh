#!/usr/bin/env bash
# Stand-in for the platform's shell entry to the replication set-up script: runs uccx_repl_setup.
exec "$(dirname "$(readlink -f "$0")")/uccx_repl_setup" "$@"
