#!/bin/bash
# Stand-in for the pdf-everywhere stamp program: stamps a text onto a PDF in place with
# org.apache.pdfbox (stubs/pdfeverywhere/Stamp.java, run from source).
# called with: BIN_PATH PDF TEXT FONT_SIZE COLOR X Y ANGLE OPACITY
M2=${M2_REPO:-$HOME/.m2/repository}
CP=$M2/org/apache/pdfbox/pdfbox/2.0.37/pdfbox-2.0.37.jar:$M2/org/apache/pdfbox/fontbox/2.0.37/fontbox-2.0.37.jar:$M2/commons-logging/commons-logging/1.2/commons-logging-1.2.jar
exec java -Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.NoOpLog -cp "$CP" "$(dirname "$0")/../../pdfeverywhere/Stamp.java" "${@:2}"
