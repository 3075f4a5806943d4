#!/usr/bin/env bash
# Stand-in for the platform's config table sync (called at /opt/cisco/uccx/bin/synctable.sh):
# synctable.sh <table,...|configseed|all> copies db_cra tables from the DB publisher's server
# to the other servers, standin.informix.Scripts.
exec "$(dirname "$(readlink -f "$0")")/java-standin" standin.informix.Scripts synctable "$@"
