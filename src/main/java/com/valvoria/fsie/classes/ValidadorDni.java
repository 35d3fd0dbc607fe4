package com.valvoria.fsie.classes;

/**
 * Checks a Spanish DNI: eight digits followed by the control letter of the number mod 23.
 */
public class ValidadorDni {

    private static final String LETRAS = "TRWAGMYFPDXBNJZSQVHLCKE";

    String dni;

    public ValidadorDni(String dni){
        this.dni = dni;
    }

    // Devuelve si el dni tiene 8 números y la letra que les corresponde
    public boolean validar(){
        // The text is not trimmed, so surrounding spaces make it fail. The letter may be typed
        // in either case.
        if (dni == null || dni.length() != 9){
            return false;
        }
        for (int i = 0; i < 8; i++){
            if (dni.charAt(i) < '0' || dni.charAt(i) > '9'){
                return false;
            }
        }
        int numero = Integer.parseInt(dni.substring(0, 8));
        return Character.toUpperCase(dni.charAt(8)) == LETRAS.charAt(numero % 23);
    }
}
