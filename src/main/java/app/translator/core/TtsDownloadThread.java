/*
 * Fetches speech audio for a text over HTTP on its own thread and hands the downloaded bytes to
 * the AudioPlayer. The request URL carries the trimmed, UTF-8 URL-encoded text and the language
 * code. Only a 200 response is played; other statuses are dropped silently.
 */
package app.translator.core;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TtsDownloadThread extends Thread {
    public final AudioPlayer player;
    public final String text;
    public final String langCode;

    public TtsDownloadThread(AudioPlayer player, String text, String langCode) {
        this.player = player;
        this.text = text;
        this.langCode = langCode;
    }

    @Override
    public void run() {
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            String tlUrl = "https://translate.google.com/translate_tts?"
                    + "q="
                    + URLEncoder.encode(text.trim(), "utf-8")
                    + "&tl="
                    + langCode
                    + "&total=1&idx=0&textlen=13&tk=283800&client=tw-ob";
            HttpGet httpGet = new HttpGet(tlUrl);
            httpGet.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0;" +
                    " .NET CLR 1.1.4322; .NET CLR 2.0.50215;)");
            HttpResponse response = httpclient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == 200) {
                // Reads the whole body into memory before playback; playMp3 then writes it to a
                // file and starts playing on this same background thread.
                byte[] resp = EntityUtils.toByteArray(response.getEntity());
                player.playMp3(resp);
            }
            // Reached only when execute and playback return normally; an IOException jumps to the
            // catch instead.
            httpclient.getConnectionManager().shutdown();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
