#!/bin/bash
# Stand-in for the PS print command (Windows "print /D:device file"): the printer stand-in spools a copy
# of the file into /tmp/zws/printers/<device>/ (ZWS_PRINTERS overrides) and logs the job in print.log there.
# called with: /D:DEVICE FILE
device="${1#/D:}"
exec "$(dirname "$0")/spool.sh" "$device" "$2" ps
