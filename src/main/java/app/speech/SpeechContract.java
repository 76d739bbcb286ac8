/*
 * Offers a single mode and hands back a speech engine bound to the callback given.
 */
package app.speech;

import android.app.Activity;

import app.speech.recognizer.SpeechRecognizerEngine;

/**
 * Picks the speech engine for a mode; the engine reports to the SpeechCallback it was configured
 * with.
 */
public class SpeechContract {

    public enum Mode {
        SPEECH_TO_TEXT
    }

    public interface Engine {
        Engine start(String message, Activity activity);
    }

    public SpeechRecognizerEngine configure(Mode mode, SpeechCallback callback) {
        // mode is not read, so every call returns a new SpeechRecognizerEngine for the callback.
        return new SpeechRecognizerEngine(callback);
    }
}
