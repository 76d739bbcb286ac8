/*
 * Receives recognized text, an error message, or an end-of-speech notice from recognition.
 */
package app.speech;

public interface SpeechCallback {

    public void onSuccess(String result);

    public void onError(String message);

    public void onEndOfSpeech();
}
