// Stand-in for com.redmadrobot.inputmask.MaskedTextChangedListener (input-mask library, not served
// by Maven Central). Own code with only what the app uses: masks of digit slots and literal text.
// In the format, every character between brackets is a mandatory digit (e.g. [0000]) and the text
// outside brackets is written as it stands, e.g. "[0000] [0000] [00] [0000000000]".
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    /** Told after each change whether every digit slot is filled, and the digits typed. */
    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    // One entry per mask character: null for a digit slot, else the literal character.
    private final Character[] mascara;
    private final int huecos;
    private final EditText field;
    private final ValueListener valueListener;
    private boolean formateando;

    public MaskedTextChangedListener(String format, EditText field, ValueListener valueListener) {
        this.field = field;
        this.valueListener = valueListener;
        ArrayList<Character> slots = new ArrayList<>();
        boolean dentro = false;
        int n = 0;
        for (char c : format.toCharArray()) {
            if (c == '[') {
                dentro = true;
            } else if (c == ']') {
                dentro = false;
            } else if (dentro) {
                slots.add(null);
                n++;
            } else {
                slots.add(c);
            }
        }
        this.mascara = slots.toArray(new Character[0]);
        this.huecos = n;
    }

    /** The mask with each digit slot shown as 0, e.g. "0000 0000 00 0000000000". */
    public String placeholder() {
        StringBuilder sb = new StringBuilder();
        for (Character c : mascara) {
            sb.append(c == null ? '0' : c);
        }
        return sb.toString();
    }

    // Lays the digits into the mask; a literal is written only when a digit follows it.
    private String formatear(String digitos) {
        StringBuilder sb = new StringBuilder();
        StringBuilder pendiente = new StringBuilder();
        int d = 0;
        for (Character c : mascara) {
            if (d >= digitos.length()) {
                break;
            }
            if (c == null) {
                sb.append(pendiente).append(digitos.charAt(d++));
                pendiente.setLength(0);
            } else {
                pendiente.append(c);
            }
        }
        return sb.toString();
    }

    private static String soloDigitos(CharSequence texto, int hasta) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hasta; i++) {
            if (Character.isDigit(texto.charAt(i))) {
                sb.append(texto.charAt(i));
            }
        }
        return sb.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below calls this again; that inner call is skipped.
        if (formateando) {
            return;
        }
        String digitos = soloDigitos(s, s.length());
        if (digitos.length() > huecos) {
            digitos = digitos.substring(0, huecos);
        }
        String formateado = formatear(digitos);
        if (!formateado.equals(s.toString())) {
            // The cursor stays after the same number of digits as before.
            int cursor = field.getSelectionEnd();
            int antes = cursor < 0 ? digitos.length()
                    : Math.min(soloDigitos(s, Math.min(cursor, s.length())).length(), digitos.length());
            formateando = true;
            s.replace(0, s.length(), formateado);
            formateando = false;
            field.setSelection(antes == 0 ? 0 : formatear(digitos.substring(0, antes)).length());
        }
        if (valueListener != null) {
            valueListener.onTextChanged(digitos.length() == huecos, digitos);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Nothing to do: the text is formatted as it changes.
    }
}
