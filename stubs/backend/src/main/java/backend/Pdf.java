// Stands in for the backend's document service: writes the PDF documents it hands out (form
// receipts as text pages, uploaded photos converted to one-page PDFs).
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Pdf {

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");
    private static final int LINES_PER_PAGE = 52;

    private final List<byte[]> objects = new ArrayList<>();

    private int add(String dictionary, byte[] stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int number = objects.size() + 1;
        try {
            if (stream == null) {
                out.write((number + " 0 obj\n" + dictionary + "\nendobj\n").getBytes(StandardCharsets.US_ASCII));
            } else {
                out.write((number + " 0 obj\n" + dictionary.substring(0, dictionary.lastIndexOf(">>")) + " /Length " + stream.length + " >>" + "\nstream\n").getBytes(StandardCharsets.US_ASCII));
                out.write(stream);
                out.write("\nendstream\nendobj\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        objects.add(out.toByteArray());
        return number;
    }

    private int reserve() {
        objects.add(null);
        return objects.size();
    }

    private void set(int number, String dictionary) {
        objects.set(number - 1, (number + " 0 obj\n" + dictionary + "\nendobj\n").getBytes(StandardCharsets.US_ASCII));
    }

    private byte[] finish(int catalog) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        for (byte[] object : objects) {
            offsets.add(out.size());
            out.writeBytes(object);
        }
        int xref = out.size();
        StringBuilder sb = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root ").append(catalog)
                .append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(sb.toString().getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** A document of A4 pages showing the given lines in Helvetica (the first line as a heading). */
    static byte[] text(List<String> lines) {
        Pdf pdf = new Pdf();
        int pages = pdf.reserve();
        int font = pdf.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>", null);
        List<Integer> kids = new ArrayList<>();
        for (int start = 0; start < Math.max(1, lines.size()); start += LINES_PER_PAGE) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.writeBytes("BT /F1 11 Tf 14 TL 50 800 Td\n".getBytes(StandardCharsets.US_ASCII));
            for (int i = start; i < Math.min(lines.size(), start + LINES_PER_PAGE); i++) {
                content.writeBytes((i == 0 ? "/F1 15 Tf " : i == 1 ? "/F1 11 Tf " : "").getBytes(StandardCharsets.US_ASCII));
                content.writeBytes(escape(lines.get(i)));
                content.writeBytes(" Tj T*\n".getBytes(StandardCharsets.US_ASCII));
            }
            content.writeBytes("ET\n".getBytes(StandardCharsets.US_ASCII));
            int stream = pdf.add("<< >>", content.toByteArray());
            kids.add(pdf.add("<< /Type /Page /Parent " + pages + " 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 "
                    + font + " 0 R >> >> /Contents " + stream + " 0 R >>", null));
        }
        StringBuilder refs = new StringBuilder();
        for (int kid : kids) {
            refs.append(kid).append(" 0 R ");
        }
        pdf.set(pages, "<< /Type /Pages /Kids [" + refs.toString().trim() + "] /Count " + kids.size() + " >>");
        return pdf.finish(pdf.add("<< /Type /Catalog /Pages " + pages + " 0 R >>", null));
    }

    /** A one-page A4 document showing a JPEG or PNG image, scaled to fit with a margin. */
    static byte[] image(byte[] imageBytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (image == null) {
            throw new IOException("not a readable image");
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", jpeg);

        double scale = Math.min(1.0, Math.min(515.0 / image.getWidth(), 762.0 / image.getHeight()));
        double w = image.getWidth() * scale;
        double h = image.getHeight() * scale;
        double x = (595 - w) / 2;
        double y = (842 - h) / 2;

        Pdf pdf = new Pdf();
        int pages = pdf.reserve();
        int xobject = pdf.add("<< /Type /XObject /Subtype /Image /Width " + image.getWidth() + " /Height " + image.getHeight()
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode >>", jpeg.toByteArray());
        String draw = String.format(java.util.Locale.ROOT, "q %.2f 0 0 %.2f %.2f %.2f cm /Im1 Do Q\n", w, h, x, y);
        int stream = pdf.add("<< >>", draw.getBytes(StandardCharsets.US_ASCII));
        int page = pdf.add("<< /Type /Page /Parent " + pages + " 0 R /MediaBox [0 0 595 842] /Resources << /XObject << /Im1 "
                + xobject + " 0 R >> >> /Contents " + stream + " 0 R >>", null);
        pdf.set(pages, "<< /Type /Pages /Kids [" + page + " 0 R] /Count 1 >>");
        return pdf.finish(pdf.add("<< /Type /Catalog /Pages " + pages + " 0 R >>", null));
    }

    static boolean isPdf(byte[] bytes) {
        return bytes.length > 4 && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F';
    }

    private static byte[] escape(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('(');
        for (byte b : text.getBytes(WIN_ANSI)) {
            if (b == '(' || b == ')' || b == '\\') {
                out.write('\\');
            }
            out.write(b);
        }
        out.write(')');
        return out.toByteArray();
    }
}
