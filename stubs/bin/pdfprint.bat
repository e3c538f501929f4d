#!/bin/bash
# Stand-in for the PDF print application (a PDF reader's "/t file printer driver port" print): the printer
# stand-in spools a copy of the file into /tmp/zws/printers/<printer>/ (ZWS_PRINTERS overrides) and logs it.
# called with: /t FILE PRINTER DRIVER PORT
[ "$1" = "/t" ] || { echo "usage: pdfprint.bat /t file printer driver port" >&2; exit 2; }
exec "$(dirname "$0")/spool.sh" "$3" "$2" "pdf driver=$4 port=$5"
