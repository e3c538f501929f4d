// Stand-in for the pdf-everywhere stamp program (run by stubs/bin/pdf-everywhere/stamp.bat):
// stamps a text onto every page of a PDF, in place, with org.apache.pdfbox.
package pdfeverywhere;

import java.awt.Color;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

public class Stamp {

    /** arguments: pdf text font-size color(#RRGGBB or a name) x y angle(degrees) opacity(percent) */
    public static void main(String[] args) throws Exception {
        if (args.length < 8) {
            System.err.println("usage: stamp pdf text font-size color x y angle opacity");
            System.exit(2);
        }
        File pdf = new File(args[0]);
        Color color = args[3].startsWith("#") ? Color.decode(args[3])
                : (Color) Color.class.getField(args[3].toLowerCase()).get(null);
        PDExtendedGraphicsState state = new PDExtendedGraphicsState();
        state.setNonStrokingAlphaConstant(Integer.parseInt(args[7]) / 100f);
        File out = new File(pdf.getAbsolutePath() + ".stamped");
        PDDocument doc = PDDocument.load(pdf);
        try {
            for (PDPage page : doc.getPages()) {
                PDPageContentStream s = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
                s.setGraphicsStateParameters(state);
                s.setNonStrokingColor(color);
                s.beginText();
                s.setFont(PDType1Font.HELVETICA_BOLD, Integer.parseInt(args[2]));
                s.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(Integer.parseInt(args[6])),
                        Integer.parseInt(args[4]), Integer.parseInt(args[5])));
                s.showText(args[1]);
                s.endText();
                s.close();
            }
            doc.save(out);
        } finally {
            doc.close();
        }
        if (!out.renameTo(pdf)) {
            System.exit(1);
        }
    }
}
