#!/bin/bash
# Stand-in for the AutoCAD connector's plot of every layout of a drawing: for each drawing NAME.dwg in
# the directory writes NAME-LAYOUT.pdf per layout. The stand-in reads the layouts of a drawing from its
# lines "LAYOUT <name>"; a drawing without such lines has the one layout "Model".
# called with: DIRECTORY CONNECTOR_DIR
for dwg in "$1"/*.dwg; do
    [ -f "$dwg" ] || continue
    layouts=$(sed -n 's/^LAYOUT  *//p' "$dwg" | tr -d '\r')
    [ -n "$layouts" ] || layouts=Model
    while read -r layout; do
        "$(dirname "$0")/plot.sh" "$dwg" "${dwg%.*}-$layout.pdf" "$(basename "$dwg") $layout" || exit 1
    done <<< "$layouts"
done
