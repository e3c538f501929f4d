#!/bin/bash
# Stand-in for the AutoCAD connector's DWG to PDF plot: writes NAME.pdf beside the drawing NAME.dwg,
# a one page PDF (made with Ghostscript) naming the drawing.
# called with: DWG_FILE CONNECTOR_DIR
"$(dirname "$0")/plot.sh" "$1" "${1%.*}.pdf" "$(basename "$1")"
