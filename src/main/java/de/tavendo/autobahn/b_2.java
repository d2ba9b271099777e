package de.tavendo.autobahn;

/**
 * The app's own download callback, used by FileDownloadTask: a() when the file is ready,
 * a(int) on failure (-1), b() on progress.
 */
public interface b_2 {
    void a();

    void a(int code);

    void b();
}
