#!/bin/bash
# Printer stand-in used by print.bat and pdfprint.bat: spools a copy of a file for a printer device.
# called with: DEVICE FILE NOTE
[ -f "$2" ] || { echo "file not found: $2" >&2; exit 1; }
dir="${ZWS_PRINTERS:-/tmp/zws/printers}/$(printf '%s' "$1" | tr '/\\: ' '____')"
mkdir -p "$dir" || exit 1
job="job-$(date +%s%N)-$$"
cp "$2" "$dir/$job-$(basename "$2")" || exit 1
echo "$job $(basename "$2") $3" >> "$dir/print.log"
