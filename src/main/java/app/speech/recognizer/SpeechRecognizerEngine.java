/*
 * Runs one Android speech-recognition session per start call and reports its outcome to the
 * callback given at construction. start delegates to startListening, which builds a free-form
 * recognition intent in the device's default locale, creates a fresh recognizer bound to the
 * activity, hands it to a new listener and begins listening. The listener forwards end of speech,
 * turns a numeric error into readable text, and passes the first result candidate on; both error
 * and results destroy that session's recognizer. Sessions share only the callback and the log tag.
 */
package app.speech.recognizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import androidx.annotation.NonNull;

import app.speech.SpeechCallback;
import app.speech.SpeechContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SpeechRecognizerEngine implements SpeechContract.Engine {

    /**
     * Receives the outcome of every session; shared by all listeners this engine creates.
     */
    private final SpeechCallback callback;
    /**
     * The fully qualified class name, used only when a recognizer error is logged.
     */
    private final String tag;

    public SpeechRecognizerEngine(SpeechCallback callback) {
        this.callback = callback;
        this.tag = SpeechRecognizerEngine.class.getName();
    }

    /**
     * Returns the engine itself so callers can chain on the contract type; recognition runs
     * asynchronously after this returns.
     */
    @Override
    public SpeechContract.Engine start(@NonNull String message, @NonNull Activity activity) {
        startListening(message, activity);
        return this;
    }


    /**
     * An inner class so its callbacks can reach the outer callback, tag and getErrorMessage. Its
     * recognizer field must be set before listening starts, as startListening does.
     */
    public final class RecognitionListenerImpl implements RecognitionListener {
        /**
         * The recognizer this listener hears; an error or the results end its session, and it is
         * destroyed then.
         */
        private SpeechRecognizer speechRecognizer;

        public void onReadyForSpeech(@NonNull Bundle params) {
        }

        public void onBeginningOfSpeech() {
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(@NonNull byte[] buffer) {
        }

        public void onEndOfSpeech() {
            callback.onEndOfSpeech();
        }

        /**
         * Destroys the recognizer first, logs the raw code, then reports the mapped text; for
         * example, SpeechRecognizer.ERROR_NO_MATCH reaches the callback as "Not recognized".
         */
        public void onError(int error) {
            speechRecognizer.destroy();
            Log.e(tag, "error " + error);
            callback.onError(getErrorMessage(error));
        }

        /**
         * The recognizer is released before the callback runs. The candidates are read from the
         * list under the results key, and only the first entry is passed to onSuccess.
         */
        public void onResults(@NonNull Bundle results) {
            speechRecognizer.destroy();
            String text = new String();
            ArrayList<String> data = results.getStringArrayList("results_recognition");
            Iterator<String> iterator = data.iterator();
            while (iterator.hasNext()) {
                String result = iterator.next();
                text += result + "\n";
            }
            callback.onSuccess(data.get(0));
        }

        public void onPartialResults(@NonNull Bundle partialResults) {
        }

        public void onEvent(int eventType, @NonNull Bundle params) {
        }
    }

    /**
     * Maps a SpeechRecognizer error constant to a short message; any code not listed here falls to
     * the generic retry message.
     */
    @NonNull
    public String getErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "error from server";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Client side error";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "Not recognized";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Network error";
                break;
            default:
                message = "Didn't understand, please try again.";
        }

        return message;
    }

    @NonNull
    public SpeechRecognizerEngine startListening(@NonNull String message, @NonNull Activity activity) {
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language tag of the default locale, such as "en-US", selects the recognition
        // language.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, message);
        // Asks the recognizer for at most five candidate transcriptions.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        final SpeechRecognizerEngine.RecognitionListenerImpl listener = new RecognitionListenerImpl();
        // A new recognizer for each call, so one session's destroy does not affect another.
        final SpeechRecognizer speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        // Must be assigned before listening starts, since onError and onResults call destroy on
        // it.
        listener.speechRecognizer = speechRecognizer;
        speechRecognizer.setRecognitionListener(listener);
        // Returns at once; the outcome arrives later through the listener's callbacks.
        speechRecognizer.startListening(speechRecognizerIntent);
        return this;
    }

}
