/*
 * Input method that shows the numeric keypad from R.xml.number_pad and types into the focused
 * field. onCreateInputView builds the KeyboardView and registers this service as its listener, so
 * each key press reaches onKey, which writes through the current InputConnection. The other
 * listener callbacks do nothing.
 */
package com.hp.HPPOSManager;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

public class inputMethodService extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener {

    @Override
    public View onCreateInputView() {
        KeyboardView keyboardView = (KeyboardView) getLayoutInflater().inflate(
                R.layout.keyboard_view, null);

        // The key codes defined in this layout arrive in onKey as primaryCode.
        Keyboard keyboard = new Keyboard(this, R.xml.number_pad);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        return keyboardView;
    }


    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        // There is no connection when no field is bound, and then the key is dropped.
        if(ic==null)
            return;
        switch (primaryCode) {
            // The delete key: with no selection it removes one character before the cursor;
            // otherwise empty text replaces the selection. Every other code is committed as a
            // single char, so codes must be character values.
            case Keyboard.KEYCODE_DELETE:
                if(TextUtils.isEmpty(ic.getSelectedText(0)))
                    ic.deleteSurroundingText(1, 0);
                else
                    ic.commitText("", 1);
                break;
            default:
                // For example, a key with code 55 commits "7".
                ic.commitText(String.valueOf((char) primaryCode), 1);
                break;
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Text delivered through onText is ignored; only onKey changes the field.
     */
    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }
}
