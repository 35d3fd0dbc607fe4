// Stand-in for es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter (PDF viewer library, not
// served by Maven Central). It does not render pages: it keeps the downloaded file and counts its
// pages where the PDF lists them in plain text.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter {

    private static final Pattern PAGINA = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final String fileName;

    public PDFPagerAdapter(Context context, String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** Releases the adapter; this stand-in holds nothing open (getCount closes the file it reads). */
    public void close() {
    }

    /** Pages found in the file, or 0 when they can't be read (e.g. compressed object streams). */
    public int getCount() {
        File file = new File(fileName);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int leidos = 0;
            while (leidos < data.length) {
                int n = in.read(data, leidos, data.length - leidos);
                if (n < 0) {
                    break;
                }
                leidos += n;
            }
        } catch (IOException e) {
            return 0;
        }
        Matcher m = PAGINA.matcher(new String(data, StandardCharsets.ISO_8859_1));
        int paginas = 0;
        while (m.find()) {
            paginas++;
        }
        return paginas;
    }
}
