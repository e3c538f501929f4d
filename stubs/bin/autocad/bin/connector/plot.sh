#!/bin/bash
# Part of the AutoCAD connector stand-in: plots a one page PDF naming the drawing (made with Ghostscript).
# called with: DWG_FILE PDF_FILE TITLE
[ -f "$1" ] || { echo "drawing not found: $1" >&2; exit 1; }
title=$(printf '%s' "$3" | sed 's/[()\\]/\\&/g')
exec gs -q -dSAFER -dBATCH -dNOPAUSE -sDEVICE=pdfwrite -sOutputFile="$2" \
    -c "/Helvetica findfont 18 scalefont setfont 72 720 moveto ($title) show showpage"
