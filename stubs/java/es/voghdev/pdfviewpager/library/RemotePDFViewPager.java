// Stand-in for es.voghdev.pdfviewpager.library.RemotePDFViewPager (PDF viewer library, not served
// by Maven Central). The download is real: the URL is fetched on a background thread into the
// app's cache dir, and the Listener is called on the main thread. The pages are not rendered:
// setAdapter shows the file's name and page count.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

/**
 * A FrameLayout here, whereas the library's RemotePDFViewPager is a ViewPager that swipes through
 * rendered pages, so this view has no paging and setAdapter only replaces its children with a
 * single TextView.
 */
public class RemotePDFViewPager extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, final String url, final DownloadFile.Listener listener) {
        super(context);
        final File cache = context.getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String destino = descargar(url, cache, listener);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, destino);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    public void setAdapter(PDFPagerAdapter adapter) {
        removeAllViews();
        TextView texto = new TextView(getContext());
        String nombre = new File(adapter.getFileName()).getName();
        int paginas = adapter.getCount();
        texto.setText(paginas > 0 ? nombre + " (" + paginas + (paginas == 1 ? " página)" : " páginas)") : nombre);
        addView(texto);
    }

    // Downloads url into the cache dir and returns the local path; fails on an HTTP error or a
    // file that is not a PDF.
    private String descargar(String url, File cache, final DownloadFile.Listener listener) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            int estado = conexion.getResponseCode();
            if (estado >= 400) {
                throw new IOException("HTTP " + estado + " al descargar " + url);
            }
            String nombre = Uri.parse(url).getLastPathSegment();
            if (nombre == null || nombre.isEmpty()) {
                nombre = "documento.pdf";
            }
            File destino = new File(cache, nombre);
            final int total = conexion.getContentLength();
            try (InputStream in = conexion.getInputStream(); OutputStream out = new FileOutputStream(destino)) {
                byte[] buffer = new byte[8192];
                int leidos = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    leidos += n;
                    final int progreso = leidos;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(progreso, total);
                        }
                    });
                }
            }
            if (!empiezaPorPdf(destino)) {
                destino.delete();
                throw new IOException("No es un PDF: " + url);
            }
            return destino.getAbsolutePath();
        } finally {
            conexion.disconnect();
        }
    }

    private static boolean empiezaPorPdf(File file) throws IOException {
        byte[] cabecera = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            int leidos = 0;
            while (leidos < 4) {
                int n = in.read(cabecera, leidos, 4 - leidos);
                if (n < 0) {
                    return false;
                }
                leidos += n;
            }
        }
        return new String(cabecera, "ISO-8859-1").equals("%PDF");
    }
}
