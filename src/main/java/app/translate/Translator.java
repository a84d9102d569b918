/*
 * Translates one string through an HTTPS translation service in two steps. fetchAccessToken
 * obtains a bearer token, reusing a cached one while it is fresh, and translate then posts the
 * text as JSON and reads back the first translation. The static cachedToken and tokenTimestamp are
 * shared by every caller and carry the token from one call to the next. The nested classes are the
 * Gson shapes of the request and response arrays. Every failure path (no token, a status other
 * than 200, or an I/O error) ends in a null result rather than an exception.
 */
package app.translate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Translator {

    /**
     * Returned from the cache only after a successful fetch has also set tokenTimestamp.
     */
    public static String cachedToken = "";
    /**
     * Epoch milliseconds of the last successful fetch; it is null until then, so the first call
     * always goes to the network.
     */
    public static Long tokenTimestamp;
    public static String tokenUrl = "https://api.cognitive.microsoft.com/sts/v1.0/issueToken";
    public static String host = "https://api.cognitive.microsofttranslator.com";
 
    /**
     * Returns the first translated text, or null when no token is available, the status is not
     * 200, the response holds no translation, or an IOException (including its encoding and URL
     * subclasses) is caught. Each call opens a new connection.
     */
    public static String translate(String source, String fromLang, String toLang) {
        
        String translatedText = null;
        String token = fetchAccessToken();

        if (token != null) {
            try {
                // Create the request body in JSON format
                TranslateRequest translateRequest = new TranslateRequest();
                translateRequest.setText(source);
                // Gson turns the one-element array into JSON such as [{"Text":"hello"}]; the key
                // comes from @SerializedName on TranslateRequest.
                TranslateRequest[] requestBody = new TranslateRequest[1];
                requestBody[0] = translateRequest;
                Gson converter = new Gson();
                String requestJsonString = converter.toJson(requestBody);

                // Create the translate method URL
                // fromLang and toLang are inserted into the query string unchanged.
                String route = "/translate?api-version=3.0&from=" +
                        fromLang + "&to=" + toLang;

                // Send request to the Microsoft Translator service
                URL url = new URL(host + route);

                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // All headers are set before getOutputStream, since URLConnection rejects property
                // changes once it has connected.
                connection.setRequestProperty(
                        "Authorization",
                        "Bearer " + token
                );
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", Integer.toString(requestJsonString.getBytes().length));
                connection.setRequestProperty("charset", "utf-8");
                OutputStream stream = connection.getOutputStream();

                // Write data.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
                writer.write(requestJsonString);
                writer.flush();
                writer.close();
                stream.close();

                // getResponseCode sends the finished request and waits for the reply; any status
                // other than 200 skips parsing and falls through to the final return with null.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // Read and return the response
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8")
                    );
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // For a body such as [{"translations":[{"text":"Hola"}]}] this yields "Hola";
                    // Gson returns null for an empty body, which the checks below catch.
                    TranslateResponse[] responses = new Gson().fromJson(response.toString(), TranslateResponse[].class);

                    // Each step down to responses[0].translations[0] is checked. An empty array, a
                    // missing translations key or a null element therefore leaves translatedText
                    // null instead of throwing.
                    if (responses != null && responses.length > 0 &&
                            responses[0].getTranslations() != null &&
                            responses[0].getTranslations().size() > 0 &&
                            responses[0].getTranslations().get(0) != null) {
                        // get translatedText
                        translatedText = responses[0].getTranslations().get(0).getText();
                    }

                    return translatedText;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return translatedText;
    }

    /**
     * Returns a fresh token by POSTing to tokenUrl with the key header, unless the cached one is
     * still in its window. A status other than 200 or any exception returns null and leaves
     * cachedToken and tokenTimestamp as they were.
     */
    public static String fetchAccessToken() {
        // reuse the cached token while it is younger than eight minutes
        if (tokenTimestamp != null &&
                (Calendar.getInstance().getTimeInMillis() - tokenTimestamp.longValue()) < 480000) {
            // 480000 ms is 8 × 60 × 1000, so a token stored at t=0 is reused up to t=479999 ms and
            // fetched again from t=480000.
            return cachedToken;
        }
        try {
            URL url = new URL(tokenUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Ocp-Apim-Subscription-Key",
                    "YOUR_SUBSCRIPTION_KEY");
            connection.setDoOutput(true);
            // Opening and closing the writer at once sends the POST with an empty body; the key
            // travels only in the header.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.close();

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // Read and return the response
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8")
                );
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // The whole response body becomes the token, and setting the timestamp afterwards
                // starts a new eight-minute window.
                cachedToken = response.toString();
                tokenTimestamp = Calendar.getInstance().getTimeInMillis();
                return cachedToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class TranslateRequest {

        @SerializedName("Text")
        @Expose
        public String text;

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class TranslateResponse {

        @SerializedName("translations")
        @Expose
        public List<Translation> translations = null;

        public List<Translation> getTranslations() {
            return this.translations;
        }
    }

    public static class Translation {

        @SerializedName("text")
        @Expose
        public String text;

        public String getText() {
            return this.text;
        }
    }

}
