/*
 * Receives page-finished and main-frame load-error events from WebViewClientEx, each with a URL.
 */
package mdm.i42.de.notfallapp.web;

public interface WebViewClientExListener {
    void onPageFinished(String currentUrl);

    void onErrorLoadingPage(String currentUrl);
}
