#!/bin/bash
# Converts a PostScript file to PDF with Ghostscript.
# called with: BIN_DIR GS_EXE INPUT OUTPUT COLOR  (COLOR: the Ghostscript options of the colour setting)
GS="$2"; IN="$3"; OUT="$4"; COLOR="$5"
exec "$GS" -q -dSAFER -dBATCH -dNOPAUSE -sDEVICE=pdfwrite $COLOR -sOutputFile="$OUT" "$IN"
