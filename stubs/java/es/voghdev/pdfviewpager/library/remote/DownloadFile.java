// Stand-in for es.voghdev.pdfviewpager.library.remote.DownloadFile (PDF viewer library, not served
// by Maven Central). Only its Listener is used by the app; RemotePDFViewPager calls it back.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    /** Download callbacks, always called on the main thread. */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
