/*
 * Single-method callback; the code passed is the input's whole text at full length.
 */
package com.velradex.diary.validation;

/**
 * Told by ValidationEditText once every box holds a digit.
 */
public interface OtpCompletionListener {
    void hideKeyboard(String code);
}
